// Plain stand-in for the host editor.
package noria.model

class EditorSchemeGenerator(val name: String) {
  val variable = "$name.variable"
  val string = "$name.string"
  val comment = "$name.comment"
  val keyword = "$name.keyword"
  val number = "$name.number"
  val functionCall = "$name.functionCall"
  val functionDeclaration = "$name.functionDeclaration"
  val punctuationOperator = "$name.punctuationOperator"
}
