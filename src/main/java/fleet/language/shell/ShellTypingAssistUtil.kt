package fleet.language.shell

import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.editor.insertBeforeCaret
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.TextLine
import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.IndentStyle
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.indenter
import fleet.language.shell.util.isWhiteSpace
import fleet.language.shell.util.nextSiblingSkipWhitespaces
import fleet.language.shell.util.prevSiblingSkipWhitespaces
import kotlin.math.abs

internal fun TransientEditor.getSingleIndent(): String =
  if (document.typingSettings.indentStyle(document.fileAddress) == IndentStyle.Tab) "\t"
  else " ".repeat(document.typingSettings.indentSize(document.fileAddress))

internal fun TransientEditor.insertTextBeforeOffset(ast: AST<*>,
                                                    text: String,
                                                    offset: Long) {
  // Removal happens first, so offset - trailingSpaces is where the whitespace began.
  val trailingSpaces = removeTrailingWhiteSpaces(ast, offset)
  // insert text just before the whitespace sequence
  document.edit(
    Operation.insertAt(
      offset = offset - trailingSpaces,
      text = text,
      charsCount = document.text.charsCount(),
    )
  )
}

internal fun TransientEditor.removeTrailingWhiteSpaces(ast: AST<*>,
                                                       offset: Long): Int {
  val leaf = ast.root().leafByOffset(offset - 1) ?: return 0
  // sometimes when the caret is at the end of the line, it ends up in the whitespace element. In this case we need to go back
  // to the previous sibling of type blackslash or any other valid node
  val tokenBeforeWhiteSpaces = if (leaf.isWhiteSpace())
    leaf.prevSiblingSkipWhitespaces()
  else
    leaf
  // A token ending beyond offset means the caret is inside it, so nothing is stripped.
  if (tokenBeforeWhiteSpaces != null && tokenBeforeWhiteSpaces.endOffset <= offset) {
    val textLine = document.text.lineAtCharOffset(offset - 1)
    // When the token ends at the start of the line, the whitespaces of the line's indent (ADJUST_ON_ENTER) are kept
    val indentLength = if (tokenBeforeWhiteSpaces.endOffset == textLine.range.start)
      document.indenter?.indent(
        offset - 1, ast.root(), document.text, document.fileAddress, document.typingSettings,
        IndentingMode.ADJUST_ON_ENTER)?.indent?.length?.toLong() ?: 0L
    else 0L
    // Starts after the kept indent, so only surplus whitespace goes: token end 10, indent 4,
    // offset 17 deletes three characters.
    val whitespaceText = document.text.substring(tokenBeforeWhiteSpaces.endOffset + indentLength, offset)
    if (whitespaceText.isNotEmpty()) {
      // delete the trailing whitespaces after the kept indent
      document.edit(
        Operation.deleteAt(tokenBeforeWhiteSpaces.endOffset + indentLength,
                           whitespaceText,
                           document.text.charsCount()))
      // Callers subtract this count from their offset, because the text after the token has
      // shifted left by this much.
      return whitespaceText.length
    }
  }
  return 0
}

internal fun TransientEditor.insertTextOnNextLineAfterCaret(ast: AST<*>,
                                                            text: String) {
  val lineAtCaret = document.text.lineAtCharOffset(currentCaret.offset)
  val existingIndent = getIndentInLine(ast, lineAtCaret)
  // Copies the caret line's existing indent instead of asking the indenter.
  document.edit(
    Operation.insertAt(
      offset = currentCaret.offset,
      text = "\n" + existingIndent + text,
      charsCount = document.text.charsCount(),
    )
  )
}

/**
 * An empty type list always gives false.
 */
internal fun SyntaxNode.isNodeType(vararg types: IElementType): Boolean {
  types.forEach {
    if (type == it) {
      return true
    }
  }
  return false
}

internal fun isPreviousExpressionClosed(leaf: SyntaxNode): Boolean {
  // if previous expression ends on this line with a semicolon len(line_text) -1 == ";" -> true
  // if not check previous leaf node, if it is a semicolon -> true
  val prevLeaf = leaf.prevSiblingSkipWhitespaces() ?: return false
  return leaf.text.last() == ';' || prevLeaf.text.last() == ';'
}

internal fun TransientEditor.isInRangeForTypingAssist(offset: Long,
                                                      parent: SyntaxNode,
                                                      range: Long): Boolean {
  // Strict comparison, so a range of 1 accepts only the parent's own line.
  return (lineDistance(offset, parent.startOffset) < range)
}

