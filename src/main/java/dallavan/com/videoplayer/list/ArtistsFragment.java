/*
 * Keeps its own copy of MusicLoader.artists as the list behind ArtistAdapter. reloadArtists clears
 * the shared cache and calls MusicLoader.loadArtists with this fragment as the FolderListener.
 * onFolders then replaces the displayed list and refills the shared cache if it is still empty.
 * refreshAdapter only redraws the current list.
 */
package dallavan.com.videoplayer.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.ArtistAdapter;
import dallavan.com.videoplayer.callback.FolderListener;
import dallavan.com.videoplayer.dialog.MoreArtistDialogFragment;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.AppConstants;

import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list built from MusicLoader.artists. A plain item click opens the more dialog, and a
 * collection click opens the detail screen.
 */
public class ArtistsFragment extends BaseFragment
	implements ArtistAdapter.ArtistClickListener, FolderListener {
	
	private RecyclerView recyclerView;
	private ArtistAdapter artistAdapter;
	/**
	 * Passed to the adapter by reference and changed only in place, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<MediaFolder> artists = new ArrayList<>();
	private List<String> titles;

	private void setupAdapter(List<MediaFolder> artists) {
		artistAdapter = new ArtistAdapter(getContext(), artists);
		artistAdapter.setListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(artistAdapter);
	}

	private void bindViews() {
		recyclerView = findView(R.id.recyclerView_artists);
	}

	@Override
	protected void initContent() {
		bindViews();
		initLayout();
		// When the shared folders are null, the list stays empty and the adapter is still created.
		// The view can be built again for the same fragment, so the list is emptied first.
		artists.clear();
		if (MusicLoader.artists != null) {
			artists.addAll(MusicLoader.artists);
		}
		setupAdapter(artists);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_artists, container, false);
	}

	/**
	 * Redraws without reloading any data, and does nothing before initContent has built the
	 * adapter.
	 */
	public void refreshAdapter() {
		if(artistAdapter!=null)
		{
			artistAdapter.notifyDataSetChanged();
		}
	}

	public void reloadArtists() {
		// Skips the reload until the adapter exists, because onFolders calls notifyDataSetChanged
		// on it.
		if (artistAdapter == null) return;

		if (MusicLoader.artists != null) {
			MusicLoader.artists.clear();
			MusicLoader.loadArtists(getContext(), this);
		}
	}

	@Override
	public void onVideoInfoClick(VideoInfo videoInfo) {

	}

	@Override
	public void onArtistClick(MediaFolder artist) {
		// No listener is set on this dialog, so nothing it does calls back into this fragment
		// directly.
		FragmentManager fragmentManager = getChildFragmentManager();
		MoreArtistDialogFragment fragment = new MoreArtistDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_ARTIST_MORE", artist);
		fragment.setArguments(bundle);
		fragment.show(fragmentManager, "DialogMoreItemSongFragment");
	}

	@Override
	public void onCollectionClick(Bookmark collection) {
		// Returns early when the fragment is detached, because the cast and the call below need a
		// HomeActivity.
		if (getActivity() == null) return;

		HomeActivity activity = (HomeActivity)getActivity();
		activity.showDetailFragment(AppConstants.LIST_TYPE_ARTIST, collection);
	}

	@Override
	public void onFolders(List<MediaFolder> list) {
		artists.clear();
		artists.addAll(list);
		artistAdapter.notifyDataSetChanged();

		// Fills the shared cache only when it is empty, so it is not doubled if loadArtists has
		// already filled it. Example: the loader returns 5 folders. If MusicLoader.artists is at
		// 0, it becomes 5. If it already holds those 5, it stays at 5 instead of growing to 10.
		if (MusicLoader.artists.size() == 0) MusicLoader.artists.addAll(list);
	}

	private void initLayout() {

	}
}
