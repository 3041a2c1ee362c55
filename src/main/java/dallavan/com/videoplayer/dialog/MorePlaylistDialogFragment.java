/*
 * Shows a title-less option dialog for a Playlist passed under "KEY_PUT_PLAY_LIST_MORE". Add to
 * queue and play next load the playlist's songs with MusicLibrary.getPlaylistSongs and hand them
 * to the host HomeActivity. Shuffle also replaces the static queue and current song and writes
 * playback flags to preferences. Rename opens a RenamePlaylistDialog with this fragment as its
 * RenameListener, and delete asks for confirmation first. Both end by notifying the
 * OnPlaylistChangedListener given through setPlaylistListener, if one is set, so the caller can
 * reload its playlists.
 */
package dallavan.com.videoplayer.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class MorePlaylistDialogFragment extends DialogFragment implements View.OnClickListener, RenamePlaylistDialog.RenameListener {

    private Playlist playlist;

    /**
     * Optional; null means renames and deletes are carried out without telling anyone.
     */
    private OnPlaylistChangedListener listener;

    private long playlistId = 0L;

    private TextView cancelView;

    private void findCancelView() {
        cancelView = getView().findViewById(R.id.btn_cancel);
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
        getView().findViewById(R.id.btn_rename_playlist).setOnClickListener(this);
        getView().findViewById(R.id.btn_delete_playlist).setOnClickListener(this);
        getView().findViewById(R.id.btn_shuffle_music).setOnClickListener(this);
        getView().findViewById(R.id.btn_play_next).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_to_queue).setOnClickListener(this);
    }

    /**
     * hàm này phục vụ cho chan Delete Playlist
     */
    private void showDeletePlaylistConfirm() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.delete_playlist);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The value deletePlaylist returns picks the toast: 0 gives the failure message,
                // any other value the success message.
                int res = MusicLibrary.deletePlaylist(getContext(), playlist.getItemId());
                if (res == 0) {
                    Toast.makeText(getContext(), R.string.delete_playlist_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.delete_playlist_success, Toast.LENGTH_SHORT).show();
                }
                // The listener is told in both cases, so the caller reloads even after a failed
                // delete.
                if (listener != null)
                    listener.onPlaylistChanged();
                dialog.cancel();
                // Closes the options dialog as well as the prompt.
                getDialog().cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Declining also closes the options dialog, not only the prompt.
                getDialog().cancel();
            }
        });
        alertDialogBuilder.show();
    }

    private void initViews() {
        findCancelView();
        bindClickListeners();
    }

    @Override
    public void onRenamed() {
        if (listener != null)
            listener.onPlaylistChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_add_to_queue:
                List<VideoItem> songs = MusicLibrary.getPlaylistSongs(getContext(),playlist.getItemId());
                // An empty playlist shows a toast and leaves the dialog open for another choice.
                if( songs.size()==0)
                    Toast.makeText(requireContext(), R.string.list_empty,Toast.LENGTH_SHORT).show();
                else {
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).addSongsToQueue(songs);
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_play_next:
                // Same query as add to queue, but the songs go to addToPlayNext.
                List<VideoItem> nextSongs = MusicLibrary.getPlaylistSongs(getContext(),playlist.getItemId());
                if( nextSongs.size()==0)
                    Toast.makeText(requireContext(), R.string.list_empty,Toast.LENGTH_SHORT).show();
                else {
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).addToPlayNext(nextSongs);
                    getDialog().dismiss();
                }
                break;
            case R.id.btn_rename_playlist:
                // The rename dialog is shown through the same fragment manager that holds this
                // dialog.
                FragmentManager fm = getFragmentManager();
                RenamePlaylistDialog renamePlaylistDialog = new RenamePlaylistDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_PUT_PLAY_LIST_MORE", playlist);
                renamePlaylistDialog.setArguments(bundle);
                renamePlaylistDialog.show(fm, "DialogRenamePlaylistFragment");
                // show() only commits a fragment transaction, so the listener is in place before
                // the rename dialog can call back.
                renamePlaylistDialog.setRenameListener(this);
                // This dialog closes at once, and the rename dialog keeps a reference to this
                // fragment to reach onRenamed later.
                getDialog().cancel();
                break;
            case R.id.btn_delete_playlist:
                showDeletePlaylistConfirm();
                break;
            case R.id.btn_shuffle_music:
                if (playlist == null) {
                    return;
                }
                List<VideoItem> songList = MusicLibrary.getPlaylistSongs(getContext(), playlist.getItemId());
                // Null and empty results are handled alike: a toast, then the dialog closes.
                if (songList == null) {
                    Toast.makeText(getContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
                    getDialog().dismiss();
                } else if (songList.size() == 0) {
                    Toast.makeText(getContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
                    getDialog().dismiss();
                } else {
                    // The songs are queried again for the queue instead of reusing songList, and
                    // that result is checked for null separately.
                    HomeActivity.songQueue = MusicLibrary.getPlaylistSongs(getContext(), playlist.getItemId());
                    if (HomeActivity.songQueue != null) {
                        HomeActivity.currentSong = HomeActivity.songQueue.get(0);
                        ((HomeActivity) getActivity()).playSongAt(HomeActivity.currentSong, HomeActivity.songQueue, true, 4);
                        PrefsHelper.setBoolean(getContext(), "KEY_SHUFFLE_MUSIC", true);
                        PrefsHelper.setLong(getContext(), "ID_SONG_PLAYING", HomeActivity.currentSong.getItemId());
                        ((HomeActivity) getActivity()).setShuffle(true);
                        PrefsHelper.setBoolean(getContext(), "CHECK_SONG_PLAYING", true);
                        // Only the playlist shuffle confirms with a play_shuffle toast.
                        Toast.makeText(getContext(), R.string.play_shuffle, Toast.LENGTH_SHORT).show();
                    }
                    getDialog().dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_more_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        // Must be read before initViews, since every action reads this field.
        playlist = (Playlist) getArguments().getSerializable("KEY_PUT_PLAY_LIST_MORE");
        initViews();
    }

    public void setPlaylistListener(OnPlaylistChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to reload its data after a rename or a delete.
     */
    public interface OnPlaylistChangedListener {
        void onPlaylistChanged();
    }

}
