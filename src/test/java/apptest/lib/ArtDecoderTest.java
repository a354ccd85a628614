package apptest.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.valratia.activity.custom.MyApplication;

import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.platform.ArtDecoder;
import com.facebook.imagepipeline.platform.PlatformDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apphost.HostRunner;

/**
 * L3: the image pipeline's platform decoder is the patched ArtDecoder and decodes a JPEG into a
 * bitmap from the pipeline's pool. (Fetching through the whole pipeline needs Fresco's native
 * memory chunks, a device library.)
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtDecoderTest {

    @Test
    public void pipelineDecoderDecodesAJpeg() throws Exception {
        MyApplication.application.init();
        PlatformDecoder decoder = ImagePipelineFactory.getInstance().getPlatformDecoder();
        assertTrue(decoder instanceof ArtDecoder);
        final File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t14-small.jpg");
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);

        EncodedImage encoded = new EncodedImage(new Supplier<FileInputStream>() {
            @Override
            public FileInputStream get() {
                try {
                    return new FileInputStream(jpeg);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, (int) jpeg.length());
        encoded.parseMetaData();
        CloseableReference<Bitmap> bitmap = decoder.decodeJPEGFromEncodedImage(encoded, Bitmap.Config.RGB_565, (int) jpeg.length());
        assertEquals(24, bitmap.get().getWidth());
        assertEquals(16, bitmap.get().getHeight());
        bitmap.close();
    }
}
