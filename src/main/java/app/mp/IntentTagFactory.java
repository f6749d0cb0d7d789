/*
 * Turns an NFC discovery Intent into an NfcTag wrapper. It pulls the platform Tag out of the
 * NfcAdapter.EXTRA_TAG extra and checks IsoDep before NfcA, so a tag offering both technologies is
 * wrapped as IsoDepTag.
 */
package app.mp;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;

import com.google.common.base.Joiner;
import com.google.common.io.BaseEncoding;

public class IntentTagFactory implements TagFactory {

	@Override
	public NfcTag fromIntent(Intent intent) {

		final Tag tag;
		// API 33 and later use the typed overload; older releases only have the untyped one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
		} else {
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		}
		if (tag == null) {
			throw new IllegalArgumentException("Cannot extract tag from intent");
		}

		// Gives uppercase hex, e.g. bytes 04 A1 become "04A1"; TagSessionSelector reads the first
		// two digits.
		final String tagId = BaseEncoding.base16().encode(tag.getId());
		final IsoDep isoDep = IsoDep.get(tag);
		if (isoDep != null) {
			return new IsoDepTag(isoDep, tagId);
		}

		final NfcA nfcA = NfcA.get(tag);

		if (nfcA != null) {
			return new NfcATag(nfcA, tagId);
		}

		Joiner joiner = Joiner.on(", ").skipNulls();
		throw new IllegalArgumentException("Unsupported tag with UID " + tagId +
				" and technology list: " + joiner.join(tag.getTechList()));
	}

}
