package dallavan.com.videoplayer.activity;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.shoaib.video.music.videoplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dallavan.com.videoplayer.MediaSupport;

/** The launcher intent opens SplashActivity, which loads the media and reaches HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherReachesHomeWithTheVideos() throws Exception {
        MediaSupport.registerMedia(MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Movies/Party/dance.mp4 | Dance | | | 8000 | | 640x360",
                "Music/one.mp3 | Song One | Ann | First | 180000"));
        MediaSupport.grantStorage();

        HomeActivity home = MediaSupport.launch(HomeActivity.class);
        // Android 10, the newest version the code is written for: no storage or PendingIntent rule of a later one applies.
        assertEquals(Build.VERSION_CODES.Q, home.getApplicationInfo().targetSdkVersion);

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        RecyclerView videos = home.findViewById(R.id.recyclerView_list_video);
        assertEquals(2, videos.getAdapter().getItemCount());
    }
}
