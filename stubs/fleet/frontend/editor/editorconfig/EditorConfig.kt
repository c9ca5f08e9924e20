// Plain stand-in for the host editor.
package fleet.frontend.editor.editorconfig

import andel.editor.Document
import fleet.api.FileAddress

enum class IndentStyle { Space, Tab }

object TypingSettings {
  /**
   * Fixed for every file in this stub and the address is unused, whereas EditorConfig lets these
   * settings differ per file.
   */
  fun indentStyle(fileAddress: FileAddress) = IndentStyle.Space
  fun indentSize(fileAddress: FileAddress) = 4
}

val Document.typingSettings get() = TypingSettings

val Document.fileAddress get() = file ?: FileAddress.INVALID
