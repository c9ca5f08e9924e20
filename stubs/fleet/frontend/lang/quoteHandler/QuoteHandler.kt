// Plain stand-in for the host editor.
package fleet.frontend.lang.quoteHandler

import fleet.com.intellij.psi.tree.IElementType

class SingleTokenAstQuoteHandler(val literal: IElementType, val quote: String)

class LiteralWithQuoteTokensAstQuoteHandler(val literal: IElementType, val open: IElementType, val close: IElementType)
