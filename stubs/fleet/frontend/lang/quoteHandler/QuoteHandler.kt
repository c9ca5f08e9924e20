// Plain stand-in for the host editor.
package fleet.frontend.lang.quoteHandler

import fleet.com.intellij.psi.tree.IElementType

class SingleTokenAstQuoteHandler(literal: IElementType, quote: String)

class LiteralWithQuoteTokensAstQuoteHandler(literal: IElementType, open: IElementType, close: IElementType)
