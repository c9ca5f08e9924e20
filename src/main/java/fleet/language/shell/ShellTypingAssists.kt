/*
 * Typing assists for shell scripts, each registered on one key. Four Enter handlers share
 * completeHeader: when the caret's line starts an if, for/while, case or `{` construct whose node
 * lacks its opener or closer, they insert what is missing from `; then`, `; do`, ` in` or `{` and
 * `fi`, `done`, `esac` or `}`, then return true because the key is already handled. The other
 * handlers add `;;` to case clauses or fix spacing and indent, and return false so the key is
 * still typed as usual.
 */
package fleet.language.shell

import andel.editor.*
import fleet.ast.AST
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.lexer.ShTokenTypes.*
import fleet.com.jetbrains.lang.syntax.*
import fleet.frontend.editor.typing.TypingAssists

/** The leaf before the caret, blanks aside. */
private fun TransientEditor.leafBeforeCaret(ast: AST<*>) = ast.root().leafByOffset(currentCaret.offset - calculateStepBackIndex(ast))

/** The nearest node of [types] holding that leaf, when it starts on the caret's line. */
private fun TransientEditor.header(ast: AST<*>, vararg types: IElementType) = generateSequence(leafBeforeCaret(ast)) { it.parent() }
  .firstOrNull { it.isNodeType(*types) }?.takeIf { isInRangeForTypingAssist(currentCaret.offset, it, 1) }

/**
 * Only direct children count.
 */
private fun SyntaxNode.has(type: IElementType) = children.any { it.type == type }

/** Adds what the construct lacks: [openerText] after the header and [closerText] below, the caret on a line between. */
private suspend fun TransientEditor.completeHeader(ast: AST<*>, opener: IElementType, openerText: String, closer: IElementType,
                                                   closerText: String, vararg types: IElementType): Boolean {
  val node = header(ast, *types)
  if (node == null || node.has(opener) && node.has(closer)) return false
  if (!node.has(opener)) {
    // When isPreviousExpressionClosed holds for that leaf, the leading `;` is dropped (the test
    // turns `if x;` into `if x; then`); the `!!` holds because header started from this same leaf.
    val text = if (isPreviousExpressionClosed(leafBeforeCaret(ast)!!)) openerText.removePrefix(";") else openerText
    insertTextBeforeOffset(ast, text, currentCaret.offset)
    moveCarets(listOf(currentCaret.move(CaretPosition(currentCaret.offset + text.length))))
  }
  // For example, `if [ x ]|` ends as `if [ x ]; then`, an indented caret line, and `fi`.
  if (!node.has(closer)) insertTextOnNextLineAfterCaret(ast, closerText)
  insertIndentedNewLine()
  return true
}

fun TypingAssists.enterInIf() = on('\n') { completeHeader(it, THEN, "; then", FI, "fi", IF_COMMAND) }

fun TypingAssists.enterInDoBlock() = on('\n') { completeHeader(it, DO, "; do", DONE, "done", FOR_COMMAND, WHILE_COMMAND) }

fun TypingAssists.enterInCaseCommand() = on('\n') { completeHeader(it, IN, " in", ESAC, "esac", CASE_COMMAND) }

fun TypingAssists.enterInCurlyBraces() = on('\n') { completeHeader(it, LEFT_CURLY, "{", RIGHT_CURLY, "}", BLOCK) }

fun TypingAssists.enterInCaseClause() = on('\n') { ast ->
  val clause = header(ast, CASE_CLAUSE)
  // Acts only after the `)` of a clause with no `;;` yet: `;;`, prefixed by one indent, goes on
  // the next line, and the caret gets this line's indent plus one more.
  if (clause == null || !clause.has(RIGHT_PAREN) || clause.has(CASE_END)) return@on false
  val indent = getSingleIndent()
  insertTextOnNextLineAfterCaret(ast, "$indent;;")
  insertBeforeCaret("\n" + getIndentInLine(ast, document.text.lineAtCharOffset(currentCaret.offset)) + indent)
  true
}

/** The `)` itself is typed as usual. */
fun TypingAssists.rightParenthTyping() = on(')') { ast ->
  val word = ast.root().leafByOffset(currentCaret.offset - 1)
  val clause = word?.parent()
  if (word?.type == WORD && clause?.type == CASE_CLAUSE && !clause.has(RIGHT_PAREN)) ensureCorrectIndent(ast)
  false
}

fun TypingAssists.leftBraceInFunctionPreHandler() = on('{') { ast ->
  val leaf = ast.root().leafByOffset(currentCaret.offset - 1)
  // `f()` followed by `{` gives `f() {`.
  if (leaf?.isNodeType(RIGHT_PAREN, WORD) == true && leaf.parent()?.type == FUNCTION_DEFINITION) insertBeforeCaret(" ")
  false
}

fun TypingAssists.beforeEnter() = on('\n') { ast ->
  if (leafBeforeCaret(ast)?.isNodeType(FI, DONE, ESAC, RIGHT_CURLY) == true) ensureCorrectIndent(ast)
  false
}
