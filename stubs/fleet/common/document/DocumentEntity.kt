// Plain stand-in for the host editor: an open document, its file and its workspace root.
package fleet.common.document

import fleet.api.FileAddress

class DocumentEntity(val file: FileAddress?, val workspaceRoot: FileAddress?)

class DocumentFileEntity(val fileAddress: FileAddress)

val DocumentEntity.documentFileEntity get() = file?.let(::DocumentFileEntity)
