// Plain stand-in for the host editor: the indenter, one unit for each open brace aspect.
package fleet.frontend.lang.indent

import andel.editor.Document
import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.walk
import fleet.frontend.editor.editorconfig.IndentStyle
import fleet.frontend.editor.editorconfig.TypingSettings
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.NodeAspectKey

class Indent(val indent: String)

class Indenter(private val aspects: AspectsRegistrar) {
  fun indent(offset: Long, ast: SyntaxNode, source: Text, fileAddress: FileAddress, settings: TypingSettings,
             adjustmentMode: IndentingMode): Indent {
    val line = source.lineAtCharOffset(offset).range
    val leaves = ast.walk().filter { it.children.isEmpty() }
    fun brace(node: SyntaxNode) = aspects.aspects[NodeAspectKey(BraceNodeAspect.Id, node.type)]?.invoke() as? BraceNodeAspect
    val open = ArrayList<String>()
    for (leaf in leaves.takeWhile { it.startOffset < line.start }) brace(leaf)?.let {
      if (it.opens) open += it.pair else if (it.pair == open.lastOrNull()) open.removeAt(open.lastIndex)
    }
    val first = leaves.firstOrNull { it.startOffset >= line.start && it.text.isNotBlank() }?.takeIf { it.startOffset < line.end }
    val closes = first?.let(::brace)?.let { !it.opens && it.pair == open.lastOrNull() } == true
    val unit = if (settings.indentStyle(fileAddress) == IndentStyle.Tab) "\t" else " ".repeat(settings.indentSize(fileAddress))
    return Indent(unit.repeat(open.size - if (closes) 1 else 0))
  }
}

val Document.indenter: Indenter? get() = Indenter(scope)
