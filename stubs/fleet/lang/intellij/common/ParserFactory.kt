// Plain stand-in for the host editor.
package fleet.lang.intellij.common

import fleet.com.intellij.psi.tree.*
import fleet.com.jetbrains.lang.syntax.SyntaxNode

interface MarkerParser { fun parse(builder: MarkerBuilder) }

/** Skipped tokens land in the open node, never at a marker's edge. */
class MarkerBuilder(private val source: String, tokens: List<Pair<IElementType, String>>, private val skipped: (IElementType) -> Boolean) {
  private var end = 0L
  private val leaves = tokens.map { (type, text) -> SyntaxNode(type, end, (end + text.length).also { end = it }, emptyList(), source) }
  private val open = arrayListOf(ArrayList<SyntaxNode>())
  private var pos = 0
  private var added = 0

  val tokenType: IElementType?
    get() {
      while (pos < leaves.size && skipped(leaves[pos].type as IElementType)) pos++
      return leaves.getOrNull(pos)?.type as IElementType?
    }

  fun advance() {
    mark().drop()
    if (pos < leaves.size) open.last() += leaves[pos++]
    added = pos
  }

  fun mark(): Marker {
    tokenType
    while (added < pos) open.last() += leaves[added++]
    open += ArrayList<SyntaxNode>()
    return Marker()
  }

  inner class Marker {
    fun done(type: IElementType) = open.removeLast().let {
      open.last() += SyntaxNode(type, it.firstOrNull()?.startOffset ?: end, it.lastOrNull()?.endOffset ?: end, it, source)
    }
    fun drop() = open.removeLast().let { open.last() += it }
  }

  fun build() = mark().drop().let { SyntaxNode("root", 0, end, open[0], source) }
}

object ParserFactory {
  fun createMarkerParser(parser: MarkerParser, lexerFactory: () -> (String) -> List<Pair<IElementType, String>>, flag: Boolean,
                         whitespaceTokens: TokenSet, commentTokens: TokenSet): (String) -> SyntaxNode = { text ->
    MarkerBuilder(text, lexerFactory()(text)) { it in whitespaceTokens || it in commentTokens }.also(parser::parse).build()
  }
}
