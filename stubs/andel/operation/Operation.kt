// Plain stand-in for the host editor.
package andel.operation

class Operation(val offset: Long, val old: String, val new: String) {
  companion object {
    fun insertAt(offset: Long, text: String, charsCount: Long) = Operation(offset, "", text)
    fun deleteAt(offset: Long, text: String, charsCount: Long) = Operation(offset, text, "")
    fun replaceAt(offset: Long, old: String, new: String, charsCount: Long) = Operation(offset, old, new)
  }
}
