// Plain stand-in for the host editor.
package fleet.common.document

import fleet.api.FileAddress

class DocumentEntity(val file: FileAddress?, val workspaceRoot: FileAddress?)

class DocumentFileEntity(val fileAddress: FileAddress)

val DocumentEntity.documentFileEntity get() = file?.let(::DocumentFileEntity)
