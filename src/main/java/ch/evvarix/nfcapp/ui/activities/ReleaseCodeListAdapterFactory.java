package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

import injection.InstanceSource;

/**
 * Factory for {@link ReleaseCodeListAdapter}.
 */
public final class ReleaseCodeListAdapterFactory implements InstanceSource<ReleaseCodeListAdapter> {
  /**
   * Returns a new adapter on each call.
   */
  public static ReleaseCodeListAdapter create(LayoutInflater inflater) {
    return new ReleaseCodeListAdapter(inflater);
  }
}
