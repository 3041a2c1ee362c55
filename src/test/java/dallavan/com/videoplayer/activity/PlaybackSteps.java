package dallavan.com.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.ultility.music.MusicLoader;

/** Steps the playback tests share: start in music mode with three songs, tap, find a row, look at the player. */
final class PlaybackSteps {
    private PlaybackSteps() {
    }

    /** Ids follow the lines: a.mp3 is 1, b.mp3 2, c.mp3 3. Songs last 3, 4 and 5 seconds. */
    static HomeActivity startInMusicMode(File folder) throws Exception {
        HomeActivity.songQueue = null;
        HomeActivity.currentSong = null;
        MusicLoader.clearCache();
        MediaSupport.registerMedia(MediaSupport.writeMedia(folder,
                "Music/a.mp3 | Aye | Ann | First | 3000",
                "Music/b.mp3 | Bee | Zed | Second | 4000",
                "Music/c.mp3 | Cee | Cy | Third | 5000"));
        MediaSupport.grantStorage();
        HomeActivity home = MediaSupport.launch(HomeActivity.class);
        tap(home.findViewById(R.id.btn_music_navi));
        return home;
    }

    static void tap(View view) throws InterruptedException {
        view.performClick();
        // Home drops a click within 400 ms of the last one.
        settle(500);
    }

    /**
     * Runs the main looper task by task for this much clock time. Unlike idleFor, which can run
     * the player's later events (and so end songs) at once while a layout is pending.
     */
    static void settle(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next != 0 && next <= end) {
                main.runOneTask();
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(10, end - SystemClock.uptimeMillis())));
                // Lets background loaders post back.
                Thread.sleep(2);
            }
        }
        main.idle();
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
