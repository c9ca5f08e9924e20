// Plain stand-in for the host editor.
package fleet.common.fs

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity

class WorkspaceRootEntity(val dirAddress: FileAddress)

fun DocumentEntity.findWorkspaceRootEntity() = workspaceRoot?.let(::WorkspaceRootEntity)
