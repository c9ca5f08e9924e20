// Plain stand-in for the host editor.
package fleet.api.workspace.document

data class LanguageId(val name: String)

data class MediaType(val type: String, val subtype: String)
