/*
 * Sibling navigation that steps over WHITESPACE nodes only, so LINEFEED and COMMENT siblings are
 * still returned; each helper yields null once the siblings run out.
 */
package fleet.language.shell.util

import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun SyntaxNode.isWhiteSpace() = type == ShTokenTypes.WHITESPACE

fun SyntaxNode.nextSiblingSkipWhitespaces() =
  generateSequence(nextSibling()) { it.nextSibling() }.firstOrNull { !it.isWhiteSpace() }

fun SyntaxNode.prevSiblingSkipWhitespaces() =
  generateSequence(prevSibling()) { it.prevSibling() }.firstOrNull { !it.isWhiteSpace() }
