// Plain stand-in for the host editor.
package fleet.ast

import andel.editor.TransientEditor
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object CommentNodeAspect

class AST<T>(private val root: SyntaxNode) { fun root() = root }

suspend fun TransientEditor.getActualAST(): AST<*>? =
  document.scope.get<(String) -> SyntaxNode>("parser", document.language)?.let { AST<Unit>(it("${document.text}")) }
