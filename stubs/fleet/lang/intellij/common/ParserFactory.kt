// Plain stand-in for the host editor.
package fleet.lang.intellij.common

import fleet.com.intellij.psi.tree.*
import fleet.com.jetbrains.lang.syntax.SyntaxNode

typealias Lexer = (String) -> List<Pair<IElementType, String>>

interface MarkerParser {
  fun parse(builder: MarkerBuilder)
}

/** Skips whitespace and comment tokens; they land in the open node, never at a finished marker's edge. */
class MarkerBuilder(private val source: String, tokens: List<Pair<IElementType, String>>, private val skipped: List<TokenSet>) {
  private var end = 0L
  private val leaves = tokens.map { (type, text) -> SyntaxNode(type, end, (end + text.length).also { end = it }, emptyList(), source) }
  private val open = arrayListOf(ArrayList<SyntaxNode>())
  private var pos = 0
  private var added = 0

  val tokenType: IElementType?
    get() {
      while (pos < leaves.size && skipped.any { leaves[pos].type as IElementType in it }) pos++
      return leaves.getOrNull(pos)?.type as IElementType?
    }

  private fun flush() {
    tokenType
    while (added < pos) open.last() += leaves[added++]
  }

  fun advance() {
    flush()
    if (pos < leaves.size) open.last() += leaves[pos++]
    added = pos
  }

  fun mark(): Marker {
    flush()
    open += ArrayList<SyntaxNode>()
    return Marker()
  }

  inner class Marker {
    fun done(type: IElementType) {
      val f = open.removeAt(open.lastIndex)
      open.last() += SyntaxNode(type, f.firstOrNull()?.startOffset ?: end, f.lastOrNull()?.endOffset ?: end, f, source)
    }

    fun drop() = open.removeAt(open.lastIndex).let { open.last() += it }
  }

  /** What the parser left, tokens and open markers, ends up under the root. */
  fun build(): SyntaxNode {
    while (tokenType != null) advance()
    flush()
    while (open.size > 1) Marker().drop()
    return SyntaxNode("root", 0, end, open[0], source)
  }
}

object ParserFactory {
  fun createMarkerParser(parser: MarkerParser, lexerFactory: () -> Lexer, flag: Boolean, whitespaceTokens: TokenSet,
                         commentTokens: TokenSet): (String) -> SyntaxNode = { text ->
    MarkerBuilder(text, lexerFactory()(text), listOf(whitespaceTokens, commentTokens)).also(parser::parse).build()
  }
}
