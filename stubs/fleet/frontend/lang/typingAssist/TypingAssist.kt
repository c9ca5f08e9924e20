// Plain stand-in for the host editor.
package fleet.frontend.lang.typingAssist

import fleet.com.intellij.psi.tree.IElementType
import fleet.frontend.editor.typing.TypingAssists

/**
 * Empty in this stub, so no handler is added, unlike the host editor's version.
 */
fun TypingAssists.autoCloseBrace(openers: String, closers: String) {}
fun TypingAssists.enterInBrace(left: IElementType, right: IElementType) {}
fun TypingAssists.enterIndentAware() {}
fun TypingAssists.autoCloseQuote() {}
fun TypingAssists.embraceQuotes() {}
fun TypingAssists.backspaceQuote() {}
fun TypingAssists.backspaceBrace() {}
fun TypingAssists.backspaceSmart() {}
fun TypingAssists.backspaceSpace() {}
fun TypingAssists.backspaceDeindent() {}
