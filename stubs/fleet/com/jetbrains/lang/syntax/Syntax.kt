// Plain stand-in for the host editor.
package fleet.com.jetbrains.lang.syntax

class SyntaxNode(val type: Any, val startOffset: Long, val endOffset: Long, val children: List<SyntaxNode>, private val source: String) {
  private var parent: SyntaxNode? = null

  init {
    children.forEach { it.parent = this }
  }

  val text get() = source.substring(startOffset.toInt(), endOffset.toInt())
  fun parent() = parent
  fun nextSibling() = parent?.children?.let { it.getOrNull(it.indexOf(this) + 1) }
  fun prevSibling() = parent?.children?.let { it.getOrNull(it.indexOf(this) - 1) }
}

fun SyntaxNode.walk(): Sequence<SyntaxNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }

fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? =
  if (offset < startOffset || offset >= endOffset) null else if (children.isEmpty()) this else children.firstNotNullOfOrNull { it.leafByOffset(offset) }
