// Plain stand-in for the shell lexer package.
package fleet.com.intellij.sh.lexer

import fleet.com.intellij.psi.tree.*
import fleet.com.intellij.sh.lexer.ShTokenTypes.*

enum class ShTokenTypes(val text: String? = null) : IElementType {
  WHITESPACE, LINEFEED, SHEBANG, COMMENT, WORD, VAR, DOLLAR, RAW_STRING, OPEN_QUOTE, CLOSE_QUOTE, STRING_CONTENT,
  OPEN_BACKQUOTE, CLOSE_BACKQUOTE, HEREDOC_MARKER_START, HEREDOC_CONTENT, HEREDOC_MARKER_END, INT, HEX, OCTAL, NUMBER,
  EQ, REGEXP, BANG, IF, THEN, ELSE, ELIF, FI, FOR, SELECT, WHILE, UNTIL, DO, DONE, CASE, ESAC, IN, FUNCTION, LET, EVAL,
  TEST, FILE, FUNCTION_DEFINITION, SHELL_PARAMETER_EXPANSION, STRING, COMMAND_SUBSTITUTION_COMMAND,
  GENERIC_COMMAND_DIRECTIVE, IF_COMMAND, FOR_COMMAND, WHILE_COMMAND, CASE_COMMAND, CASE_CLAUSE, BLOCK,
  REDIRECT_AMP_GREATER_GREATER("&>>"), REDIRECT_HERE_STRING("<<<"), AND_AND("&&"), OR_OR("||"), CASE_END(";;"),
  SHIFT_RIGHT(">>"), REDIRECT_LESS_GREATER("<>"), REDIRECT_GREATER_BAR(">|"), REDIRECT_GREATER_AMP(">&"),
  REDIRECT_AMP_GREATER("&>"), REDIRECT_LESS_AMP("<&"), HEREDOC_MARKER_TAG("<<"), LEFT_DOUBLE_BRACKET("[["),
  RIGHT_DOUBLE_BRACKET("]]"), LEFT_CURLY("{"), RIGHT_CURLY("}"), LEFT_PAREN("("), RIGHT_PAREN(")"), LEFT_SQUARE("["),
  RIGHT_SQUARE("]"), SEMI(";"), AMP("&"), PIPE("|"), GT(">"), LT("<");

  companion object {
    val keywords = TokenSet.create(IF, THEN, ELSE, ELIF, FI, FOR, SELECT, WHILE, UNTIL, DO, DONE, CASE, ESAC, IN, FUNCTION)
    val commentTokens = TokenSet.create(COMMENT, SHEBANG)
  }
}

private val reserved = (ShTokenTypes.keywords.getTypes().toList() + LET + EVAL + TEST).associateBy { "$it".lowercase() }

private val commandStarters = setOf(LINEFEED, SEMI, AMP, PIPE, AND_AND, OR_OR, CASE_END, LEFT_PAREN, RIGHT_PAREN, LEFT_CURLY,
                                    OPEN_BACKQUOTE, IF, THEN, ELSE, ELIF, DO, WHILE, UNTIL, BANG)

private val variable = Regex("\\$([A-Za-z_]\\w*|[\\d@?#$!*-])")
private val content = Regex("([^\"\\\\$]|\\\\[\\s\\S]?|\\$(?![\\w@?#$!*-]))+")
private val word = Regex("([^\\s;&|<>(){}\\[\\]'\"`$\\\\]|\\\\.)+")
private val rules = listOf("\\A#!.*" to SHEBANG, "(?<!\\$\\{)#.*" to COMMENT, "([ \t\r]|\\\\\n)+" to WHITESPACE,
                           "'[^']*'?" to RAW_STRING, "\\$(?=[{(])" to DOLLAR, variable.pattern to VAR, "`" to OPEN_BACKQUOTE)
                      .map { Regex(it.first) to it.second } +
                    ShTokenTypes.entries.filter { it.text != null }.map { Regex(Regex.escape(it.text!!)) to it }
private val words = listOf("==?" to EQ, "=~" to REGEXP, "!" to BANG, "0[xX][\\da-fA-F]+" to HEX, "0[0-7]+" to OCTAL,
                           "\\d+" to INT, "\\d+#\\w+" to NUMBER).map { Regex(it.first) to it.second }

fun lexShell(s: String): List<Pair<IElementType, String>> {
  val tokens = ArrayList<Pair<IElementType, String>>()
  var i = 0
  var commandStart = true
  var inExpected = false
  var heredoc: String? = null
  fun add(type: IElementType, end: Int) {
    tokens += type to s.substring(i, end)
    i = end
    if (type == WHITESPACE || type == COMMENT) return
    commandStart = type in commandStarters
    inExpected = type == FOR || type == CASE || type == SELECT || inExpected && !commandStart && type != IN
  }
  fun Regex.end() = matchAt(s, i)?.range?.last?.plus(1)
  while (i < s.length) {
    val rule = rules.firstNotNullOfOrNull { (regex, type) -> regex.end()?.let { type to it } }
    when {
      tokens.lastOrNull { it.first != WHITESPACE }?.first == HEREDOC_MARKER_TAG && word.end() != null -> word.end()!!.let {
        heredoc = s.substring(i, it).trim('-')
        add(HEREDOC_MARKER_START, it)
      }
      s[i] == '\n' -> {
        add(LINEFEED, i + 1)
        heredoc?.let {
          val end = Regex("(?m)^[ \t]*(\\Q$it\\E)$").find(s, i)?.groups?.get(1)?.range?.first ?: s.length
          if (end > i) add(HEREDOC_CONTENT, end)
          if (end < s.length) add(HEREDOC_MARKER_END, end + it.length)
        }
        heredoc = null
      }
      s[i] == '"' -> {
        add(OPEN_QUOTE, i + 1)
        while (i < s.length && s[i] != '"') variable.end()?.let { add(VAR, it) } ?: add(STRING_CONTENT, content.end()!!)
        if (i < s.length) add(CLOSE_QUOTE, i + 1)
      }
      rule?.first == OPEN_BACKQUOTE -> add(if (tokens.count { it.second == "`" } % 2 == 0) OPEN_BACKQUOTE else CLOSE_BACKQUOTE, i + 1)
      rule != null -> add(rule.first, rule.second)
      else -> {
        val w = s.substring(i, word.end() ?: (i + 1))
        add(reserved[w]?.takeIf { if (it == IN) inExpected else commandStart }
            ?: words.firstOrNull { it.first.matches(w) }?.second ?: WORD, i + w.length)
      }
    }
  }
  return tokens
}
