/*
 * Subclasses the AndroidX FileProvider without adding any behaviour of its own.
 */
package ch.evvarix.nfcapp.application;

import androidx.core.content.FileProvider;

@androidx.annotation.VisibleForTesting
public class GenericFileProvider extends FileProvider {
}
