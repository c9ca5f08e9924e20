// Plain stand-in for the host editor: language registrations, node aspects and the line comment toggle.
package fleet.frontend.lang

import andel.editor.TransientEditor
import andel.operation.Operation
import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.ast.CommentNodeAspect
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

enum class IndentingMode { ADJUST_ON_ENTER }

data class NodeAspectKey(val aspect: Any, val type: Any)

open class AspectsRegistrar {
  val aspects = HashMap<NodeAspectKey, () -> Any>()
  fun register(key: NodeAspectKey, value: () -> Any) {
    aspects[key] = value
  }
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

fun ContributionScope.parser(languageId: LanguageId, parser: (String) -> SyntaxNode) {
  contributions["parser" to languageId] = parser
}

fun ContributionScope.frontendMarkup(languageId: LanguageId,
                                     markup: (AST<*>, NodeHighlighter) -> List<Pair<LongRange, TextAttributesKey>>) {
  contributions["frontendMarkup" to languageId] = markup
}

fun ContributionScope.nodeHighlighter(languageId: LanguageId, highlighter: NodeHighlighter) {
  contributions["nodeHighlighter" to languageId] = highlighter
}

fun ContributionScope.commenter(languageId: LanguageId, commenter: Commenter) {
  contributions["commenter" to languageId] = commenter
}

fun ContributionScope.quoteHandlers(languageId: LanguageId, handlers: Array<out Any>) {
  contributions["quoteHandlers" to languageId] = handlers
}

/** A line whose first token has the comment aspect loses the prefix; any other gets it at its first non-blank column. */
suspend fun TransientEditor.toggleLineComment(line: Int) {
  val prefix = document.scope.get<Commenter>("commenter", document.language)!!.lineCommentPrefix
  val s = document.text.toString()
  val start = s.lines().take(line).sumOf { it.length + 1 }
  val column = (start + s.drop(start).takeWhile { it == ' ' || it == '\t' }.length).toLong()
  val first = getActualAST()!!.root().leafByOffset(column)
  val commented = first != null && document.scope.aspects[NodeAspectKey(CommentNodeAspect, first.type)] != null
  val count = document.text.charsCount()
  document.edit(if (commented) Operation.deleteAt(column, prefix, count) else Operation.insertAt(column, prefix, count))
}
