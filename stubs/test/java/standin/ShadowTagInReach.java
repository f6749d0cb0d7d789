// Part of the NFC device stand-in: as on a phone, a tag technology counts as connected only while its tag is in
// reach (Robolectric's own shadow keeps it connected until it is closed, so a device taken away went unnoticed).
package standin;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowTagInReach extends ShadowBasicTagTechnology {

    @RealObject private TagTechnology technology;

    @Override
    @Implementation
    protected boolean isConnected() {
        Tag tag = technology.getTag();
        try {
            return super.isConnected() && tag.getTagService().isPresent(tag.getServiceHandle());
        } catch (RemoteException e) {
            return false;
        }
    }
}
