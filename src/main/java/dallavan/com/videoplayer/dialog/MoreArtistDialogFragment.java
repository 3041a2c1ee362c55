/*
 * Shows a title-less option dialog for one artist, read as a MediaFolder from the arguments under
 * "KEY_ARTIST_MORE", and turns its buttons into queue actions on the host HomeActivity. Each
 * action except cancel loads the artist's songs through MusicLibrary.getSongs with the selection
 * "artist_id = <id>". When nothing comes back it shows a list_empty toast, and otherwise it hands
 * the list to the activity. Shuffle also replaces the static HomeActivity.songQueue and
 * currentSong and writes playback flags to preferences.
 */
package dallavan.com.videoplayer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class MoreArtistDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated from the arguments; every song query builds its selection from this
     * artist's item id.
     */
    private MediaFolder artist;

    /**
     * getView() only returns a view once onCreateView has returned one, so this runs from
     * onViewCreated.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.btn_shuffle_music).setOnClickListener(this);
        getView().findViewById(R.id.btn_play_next).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_to_queue).setOnClickListener(this);
    }

    private void setupPlaceholder() {

    }

    private void setupViews() {
        setupPlaceholder();
        bindClickListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_to_queue:
                // For an artist whose item id is 12, the selection string is "artist_id = 12".
                List<VideoItem> allSongs = MusicLibrary.getSongs(getContext(), "artist_id = " + artist.getItemId());
                if (allSongs.size() == 0)
                    Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
                else {
                    // The dialog still closes when no activity is attached, and the songs are then
                    // not queued.
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).addSongsToQueue(allSongs);
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_cancel:
                getDialog().dismiss();
                break;
            case R.id.btn_play_next:
                // Same query as add to queue, but the list goes to addToPlayNext; an empty result
                // keeps the dialog open.
                List<VideoItem> songs = MusicLibrary.getSongs(getContext(), "artist_id = " + artist.getItemId());
                if (songs.size() == 0)
                    Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
                else {
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).addToPlayNext(songs);
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_shuffle_music:
                // Playback starts at index 0 of the freshly loaded list with shuffle on. The
                // shuffle flag, the started song's id and the playing flag are then written to
                // preferences. An artist with no playable song leaves the queue as it was.
                if (artist == null)
                    return;
                List<VideoItem> artistSongs = MusicLibrary.getSongs(getContext(), "artist_id = " + artist.getItemId());
                if (artistSongs.isEmpty())
                    Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
                else {
                    // The queue becomes the query result itself, so the started song is the first
                    // one in that result's order; true and 4 are passed to playSongAt as they
                    // stand.
                    HomeActivity.songQueue = artistSongs;
                    HomeActivity.currentSong = HomeActivity.songQueue.get(0);
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).playSongAt(HomeActivity.currentSong, HomeActivity.songQueue, true, 4);
                    PrefsHelper.setBoolean(getContext(), "KEY_SHUFFLE_MUSIC", true);
                    PrefsHelper.setLong(getContext(), "ID_SONG_PLAYING", HomeActivity.currentSong.getItemId());
                    ((HomeActivity) getActivity()).setShuffle(true);
                    PrefsHelper.setBoolean(getContext(), "CHECK_SONG_PLAYING", true);
                }
                // Unlike the add and next actions, shuffle dismisses on the empty branch too.
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here and not in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_more_artists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog().getWindow() != null) {
            // Takes the dialog's open and close animations from the DialogTheme style.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        setupViews();
        // Shuffle is the only action that checks this field for null before use.
        artist = (MediaFolder) getArguments().getSerializable("KEY_ARTIST_MORE");
    }

}
