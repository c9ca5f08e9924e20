// Plain stand-in for the host editor.
package andel.text

class TextRange(val start: Long, val end: Long)

class TextLine(val lineNumber: Int, val range: TextRange)

class Text(private val s: String) {
  fun charsCount() = s.length.toLong()
  fun substring(from: Long, to: Long) = s.substring(from.toInt(), to.toInt())
  fun lineAtCharOffset(offset: Long): TextLine {
    val start = s.lastIndexOf('\n', offset.toInt() - 1) + 1
    val end = s.indexOf('\n', offset.toInt()).takeIf { it >= 0 } ?: s.length
    return TextLine(s.take(start).count { it == '\n' }, TextRange(start.toLong(), end.toLong()))
  }
  override fun toString() = s
}
