// Plain stand-in for the host editor.
package andel.editor

import andel.operation.Operation
import andel.text.Text
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionScope

class CaretPosition(val offset: Long)

class Caret(val offset: Long) { fun move(position: CaretPosition) = Caret(position.offset) }

class Document(text: String, val file: FileAddress?, val scope: ContributionScope, val language: LanguageId) {
  var text = Text(text)
  var caret = Caret(0)

  /** A caret after the offset moves with the text after it, never into deleted text. */
  fun edit(operation: Operation) = with(operation) {
    text = Text("$text".replaceRange(offset.toInt(), offset.toInt() + old.length, new))
    if (caret.offset > offset) caret = Caret(maxOf(offset, caret.offset - old.length) + new.length)
  }
}

class TransientEditor(val document: Document) { val currentCaret get() = document.caret }

fun TransientEditor.moveCarets(carets: List<Caret>) = carets.forEach { document.caret = it }

fun TransientEditor.insertBeforeCaret(text: String) = document.edit(Operation(currentCaret.offset, "", text)).also {
  document.caret = Caret(currentCaret.offset + text.length)
}
