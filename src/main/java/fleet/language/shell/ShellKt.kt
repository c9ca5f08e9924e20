/*
 * Wires shell-script support into the editor by building a parser, typing assists, quote handlers,
 * node aspects and a token-to-colour highlighter. A parser definition is built once and lazily,
 * then shared by the marker parser for its lexer, whitespace and comment tokens.
 * registerShellExtensions hands the parser, highlighter, commenter, assists, run action and quote
 * handlers to a ContributionScope under one language id. shellNodeAspect separately tags comment
 * tokens and paired delimiters on an AspectsRegistrar. The top-level token sets and
 * ShellEditorScheme are read only by shellNodeHighlighter.
 */
package fleet.language.shell

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.ast.CommentNodeAspect
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.intellij.sh.parser.ShParserDefinition
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.typing.assists
import fleet.frontend.editor.typing.typingAssists
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.BraceNodeAspect
import fleet.frontend.lang.CommentNodeType
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.commenter
import fleet.frontend.lang.frontendMarkup
import fleet.frontend.lang.nodeHighlighter
import fleet.frontend.lang.parser
import fleet.frontend.lang.quoteHandler.LiteralWithQuoteTokensAstQuoteHandler
import fleet.frontend.lang.quoteHandler.SingleTokenAstQuoteHandler
import fleet.frontend.lang.quoteHandlers
import fleet.frontend.lang.typingAssist.autoCloseBrace
import fleet.frontend.lang.typingAssist.enterInBrace
import fleet.frontend.lang.typingAssist.enterIndentAware
import fleet.frontend.lang.typingAssist.backspaceQuote
import fleet.frontend.lang.typingAssist.backspaceBrace
import fleet.frontend.lang.typingAssist.backspaceSmart
import fleet.frontend.lang.typingAssist.backspaceSpace
import fleet.frontend.lang.typingAssist.backspaceDeindent
import fleet.frontend.lang.typingAssist.autoCloseQuote
import fleet.frontend.lang.typingAssist.embraceQuotes
import fleet.kernel.plugins.ContributionScope
import fleet.lang.intellij.common.ParserFactory
import fleet.lang.intellij.frontend.intellijDefaultFrontendMarkupHighlighter
import noria.model.EditorSchemeGenerator
import noria.model.components.editor.TextAttributesKey

val ShellMediaType = MediaType("text", "shell")

val ShellLanguageId = LanguageId("Shell")

/**
 * Lazy, so the definition is created on first parser use and then reused both for lexer creation
 * and for the token sets passed below.
 */
private val shellParserDefinition by lazy { ShParserDefinition() }

private val shellParser by lazy {
  // The lexer lambda builds a new lexer from the shared definition on each call, while
  // ShellChameleonParser does the parsing; the whitespace and comment sets tell the marker parser
  // which tokens those are.
  ParserFactory.createMarkerParser(
    ShellChameleonParser(),
    { shellParserDefinition.createLexer(null) },
    true,
    shellParserDefinition.whitespaceTokens,
    shellParserDefinition.commentTokens
  )
}

/**
 * GT and LT are also in redirectionSet, but both sets give punctuationOperator, so which set
 * matches first does not change their colour.
 */
private val conditionalOperators: TokenSet = TokenSet.create(
  ShTokenTypes.OR_OR, ShTokenTypes.AND_AND, ShTokenTypes.BANG, ShTokenTypes.EQ
  , ShTokenTypes.REGEXP, ShTokenTypes.GT, ShTokenTypes.LT)

private val redirectionSet: TokenSet = TokenSet.create(ShTokenTypes.GT, ShTokenTypes.LT, ShTokenTypes.SHIFT_RIGHT, ShTokenTypes.REDIRECT_HERE_STRING,
                                                       ShTokenTypes.REDIRECT_LESS_GREATER, ShTokenTypes.REDIRECT_GREATER_BAR, ShTokenTypes.REDIRECT_GREATER_AMP,
                                                       ShTokenTypes.REDIRECT_AMP_GREATER, ShTokenTypes.REDIRECT_LESS_AMP,
                                                       ShTokenTypes.REDIRECT_AMP_GREATER_GREATER, ShTokenTypes.HEREDOC_MARKER_TAG)

