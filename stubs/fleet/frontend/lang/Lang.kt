// Plain stand-in for the host editor.
package fleet.frontend.lang

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

enum class IndentingMode { ADJUST_ON_ENTER }

data class NodeAspectKey(val aspect: Any, val type: Any)

open class AspectsRegistrar {
  val aspects = HashMap<NodeAspectKey, () -> Any>()
  fun register(key: NodeAspectKey, value: () -> Any) = aspects.set(key, value)
}

class BraceNodeAspect(val opens: Boolean, val pair: String) { companion object Id }

object CommentNodeType

interface Commenter { val lineCommentPrefix: String }

fun ContributionScope.parser(languageId: LanguageId, parser: (String) -> SyntaxNode) = set("parser", languageId, parser)
fun ContributionScope.frontendMarkup(languageId: LanguageId, markup: Any) = set("frontendMarkup", languageId, markup)
fun ContributionScope.nodeHighlighter(languageId: LanguageId, highlighter: (SyntaxNode) -> TextAttributesKey?) = set("nodeHighlighter", languageId, highlighter)
fun ContributionScope.commenter(languageId: LanguageId, commenter: Commenter) = set("commenter", languageId, commenter)
fun ContributionScope.quoteHandlers(languageId: LanguageId, handlers: Array<Any>) = set("quoteHandlers", languageId, handlers)
