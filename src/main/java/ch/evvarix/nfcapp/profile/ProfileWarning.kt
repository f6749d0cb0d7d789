/*
 * Base for profile warnings, each carrying a category and a text.
 */
package ch.evvarix.nfcapp.profile

abstract class ProfileWarning(val type: WarningType, val text: String)
