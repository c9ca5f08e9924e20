// Plain stand-in for the host editor.
package fleet.frontend.lang.indent

import andel.editor.Document
import andel.text.Text
import fleet.api.FileAddress
import fleet.com.jetbrains.lang.syntax.*
import fleet.frontend.editor.editorconfig.*
import fleet.frontend.lang.*

class Indent(val indent: String)

class Indenter(private val registrar: AspectsRegistrar) {
  fun indent(offset: Long, ast: SyntaxNode, source: Text, fileAddress: FileAddress, settings: TypingSettings,
             adjustmentMode: IndentingMode): Indent {
    val line = source.lineAtCharOffset(offset).range
    val leaves = ast.walk().filter { it.children.isEmpty() }.toList()
    val first = leaves.firstOrNull { it.startOffset >= line.start && it.text.isNotBlank() }?.takeIf { it.startOffset < line.end }
    val open = ArrayList<String>()
    for (leaf in leaves.filter { it.startOffset < line.start || it == first }) {
      val brace = registrar.aspects[NodeAspectKey(BraceNodeAspect.Id, leaf.type)]?.invoke() as? BraceNodeAspect ?: continue
      if (brace.opens && leaf != first) open += brace.pair else if (!brace.opens && brace.pair == open.lastOrNull()) open.removeLast()
    }
    return Indent(" ".repeat(settings.indentSize(fileAddress) * open.size))
  }
}

val Document.indenter: Indenter? get() = Indenter(scope)
