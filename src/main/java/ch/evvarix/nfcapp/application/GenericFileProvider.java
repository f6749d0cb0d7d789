package ch.evvarix.nfcapp.application;

import androidx.core.content.FileProvider;

/**
 * This class adds no behaviour of its own, so all file-sharing logic comes from FileProvider.
 */
@f.a_2
public class GenericFileProvider extends FileProvider {
}
