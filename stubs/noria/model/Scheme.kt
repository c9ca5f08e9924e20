// Plain stand-in for the host editor.
package noria.model

import noria.model.components.editor.TextAttributesKey

class EditorSchemeGenerator(val name: String) {
  private fun key(kind: String) = TextAttributesKey("$name.$kind")
  val variable = key("variable")
  val string = key("string")
  val comment = key("comment")
  val keyword = key("keyword")
  val number = key("number")
  val functionCall = key("functionCall")
  val functionDeclaration = key("functionDeclaration")
  val punctuationOperator = key("punctuationOperator")
}
