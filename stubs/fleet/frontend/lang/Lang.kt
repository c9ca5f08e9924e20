// Plain stand-in for the host editor.
package fleet.frontend.lang

import andel.editor.TransientEditor
import andel.operation.Operation
import fleet.api.workspace.document.LanguageId
import fleet.ast.*
import fleet.com.jetbrains.lang.syntax.*
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

enum class IndentingMode { ADJUST_ON_ENTER }

data class NodeAspectKey(val aspect: Any, val type: Any)

open class AspectsRegistrar {
  val aspects = HashMap<NodeAspectKey, () -> Any>()
  fun register(key: NodeAspectKey, value: () -> Any) = aspects.set(key, value)
}

/** Opens or closes the brace pair named [pair]. */
class BraceNodeAspect(val opens: Boolean, val pair: String) {
  companion object Id
}

object CommentNodeType

interface Commenter {
  val lineCommentPrefix: String
}

typealias NodeHighlighter = (SyntaxNode) -> TextAttributesKey?

fun ContributionScope.parser(languageId: LanguageId, parser: (String) -> SyntaxNode) = contributions.set("parser" to languageId, parser)
fun ContributionScope.frontendMarkup(languageId: LanguageId, markup: Any) = contributions.set("frontendMarkup" to languageId, markup)
fun ContributionScope.nodeHighlighter(languageId: LanguageId, highlighter: NodeHighlighter) =
  contributions.set("nodeHighlighter" to languageId, highlighter)
fun ContributionScope.commenter(languageId: LanguageId, commenter: Commenter) = contributions.set("commenter" to languageId, commenter)
fun ContributionScope.quoteHandlers(languageId: LanguageId, handlers: Array<Any>) = contributions.set("quoteHandlers" to languageId, handlers)

/** A line whose first token has the comment aspect loses the prefix; any other gets it at its first non-blank column. */
suspend fun TransientEditor.toggleLineComment(line: Int) {
  val prefix = document.scope.get<Commenter>("commenter", document.language)!!.lineCommentPrefix
  val s = document.text.toString()
  val start = s.lines().take(line).sumOf { it.length + 1 }
  val column = start + s.drop(start).takeWhile { it == ' ' || it == '\t' }.length.toLong()
  val first = getActualAST()!!.root().leafByOffset(column)
  val count = document.text.charsCount()
  document.edit(if (first != null && NodeAspectKey(CommentNodeAspect, first.type) in document.scope.aspects) Operation.deleteAt(column, prefix, count)
                else Operation.insertAt(column, prefix, count))
}
