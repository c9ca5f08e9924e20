// Plain stand-in for the host editor: typing assists and the key dispatch to them.
package fleet.frontend.editor.typing

import andel.editor.TransientEditor
import andel.editor.insertBeforeCaret
import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.ast.getActualAST
import fleet.kernel.plugins.ContributionScope

class TypingAssists {
  val handlers = ArrayList<Pair<Char, suspend TransientEditor.(AST<*>) -> Boolean>>()
  fun on(char: Char, handler: suspend TransientEditor.(AST<*>) -> Boolean) {
    handlers += char to handler
  }
}

fun assists(build: TypingAssists.() -> Unit) = TypingAssists().apply(build)

fun ContributionScope.typingAssists(languageId: LanguageId, assists: TypingAssists) {
  contributions["typingAssists" to languageId] = assists
}

/** Each char goes to its handlers in order, each on a fresh AST, until one takes it; else it is inserted. */
suspend fun TransientEditor.type(text: String) {
  val assists = document.scope.get<TypingAssists>("typingAssists", document.language)!!
  for (char in text) {
    if (assists.handlers.none { (key, handler) -> key == char && handler(getActualAST()!!) }) insertBeforeCaret("$char")
  }
}
