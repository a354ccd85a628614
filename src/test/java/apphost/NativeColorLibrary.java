package apphost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of livebase's native library "color" (libcolor.so, packed in the app's APK on a
 * device; RESClient loads it when its class initializes and calls nothing in it). This JVM has no
 * such library, so the host stands in for the loaded library: RESClient's class initializer, whose
 * only work is that load, does nothing. Named in src/test/resources/robolectric.properties.
 */
@Implements(className = "com.dravonia.livebase.client.RESClient", isInAndroidSdk = false)
public class NativeColorLibrary {
    @Implementation
    protected static void __staticInitializer__() {
        // the library is "loaded": it has no Java-visible entry points
    }
}
