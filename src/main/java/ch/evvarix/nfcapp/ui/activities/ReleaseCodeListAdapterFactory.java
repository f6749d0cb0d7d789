/*
 * Creates a new ReleaseCodeListAdapter around the given LayoutInflater on each call, holding no
 * state of its own.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

import dagger.internal.Factory;

/**
 * Factory for {@link ReleaseCodeListAdapter}.
 */
public final class ReleaseCodeListAdapterFactory {
  public static ReleaseCodeListAdapter create(LayoutInflater inflater) {
    return new ReleaseCodeListAdapter(inflater);
  }
}
