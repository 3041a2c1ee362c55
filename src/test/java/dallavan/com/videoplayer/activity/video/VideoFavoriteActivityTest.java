/*
 * Robolectric tests of VideoFavoriteActivity, opened for a result from HomeActivity's drawer
 * button after LIST_FAVORITE is set to ids 1 and 3. names lays the list out at 1080x1920 so that a
 * view holder exists for every position, and options opens a row's more dialog, taken as the
 * latest dialog. The tests check the names shown, the search filter, the playlist passed to
 * VideoPlayerActivity, and the favorite ids saved after a remove or a delete.
 */
package dallavan.com.videoplayer.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

/** The favorites screen, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class VideoFavoriteActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File media;
    private HomeActivity home;
    private ShadowActivity.IntentForResult opened;
    private VideoFavoriteActivity favorites;
    private RecyclerView list;

    /** beach (id 1) and dance (id 3) are favorites, cliff (id 2) is not. */
    @Before
    public void setUp() throws Exception {
        VideoLoader.clearCache();
        media = MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Movies/Trip/cliff.mp4 | Cliff | | | 6000 | | 1280x720",
                "Movies/Party/dance.mp4 | Dance | | | 8000 | | 640x360");
        MediaSupport.registerMedia(media);
        MediaSupport.grantStorage();
        // Favorite ids are stored as strings; the ids follow the order of the media lines.
        PrefsHelper.setStringList(RuntimeEnvironment.getApplication(), "LIST_FAVORITE", Arrays.asList("1", "3"));
        home = MediaSupport.launch(HomeActivity.class);
        home.findViewById(R.id.btn_fav_navi).performClick();
        // Opened for a result, so the result code the favorites screen sets can be checked.
        opened = shadowOf(home).getNextStartedActivityForResult();
        favorites = Robolectric.buildActivity(VideoFavoriteActivity.class, opened.intent).setup().get();
        list = favorites.findViewById(R.id.recyclerView_list_video_fav);
    }

    private List<String> names() {
        // Without this layout, findViewHolderForAdapterPosition returns null for rows that were
        // never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_name_video)).getText().toString());
        }
        return names;
    }

    private Dialog options(int position) {
        // Called only for its layout, so that the row at this position has a view holder.
        names();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void favoritesAreListedSearchedAndPlayed() {
        assertEquals(VideoFavoriteActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("beach.mp4", "dance.mp4"), names());
        ((SearchView) favorites.findViewById(R.id.search)).setQuery("DAN", false);
        assertEquals(Arrays.asList("dance.mp4"), names());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(favorites).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The position is 0 within the filtered list, and the playlist starts with dance.
        assertEquals(0, started.getIntExtra("VIDEO_POSITION", -1));
        assertEquals("dance.mp4", VideoPlayerActivity.playlist.get(0).getPath());
    }

    @Test
    public void removingAFavoriteDropsItAndHomeReloads() throws Exception {
        options(0).findViewById(R.id.btn_fav).performClick();
        MediaSupport.settle(Duration.ofSeconds(2));
        // Removing beach, at position 0, leaves only id 3.
        assertEquals(Arrays.asList("3"), PrefsHelper.getStringList(favorites, "LIST_FAVORITE"));
        assertEquals(Arrays.asList("dance.mp4"), names());
        // RESULT_OK is what makes Home reload when this screen closes.
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
    }

    @Test
    public void deletingAFavoriteDeletesTheFileAndDropsTheFavorite() throws Exception {
        options(1).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaSupport.settle(Duration.ofSeconds(2));
        // The file itself is deleted from disk, not just its entry in the list.
        assertFalse(new File(media, "Movies/Party/dance.mp4").exists());
        assertEquals(Arrays.asList("1"), PrefsHelper.getStringList(favorites, "LIST_FAVORITE"));
        assertEquals(Arrays.asList("beach.mp4"), names());
    }
}
