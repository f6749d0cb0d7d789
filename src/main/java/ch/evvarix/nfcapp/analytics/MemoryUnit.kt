/*
 * Units the memory helpers use to scale byte counts.
 */
package ch.evvarix.nfcapp.analytics

enum class MemoryUnit {
  B, KB, MB
}
