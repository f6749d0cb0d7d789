/*
 * Support levels the version service can report, from fully supported to blocked.
 */
package app.versioncheck

enum class SupportStatus {
    SUPPORTED,
    DEPRECATED,
    OUTDATED
}
