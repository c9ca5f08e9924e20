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
 * Enter on the header line of a construct of [types]: adds its opening word after the header and its closing word on
 * a line below, each only when missing, and leaves the caret on an indented line between them.
 */
private suspend fun TransientEditor.completeHeader(ast: AST<*>, types: Array<IElementType>, separator: String, opener: IElementType,
                                                   openerText: String, closer: IElementType, closerText: String): Boolean {
  val leaf = leafBeforeCaret(ast) ?: return false
  val node = leaf.ancestor(*types) ?: return false
  if (!isInRangeForTypingAssist(currentCaret.offset, node, 1) || node.has(opener) && node.has(closer)) return false
  if (!node.has(opener)) {
    val text = (if (isPreviousExpressionClosed(leaf)) " " else separator) + openerText
    insertTextBeforeOffset(ast, text, currentCaret.offset)
    moveCarets(listOf(currentCaret.move(CaretPosition(currentCaret.offset + text.length))))
  }
  if (!node.has(closer)) insertTextOnNextLineAfterCaret(ast, closerText)
  insertIndentedNewLine()
  return true
}

fun TypingAssists.enterInIf() = on('\n') { completeHeader(it, arrayOf(IF_COMMAND), "; ", THEN, "then", FI, "fi") }

fun TypingAssists.enterInDoBlock() = on('\n') { completeHeader(it, arrayOf(FOR_COMMAND, WHILE_COMMAND), "; ", DO, "do", DONE, "done") }

fun TypingAssists.enterInCaseCommand() = on('\n') { completeHeader(it, arrayOf(CASE_COMMAND), " ", IN, "in", ESAC, "esac") }

/** After a case pattern whose clause lacks its `;;`, the body and the `;;` go one indent deeper. */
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

/** After the `{` of a block that has no closing brace. */
fun TypingAssists.enterInCurlyBraces() = on('\n') { ast ->
  val block = leafBeforeCaret(ast)?.takeIf { it.type == LEFT_CURLY }?.parent()
  if (block?.type != BLOCK || block.has(RIGHT_CURLY)) return@on false
  insertTextOnNextLineAfterCaret(ast, "}")
  insertIndentedNewLine()
  true
}

/** `)` after a case pattern word re-indents the pattern's line, and is then typed as usual. */
fun TypingAssists.rightParenthTyping() = on(')') { ast ->
  val word = ast.root().leafByOffset(currentCaret.offset - 1)
  val clause = word?.parent()
  if (word?.type == WORD && clause?.type == CASE_CLAUSE && !clause.has(RIGHT_PAREN)) ensureCorrectIndent(ast)
  false
}

/** `{` right after a function header gets a space before it. */
fun TypingAssists.leftBraceInFunctionPreHandler() = on('{') { ast ->
  val leaf = ast.root().leafByOffset(currentCaret.offset - 1)
  if (leaf?.isNodeType(RIGHT_PAREN, WORD) == true && leaf.parent()?.type == FUNCTION_DEFINITION) insertBeforeCaret(" ")
  false
}

/** Enter after a closing fi, done, esac or `}` first re-indents its line. */
fun TypingAssists.beforeEnter() = on('\n') { ast ->
  if (leafBeforeCaret(ast)?.isNodeType(FI, DONE, ESAC, RIGHT_CURLY) == true) ensureCorrectIndent(ast)
  false
}
