/*
 * Declares an empty class with no members or behavior.
 */
package ch.evvarix.nfcapp.cloud

class CloudPlaceholder
