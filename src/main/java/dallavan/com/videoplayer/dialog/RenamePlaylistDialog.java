/*
 * Renames the Playlist passed under "KEY_PUT_PLAY_LIST_MORE". onViewCreated reads that playlist
 * first, then fills the name field with its current name and wires the two buttons. On confirm, an
 * empty name gets a toast and the dialog stays open. A name matching any loaded playlist gets a
 * duplicate toast and the dialog closes. Otherwise MusicLibrary.renamePlaylist runs; only a
 * nonzero result calls the optional RenameListener, and the dialog then closes.
 */
package dallavan.com.videoplayer.dialog;

import android.os.Bundle;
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
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.InputFilters;
import dallavan.com.videoplayer.util.StringUtils;

import com.shoaib.video.music.videoplayer.R;

public class RenamePlaylistDialog extends DialogFragment implements View.OnClickListener {
    private EditText nameInput;
    private Playlist playlist;
    private RenameListener listener;

    /**
     * Needs getView() and the playlist field, so it can only run from onViewCreated, after the
     * arguments have been read. The filter is set after setText, so it applies to later edits and
     * the prefilled name is not run through it.
     */
    private void initNameInput() {
        nameInput = getView().findViewById(R.id.edt_name);
        nameInput.setText(playlist.getName());
        if (getDialog().getWindow() != null) {
            // Asks the window to show the soft keyboard as the dialog opens. The null check covers
            // a dialog that has no window.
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
     * Optional. If no listener is set, a successful rename still shows its toast and closes the
     * dialog; only the callback is skipped.
     */
    public void setRenameListener(RenameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_oke:
                //check name
                if (nameInput.getText().toString().isEmpty()) {
                    // Only an exactly empty string lands here, so a name made only of spaces
                    // passes this check. The return leaves the dialog open for another try.
                    Toast.makeText(getContext(), R.string.must_not_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Names that differ only in case or spaces count as taken. The check runs over
                // every entry of MusicLoader.playlists, the playlist being renamed included.
                boolean isPlaylistExisted = false;
                for (Playlist playlist : MusicLoader.playlists) {
                    if (StringUtils.equalsIgnoreCaseAndSpaces(playlist.getName(), nameInput.getText()
                            .toString())) {
                        isPlaylistExisted = true;
                        break;
                    }
                }
                if (isPlaylistExisted) {
                    Toast.makeText(getContext(), R.string.duplicate_name, Toast.LENGTH_SHORT).show();
                    // A taken name closes the dialog instead of letting the user edit the text
                    // again.
                    dismiss();
                    return;
                } else {
                    // The return value is treated as a count: 0 means failure and any other value
                    // means success. The id comes from the playlist read in onViewCreated.
                    if (MusicLibrary.renamePlaylist(getContext(), playlist.getItemId(),
                                                    nameInput.getText()
                                                            .toString()) == 0) {
                        Toast.makeText(getContext(), R.string.rename_playlist_fail,
                                       Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getContext(), R.string.rename_playlist_success,
                                       Toast.LENGTH_SHORT)
                                .show();
                        if (listener != null) {
                            listener.onRenamed();
                        }
                    }
                    // Reached on both outcomes. On success it runs after the listener has been
                    // notified.
                    dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // this call sits in onCreateView rather than onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_rename_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }

        // The caller must supply the Playlist under this key. initNameInput and the rename both
        // dereference it.
        playlist = (Playlist) getArguments().getSerializable("KEY_PUT_PLAY_LIST_MORE");
        setupViews();
    }

    public interface RenameListener {
        void onRenamed();
    }
}
