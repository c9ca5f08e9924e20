// Plain stand-in for the host editor.
package fleet.protocol.run

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentEntity
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*

data class RunTask(val name: String, val type: String, val fileAddress: FileAddress, val params: JsonElement)

@Serializable
data class CommandLineTask(val command: String) { companion object { const val TYPE = "command" } }

typealias RunCurrentFileLambda = suspend (DocumentEntity, Long?) -> RunTask?

fun ContributionScope.runCurrentFileLambda(languageId: LanguageId, lambda: RunCurrentFileLambda) = set("runCurrentFile", languageId, lambda)
