package apptest;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of android-gif-drawable's native decoder (libpl_droidsonroids_gif.so, packed in the
 * app's APK on a device). This JVM has no such library, so a GifImageView given a picture file plays no
 * animation: it shows the file's still picture (decoded as BitmapFactory decodes it), as the library itself
 * falls back for a file its decoder does not take. Named in src/test/resources/robolectric.properties; in apptest, not apphost, as
 * its method takes Android classes, which only the sandbox loads.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class NativeGifLibrary {
    @Implementation
    protected static boolean setGifImageUri(ImageView imageView, Uri uri) {
        Drawable still = uri == null || !"file".equals(uri.getScheme()) ? null : Drawable.createFromPath(uri.getPath());
        if (still == null) {
            return false;
        }
        imageView.setImageDrawable(still);
        return true;
    }
}
