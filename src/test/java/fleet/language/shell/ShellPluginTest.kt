package fleet.language.shell

import andel.editor.*
import example.*
import fleet.api.FileAddress
import fleet.ast.getActualAST
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.jetbrains.lang.syntax.walk
import fleet.frontend.editor.typing.type
import fleet.frontend.lang.toggleLineComment
import fleet.protocol.run.run
import java.io.File
import kotlin.test.*
import kotlinx.coroutines.runBlocking

class ShellPluginTest {
  private fun open(text: String) = openShellDocument(text.replace("|", "")).apply { moveCarets(listOf(Caret(text.indexOf('|').toLong()))) }

  private val TransientEditor.shown get() = "${document.text}".let { it.take(currentCaret.offset.toInt()) + "|" + it.drop(currentCaret.offset.toInt()) }

  @Test
  fun `load registers every contribution and aspect for Shell`() {
    val scope = open("").document.scope
    assertEquals(listOf("commenter", "frontendMarkup", "nodeHighlighter", "parser", "quoteHandlers", "runCurrentFile", "typingAssists"),
                 scope.contributions.keys.filter { it.second == ShellLanguageId }.map { it.first }.sorted())
    assertEquals(16, scope.aspects.size)
  }

  @Test
  fun `markup gives each token the key of its kind`() = runBlocking {
    val text = "#!/bin/sh\n# c\nf() { echo \"a \$1\" \${n} 'r' 0x1F 017 7 2#1 && [[ x =~ y ]] >&2; }\nfunction g { let x; }\n" +
               "if ! test x = y; then cat <<E\nh\nE\nelif x; then echo done; fi\ncase x in a) ;; esac\n"
    assertEquals("#!/bin/sh:comment # c:comment f:functionDeclaration (:punctuationOperator ):punctuationOperator " +
                 "{:punctuationOperator echo:functionCall \":string a :string \$1:variable \":string {:punctuationOperator " +
                 "n:variable }:punctuationOperator 'r':string 0x1F:number 017:number 7:number 2#1:number &&:punctuationOperator " +
                 "=~:punctuationOperator >&:punctuationOperator 2:number }:punctuationOperator function:keyword g:functionDeclaration " +
                 "{:punctuationOperator let:keyword }:punctuationOperator if:keyword !:punctuationOperator test:keyword " +
                 "=:punctuationOperator then:keyword cat:functionCall <<:punctuationOperator h\n:string elif:keyword x:functionCall " +
                 "then:keyword echo:functionCall fi:keyword case:keyword in:keyword ):punctuationOperator esac:keyword",
                 open(text).highlights().joinToString(" ") { (range, key) -> text.substring(range.first.toInt(), range.last.toInt() + 1) + ":" + key.name.drop(6) })
  }

  @Test
  fun `unfinished constructs end where their enclosing one goes on`() = runBlocking {
    val root = open("while x; do if y; then z; done; case a in b) c\n").getActualAST()!!.root()
    assertEquals(ShTokenTypes.DONE, root.walk().first { it.type == ShTokenTypes.WHILE_COMMAND }.children.last().type)
  }

  @Test
  fun `toggling a line comment adds and removes the prefix`() = runBlocking {
    val editor = open("if x; then\n  y\nfi")
    editor.toggleLineComment(1)
    assertEquals("if x; then\n  #y\nfi", "${editor.document.text}")
    editor.toggleLineComment(1)
    assertEquals("if x; then\n  y\nfi", "${editor.document.text}")
  }

  @Test
  fun `run current file runs the script in its folder`() = runBlocking {
    val dir = kotlin.io.path.createTempDirectory().toFile()
    val script = File(dir, "s.sh").apply { writeText("echo ok > out") }.apply { setExecutable(true) }
    val address = FileAddress(script.path.split('/'))
    val task = openShellDocument("", address).runTask()!!
    assertEquals("RunTask(name=s.sh, type=command, fileAddress=$dir, params={\"command\":\"$script\"})", "$task")
    assertEquals(0, task.run())
    assertEquals("ok\n", File(dir, "out").readText())
    assertEquals(FileAddress(listOf("w")), openShellDocument("", address).runTask(FileAddress(listOf("w")))!!.fileAddress)
    assertNull(open("").runTask())
  }

  @Test
  fun `typing assists complete, indent and leave alone`() = runBlocking {
    for ((text, keys, expected) in listOf(
      Triple("if [ -f \"\$1\" ]|", "\n", "if [ -f \"\$1\" ]; then\n    |\nfi"),
      Triple("if x;  |", "\n", "if x; then\n    |\nfi"),
      Triple("if x; then|\nfi", "\n", "if x; then\n|\nfi"),
      Triple("f() {\n    for i in *|\n}", "\n", "f() {\n    for i in *; do\n        |\n    done\n}"),
      Triple("until x; do|", "\n", "until x; do\n    |\ndone"),
      Triple("case x|", "\n", "case x in\n    |\nesac"),
      Triple("case x in\n    a)|", "\n", "case x in\n    a)\n        |\n        ;;"),
      Triple("case x in\n    a)|\n    ;;\nesac", "\n", "case x in\n    a)\n|\n    ;;\nesac"),
      Triple("f() {|", "\n", "f() {\n    |\n}"),
      Triple("case x in\nb|", ")", "case x in\n    b)|"),
      Triple("echo (|", ")", "echo ()|"),
      Triple("f()|", "{", "f() {|"),
      Triple("function f|", "{", "function f {|"),
      Triple("echo|", "{", "echo{|"),
      Triple("if x; then\n    y\n    fi|", "\n", "if x; then\n    y\nfi\n|"),
    )) assertEquals(expected, open(text).apply { type(keys) }.shown, text)
  }
}
