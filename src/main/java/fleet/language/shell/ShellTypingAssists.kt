package fleet.language.shell

import andel.editor.*
import fleet.ast.AST
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.lexer.ShTokenTypes.*
import fleet.com.jetbrains.lang.syntax.*
import fleet.frontend.editor.typing.TypingAssists

/** The leaf before the caret, blanks aside. */
private fun TransientEditor.leafBeforeCaret(ast: AST<*>) = ast.root().leafByOffset(currentCaret.offset - calculateStepBackIndex(ast))

private fun SyntaxNode.ancestor(vararg types: IElementType) = generateSequence(this) { it.parent() }.firstOrNull { it.isNodeType(*types) }

private fun SyntaxNode.has(type: IElementType) = children.any { it.type == type }

/**
 * Enter on the header line of a construct of [types] adds what it lacks: [openerText] after the header (without its
 * `;` after one) and [closerText] on a line below; the caret goes to an indented line between them.
 */
private suspend fun TransientEditor.completeHeader(ast: AST<*>, types: Array<IElementType>, opener: IElementType, openerText: String,
                                                   closer: IElementType, closerText: String): Boolean {
  val leaf = leafBeforeCaret(ast) ?: return false
  val node = leaf.ancestor(*types)
  if (node == null || !isInRangeForTypingAssist(currentCaret.offset, node, 1) || node.has(opener) && node.has(closer)) return false
  if (!node.has(opener)) {
    val text = if (isPreviousExpressionClosed(leaf)) openerText.removePrefix(";") else openerText
    insertTextBeforeOffset(ast, text, currentCaret.offset)
    moveCarets(listOf(currentCaret.move(CaretPosition(currentCaret.offset + text.length))))
  }
  if (!node.has(closer)) insertTextOnNextLineAfterCaret(ast, closerText)
  insertIndentedNewLine()
  return true
}

fun TypingAssists.enterInIf() = on('\n') { completeHeader(it, arrayOf(IF_COMMAND), THEN, "; then", FI, "fi") }

fun TypingAssists.enterInDoBlock() = on('\n') { completeHeader(it, arrayOf(FOR_COMMAND, WHILE_COMMAND), DO, "; do", DONE, "done") }

fun TypingAssists.enterInCaseCommand() = on('\n') { completeHeader(it, arrayOf(CASE_COMMAND), IN, " in", ESAC, "esac") }

fun TypingAssists.enterInCaseClause() = on('\n') { ast ->
  val clause = leafBeforeCaret(ast)?.ancestor(CASE_CLAUSE)
  if (clause == null || !isInRangeForTypingAssist(currentCaret.offset, clause, 1) || !clause.has(RIGHT_PAREN) || clause.has(CASE_END)) {
    return@on false
  }
  val indent = getSingleIndent()
  insertTextOnNextLineAfterCaret(ast, "$indent;;")
  insertBeforeCaret("\n" + getIndentInLine(ast, document.text.lineAtCharOffset(currentCaret.offset)) + indent)
  true
}

fun TypingAssists.enterInCurlyBraces() = on('\n') { completeHeader(it, arrayOf(BLOCK), LEFT_CURLY, "{", RIGHT_CURLY, "}") }

/** The `)` itself is typed as usual. */
fun TypingAssists.rightParenthTyping() = on(')') { ast ->
  val word = ast.root().leafByOffset(currentCaret.offset - 1)
  val clause = word?.parent()
  if (word?.type == WORD && clause?.type == CASE_CLAUSE && !clause.has(RIGHT_PAREN)) ensureCorrectIndent(ast)
  false
}

fun TypingAssists.leftBraceInFunctionPreHandler() = on('{') { ast ->
  val leaf = ast.root().leafByOffset(currentCaret.offset - 1)
  if (leaf?.isNodeType(RIGHT_PAREN, WORD) == true && leaf.parent()?.type == FUNCTION_DEFINITION) insertBeforeCaret(" ")
  false
}

fun TypingAssists.beforeEnter() = on('\n') { ast ->
  if (leafBeforeCaret(ast)?.isNodeType(FI, DONE, ESAC, RIGHT_CURLY) == true) ensureCorrectIndent(ast)
  false
}
