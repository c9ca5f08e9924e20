// Plain stand-in for the host editor.
package fleet.lang.intellij.frontend

import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.*
import noria.model.components.editor.TextAttributesKey

fun intellijDefaultFrontendMarkupHighlighter(ast: AST<*>, nodeHighlighter: (SyntaxNode) -> TextAttributesKey?) =
  ast.root().walk().mapNotNull { node -> nodeHighlighter(node)?.let { node.startOffset until node.endOffset to it } }.toList()
