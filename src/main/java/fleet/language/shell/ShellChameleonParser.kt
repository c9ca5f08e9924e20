package fleet.language.shell

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.lang.intellij.common.MarkerBuilder
import fleet.lang.intellij.common.MarkerParser

private val separators = TokenSet.create(ShTokenTypes.LINEFEED, ShTokenTypes.SEMI, ShTokenTypes.AMP, ShTokenTypes.PIPE, ShTokenTypes.AND_AND, ShTokenTypes.OR_OR)

/**
 * A list stops at these and leaves them to the construct that owns them, so an unfinished construct ends where its
 * enclosing one goes on.
 */
private val closers = TokenSet.create(ShTokenTypes.THEN, ShTokenTypes.ELIF, ShTokenTypes.ELSE, ShTokenTypes.FI, ShTokenTypes.DO, ShTokenTypes.DONE, ShTokenTypes.ESAC, ShTokenTypes.CASE_END, ShTokenTypes.RIGHT_CURLY, ShTokenTypes.CLOSE_BACKQUOTE)

/**
 * Parses a script into lists of commands and the compound commands that hold them. An unfinished construct still gets
 * its node; every token lands in the tree.
 */
class ShellChameleonParser : MarkerParser {
  override fun parse(builder: MarkerBuilder) = with(builder) {
    val file = mark()
    while (tokenType != null) {
      list()
      advance()
    }
    file.done(ShTokenTypes.FILE)
  }

  private fun MarkerBuilder.list() {
    while (true) {
      while (tokenType in separators) advance()
      command(tokenType?.takeIf { it !in closers } ?: return)
    }
  }

  private fun MarkerBuilder.command(type: IElementType) {
    val m = mark()
    when (type) {
      ShTokenTypes.IF -> {
        advance()
        list()
        while (tokenType == ShTokenTypes.THEN || tokenType == ShTokenTypes.ELIF || tokenType == ShTokenTypes.ELSE) {
          advance()
          list()
        }
        end(ShTokenTypes.FI, m, ShTokenTypes.IF_COMMAND)
      }
      ShTokenTypes.FOR, ShTokenTypes.SELECT -> {
        advance()
        argumentsUntil()
        doGroup(m, ShTokenTypes.FOR_COMMAND)
      }
      ShTokenTypes.WHILE, ShTokenTypes.UNTIL -> {
        advance()
        list()
        doGroup(m, ShTokenTypes.WHILE_COMMAND)
      }
      ShTokenTypes.CASE -> caseCommand(m)
      ShTokenTypes.LEFT_CURLY -> {
        advance()
        list()
        end(ShTokenTypes.RIGHT_CURLY, m, ShTokenTypes.BLOCK)
      }
      ShTokenTypes.FUNCTION -> {
        advance()
        if (tokenType == ShTokenTypes.WORD) advance()
        functionRest(m)
      }
      else -> {
        if (type == ShTokenTypes.WORD) {
          val name = mark()
          advance()
          if (tokenType == ShTokenTypes.LEFT_PAREN) {
            name.drop()
            return functionRest(m)
          }
          name.done(ShTokenTypes.GENERIC_COMMAND_DIRECTIVE)
        } else argument()
        m.drop()
        argumentsUntil(*separators.getTypes())
      }
    }
  }

  private fun MarkerBuilder.functionRest(m: MarkerBuilder.Marker) {
    if (tokenType == ShTokenTypes.LEFT_PAREN) {
      advance()
      if (tokenType == ShTokenTypes.RIGHT_PAREN) advance()
    }
    tokenType?.takeIf { it !in separators && it !in closers }?.let { command(it) }
    m.done(ShTokenTypes.FUNCTION_DEFINITION)
  }

  private fun MarkerBuilder.doGroup(m: MarkerBuilder.Marker, type: IElementType) {
    if (tokenType == ShTokenTypes.DO) {
      advance()
      list()
    }
    end(ShTokenTypes.DONE, m, type)
  }

  private fun MarkerBuilder.caseCommand(m: MarkerBuilder.Marker) {
    advance()
    argumentsUntil(ShTokenTypes.IN, ShTokenTypes.LINEFEED)
    if (tokenType == ShTokenTypes.IN) advance()
    while (true) {
      while (tokenType in separators) advance()
      if (tokenType == null || tokenType in closers) break
      val clause = mark()
      argumentsUntil(ShTokenTypes.RIGHT_PAREN, ShTokenTypes.LINEFEED)
      if (tokenType == ShTokenTypes.RIGHT_PAREN) advance()
      list()
      end(ShTokenTypes.CASE_END, clause, ShTokenTypes.CASE_CLAUSE)
    }
    end(ShTokenTypes.ESAC, m, ShTokenTypes.CASE_COMMAND)
  }

  /** A word, or a string, `${…}` or backquoted command as one node. */
  private fun MarkerBuilder.argument() {
    val m = mark()
    when (tokenType) {
      ShTokenTypes.OPEN_QUOTE -> {
        advance()
        while (tokenType != null && tokenType != ShTokenTypes.CLOSE_QUOTE) advance()
        end(ShTokenTypes.CLOSE_QUOTE, m, ShTokenTypes.STRING)
      }
      ShTokenTypes.OPEN_BACKQUOTE -> {
        advance()
        list()
        end(ShTokenTypes.CLOSE_BACKQUOTE, m, ShTokenTypes.COMMAND_SUBSTITUTION_COMMAND)
      }
      ShTokenTypes.DOLLAR -> {
        advance()
        if (tokenType != ShTokenTypes.LEFT_CURLY) return m.drop()
        while (tokenType != null && tokenType != ShTokenTypes.RIGHT_CURLY && tokenType !in separators) advance()
        end(ShTokenTypes.RIGHT_CURLY, m, ShTokenTypes.SHELL_PARAMETER_EXPANSION)
      }
      else -> {
        advance()
        m.drop()
      }
    }
  }

  private fun MarkerBuilder.argumentsUntil(vararg stops: IElementType) {
    while (tokenType.let { it != null && it !in closers && it !in stops }) argument()
  }

  private fun MarkerBuilder.end(closer: IElementType, m: MarkerBuilder.Marker, type: IElementType) {
    if (tokenType == closer) advance()
    m.done(type)
  }
}
