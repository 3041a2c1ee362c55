/*
 * Shows the device's playlists in a list and adds one item to the playlist the user taps. The item
 * arrives through the arguments bundle and is read in onViewCreated before the views are set up.
 * After a tap, MusicLibrary writes the entry, then MusicLoader reloads its shared playlist list
 * and calls back onPlaylists. That callback refreshes several HomeActivity views and only then
 * dismisses the dialog. On API 29 and above, an item whose parent folder StorageUtils reports as
 * in a storage volume is refused with a toast, and the create button hands the same item to
 * CreatePlaylistDialog and cancels this dialog.
 */
package dallavan.com.videoplayer.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.PlaylistDialogAdapter;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.StorageUtils;

import com.shoaib.video.music.videoplayer.R;

import java.io.File;
import java.util.List;

public class AddToPlaylistDialog extends DialogFragment
    implements PlaylistDialogAdapter.PlaylistDialogListener, View.OnClickListener, PlaylistListener {

  private VideoItem song = null;

  private RecyclerView playlistView;
  private PlaylistDialogAdapter adapter;
  private LinearLayout createButton;

  /**
   * The item goes in the arguments bundle, so a dialog the system builds again has it too;
   * onViewCreated puts it in the field that onPlaylistSelected and onClick read.
   */
  public static AddToPlaylistDialog newInstance(VideoItem song) {
    AddToPlaylistDialog dialog = new AddToPlaylistDialog();
    Bundle args = new Bundle();
    args.putSerializable("KEY_PUT_SONG_MORE", song);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Needs the view from onCreateView; without it both fields stay null.
   */
  private void bindViews() {
    if (getView() == null) {
      return;
    }
    playlistView = getView().findViewById(R.id.recycler_list_dialog_playlist);
    createButton = getView().findViewById(R.id.btn_create);
  }

  private void bindListeners() {
    if (getView() == null) {
      return;
    }
    getView().findViewById(R.id.btn_create).setOnClickListener(this);
  }

  private void setupViews() {
    bindViews();
    bindListeners();
    setupPlaylistList();
  }

  /**
   * Reads the playlists once, when the view is set up. The adapter reports taps back to
   * onPlaylistSelected through setListener(this), and playlistView must already be bound.
   */
  private void setupPlaylistList() {
    List<Playlist> playlists = MusicLibrary.getPlaylists(getContext());
    adapter = new PlaylistDialogAdapter(getContext(), playlists);
    adapter.setListener(this);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);

    playlistView.setLayoutManager(layoutManager);
    playlistView.setAdapter(adapter);
  }

  @Override
  public void onPlaylistSelected(Bookmark selected) {
    // From API 29 (Q) on, the parent folder of the path from song.getResolution() is checked
    // first. A match stops here with a toast, so nothing is written or reloaded and the dialog
    // stays open.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
      if (StorageUtils.isInStorageVolume(new File(song.getResolution()).getParentFile(), requireContext())) {
        Toast.makeText(requireContext(), R.string.add_to_playlist_fail, Toast.LENGTH_SHORT).show();
        return;
      }
    }
    // The playlist is found by the tapped Bookmark's title and the item by its id.
    MusicLibrary.addSongToPlaylist(getContext(), selected.getTitle(), song.getItemId());
    // Emptied first, then refilled by loadPlaylists, which is given this dialog as its
    // PlaylistListener so onPlaylists runs next.
    MusicLoader.playlists.clear();
    MusicLoader.loadPlaylists(getContext() , this);

  }

  /**
   * Part of the PlaylistDialogAdapter listener; nothing to do here.
   */
  @Override
  public void onVideoSelected(VideoInfo videoInfo) {

  }

  @Override
  public void onPlaylists(List<Playlist> playlists) {
    // If the dialog is already detached, no refresh runs and it isn't dismissed here. The cast
    // expects a HomeActivity host.
    if(getActivity() != null) {
      ((HomeActivity) getActivity()).refreshPlaylists();
      ((HomeActivity) getActivity()).refreshCurrentFragment();
      ((HomeActivity) getActivity()).refreshFragmentList();
      ((HomeActivity) getActivity()).refreshSongHistory();
      dismiss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_create) {
      // The new dialog is shown on the same fragment manager before this one is cancelled, so the
      // user moves straight to naming a new playlist.
      FragmentManager manager = getFragmentManager();
      CreatePlaylistDialog dialogCreatePlaylist = CreatePlaylistDialog.newInstance(song);
      dialogCreatePlaylist.show(manager, "DialogCreatePlaylistFragment");
      getDialog().cancel();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Must come before the content is set, which is why it sits here rather than in onViewCreated.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.fragment_dialog_add_playlist, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getDialog().getWindow() != null) {
      getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    }
    song = (VideoItem) getArguments().getSerializable("KEY_PUT_SONG_MORE");
    setupViews();
  }

}
