// Plain stand-in for the host editor.
package noria.model.components.editor

class TextAttributesKey(val name: String) {
  override fun toString() = name
}
