/*
 * Plugin entry plus shell editing pieces: load passes ShellLanguageId to registerShellExtensions
 * and then calls shellNodeAspect, and the file also defines a `#` line commenter and brace aspects
 * for bracket and keyword pairs.
 */
package fleet.language.shell

import fleet.frontend.lang.*
import fleet.kernel.plugins.*

/** The start: the host loads it. */
class ShellPlugin : Plugin {
  override fun ContributionScope.load() {
    registerShellExtensions(ShellLanguageId)
    shellNodeAspect()
  }
}

class ShellCommenter : Commenter { override val lineCommentPrefix = "#" }

/**
 * Each opener and its closer share one key string, so Done, Fi and Esac carry "do", "if" and
 * "case"; the first argument is true on the opening side.
 */
val LBrace = BraceNodeAspect(true, "{}")
val RBrace = BraceNodeAspect(false, "{}")
val LParen = BraceNodeAspect(true, "()")
val RParen = BraceNodeAspect(false, "()")
val LBracket = BraceNodeAspect(true, "[]")
val RBracket = BraceNodeAspect(false, "[]")
val LDoubleBracket = BraceNodeAspect(true, "[[]]")
val RDoubleBracket = BraceNodeAspect(false, "[[]]")
val Do = BraceNodeAspect(true, "do")
val Done = BraceNodeAspect(false, "do")
val If = BraceNodeAspect(true, "if")
val Fi = BraceNodeAspect(false, "if")
val Case = BraceNodeAspect(true, "case")
val Esac = BraceNodeAspect(false, "case")
