package dallavan.com.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.shoaib.video.music.videoplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import mediastub.MediaProvider;

/**
 * Test support: fills and registers the media stand-in (stubs/mediastub), grants storage access,
 * and launches the app from its launcher intent, as the start command does.
 */
public final class MediaSupport {
    private MediaSupport() {
    }

    /** Writes folder/media.txt with these lines (format in MediaProvider) and a small file for each path. */
    public static File writeMedia(File folder, String... lines) throws IOException {
        for (String line : lines) {
            File file = new File(folder, line.split("\\|")[0].trim());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), "media".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(folder, MediaProvider.LIST_FILE).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return folder;
    }

    /**
     * Registers the media provider stand-in on authority "media", filled from folder/media.txt, and
     * tells MediaPlayer and MediaMetadataRetriever each listed file's duration (and resolution).
     */
    public static MediaProvider registerMedia(File folder) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaProvider provider = Robolectric.buildContentProvider(MediaProvider.class).create(info).get();
        provider.load(folder);
        String[] columns = {"_id", "_data", "duration", "media_type", "width", "height"};
        try (Cursor c = provider.query(MediaStore.Files.getContentUri("external"), columns, "media_type IN (2, 3)", null, null)) {
            while (c.moveToNext()) {
                DataSource source = DataSource.toDataSource(app, Uri.fromFile(new File(c.getString(1))));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, c.getString(2));
                if (!c.isNull(4)) {
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, c.getString(4));
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, c.getString(5));
                }
            }
        }
        // Asked at play time, so files renamed or added through the provider play too.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (Cursor c = provider.query(MediaStore.Files.getContentUri("external"), columns, "media_type IN (2, 3)", null, null)) {
                while (c.moveToNext()) {
                    File file = new File(c.getString(1));
                    Uri uri = ContentUris.withAppendedId(c.getInt(3) == 2 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
                    if (source.equals(DataSource.toDataSource(file.getPath()))
                            || source.equals(DataSource.toDataSource(app, Uri.fromFile(file)))
                            || source.equals(DataSource.toDataSource(app, uri))) {
                        return new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                    }
                }
            }
            return null;
        });
        return provider;
    }

    /**
     * Writes a song file whose name has no extension and adds it to the media stand-in as audio,
     * which the stand-in's list file can't do (it takes the kind from the extension).
     */
    public static void addSongWithoutExtension(File file) throws IOException {
        Files.write(file.toPath(), new byte[]{1});
        ContentValues song = new ContentValues();
        song.put("_data", file.getPath());
        song.put("mime_type", "audio/mpeg");
        song.put("duration", 150000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
    }

    /** Grants storage permission, as a user who allows it. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the app from the launcher intent the manifest declares, builds each activity it starts
     * in turn, and returns the first one of the given class once the main looper has settled on it.
     */
    public static <T extends Activity> T launch(Class<T> until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("No MAIN/LAUNCHER activity in the manifest");
        }
        bindMusicService();
        ActivityController<? extends Activity> top = start(null, intent);
        long deadline = System.currentTimeMillis() + 60_000;
        while (!until.isInstance(top.get())) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("The app did not reach " + until.getSimpleName()
                        + "; it stays on " + top.get().getClass().getName());
            }
            settle(Duration.ofMillis(250));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(top, next);
            }
        }
        settle(Duration.ofSeconds(3));
        return until.cast(top.get());
    }

    /** Forgets the songs, queue and current song that an earlier test in this JVM left in the app's static fields. */
    public static void forgetMusic() {
        HomeActivity.songQueue = null;
        HomeActivity.currentSong = null;
        MusicLoader.clearCache();
    }

    /** Launches the app and switches the home screen to music with the drawer's music button. */
    public static HomeActivity launchInMusicMode() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.btn_music_navi).performClick();
        return home;
    }

    /**
     * Creates the music service as the system does when the app binds it: Robolectric hands
     * bindService a null binder unless it is told which service answers.
     */
    public static SongPlayingService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        SongPlayingService service = Robolectric.buildService(SongPlayingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SongPlayingService.class),
                service.onBind(new Intent(app, SongPlayingService.class)));
        return service;
    }

    private static ActivityController<? extends Activity> start(ActivityController<? extends Activity> previous, Intent intent)
            throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activity, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return next;
    }

    /** Runs the main looper for this much clock time, giving background loaders real time to post back. */
    public static void settle(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the default time zone one in which it is now hour:minute; returns the zone it replaced. */
    public static TimeZone setLocalTime(int hour, int minute) {
        TimeZone previous = TimeZone.getDefault();
        long day = 86_400_000L;
        long offset = Math.floorMod((hour * 60L + minute) * 60_000L - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "local"));
        return previous;
    }
}
