package versioncheck.model;

/**
 * The support status the version check API answers.
 */
public enum ApiSupportStatus {
    SUPPORTED, DEPRECATED, OUTDATED
}
