package photography.gallery.photovideo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The host's removable volume: Robolectric lists only the primary storage's app folder, so this
 * adds the card's (TestHost.card) after it, as a device with a card in its slot does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class CardVolumeShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File[] own = super.getExternalFilesDirs(type);
        if (TestHost.cardRoot == null) {
            return own;
        }
        File cardFiles = new File(TestHost.cardRoot, "Android/data/photography.gallery.photovideo/files");
        return new File[]{own[0], cardFiles};
    }
}
