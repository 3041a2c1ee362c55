/*
 * Plays a song from the all songs tab, then opens the album named First from the albums tab. It
 * checks that the detail screen shows an image in both its header and its avatar. It checks that
 * the floating button replaces the queue with that album's songs while the all songs list keeps
 * all three, and that the back button empties the home container. The steps run in order on one
 * activity, with a settle after each screen change before views are looked up.
 */
package dallavan.com.videoplayer.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.VideoItem;

/** The album detail screen, opened from the albums tab: header art, shuffle button and back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtistDetailFragmentTest {
    @Test
    public void albumDetailShowsArtShufflesItsSongsAndGoesBack() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        MediaSupport.writeMedia(storage,
                "Music/b.mp3 | Bee | Zed | Second | 120000",
                "Music/a.mp3 | Aye | Ann | First | 180000 | | | Music/first.png",
                "Music/c.mp3 | Cee | Ann | First | 60000");
        // Only a.mp3 names first.png, so this 8 by 8 image is the one art file the First album can
        // show; it is written before registerMedia runs.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "Music/first.png"));
        MediaSupport.registerMedia(storage);
        MediaSupport.grantStorage();
        HomeActivity home = MediaSupport.launchInMusicMode();
        ViewPager pager = home.findViewById(R.id.view_pager_music);
        MediaSupport.settle(Duration.ofMillis(500));
        RecyclerView allSongs = pager.findViewById(R.id.recyclerView_all_music);
        // Position 1 of the name-sorted list is b, id 1, which is not on the First album; playing
        // it makes the full list the queue before the album is opened.
        allSongs.findViewHolderForAdapterPosition(1).itemView.performClick();

        pager.setCurrentItem(1);
        MediaSupport.settle(Duration.ofMillis(500));
        RecyclerView albums = pager.findViewById(R.id.recyclerView_albums);
        // Rows are matched by their shown name, since the grid order of the two albums is not
        // assumed.
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = albums.findViewHolderForAdapterPosition(i);
            if ("First".equals(((TextView) holder.itemView.findViewById(R.id.txt_name_albums)).getText().toString())) {
                holder.itemView.performClick();
            }
        }
        MediaSupport.settle(Duration.ofSeconds(2));
        Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        assertTrue(detail instanceof AlbumArtistDetailFragment);
        assertNotNull(((ImageView) detail.getView().findViewById(R.id.bg_toolbar)).getDrawable());
        assertNotNull(((ImageView) detail.getView().findViewById(R.id.avatar)).getDrawable());

        detail.getView().findViewById(R.id.float_btn).performClick();
        List<Long> queue = new ArrayList<>();
        for (VideoItem song : HomeActivity.songQueue) {
            queue.add(song.getItemId());
        }
        // Ids 2 and 3 are a and c, the two First songs; b, id 1, is no longer in the queue.
        assertEquals(List.of(2L, 3L), queue);
        assertEquals(2L, HomeActivity.currentSong.getItemId());
        // the all songs tab, whose list was the queue, keeps every song
        assertEquals(3, allSongs.getAdapter().getItemCount());

        detail.getView().findViewById(R.id.btn_back).performClick();
        MediaSupport.settle(Duration.ofMillis(500));
        // With the detail popped, no fragment is left in the container.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container_home));
    }
}
