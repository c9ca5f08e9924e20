// Plain stand-in for the host editor.
package fleet.api

data class FileAddress(val path: List<String>) {
  override fun toString() = path.joinToString("/")

  companion object { val INVALID = FileAddress(emptyList()) }
}

val FileAddress.name get() = path.last()

fun FileAddress.parent() = if (path.isEmpty()) null else FileAddress(path.dropLast(1))
