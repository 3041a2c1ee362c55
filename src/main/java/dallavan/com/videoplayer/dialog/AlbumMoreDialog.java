/*
 * An action menu for one album, read from the arguments under KEY_ALBUM_MORE when the view is
 * created. Three actions query the album's items from MusicLibrary with the selection "album_id =
 * " plus the album id and hand them to the host HomeActivity: play them shuffled from the first
 * item, add them as play-next, or add them to the queue. A fourth opens an image picker, and
 * onActivityResult scales the chosen picture to the screen width, saves it as the album art and
 * tells the optional AlbumChangeListener. On API 29 and above the picker button is hidden.
 */
package dallavan.com.videoplayer.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.ultility.music.AlbumArtWriter;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.ScaledBitmapLoader;
import dallavan.com.videoplayer.util.FileUtils;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class AlbumMoreDialog extends DialogFragment implements View.OnClickListener {

  private TextView cancelButton;
  private Bitmap thumbnail;
  /**
   * Ties the picker started in onClick to its result in onActivityResult.
   */
  private int pickImageRequestCode = 11123;
  private MediaItem album;
  private DisplayMetrics displayMetrics;
  /**
   * Optional; called only after the art was saved.
   */
  private AlbumChangeListener listener;

  /**
   * Needs getView, so it only works from onViewCreated onward.
   */
  private void bindViews() {
    cancelButton = getView().findViewById(R.id.btn_cancel);
  }

  private void bindListeners() {
    cancelButton.setOnClickListener(this);
    getView().findViewById(R.id.btn_change_thumnail_albums).setOnClickListener(this);
    getView().findViewById(R.id.btn_play_shuffle).setOnClickListener(this);
    getView().findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
    getView().findViewById(R.id.btn_add_to_queue).setOnClickListener(this);
  }

  private void setupViews() {
    bindViews();
    bindListeners();
  }

  public void setListener(AlbumChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other results, such as a cancelled picker, are ignored and the dialog stays open.
    if (resultCode == Activity.RESULT_OK && requestCode == pickImageRequestCode) {
      String path = FileUtils.resolveFilePath(getActivity(), data.getData());
      displayMetrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // The picked path is loaded at the display width in pixels.
      thumbnail = new ScaledBitmapLoader(getActivity()).loadScaledBitmap(path, displayMetrics.widthPixels);
      // The album is identified to AlbumArtWriter by album.getDuration(). The dialog is dismissed
      // whether saving succeeds or fails.
      if (AlbumArtWriter.saveAlbumArt(getContext(), thumbnail, album.getDuration())) {
        Toast.makeText(getContext(), R.string.change_thumnail_album_success, Toast.LENGTH_SHORT)
            .show();
        if (listener != null) {
          listener.onThumbnailChanged();
        }
      } else {
        Toast.makeText(getContext(), R.string.change_thumnail_album_fail, Toast.LENGTH_SHORT)
            .show();
      }
      getDialog().dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_play_shuffle:
        List<VideoItem> albumSongs = MusicLibrary.getSongs(getContext(), "album_id = " + album.getItemId());
        // An album with no items shows a toast and closes the dialog here, while the two actions
        // below leave it open in that case.
        if(albumSongs.size() == 0) {
          Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
          getDialog().dismiss();
          return;
        }
        // Replaces HomeActivity's shared queue with the album's items and makes the first one
        // current before playback starts.
        HomeActivity.songQueue = albumSongs;
        HomeActivity.currentSong = HomeActivity.songQueue.get(0);
        ((HomeActivity) getActivity()).playSongAt(HomeActivity.currentSong,
                HomeActivity.songQueue , true, 4);
        // The shuffle flag, the playing item's id and the playing flag are stored after playback
        // is started.
        PrefsHelper.setBoolean(getContext() , "KEY_SHUFFLE_MUSIC" , true);
        PrefsHelper.setLong(getContext() , "ID_SONG_PLAYING" , HomeActivity.currentSong.getItemId());
        ((HomeActivity) getActivity()).setShuffle(true);
        PrefsHelper.setBoolean(getContext() , "CHECK_SONG_PLAYING" , true);
        Toast.makeText(getContext(), R.string.play_shuffle, Toast.LENGTH_SHORT).show();
        getDialog().dismiss();
        break;
      case R.id.btn_add_to_playlist:
        // This button sends the album's items to addToPlayNext, not to a playlist.
        List<VideoItem> songs = MusicLibrary.getSongs(getContext(), "album_id = " + album.getItemId());
        if(songs.size() == 0) {
          Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
          return;
        }
        ((HomeActivity) getActivity()).addToPlayNext(songs);
        getDialog().dismiss();
        break;
      case R.id.btn_add_to_queue:
        List<VideoItem> added = MusicLibrary.getSongs(getContext(), "album_id = " + album.getItemId());
        if(added.size() == 0) {
          Toast.makeText(requireContext(), R.string.list_empty, Toast.LENGTH_SHORT).show();
          return;
        }
        ((HomeActivity) getActivity()).addSongsToQueue(added);
        getDialog().dismiss();
        break;
      case R.id.btn_cancel:
        dismiss();
        break;
      case R.id.btn_change_thumnail_albums:
        Intent pickImageIntent = new Intent();
        pickImageIntent.setType("image/*");
        pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back to this fragment's onActivityResult under pickImageRequestCode.
        startActivityForResult(
            Intent.createChooser(pickImageIntent, "Select Picture"), pickImageRequestCode);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.fragment_dialog_more_albums, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (getDialog().getWindow() != null) {
      getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    }
    album = (MediaItem) getArguments().getSerializable("KEY_ALBUM_MORE");
    setupViews();
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
      view.findViewById(R.id.btn_change_thumnail_albums).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.btn_change_thumnail_albums).setVisibility(View.VISIBLE);
    }
  }

  public interface AlbumChangeListener {
    void onThumbnailChanged();
  }
}
