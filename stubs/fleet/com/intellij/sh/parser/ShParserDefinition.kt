// Plain stand-in for the shell lexer package.
package fleet.com.intellij.sh.parser

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.sh.lexer.*

class ShParserDefinition {
  val whitespaceTokens = TokenSet.create(ShTokenTypes.WHITESPACE)
  val commentTokens = ShTokenTypes.commentTokens
  fun createLexer(project: Any?) = ::lexShell
}
