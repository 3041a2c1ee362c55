/*
 * Turns the option buttons into actions on the host HomeActivity and on storage. Most actions
 * close the dialog once they have started. Cutting opens RingdroidEditActivity with
 * startActivityForResult, passing first through the system write-settings screen on Android 6.0+
 * when that permission is missing. onActivityResult picks up that path again, refreshes music
 * lists after a successful edit and persists permission for a chosen storage tree. Deleting asks
 * for confirmation, checks folder access through StorageUtils, deletes the file and reloads
 * MusicLoader's songs. When the reload finishes, onVideoItems refreshes the queue, lists and
 * playlists and closes the dialog.
 */
package dallavan.com.videoplayer.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.callback.VideoItemListener;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicDialogs;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.util.StorageUtils;
import dallavan.com.videoplayer.util.UriUtils;
import dallavan.com.videoplayer.util.AppKeys;

import com.dallavan.core.AdsManager;
import com.dallavan.ringdroid.RingdroidEditActivity;
import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.List;

/**
 * Options for a single song, read from the arguments under "KEY_PUT_SONG_MORE": rename, details,
 * send, cut, delete, add to playlist, ringtone, play next and queue. It also serves as the
 * VideoItemListener for the song reload that runs after a delete.
 */
public class MoreSongDialogFragment extends DialogFragment implements View.OnClickListener, VideoItemListener {
    /**
     * Request codes: 110 returns from the write-settings screen, RINGTONE_EDIT_REQUEST_CODE from
     * the ringtone editor, and REQUEST_CODE_TREE_ACCESS is handled as a storage tree selection.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 110;

    /**
     * Set from the arguments in onViewCreated; its getResolution value serves as the file path for
     * cut, delete and send.
     */
    private VideoItem song;
    private String text = "";
    private TextView cancelView;

    /**
     * Loaded in initViews with auto-load off; shown after play next or add to queue only when the
     * click time in milliseconds is even.
     */
    private AdsManager interstitialAd;

    private void initViews() {
        findCancelView();
        bindClickListeners();

        /**ADS*/
        loadInterstitialAd();
    }

