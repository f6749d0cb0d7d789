/*
 * Contract for turning an NFC discovery Intent into an NfcTag.
 */
package app.mp;

import android.content.Intent;

public interface TagFactory {

	public NfcTag fromIntent(Intent intent);
}
