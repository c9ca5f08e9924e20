// Plain stand-in for the host editor.
package fleet.com.intellij.psi.tree

interface IElementType

class TokenSet private constructor(private val types: Set<IElementType>) {
  fun getTypes() = types.toTypedArray()
  operator fun contains(type: IElementType?) = type in types

  companion object { fun create(vararg types: IElementType) = TokenSet(types.toSet()) }
}
