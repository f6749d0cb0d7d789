package ch.evvarix.nfcapp.ui.activities;

/**
 * Marker interface.
 */
public interface ScreenMarker {

}
