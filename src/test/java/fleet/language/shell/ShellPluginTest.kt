/*
 * Exercises the plugin through the example host: registration counts, highlighting, line-comment
 * toggling, the run task and typing assists. Inputs mark the caret with `|`, and typing results
 * are compared with `|` put back at the final caret, so no input can hold a shell pipe.
 */
package fleet.language.shell

import andel.editor.*
import example.*
import fleet.api.FileAddress
import fleet.frontend.editor.typing.type
import java.io.File
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class ShellPluginTest {
  /**
   * The index of the first `|` in the raw text equals the caret offset in the stripped text; with
   * no `|`, the caret offset is -1.
   */
  private fun open(text: String) = openShellDocument(text.replace("|", "")).apply { moveCarets(listOf(Caret(text.indexOf('|') + 0L))) }

  @Test
  fun load() {
    val scope = open("").document.scope
    assertEquals(7, scope.contributions.keys.count { it.second == ShellLanguageId })
    assertEquals(16, scope.aspects.size)
  }

  @Test
  fun highlight() = runBlocking {
    val text = "#!/bin/sh\nf() { echo \"\$1\" \${n} 'r' 0x1 07 2#1 >&2; }\nfunction g { let x; }\n" +
               "if ! test a = b && [[ a =~ b ]]; then echo fi <<E\nh\nE\nfi # c\n"
    // Only the closing `fi` is a keyword; the `fi` passed to echo is not. Ranges are inclusive,
    // hence `last + 1`.
    assertEquals("{comment=[#!/bin/sh, # c], functionDeclaration=[f, g], punctuationOperator=[(, ), {, {, }, >&, }, {, }, !, =, &&, " +
                 "=~, <<], functionCall=[echo, echo], string=[\", \", 'r', h\n], variable=[\$1, n], number=[0x1, 07, 2#1, 2], " +
                 "keyword=[function, let, if, test, then, fi]}",
                 "${open(text).highlights().groupBy({ it.second.drop(6) }) { text.substring(it.first.first.toInt(), it.first.last.toInt() + 1) }}")
  }

  @Test
  fun comment() = runBlocking {
    val editor = open("if x; then\n  y\nfi")
    // Toggles the second line, `  y`, twice: `#` goes in at its first non-blank column, then comes
    // out again.
    assertEquals(listOf("if x; then\n  #y\nfi", "if x; then\n  y\nfi"), List(2) { editor.toggleLineComment(1); "${editor.document.text}" })
  }

  @Test
  fun run() = runBlocking {
    val dir = kotlin.io.path.createTempDirectory().toFile()
    val script = File(dir, "s.sh").apply { writeText("echo ok > out"); setExecutable(true) }
    // The address is the path split on `/`, and the task must run in the script's directory, where
    // `out` appears.
    val editor = openShellDocument("", FileAddress(script.path.split('/')))
    val task = editor.runTask()!!
    assertEquals("RunTask(name=s.sh, type=command, fileAddress=$dir, params={\"command\":\"$script\"})", "$task")
    task.run()
    assertEquals("ok\n", File(dir, "out").readText())
    // A given workspace root becomes the task's address, and a document with no file gets no task.
    assertEquals(FileAddress(listOf("w")), editor.runTask(FileAddress(listOf("w")))!!.fileAddress)
    assertNull(open("").runTask())
  }

  @Test
  fun typing() = runBlocking {
    // Each triple is an input with its caret, the keys typed and the expected text; when `do` and
    // `done` both exist, Enter adds no `done` and no indent.
    for ((text, keys, expected) in listOf(
      Triple("if [ x ]|", "\n", "if [ x ]; then\n    |\nfi"),
      Triple("if x;  |", "\n", "if x; then\n    |\nfi"),
      Triple("f() {\n    for i in *|\n}", "\n", "f() {\n    for i in *; do\n        |\n    done\n}"),
      Triple("for i in *; do|\nif y; then\ndone", "\n", "for i in *; do\n|\nif y; then\ndone"),
      Triple("case x|", "\n", "case x in\n    |\nesac"),
      Triple("case x in\n    a)|", "\n", "case x in\n    a)\n        |\n        ;;"),
      Triple("case x in\n    a)|\n    ;;", "\n", "case x in\n    a)\n|\n    ;;"),
      Triple("f() {|", "\n", "f() {\n    |\n}"),
      Triple("case x in\nb|", ")", "case x in\n    b)|"),
      Triple("f()|", "{", "f() {|"),
      Triple("if x; then\n    y\n    fi|", "\n", "if x; then\n    y\nfi\n|"),
    )) {
      with(open(text)) {
        type(keys)
        assertEquals(expected, "${document.text}".replaceRange(currentCaret.offset.toInt(), currentCaret.offset.toInt(), "|"))
      }
    }
  }
}
