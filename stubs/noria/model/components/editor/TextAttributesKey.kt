// Plain stand-in for the host editor.
package noria.model.components.editor

typealias TextAttributesKey = String
