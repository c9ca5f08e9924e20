/*
 * Builds nested nodes for shell text through a marker builder that holds the current token. parse
 * repeats list until input ends, and list passes each command-starting token to command. command
 * chooses a compound, case, function or simple command by that token, and reads words, quotes,
 * backquotes and ${...} through argumentsUntil and argument. A list returns at any closer without
 * consuming it, so the enclosing loop or end decides whether that closer is its own.
 */
package fleet.language.shell

import fleet.com.intellij.psi.tree.*
import fleet.com.intellij.sh.lexer.ShTokenTypes.*
import fleet.lang.intellij.common.*

private val separators = TokenSet.create(LINEFEED, SEMI, AMP, PIPE, AND_AND, OR_OR)

/** A list stops at these and leaves them to the construct that owns them. */
private val closers = TokenSet.create(THEN, ELIF, ELSE, DO, FI, DONE, ESAC, CASE_END, RIGHT_CURLY, CLOSE_BACKQUOTE)

/**
 * Maps an opening token to its node type and closing token; SELECT reuses FOR_COMMAND and UNTIL
 * reuses WHILE_COMMAND.
 */
private val compounds = mapOf(IF to (IF_COMMAND to FI), FOR to (FOR_COMMAND to DONE), SELECT to (FOR_COMMAND to DONE),
                              WHILE to (WHILE_COMMAND to DONE), UNTIL to (WHILE_COMMAND to DONE), LEFT_CURLY to (BLOCK to RIGHT_CURLY))

/** An unfinished construct still gets its node, ended where the input or its enclosing construct ends. */
class ShellChameleonParser : MarkerParser {
  override fun parse(builder: MarkerBuilder) = with(builder) {
    val file = mark()
    while (tokenType != null) {
      list()
      // In 'fi; ls', list stops at FI, which no construct owns; skipping it here lets the loop
      // reach ls instead of returning at FI again and again.
      advance()
    }
    file.done(FILE)
  }

  private fun MarkerBuilder.list() {
    while (true) {
      while (tokenType in separators) advance()
      // command consumes at least one token on every call, so this loop always moves on.
      command(tokenType?.takeIf { it !in closers } ?: return)
    }
  }

  private fun MarkerBuilder.command(type: IElementType) {
    val m = mark()
    val compound = compounds[type]
    when {
      compound != null -> {
        advance()
        // For and select take every token up to the next closer as arguments, separators too, so
        // 'for x in a b; do' is read up to DO.
        if (compound.first == FOR_COMMAND) argumentsUntil()
        list()
        while (tokenType.let { it == THEN || it == ELIF || it == ELSE || it == DO }) {
          advance()
          list()
        }
        end(m, compound.first, compound.second)
      }
      type == CASE -> {
        advance()
        argumentsUntil(IN, LINEFEED)
        if (tokenType == IN) advance()
        // Each pass consumes a pattern token or the ')', so the loop ends; a body without ';;'
        // leaves ESAC for the break.
        while (true) {
          while (tokenType in separators) advance()
          if (tokenType == null || tokenType in closers) break
          val clause = mark()
          argumentsUntil(RIGHT_PAREN, LINEFEED)
          if (tokenType == RIGHT_PAREN) advance()
          list()
          end(clause, CASE_CLAUSE, CASE_END)
        }
        end(m, CASE_COMMAND, ESAC)
      }
      type == FUNCTION -> {
        advance()
        if (tokenType == WORD) advance()
        functionRest(m)
      }
      else -> {
        // A WORD directly followed by '(' makes 'name()' a FUNCTION_DEFINITION; otherwise only the
        // name gets a node.
        if (type == WORD) {
          val name = mark()
          advance()
          if (tokenType == LEFT_PAREN) {
            name.drop()
            return functionRest(m)
          }
          name.done(GENERIC_COMMAND_DIRECTIVE)
        }
        m.drop()
        argumentsUntil(*separators.getTypes())
      }
    }
  }

  private fun MarkerBuilder.functionRest(m: MarkerBuilder.Marker) {
    if (tokenType == LEFT_PAREN) {
      advance()
      if (tokenType == RIGHT_PAREN) advance()
    }
    // A body is parsed only when it starts on the same line: in 'f()' then a newline then '{ ...;
    // }', the LINEFEED is a separator, so the block becomes a separate command.
    tokenType?.takeIf { it !in separators && it !in closers }?.let { command(it) }
    m.done(FUNCTION_DEFINITION)
  }

  private fun MarkerBuilder.argument() {
    val m = mark()
    val type = tokenType
    advance()
    when {
      type == OPEN_QUOTE -> {
        while (tokenType != null && tokenType != CLOSE_QUOTE) advance()
        end(m, STRING, CLOSE_QUOTE)
      }
      type == OPEN_BACKQUOTE -> {
        list()
        end(m, COMMAND_SUBSTITUTION_COMMAND, CLOSE_BACKQUOTE)
      }
      // Only '${' builds an expansion node, which ends early at a separator; any other DOLLAR
      // falls to the dropped marker.
      type == DOLLAR && tokenType == LEFT_CURLY -> {
        while (tokenType != null && tokenType != RIGHT_CURLY && tokenType !in separators) advance()
        end(m, SHELL_PARAMETER_EXPANSION, RIGHT_CURLY)
      }
      else -> m.drop()
    }
  }

  private fun MarkerBuilder.argumentsUntil(vararg stops: IElementType) {
    while (tokenType.let { it != null && it !in closers && it !in stops }) argument()
  }

  private fun MarkerBuilder.end(m: MarkerBuilder.Marker, type: IElementType, closer: IElementType) {
    // A different token, such as an outer construct's closer, is left for the caller.
    if (tokenType == closer) advance()
    m.done(type)
  }
}
