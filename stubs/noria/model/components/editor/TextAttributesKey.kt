// Plain stand-in for the host editor: a highlighting key.
package noria.model.components.editor

class TextAttributesKey(val name: String) {
  override fun toString() = name
}
