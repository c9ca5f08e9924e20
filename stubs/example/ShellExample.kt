// Example, the host editor's part as a plain stand-in: loads ShellPlugin and opens a script as a Shell document.
// FILE: highlighting; FILE type OFFSET TEXT ("\n" is Enter); FILE comment LINE; FILE run.
package example

import andel.editor.Caret
import andel.editor.Document
import andel.editor.TransientEditor
import andel.editor.moveCarets
import fleet.api.FileAddress
import fleet.ast.getActualAST
import fleet.common.document.DocumentEntity
import fleet.frontend.editor.typing.type
import fleet.frontend.lang.NodeHighlighter
import fleet.frontend.lang.toggleLineComment
import fleet.kernel.plugins.ContributionScope
import fleet.language.shell.ShellLanguageId
import fleet.language.shell.ShellPlugin
import fleet.protocol.run.RunCurrentFileLambda
import fleet.protocol.run.run
import java.io.File
import kotlinx.coroutines.runBlocking

fun openShellDocument(text: String, file: FileAddress = FileAddress.INVALID): TransientEditor {
  val scope = ContributionScope().apply { with(ShellPlugin()) { load() } }
  return TransientEditor(Document(text, file, scope, ShellLanguageId))
}

suspend fun TransientEditor.highlights(): List<Pair<LongRange, Any>> {
  val scope = document.scope
  return scope.get<(Any, NodeHighlighter) -> List<Pair<LongRange, Any>>>("frontendMarkup", ShellLanguageId)!!(
    getActualAST()!!, scope.get("nodeHighlighter", ShellLanguageId)!!)
}

suspend fun TransientEditor.runTask(workspaceRoot: FileAddress? = null) = document.scope
  .get<RunCurrentFileLambda>("runCurrentFile", ShellLanguageId)!!(DocumentEntity(document.file.takeIf { it != FileAddress.INVALID }, workspaceRoot), null)

fun main(args: Array<String>) = runBlocking {
  val file = File(args[0]).absoluteFile
  val editor = openShellDocument(file.readText(), FileAddress(file.path.split('/')))
  val text = editor.document.text.toString()
  when (args.getOrNull(1)) {
    null -> editor.highlights().forEach { (range, key) -> println("$range $key ${text.substring(range.first.toInt(), range.last.toInt() + 1)}") }
    "type" -> {
      editor.moveCarets(listOf(Caret(args[2].toLong())))
      editor.type(args[3].replace("\\n", "\n"))
      print(editor.document.text)
    }
    "comment" -> {
      editor.toggleLineComment(args[2].toInt() - 1)
      print(editor.document.text)
    }
    "run" -> editor.runTask()?.also(::println)?.run()
  }
  Unit
}