    private void findCancelView() {
        cancelView = getView().findViewById(R.id.btn_cancel);
    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(this);
        getView().findViewById(R.id.btn_rename_music).setOnClickListener(this);
        getView().findViewById(R.id.btn_details).setOnClickListener(this);
        getView().findViewById(R.id.btn_send).setOnClickListener(this);
        getView().findViewById(R.id.btn_cut).setOnClickListener(this);
        getView().findViewById(R.id.btn_delete).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
        getView().findViewById(R.id.btn_set_as_ringtone).setOnClickListener(this);
        getView().findViewById(R.id.btn_play_next).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_to_queue).setOnClickListener(this);
    }

    private void openRingdroidEditor() {
        // Both branches build the same ACTION_EDIT intent, addressed by class name within this
        // app's package and carrying the song path as "file_name".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0+ needs the write-settings permission before the ringtone editor is opened
            if (Settings.System.canWrite(getContext())) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("file_name", song.getResolution());
                intent.setClassName(getContext().getPackageName(), RingdroidEditActivity.class.getName());
                startActivityForResult(intent, AppKeys.RINGTONE_EDIT_REQUEST_CODE);
                // After the editor is launched, playSong is called when CHECK_SONG_PLAYING reads
                // true and a current song exists.
                if (PrefsHelper.getBooleanDefaultTrue(getContext(), "CHECK_SONG_PLAYING") && HomeActivity.currentSong != null) {
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).playSong();
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens the write-settings screen for this app; the outcome
                // returns to onActivityResult under code 110.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            }
        } else {
            // Below Android 6.0 no permission is needed
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("file_name", song.getResolution());
            intent.setClassName(getContext().getPackageName(), RingdroidEditActivity.class.getName());
            startActivityForResult(intent, AppKeys.RINGTONE_EDIT_REQUEST_CODE);
            if (PrefsHelper.getBooleanDefaultTrue(getContext(), "CHECK_SONG_PLAYING") && HomeActivity.currentSong != null) {
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).playSong();
            }
        }


    }



    /**
     * The yes handler checks in order: it refuses an empty path, refuses the current song, closes
     * the prompt, checks storage access of the parent folder, and only then deletes. An access
     * status of STATUS_NEEDS_ACCESS ends the handler without deleting.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.delete_song);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                if (song.getResolution().isEmpty()) {
                    Toast.makeText(getContext(), R.string.song_not_exits, Toast.LENGTH_SHORT).show();
                    return;
                }
                // check delete song is playing
                if (HomeActivity.currentSong != null)
                    if (song.getResolution().equals(HomeActivity.currentSong.getResolution())) {
                        Toast.makeText(getContext(), R.string.song_playing, Toast.LENGTH_SHORT).show();
                        return;
                    }
                // From here the prompt is closed even when the access check below stops the
                // delete.
                dialog.cancel();
                // The access check receives the file's parent folder, not the file itself.
                File file = new File(song.getResolution());
                // Stop when the storage access check of the folder fails
                if (StorageUtils.getAccessStatus(MoreSongDialogFragment.this, (AppCompatActivity) getActivity(), file.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
                    return;
                }
                deleteSongFile(getContext(), file);
                dialog.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        alertDialogBuilder.show();
    }

    /**
     * After a successful delete, the song cache is cleared and songs are reloaded 400 ms later,
     * with this fragment as the listener. The activity check skips the reload if the fragment was
     * detached during the delay.
     */
    private void deleteSongFile(Context context, File file) {
        if (StorageUtils.deleteFile(context, file)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (MusicLoader.songs != null) {
                            // Empties the shared static list before loadSongs is asked to fill it
                            // again.
                            MusicLoader.songs.clear();
                        }
                        // Passing this fragment makes onVideoItems run when loading completes.
                        MusicLoader.loadSongs(getContext(), MoreSongDialogFragment.this);
                        Toast.makeText(getContext(), R.string.delete_song_success, Toast.LENGTH_SHORT).show();
                    }

                }
            }, 400);
        } else {
            Toast.makeText(getContext(), R.string.delete_song_fail, Toast.LENGTH_SHORT).show();
            // A failure closes the options dialog at once; a success leaves it open until
            // onVideoItems cancels it.
            getDialog().cancel();
        }
    }

    private void loadInterstitialAd() {
        // Auto-load is turned off and load() is called explicitly, so one request is made each
        // time the views are set up.
        interstitialAd = AdsManager.getInstance(getContext())
                .setAutoLoad(false)
                .setAdUnitId(getString(R.string.admob_full_id));
        interstitialAd.load();
    }

    @Override
    public void onVideoItems(List<VideoItem> songs) {

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).removeFromQueue(song);
            ((HomeActivity) getActivity()).refreshAllMusic();
            ((HomeActivity) getActivity()).refreshSongFragment();
            ((HomeActivity) getActivity()).refreshFavorites();
            ((HomeActivity) getActivity()).refreshHistory();
            // The delete also takes the song out of its playlists, so their counts are loaded anew.
            final HomeActivity home = (HomeActivity) getActivity();
            // The activity is captured in home, so the playlist callback does not depend on
            // getActivity when it arrives.
            MusicLoader.playlists.clear();
            MusicLoader.loadPlaylists(getContext(), playlists -> home.refreshPlaylists());
            ((HomeActivity) getActivity()).refreshSongHistory();
            // requireDialog throws if the dialog is already gone, unlike the getDialog calls used
            // elsewhere.
            requireDialog().cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ringtone editor finished successfully
        if (requestCode == AppKeys.RINGTONE_EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK && getActivity() != null) {
            ((HomeActivity) getActivity()).refreshMusicListFragments();
            getDialog().dismiss();
        }
        // Code 110 is the return from write-settings; if permission is now granted, the editor is
        // launched as in openRingdroidEditor, and otherwise nothing happens.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                // Write-settings permission granted: open the ringtone editor again
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("file_name", song.getResolution());
                intent.setClassName(getContext().getPackageName(), RingdroidEditActivity.class.getName());
                startActivityForResult(intent, AppKeys.RINGTONE_EDIT_REQUEST_CODE);
                if (PrefsHelper.getBooleanDefaultTrue(getContext(), "CHECK_SONG_PLAYING") && HomeActivity.currentSong != null) {
                    if (getActivity() != null)
                        ((HomeActivity) getActivity()).playSong();
                }
            }
        }

        // Picking a document tree needs API 21, so older versions stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        switch (requestCode) {
            case AppKeys.REQUEST_CODE_TREE_ACCESS:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    // The path derived from the picked URI and the result intent together resolve
                    // the tree URI; a null tree URI ends handling.
                    String fullPath = UriUtils.getFilePathFromUri(data.getData(), requireContext());
                    Uri treeUri = StorageUtils.resolveTreeUri(data, getContext(), fullPath);
                    if (treeUri == null) {

                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int takeFlags = data.getFlags();
                        // Only the read and write grant bits are kept, since those are the only
                        // modes takePersistableUriPermission accepts; flags holding read, write
                        // and other bits reduce to read|write.
                        takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        try {
                            getContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // If the grant cannot be persisted, the user is shown the
                            // access-needed dialog for that path.
                            StorageUtils.showAccessNeededDialog(fullPath, getContext());
                            return;
                        }
                    }

                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                showDeleteConfirm();
                break;
            case R.id.btn_details:
                MusicDialogs.showSongDetails(song, getContext());
                getDialog().cancel();
                break;
            case R.id.btn_rename_music:
                // Renaming the current song is refused; the match is by item id here, while delete
                // matches by path.
                if (HomeActivity.currentSong != null) {
                    if (song.getItemId() == HomeActivity.currentSong.getItemId()) {
                        Toast.makeText(getContext(), R.string.song_is_playing, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                FragmentManager renameFragmentManager = getFragmentManager();
                RenameSongDialog renameSongDialog = new RenameSongDialog();
                // Back presses and outside touches cannot close the rename dialog.
                renameSongDialog.setCancelable(false);
                Bundle bundle = new Bundle();
                // The song is passed under the same key this dialog reads its own song from.
                bundle.putSerializable("KEY_PUT_SONG_MORE", song);
                renameSongDialog.setArguments(bundle);
                renameSongDialog.show(renameFragmentManager, "DialogRenameItemSongFragment");
                getDialog().cancel();
                break;
            case R.id.btn_cut:
                // Cut leaves this dialog open so that onActivityResult can refresh the lists and
                // dismiss it when the editor returns.
                openRingdroidEditor();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_send:
                MusicDialogs.shareFile(song.getResolution(), getActivity());
                getDialog().cancel();
                break;
            case R.id.btn_set_as_ringtone:
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).setAsRingtone(song);
                getDialog().dismiss();
                break;
            case R.id.btn_add_to_playlist:
                FragmentManager playlistFragmentManager = getFragmentManager();
                AddToPlaylistDialog addToPlaylistDialog = AddToPlaylistDialog.newInstance(song);
                addToPlaylistDialog.show(playlistFragmentManager, "DialogAddPlaylistSongFragment");
                getDialog().cancel();
                break;
            case R.id.btn_play_next:
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).addToPlayNextSong(song);
                getDialog().dismiss();
                // The ad shows when the click's millisecond timestamp is even: a time ending in
                // 1002 shows it, one ending in 1001 does not.
                if (System.currentTimeMillis() % 2 == 0) {
                    if (interstitialAd != null)
                        interstitialAd.show();
                }
                break;
            case R.id.btn_add_to_queue:
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).addToQueue(song);
                getDialog().dismiss();
                if (System.currentTimeMillis() % 2 == 0) {
                    if (interstitialAd != null)
                        interstitialAd.show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so it is done
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dailog_more_item_song, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        // Read before initViews, because the actions and the ringtone intents depend on it.
        song = (VideoItem) getArguments().getSerializable("KEY_PUT_SONG_MORE");
        initViews();
    }

}
