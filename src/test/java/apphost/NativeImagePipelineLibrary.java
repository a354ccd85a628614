package apphost;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of Fresco's native library "imagepipeline" (packed in the app's APK on a device), as far
 * as the pipeline uses it for a downloaded picture: the native memory that NativeMemoryChunk allocates,
 * copies and frees. This JVM has no such library, so the host keeps each chunk as a Java byte array at a
 * made-up address (addresses inside a chunk, base + offset, as the native side takes them). Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class NativeImagePipelineLibrary {
    /** Chunks by base address; each base lies 2^32 past the last, so base + offset finds its chunk. */
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long nextBase = 1L << 32;

    @Implementation
    protected static void __staticInitializer__() {
        // the library is "loaded"
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long base = nextBase;
        nextBase += 1L << 32;
        CHUNKS.put(base, new byte[size]);
        return base;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(from);
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), to, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(to);
        System.arraycopy(from, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(from, bytes, 0, count);
        nativeCopyFromByteArray(to, bytes, 0, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(from);
        return chunk.getValue()[(int) (from - chunk.getKey())];
    }
}