internal fun TransientEditor.isOnSameLine(node1: SyntaxNode, node2: SyntaxNode): Boolean {
  return document.text.lineAtCharOffset(node1.startOffset).lineNumber == document.text.lineAtCharOffset(node2.startOffset).lineNumber
}

internal suspend fun TransientEditor.ensureCorrectIndent(ast: AST<*>, adjustCaret: Boolean = false) {
  val offset = currentCaret.offset
  val lineAtCaret = document.text.lineAtCharOffset(offset)
  val existingIndent = getIndentInLine(ast, lineAtCaret)
  val correctIndent = document.indenter?.indent(
    offset, ast.root(), document.text, document.fileAddress, document.typingSettings, IndentingMode.ADJUST_ON_ENTER)?.indent
                      ?: return
  val difference = existingIndent.length - correctIndent.length
  // Only a length change triggers the edit, so a tab indent and a space indent of equal length are
  // left as they are.
  if (difference != 0) {
    document.edit(
      Operation.replaceAt(
        lineAtCaret.range.start,
        existingIndent,
        correctIndent,
        document.text.charsCount()
      )
    )

    // shift the caret by the change in indent length
    if (adjustCaret && lineAtCaret.range.start >= currentCaret.offset && currentCaret.offset >= lineAtCaret.range.end) {
      // Shifts by new minus old length: indent 2 becoming 4 moves the caret +2.
      moveCarets(listOf(currentCaret.move(CaretPosition(currentCaret.offset + (correctIndent.length - existingIndent.length)))))
    }
  }
}

internal fun TransientEditor.getIndentInLine(ast: AST<*>, line: TextLine): String {
  val lineStart = line.range.start
  val firstElementInLine = ast.root().leafByOffset(lineStart) ?: return ""
  // if from the first leaf we are in the whitespace we need to get the sibling that is the first non-whitespace element
  val firstNonWhiteSpaceElement = if (firstElementInLine.isWhiteSpace())
    firstElementInLine.nextSiblingSkipWhitespaces() else firstElementInLine
  // if the first non-whitespace element is null it means we have an empty line and no indent
  firstNonWhiteSpaceElement ?: return ""
  // Indent is the text from line start to the first non-whitespace leaf; a blank line yields "".
  return document.text.substring(lineStart, firstNonWhiteSpaceElement.startOffset)
}

internal fun TransientEditor.calculateStepBackIndex(ast: AST<*>): Long {
  // for example when we jump before the else token, on stepping back, we need to get the previous sibling
  val nodeBeforeCaret = ast.root().leafByOffset(currentCaret.offset - 1)
  var indexTillPrevSibling = 1L
  if (nodeBeforeCaret == null || nodeBeforeCaret.isWhiteSpace()) {
    val prevSibling = nodeBeforeCaret?.prevSiblingSkipWhitespaces()
    if (prevSibling != null) {
      // Caret 20 with a sibling ending at 15 gives 6, landing on the sibling's last character.
      indexTillPrevSibling = currentCaret.offset - prevSibling.endOffset + 1
      // A non-positive distance is clamped so the step is always at least one character.
      if (indexTillPrevSibling <= 0) {
        indexTillPrevSibling = 1L
      }
    }
  }
  return indexTillPrevSibling
}

internal fun TransientEditor.lineDistance(offset1: Long, offset2: Long): Long {
  return abs(document.text.lineAtCharOffset(offset1).lineNumber - document.text.lineAtCharOffset(offset2).lineNumber).toLong()
}

/**
 * insert a new line at the caret and indent it to the correct level
 */
internal suspend fun TransientEditor.insertIndentedNewLine() {
  insertBeforeCaret("\n")
  // new line insertion has caused the AST to change. We sync it immediately to get rid of the stale info
  val docPsiUpdated = getActualAST()!!
  // indent new line
  val indent = document.indenter?.indent(
    offset = currentCaret.offset,
    ast = docPsiUpdated.root(),
    source = document.text,
    fileAddress = document.fileAddress,
    settings = document.typingSettings,
    adjustmentMode = IndentingMode.ADJUST_ON_ENTER
  )?.indent
  // Without an indenter or indent, only the bare newline remains.
  indent ?: return
  insertBeforeCaret(indent)
}
