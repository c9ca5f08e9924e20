// Plain stand-in for the host editor: the marker parser, lexing a text and building its syntax tree.
package fleet.lang.intellij.common

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

typealias Lexer = (String) -> List<Pair<IElementType, String>>

interface MarkerParser {
  fun parse(builder: MarkerBuilder)
}

/** Whitespace and comment tokens are skipped, and land in the open node, never at a finished marker's edge. */
class MarkerBuilder(private val source: String, tokens: List<Pair<IElementType, String>>, private val skipped: List<TokenSet>) {
  private val leaves = ArrayList<SyntaxNode>()
  private val open = arrayListOf(Frame(0))
  private var pos = 0
  private var added = 0

  private class Frame(val start: Long) : ArrayList<SyntaxNode>()

  init {
    var at = 0L
    for ((type, text) in tokens) leaves += SyntaxNode(type, at, at + text.length, emptyList(), source).also { at += text.length }
  }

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
    open += Frame(leaves.getOrNull(pos)?.startOffset ?: source.length.toLong())
    return Marker()
  }

  inner class Marker {
    fun done(type: IElementType) {
      val f = open.removeAt(open.lastIndex)
      open.last() += SyntaxNode(type, f.firstOrNull()?.startOffset ?: f.start, f.lastOrNull()?.endOffset ?: f.start, f, source)
    }

    fun drop() {
      open.removeAt(open.lastIndex).let { open.last() += it }
    }
  }

  /** Tokens the parser left and markers left open end up under the root. */
  fun build(): SyntaxNode {
    while (tokenType != null) advance()
    flush()
    while (open.size > 1) Marker().drop()
    return SyntaxNode("root", 0, source.length.toLong(), open[0], source)
  }
}

object ParserFactory {
  fun createMarkerParser(parser: MarkerParser, lexerFactory: () -> Lexer, flag: Boolean, whitespaceTokens: TokenSet,
                         commentTokens: TokenSet): (String) -> SyntaxNode = { text ->
    MarkerBuilder(text, lexerFactory()(text), listOf(whitespaceTokens, commentTokens)).also(parser::parse).build()
  }
}
