package dallavan.com.videoplayer.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.InputFilters;
import dallavan.com.videoplayer.util.KeyboardUtils;
import dallavan.com.videoplayer.util.StorageUtils;
import dallavan.com.videoplayer.util.UriUtils;
import dallavan.com.videoplayer.util.AppKeys;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.List;

/**
 * Renames the file behind a VideoItem, keeping its extension, then reloads the shared music lists.
 * It is also the PlaylistListener for that reload, so onPlaylists runs when the reload
 * finishes.
 */
public class RenameSongDialog extends DialogFragment implements View.OnClickListener, PlaylistListener {

    private EditText nameInput;
    private VideoItem selectedSong;
    private String defaultName = "";

    private void initNameInput() {
        nameInput = getView().findViewById(R.id.edt_name);
        nameInput.setText(selectedSong.getName());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        nameInput.setFilters(new InputFilter[]{InputFilters.nameFilter});
    }

    private void bindButtons() {
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        getView().findViewById(R.id.btn_oke).setOnClickListener(this);
    }

    private void setupViews() {
        initNameInput();
        bindButtons();
    }

    /**
     * Matches by media id because the queue entry can be a different object from selectedSong.
     * Only the first match is updated. A null queue is left alone.
     */
    private void updateSongInList(File file, String newName) {
        if (HomeActivity.songQueue != null) {
            for (VideoItem videoItem : HomeActivity.songQueue) {
                if (videoItem.getItemId() == selectedSong.getItemId()) {
                    videoItem.setResolution(file.getAbsolutePath());
                    videoItem.setName(newName);
                    return;
                }
            }
        }
    }

    /**
     * Order: an empty name is rejected with the dialog left open, then storage access is checked,
     * then clashes with known paths, and only then is the file renamed.
     */
    private void renameSong() {
        //check name
        if (nameInput.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.must_not_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        File oldFile = new File(selectedSong.getResolution());

        // The extension runs from the file name's last dot, dot included. "/music/a.b.mp3" gives
        // ".mp3", so the user types only the base name; a name without a dot has none.
        String extensionFile = oldFile.getName().contains(".") ? oldFile.getName().substring(oldFile.getName().lastIndexOf(".")) : "";
        String oldFileParent = oldFile.getParent();
        String fileInputName = nameInput.getText().toString();

        String newName = fileInputName+ extensionFile;
        File newFile = new File(oldFileParent, newName);

        // STATUS_NEEDS_ACCESS ends the rename here with no message from this dialog. Any other
        // status goes on.
        if (StorageUtils.getAccessStatus(this, (AppCompatActivity) getActivity(), oldFile.getParentFile()) == StorageUtils.STATUS_NEEDS_ACCESS) {
            return;
        }

        // Compares whole paths ignoring case against every path in MusicLoader.songs. "Song.mp3"
        // and "song.mp3" in the same folder count as the same name.
        boolean isValidName = true;
        for (int i = 0; i < MusicLoader.songs.size(); ++i) {
            if (newFile.getAbsolutePath().toLowerCase().equals(MusicLoader.songs.get(i).getResolution().toLowerCase())) {
                isValidName = false;
                break;
            }
        }

        if (isValidName) {
            // On success, selectedSong takes the new path and the typed name without the
            // extension.
            if (StorageUtils.renameAudioFile(getContext(), selectedSong.getItemId(), nameInput.getText().toString(), oldFile, newFile)) {
                selectedSong.setResolution(newFile.getPath());
                selectedSong.setName(nameInput.getText().toString());

                // if file is already renamed
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 400 ms later, when the fragment may be detached. Without an
                        // activity, the queue update and reload are skipped, but the toast still
                        // runs, on the name field's context.
                        if (getActivity() != null) {
                            updateSongInList(newFile, nameInput.getText().toString());
                            if(MusicLoader.playlists != null){
                                MusicLoader.playlists.clear();
                            }
                            // This dialog is passed as the PlaylistListener. onPlaylists
                            // then refreshes the screens and dismisses it, so success does not
                            // dismiss here.
                            MusicLoader.loadPlaylists(getContext(), RenameSongDialog.this);
                        }

                        Toast.makeText(nameInput.getContext(), R.string.rename_song_success, Toast.LENGTH_SHORT).show();
                    }
                }, 400);
                return;

            } else {
                // A failed rename closes the dialog. A duplicate name keeps it open so the name
                // can be edited.
                Toast.makeText(getContext(), R.string.rename_video_fail, Toast.LENGTH_SHORT).show();
                getDialog().dismiss();
                return;
            }
        } else {
            Toast.makeText(getContext(), R.string.duplicate_name, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_rename_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }

        // selectedSong must be set before setupViews, which reads its display name.
        selectedSong = (VideoItem) getArguments().getSerializable("KEY_PUT_SONG_MORE");
        setupViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oke:
                renameSong();
                break;

            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(requireActivity());
                requireDialog().cancel();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Below Lollipop the result is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // REQUEST_CODE_TREE_ACCESS returns a storage folder choice. Its grant is made persistent so access
        // survives restarts. If persisting throws, the access-needed dialog is shown for that
        // path.
        if (resultCode == Activity.RESULT_OK && requestCode == AppKeys.REQUEST_CODE_TREE_ACCESS && data != null) {
            String fullPath = UriUtils.getFilePathFromUri(data.getData(), requireContext());
            Uri treeUri = StorageUtils.resolveTreeUri(data, getContext(), fullPath);
            if (treeUri == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Keeps only the read and write grant bits, the ones takePersistableUriPermission
                // accepts.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    requireContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                } catch (Exception e) {
                    e.printStackTrace();
                    StorageUtils.showAccessNeededDialog(fullPath, getContext());
                }
            }
        }
    }

    @Override
    public void onPlaylists(List<Playlist> playlists) {
        if (getActivity() != null) {

            // refresh the song lists of the other screens after the rename
            ((HomeActivity)getActivity()).refreshFavorites();
            ((HomeActivity)getActivity()).updateQueueSong(selectedSong);
            ((HomeActivity)getActivity()).refreshAllMusic();
            ((HomeActivity)getActivity()).refreshSongFragment();
            ((HomeActivity)getActivity()).refreshQueue();
            ((HomeActivity)getActivity()).refreshHistory();
            ((HomeActivity)getActivity()).refreshPlaylists();
            ((HomeActivity)getActivity()).refreshSongHistory();
            requireDialog().dismiss();
        }
    }
}
