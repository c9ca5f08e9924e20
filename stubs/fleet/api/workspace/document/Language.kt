// Plain stand-in for the host editor.
package fleet.api.workspace.document

data class LanguageId(val name: String)

class MediaType(type: String, subtype: String)
