package dallavan.com.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.service.SongPlayingService;

/** Steps the playback tests share: start in music mode with three songs, tap, find a row, look at the player. */
final class PlaybackSteps {
    private PlaybackSteps() {
    }

    /** Ids follow the lines: a.mp3 is 1, b.mp3 2, c.mp3 3. Songs last 3, 4 and 5 seconds. */
    static HomeActivity startInMusicMode(File folder) throws Exception {
        MediaSupport.forgetMusic();
        MediaSupport.registerMedia(MediaSupport.writeMedia(folder,
                "Music/a.mp3 | Aye | Ann | First | 3000",
                "Music/b.mp3 | Bee | Zed | Second | 4000",
                "Music/c.mp3 | Cee | Cy | Third | 5000"));
        MediaSupport.grantStorage();
        // Frames come only as the clock moves: the spinning cover would otherwise keep the looper
        // busy, and the clock running, until playback stops.
        ShadowChoreographer.setPaused(true);
        HomeActivity home = MediaSupport.launchInMusicMode();
        // Home drops a click within 400 ms of the last one.
        settle(500);
        return home;
    }

    static void tap(View view) throws InterruptedException {
        view.performClick();
        // Home drops a click within 400 ms of the last one.
        settle(500);
    }

    static void settle(long ms) throws InterruptedException {
        MediaSupport.settle(Duration.ofMillis(ms));
    }

    /** The row of the list that shows this song name, after a layout of the list. */
    static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_song)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void play(HomeActivity home, String name) throws InterruptedException {
        tap(row(home.findViewById(R.id.recyclerView_all_music), name));
    }

    static MediaPlayer player(HomeActivity home) throws Exception {
        Field field = SongPlayingService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(home.playService);
    }

    static void assertPlaying(HomeActivity home, File folder, String file) throws Exception {
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        assertEquals(new File(folder, "Music/" + file).getPath(), source.get(shadowOf(player(home)).getDataSource()));
        assertTrue("state " + shadowOf(player(home)).getState(), player(home).isPlaying());
    }
}
