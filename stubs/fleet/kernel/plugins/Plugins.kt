// Plain stand-in for the host editor.
package fleet.kernel.plugins

import fleet.api.workspace.document.LanguageId
import fleet.frontend.lang.AspectsRegistrar

class ContributionScope : AspectsRegistrar() {
  val contributions = HashMap<Pair<String, LanguageId>, Any>()
  operator fun set(kind: String, languageId: LanguageId, value: Any) = contributions.set(kind to languageId, value)
  fun <T> get(kind: String, languageId: LanguageId) = contributions[kind to languageId] as T?
}

interface Plugin { fun ContributionScope.load() }