/**
 * Keyed by the language name, and it supplies every TextAttributesKey that shellNodeHighlighter
 * returns.
 */
val ShellEditorScheme = EditorSchemeGenerator(ShellLanguageId.name)

/**
 * The assists are kept in the order listed, so the specific Enter handlers for braces, if, do and
 * case sit ahead of the generic enterIndentAware, and the quote handlers sit ahead of the
 * backspace handlers.
 */
val shellTypingAssists = assists {
  rightParenthTyping()
  leftBraceInFunctionPreHandler()
  autoCloseBrace("{([", "])}")
  enterInCurlyBraces()
  enterInBrace(ShTokenTypes.LEFT_CURLY, ShTokenTypes.RIGHT_CURLY)
  enterInBrace(ShTokenTypes.LEFT_PAREN, ShTokenTypes.RIGHT_PAREN)
  enterInBrace(ShTokenTypes.LEFT_SQUARE, ShTokenTypes.RIGHT_SQUARE)
  enterInBrace(ShTokenTypes.LEFT_DOUBLE_BRACKET, ShTokenTypes.RIGHT_DOUBLE_BRACKET)
  beforeEnter()
  enterInIf()
  enterInDoBlock()
  enterInCaseClause()
  enterInCaseCommand()
  enterIndentAware()
  autoCloseQuote()
  embraceQuotes()
  backspaceQuote()
  backspaceBrace()
  backspaceSmart()
  backspaceSpace()
  backspaceDeindent()
}

/**
 * The language id is a parameter, so the same set of shell contributions can be registered under
 * any id the caller passes.
 */
fun ContributionScope.registerShellExtensions(languageId: LanguageId) {
  parser(languageId, shellParser)
  frontendMarkup(languageId, ::intellijDefaultFrontendMarkupHighlighter)
  nodeHighlighter(languageId, ::shellNodeHighlighter)
  commenter(languageId, ShellCommenter())
  typingAssists(languageId, shellTypingAssists)
  registerShellRunCurrentFile(languageId)
  // Single-quoted raw strings are handled as one token with a literal quote character, whereas
  // double-quoted strings and backquoted command substitutions have separate open and close tokens
  // around their content.
  quoteHandlers(languageId, arrayOf(SingleTokenAstQuoteHandler(ShTokenTypes.RAW_STRING, "'"),
                                    LiteralWithQuoteTokensAstQuoteHandler(ShTokenTypes.STRING, ShTokenTypes.OPEN_QUOTE, ShTokenTypes.CLOSE_QUOTE),
                                    LiteralWithQuoteTokensAstQuoteHandler(ShTokenTypes.COMMAND_SUBSTITUTION_COMMAND, ShTokenTypes.OPEN_BACKQUOTE,
                                                                          ShTokenTypes.CLOSE_BACKQUOTE)))
}

