package apptest.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.player.LrcLine;
import com.player.MusicLyricView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apphost.HostRunner;

/** L2: a lyric view fed lines shows the line sung at a given time. */
@RunWith(HostRunner.class)
public class LyricViewTest {

    private static List<String> drawn(MusicLyricView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static MusicLyricView threeLines() {
        MusicLyricView view = new MusicLyricView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 720, 200);
        view.init(Arrays.asList(new LrcLine("first line", 1000, 2000), new LrcLine("second line", 3000, 2000),
                new LrcLine("third line", 5000, 2000)), RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        return view;
    }

    @Test
    public void lyricViewShowsTheLineForTheTime() {
        MusicLyricView view = threeLines();
        view.setTime(500);
        assertTrue(drawn(view).contains("first line"));
        view.setTime(3500);
        List<String> texts = drawn(view);
        assertTrue(texts.contains("second line"));
        assertTrue(!texts.contains("first line"));
        view.setTime(8000);
        assertEquals(0, drawn(view).size());
    }

    @Test
    public void seekingBackShowsTheEarlierLine() {
        MusicLyricView view = threeLines();
        view.setTime(3500);
        view.setTime(1500);
        List<String> texts = drawn(view);
        assertTrue(texts.contains("first line"));
        assertTrue(!texts.contains("third line"));
    }
}
