/*
 * Builds a command-line run task for the shell file open in an editor, and registers that builder
 * for a given language. The task is named after the file, runs its path joined with "/", and works
 * in the workspace root, else the file's parent directory, else an invalid address.
 */
package fleet.language.shell

import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentEntity
import fleet.common.document.documentFileEntity
import fleet.common.fs.findWorkspaceRootEntity
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.CommandLineTask
import fleet.protocol.run.RunTask
import fleet.protocol.run.runCurrentFileLambda
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

private suspend fun shellRunCurrentFileLambda(documentEntity: DocumentEntity, offset: Long?): RunTask? {
  // Documents without a backing file produce no task.
  val file = documentEntity.documentFileEntity ?: return null
  return RunTask(
    name = file.fileAddress.name,
    type = CommandLineTask.TYPE,
    fileAddress = documentEntity.findWorkspaceRootEntity()?.dirAddress ?: file.fileAddress.parent() ?: FileAddress.INVALID,
    params = Json.encodeToJsonElement(CommandLineTask(file.fileAddress.path.joinToString("/")))
  )
}

fun ContributionScope.registerShellRunCurrentFile(languageId: LanguageId) {
  runCurrentFileLambda(languageId, ::shellRunCurrentFileLambda)
}
