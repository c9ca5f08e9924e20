package fleet.language.shell.util

import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun SyntaxNode.isWhiteSpace(): Boolean = type == ShTokenTypes.WHITESPACE

fun SyntaxNode.nextSiblingSkipWhitespaces(): SyntaxNode? =
  generateSequence(nextSibling()) { it.nextSibling() }.firstOrNull { !it.isWhiteSpace() }

fun SyntaxNode.prevSiblingSkipWhitespaces(): SyntaxNode? =
  generateSequence(prevSibling()) { it.prevSibling() }.firstOrNull { !it.isWhiteSpace() }
