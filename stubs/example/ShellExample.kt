// Plain stand-in for the host editor's part: loads ShellPlugin and opens the script FILE as a Shell document.
package example

import andel.editor.*
import andel.operation.Operation
import fleet.api.FileAddress
import fleet.ast.*
import fleet.com.jetbrains.lang.syntax.*
import fleet.common.document.DocumentEntity
import fleet.frontend.editor.typing.type
import fleet.frontend.lang.*
import fleet.kernel.plugins.ContributionScope
import fleet.language.shell.*
import fleet.protocol.run.*
import java.io.File
import kotlinx.serialization.json.*

fun openShellDocument(text: String, file: FileAddress? = null) =
  TransientEditor(Document(text, file, ContributionScope().apply { with(ShellPlugin()) { load() } }, ShellLanguageId))

suspend fun TransientEditor.highlights() = with(document.scope) {
  get<(AST<*>, (SyntaxNode) -> String?) -> List<Pair<LongRange, String>>>("frontendMarkup", ShellLanguageId)!!(
    getActualAST()!!, get("nodeHighlighter", ShellLanguageId)!!)
}

suspend fun TransientEditor.runTask(workspaceRoot: FileAddress? = null) =
  document.scope.get<RunCurrentFileLambda>("runCurrentFile", ShellLanguageId)!!(DocumentEntity(document.file, workspaceRoot), null)

/** A line whose first token is a comment loses the prefix; any other gets it at its first non-blank column. */
suspend fun TransientEditor.toggleLineComment(line: Int) {
  val prefix = document.scope.get<Commenter>("commenter", document.language)!!.lineCommentPrefix
  val column = Regex("(?m)^[ \t]*").findAll("${document.text}").elementAt(line).range.last + 1L
  val first = getActualAST()!!.root().leafByOffset(column)
  val commented = first != null && NodeAspectKey(CommentNodeAspect, first.type) in document.scope.aspects
  document.edit(Operation(column, if (commented) prefix else "", if (commented) "" else prefix))
}

fun RunTask.run() = ProcessBuilder("sh", "-c", Json.decodeFromJsonElement<CommandLineTask>(params).command)
  .directory(File("$fileAddress")).inheritIO().start().waitFor()

suspend fun main(args: Array<String>) {
  val file = File(args[0]).absoluteFile
  val editor = openShellDocument(file.readText(), FileAddress(file.path.split('/')))
  when (args.getOrNull(1)) {
    null -> editor.highlights().forEach { (range, key) -> println("$range $key ${editor.document.text.substring(range.first, range.last + 1)}") }
    "type" -> editor.apply { moveCarets(listOf(Caret(args[2].toLong()))) }.type(args[3].replace("\\n", "\n"))
    "comment" -> editor.toggleLineComment(args[2].toInt() - 1)
    "run" -> editor.runTask()?.also(::println)?.run()
  }
  if (args.size > 2) print(editor.document.text)
}
