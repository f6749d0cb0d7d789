/*
 * Unchecked exception wrapping the Jackson failure behind a device conversion error.
 */
package app.cloud.store

class ConversionException(cause: Throwable) : RuntimeException(cause)
