// Plain stand-in for the host editor.
package noria.model.components.editor

class TextAttributesKey(val name: String)
