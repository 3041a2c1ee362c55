package dallavan.com.videoplayer.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;

/** Test support for the playback jobs: a song playing from the app's start, and the service's state. */
public final class PlayingSupport {
    private PlayingSupport() {
    }

    /** Starts the app on three songs, switches to music and taps the first song of the list. */
    public static HomeActivity playFirstSong() throws Exception {
        MediaSupport.forgetMusic();
        MediaSupport.registerMedia(MediaSupport.writeMedia(Environment.getExternalStorageDirectory(),
                "Music/a.mp3 | Aye | Ann | First | 180000",
                "Music/b.mp3 | Bee | Zed | Second | 120000",
                "Music/c.mp3 | Cee | Zed | Second | 150000"));
        MediaSupport.grantStorage();
        HomeActivity home = MediaSupport.launchInMusicMode();
        MediaSupport.settle(Duration.ofSeconds(1));
        RecyclerView songs = home.findViewById(R.id.recyclerView_all_music);
        songs.getChildAt(0).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        return home;
    }

    /** The service Home bound. */
    public static SongPlayingService service(HomeActivity home) throws Exception {
        return (SongPlayingService) field(home, HomeActivity.class, "playService");
    }

    public static boolean isPlaying(SongPlayingService service) throws Exception {
        MediaPlayer player = (MediaPlayer) field(service, SongPlayingService.class, "mediaPlayer");
        return player != null && player.isPlaying();
    }

    /** Hands each intent started for the service so far to the running one, as the system does. */
    public static void deliver(SongPlayingService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
