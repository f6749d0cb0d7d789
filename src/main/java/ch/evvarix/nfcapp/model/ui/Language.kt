package ch.evvarix.nfcapp.model.ui

/**
 * A language a UI profile text can be given in.
 */
enum class Language(private val identifier: String) {
    EN("en"), DE("de"), FR("fr"), IT("it");

    fun getLanguageIdentifier(): String = identifier
}
