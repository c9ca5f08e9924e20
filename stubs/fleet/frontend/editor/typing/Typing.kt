// Plain stand-in for the host editor.
package fleet.frontend.editor.typing

import andel.editor.*
import fleet.api.workspace.document.LanguageId
import fleet.ast.*
import fleet.kernel.plugins.ContributionScope

class TypingAssists {
  val handlers = ArrayList<Pair<Char, suspend TransientEditor.(AST<*>) -> Boolean>>()
  fun on(char: Char, handler: suspend TransientEditor.(AST<*>) -> Boolean) = handlers.add(char to handler)
}

fun assists(build: TypingAssists.() -> Unit) = TypingAssists().apply(build)

fun ContributionScope.typingAssists(languageId: LanguageId, assists: TypingAssists) = set("typingAssists", languageId, assists)

suspend fun TransientEditor.type(text: String) {
  val assists = document.scope.get<TypingAssists>("typingAssists", document.language)!!
  for (char in text) {
    if (assists.handlers.none { (key, handler) -> key == char && handler(getActualAST()!!) }) insertBeforeCaret("$char")
  }
}
