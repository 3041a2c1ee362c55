/*
 * Reads the item from the arguments under KEY_PUT_SONG_MORE and limits the name field with
 * InputFilters.nameFilter. On OK, an empty name or a duplicate stops with a toast. Otherwise
 * MusicLibrary creates the playlist, the item is added by playlist name, and MusicLoader reloads
 * its shared list with this dialog as listener. onPlaylists then shows a success toast, refreshes
 * the host's playlists and dismisses. On API 29 and above, an item whose parent folder
 * StorageUtils reports as in a storage volume is not added, but the new playlist is kept and the
 * list is still reloaded.
 */
package dallavan.com.videoplayer.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.InputFilters;
import dallavan.com.videoplayer.util.StorageUtils;
import dallavan.com.videoplayer.util.StringUtils;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.List;

/**
 * Creates a playlist from the typed name and adds the given item to it, refusing names already in
 * MusicLoader.playlists.
 */
public class CreatePlaylistDialog extends DialogFragment
    implements View.OnClickListener , PlaylistListener {

  /**
   * Read from the arguments in onViewCreated; null before then.
   */
  private VideoItem song = null;
  private EditText nameInput;

  public static CreatePlaylistDialog newInstance(VideoItem song) {
    CreatePlaylistDialog dialog = new CreatePlaylistDialog();
    // In the arguments bundle, so a dialog the system builds again has it too.
    Bundle args = new Bundle();
    args.putSerializable("KEY_PUT_SONG_MORE", song);
    dialog.setArguments(args);
    return dialog;
  }

  private void bindViews() {
    nameInput = getView().findViewById(R.id.edt_name_playlist);
    // setFilters replaces any filters the layout set, so nameFilter is the only one.
    nameInput.setFilters(new InputFilter[] {InputFilters.nameFilter});
  }

  private void bindListeners() {
    if (getView() == null) {
      return;
    }
    getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
    getView().findViewById(R.id.btn_oke).setOnClickListener(this);
  }

  private void setupViews() {
    bindViews();
    bindListeners();
  }

  /**
   * Runs after every reload from onClick, including the one where adding the item was refused, so
   * the success toast appears there too. It dismisses even without a host activity.
   */
  @Override
  public void onPlaylists(List<Playlist> playlists) {
    Toast.makeText(getContext(), getString(R.string.create_playlist_success), Toast.LENGTH_SHORT)
        .show();
    if (getActivity() != null) {
      ((HomeActivity) getActivity()).refreshPlaylists();
    }
    dismiss();
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_cancel:
        dismiss();
        return;
      case R.id.btn_oke:
        // Only a truly empty string is refused here; a name made only of spaces goes on to the
        // duplicate checks.
        if (nameInput.getText().toString().isEmpty()) {
          Toast.makeText(getContext(), R.string.must_not_empty, Toast.LENGTH_SHORT).show();
          return;
        }
        boolean isPlaylistExisted = false;

        // Duplicates are checked against MusicLoader.playlists as last loaded, first with
        // StringUtils.equalsIgnoreCaseAndSpaces and then, if none matched, with exact equality.
        // Either match blocks creation, with one toast.
        for(Playlist playlist: MusicLoader.playlists) {
          if(StringUtils.equalsIgnoreCaseAndSpaces(playlist.getName(), nameInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.playlist_exists, Toast.LENGTH_SHORT).show();
            isPlaylistExisted = true;
            break;
          }
        }

        for(Playlist playlist: MusicLoader.playlists) {
          if(!isPlaylistExisted && playlist.getName().equals(nameInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.playlist_exists, Toast.LENGTH_SHORT).show();
            isPlaylistExisted = true;
            break;
          }
        }
        if(!isPlaylistExisted) {
          // The playlist is created before the storage check, so a refusal below leaves an empty
          // new playlist.
          MusicLibrary.createPlaylist(getContext(), nameInput.getText().toString());
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if (StorageUtils.isInStorageVolume(new File(song.getResolution()).getParentFile(), requireContext())) {
              Toast.makeText(requireContext(), R.string.add_to_playlist_fail, Toast.LENGTH_SHORT).show();
              MusicLoader.playlists.clear();
              MusicLoader.loadPlaylists(getContext() , this);
              return;
            }
          }
          // The item is added by the typed name, the same name just created.
          MusicLibrary.addSongToPlaylist(getContext(), nameInput.getText().toString(), song.getItemId());
          MusicLoader.playlists.clear();
          MusicLoader.loadPlaylists(getContext(), this);
        }

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.fragment_dialog_create_playlist, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getDialog().getWindow() != null) {
      getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    }
    // Must come before setupViews and any click, since onClick reads song.
    song = (VideoItem) getArguments().getSerializable("KEY_PUT_SONG_MORE");
    setupViews();
  }
}
