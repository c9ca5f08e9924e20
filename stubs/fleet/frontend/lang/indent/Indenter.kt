// Plain stand-in for the host editor.
package fleet.frontend.lang.indent

import andel.editor.Document
import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.*
import fleet.frontend.editor.editorconfig.*
import fleet.frontend.lang.*

class Indent(val indent: String)

/** A closer counts when it pairs with the innermost open brace, and takes a unit off its own line. */
class Indenter(private val registrar: AspectsRegistrar) {
  fun indent(offset: Long, ast: SyntaxNode, source: Text, fileAddress: FileAddress, settings: TypingSettings,
             adjustmentMode: IndentingMode): Indent {
    val line = source.lineAtCharOffset(offset).range
    val leaves = ast.walk().filter { it.children.isEmpty() }
    fun brace(node: SyntaxNode) = registrar.aspects[NodeAspectKey(BraceNodeAspect.Id, node.type)]?.invoke() as? BraceNodeAspect
    fun BraceNodeAspect.closes(open: List<String>) = !opens && pair == open.lastOrNull()
    val open = ArrayList<String>()
    for (leaf in leaves.takeWhile { it.startOffset < line.start }) brace(leaf)?.let {
      if (it.opens) open += it.pair else if (it.closes(open)) open.removeAt(open.lastIndex)
    }
    val first = leaves.firstOrNull { it.startOffset >= line.start && it.text.isNotBlank() }?.takeIf { it.startOffset < line.end }
    val unit = if (settings.indentStyle(fileAddress) == IndentStyle.Tab) "\t" else " ".repeat(settings.indentSize(fileAddress))
    return Indent(unit.repeat(open.size - if (first?.let(::brace)?.closes(open) == true) 1 else 0))
  }
}

val Document.indenter: Indenter? get() = Indenter(scope)