fun AspectsRegistrar.shellNodeAspect() {
  // Every comment token type gets the same CommentNodeType aspect, so commenting features treat
  // each of them alike.
  for (type in ShTokenTypes.commentTokens.getTypes()) {
    register(NodeAspectKey(CommentNodeAspect, type)) { CommentNodeType }
  }

  // Besides the bracket pairs, the keyword pairs do/done, if/fi and case/esac are registered as
  // brace aspects, so they are paired the same way brackets are.
  val aspect = BraceNodeAspect.Id
  register(NodeAspectKey(aspect, ShTokenTypes.LEFT_CURLY)) { LBrace }
  register(NodeAspectKey(aspect, ShTokenTypes.RIGHT_CURLY)) { RBrace }
  register(NodeAspectKey(aspect, ShTokenTypes.LEFT_PAREN)) { LParen }
  register(NodeAspectKey(aspect, ShTokenTypes.RIGHT_PAREN)) { RParen }
  register(NodeAspectKey(aspect, ShTokenTypes.LEFT_SQUARE)) { LBracket }
  register(NodeAspectKey(aspect, ShTokenTypes.RIGHT_SQUARE)) { RBracket }
  register(NodeAspectKey(aspect, ShTokenTypes.LEFT_DOUBLE_BRACKET)) { LDoubleBracket }
  register(NodeAspectKey(aspect, ShTokenTypes.RIGHT_DOUBLE_BRACKET)) { RDoubleBracket }
  register(NodeAspectKey(aspect, ShTokenTypes.DO)) { Do }
  register(NodeAspectKey(aspect, ShTokenTypes.DONE)) { Done }
  register(NodeAspectKey(aspect, ShTokenTypes.IF)) { If }
  register(NodeAspectKey(aspect, ShTokenTypes.FI)) { Fi }
  register(NodeAspectKey(aspect, ShTokenTypes.CASE)) { Case }
  register(NodeAspectKey(aspect, ShTokenTypes.ESAC)) { Esac }
}

/**
 * A node whose type is not an IElementType makes the safe cast yield null, which falls through to
 * the else branch and gives no highlighting. Branches are tested from the top down, so LET, EVAL
 * and TEST are settled by their explicit branch before the keywords set is checked. The keywords
 * set is in turn checked before the operator and redirection sets.
 */
fun shellNodeHighlighter(node: SyntaxNode): TextAttributesKey? =
  when (node.type as? IElementType) {
    ShTokenTypes.VAR -> ShellEditorScheme.variable
    ShTokenTypes.HEREDOC_CONTENT -> ShellEditorScheme.string
    ShTokenTypes.COMMENT,
    ShTokenTypes.SHEBANG -> ShellEditorScheme.comment
    ShTokenTypes.RAW_STRING,
    ShTokenTypes.OPEN_QUOTE,
    ShTokenTypes.STRING_CONTENT,
    ShTokenTypes.CLOSE_QUOTE -> ShellEditorScheme.string
    ShTokenTypes.LET,
    ShTokenTypes.EVAL,
    ShTokenTypes.TEST -> ShellEditorScheme.keyword
    ShTokenTypes.NUMBER,
    ShTokenTypes.OCTAL,
    ShTokenTypes.HEX,
    ShTokenTypes.INT -> ShellEditorScheme.number
    ShTokenTypes.GENERIC_COMMAND_DIRECTIVE -> ShellEditorScheme.functionCall
    ShTokenTypes.LEFT_CURLY,
    ShTokenTypes.RIGHT_CURLY,
    ShTokenTypes.LEFT_SQUARE,
    ShTokenTypes.RIGHT_SQUARE,
    ShTokenTypes.LEFT_PAREN,
    ShTokenTypes.RIGHT_PAREN -> ShellEditorScheme.punctuationOperator
    in ShTokenTypes.keywords -> ShellEditorScheme.keyword

    in conditionalOperators -> ShellEditorScheme.punctuationOperator

    in redirectionSet -> ShellEditorScheme.punctuationOperator

    // A WORD is coloured only by its parent node. It gets functionDeclaration when the parent is a
    // FUNCTION_DEFINITION, variable when the parent is a SHELL_PARAMETER_EXPANSION, and null
    // otherwise, so plain command arguments stay uncoloured.
    ShTokenTypes.WORD -> {
      ShellEditorScheme.functionDeclaration.takeIf { node.parent()?.type == ShTokenTypes.FUNCTION_DEFINITION }
      ?: ShellEditorScheme.variable.takeIf { node.parent()?.type == ShTokenTypes.SHELL_PARAMETER_EXPANSION }
    }
    else -> null
  }
