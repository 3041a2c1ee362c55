/*
 * Shows the songs of one album, artist or playlist under a collapsing header with cover art, and
 * offers ways to play them. initContent reads the list type and the Bookmark from the arguments,
 * queries MusicLibrary into the songs list, picks the art, binds the header and then builds the
 * SongAdapter over that same list. reloadSongs later refills the list in place and notifies the
 * adapter. A row tap opens MoreSongDialogFragment, and a play request hands HomeActivity a copy of
 * songs. The floating button puts a new list of these songs in HomeActivity.songQueue and starts
 * shuffled playback.
 */
package dallavan.com.videoplayer.list;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.activity.HomeActivity;
import dallavan.com.videoplayer.adapter.SongAdapter;
import dallavan.com.videoplayer.fragment.BaseFragment;
import dallavan.com.videoplayer.dialog.MoreSongDialogFragment;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.util.KeyboardUtils;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.util.AppConstants;

import com.dallavan.core.AdsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Song list for one album, artist or playlist (the AppConstants LIST_TYPE_* values), chosen by
 * "KEY_LIST". The Bookmark under "KEY_PUT_DETAIL" gives the id through getPosition() and the
 * toolbar title through getTitle().
 */
public class AlbumArtistDetailFragment extends BaseFragment
        implements View.OnClickListener, SongAdapter.SongClickListener, SearchFragment.Callback {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private List<String> titles;
    /**
     * The adapter holds this exact object. The list is cleared and refilled but never reassigned,
     * so the adapter always sees the current songs.
     */
    private List<VideoItem> songs = new ArrayList<>();
    /**
     * Set from "KEY_LIST" in initContent. reloadSongs reads it again to repeat the same query.
     */
    private int listType = 0;
    private SongAdapter adapter;
    private TextView subtitleText;
    private ImageView iconImage, backgroundImage, avatarImage;
    /**
     * Stays null for playlists, and for artists whose title has no entry in
     * MusicLibrary.artistIds. In that case bindHeader loads no images.
     */
    private Uri artUri;
    /**
     * Created with auto show off, so the ad appears only when the floating button explicitly calls
     * show().
     */
    private AdsManager adsLoader;
    /**
     * Replaced by the Bookmark from the arguments. Its getPosition() value is the album, artist or
     * playlist id used in every query.
     */
    private Bookmark detail = new Bookmark();
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Passes the list itself rather than a copy. That is why clear, addAll and
     * notifyDataSetChanged on songs are enough to update the rows.
     */
    private void setupAdapter(List<VideoItem> items) {
        adapter = new SongAdapter(getContext(), items);
        adapter.setListener(this);
        LinearLayoutManager linearLM = new LinearLayoutManager(getContext());
        linearLM.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLM);
        recyclerView.setAdapter(adapter);
    }

    private void setClickListeners() {
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_search).setOnClickListener(this);
        findView(R.id.float_btn).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_album_artists, container, false);
    }

    private void findViews() {
        toolbar = (Toolbar) findView(R.id.toolbar_video);
        recyclerView = (RecyclerView) findView(R.id.recycler_view_song_albums);
        subtitleText = (TextView) findView(R.id.txt_content);
        iconImage = (ImageView) findView(R.id.ic_avatar);
        backgroundImage = (ImageView) findView(R.id.bg_toolbar);
        avatarImage = (ImageView) findView(R.id.avatar);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.view_collapsing_toolbar);
    }

    private void initAds() {
        adsLoader = AdsManager.getInstance(getContext()).setAutoShow(false).setAdUnitId(getString(R.string.admob_full_id));
        adsLoader.load();
    }

    /**
     * The subtitle here uses detail.getIndex() as the count; initContent overwrites it once the
     * songs are loaded. Both images load the same artUri with the memory and disk caches off, so
     * each bind decodes the art afresh.
     */
    private void bindHeader() {
        toolbar.setTitle(detail.getTitle());
        subtitleText.setText(detail.getUri() + " " + detail.getIndex() + " " + getString(R.string.song));

        if (artUri == null) {
            return;
        }

        Glide.with(requireContext())
                .load(artUri)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(backgroundImage);

        Glide.with(requireContext())
                .load(artUri)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(avatarImage);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException on text it cannot parse. The null check lets this be called before
     * findViews has run.
     */
    public void setThemeColor(String newColor){
        if(collapsingToolbar != null){
            collapsingToolbar.setContentScrimColor(Color.parseColor(newColor));
            collapsingToolbar.setBackgroundColor(Color.parseColor(newColor));
        }

    }

    /**
     * Uses the child fragment manager, so the dialog belongs to this fragment. The song goes under
     * "KEY_PUT_SONG_MORE", the key the song dialogs read.
     */
    @Override
    public void onSongClick(VideoItem song) {
        FragmentManager fm = getChildFragmentManager();
        MoreSongDialogFragment moreDialog = new MoreSongDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_PUT_SONG_MORE", song);
        moreDialog.setArguments(bundle);
        moreDialog.show(fm, "DialogMoreItemSongFragment");
    }

    /**
     * isShuffle is a reference test: it is true unless songs is the very same object as
     * HomeActivity.songQueue. The activity receives a fresh copy, so a later reload of songs
     * leaves the playing list unchanged.
     */
    @Override
    public void onSongPlay(VideoItem item) {
        if (getActivity() != null) {
            boolean isShuffle = songs != HomeActivity.songQueue;
            List<VideoItem> playList = new ArrayList<>();
            playList.clear();
            playList.addAll(songs);
            ((HomeActivity) getActivity()).playSongAt(item, playList, true, 4);
            ((HomeActivity) getActivity()).setServiceShuffle(isShuffle);
        }
    }

    @Override
    public void onListItemSelected(VideoInfo item) {

    }

    /**
     * Only redraws the existing rows. onReset, by contrast, queries the songs again.
     */
    @Override
    public void onDestroyed() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReset() {
        reloadSongs();
    }

    /**
     * findViews must come first, because the click wiring, the icon and the header all use the
     * views it finds. The arguments must hold "KEY_PUT_DETAIL", since detail is dereferenced
     * straight after.
     */
    @Override
    protected void initContent() {
        findViews();
        setClickListeners();
        initAds();

        if(getActivity() != null){
            ((HomeActivity)getActivity()).showAdIfReady();
        }
        Bundle bundle = getArguments();
        listType = bundle.getInt("KEY_LIST", 0);
        detail = (Bookmark) bundle.getSerializable("KEY_PUT_DETAIL");
        switch (listType) {
            case AppConstants.LIST_TYPE_ALBUM:
                // The selection is built by string concatenation. For example, position 12 gives
                // "album_id = 12".
                List<VideoItem> itemsAlbum = MusicLibrary.getSongs(getContext(), "album_id = " + detail.getPosition());
                songs.clear();
                songs.addAll(itemsAlbum);
                artUri = MusicLibrary.getAlbumArtUri(detail.getPosition());
                iconImage.setImageResource(R.drawable.ic_album);
                break;
            case AppConstants.LIST_TYPE_ARTIST:
                List<VideoItem> itemsArtists = MusicLibrary.getSongs(getContext(), "artist_id = " + detail.getPosition());
                songs.clear();
                songs.addAll(itemsArtists);
                // Artist art is looked up by title in MusicLibrary.artistIds, and the mapped value
                // is passed to getAlbumArtUri. A title with no entry leaves artUri null.
                if(MusicLibrary.artistIds.get(detail.getTitle()) != null) {
                    artUri = MusicLibrary.getAlbumArtUri(MusicLibrary.artistIds.get(detail.getTitle()));
                }
                iconImage.setImageResource(R.drawable.ic_art);
                break;
            case AppConstants.LIST_TYPE_PLAYLIST:
                List<VideoItem> itemsPlaylist = MusicLibrary.getPlaylistSongs(getContext(), detail.getPosition());
                songs.clear();
                songs.addAll(itemsPlaylist);
                iconImage.setImageResource(R.drawable.ic_playlist);
                break;
        }
        // Runs after the switch, so artUri is already set for the album and artist cases.
        bindHeader();

        setupAdapter(songs);
        // apply the saved theme color
        String themeColor = PrefsHelper.getString(getContext(), "THEME_COLOR");
        // Same colouring as setThemeColor, but without its null guard; findViews has just set
        // collapsingToolbar.
        collapsingToolbar.setContentScrimColor(Color.parseColor(themeColor));
        collapsingToolbar.setBackgroundColor(Color.parseColor(themeColor));
        // Replaces the count set in bindHeader with songs.size(), the number actually loaded.
        subtitleText.setText(detail.getUri() + " " + songs.size() + " " + getString(R.string.song));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden before the back stack is popped, returning to the screen that
            // pushed this one.
            case R.id.btn_back:
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            // This fragment is passed as the SearchFragment's Callback, so onReset and onDestroyed
            // above are the hooks it calls back into.
            case R.id.btn_search:
                if (getActivity() != null) {
                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setCallback(this);
                    ((HomeActivity) getActivity()).showFragment(searchFragment);
                }
                break;

            case R.id.float_btn:
                // The flag is written before the empty check, so it is set even when there is
                // nothing to play.
                PrefsHelper.setBoolean(getContext(), "KEY_SHUFFLE_MUSIC", true);

                if (songs == null || songs.size() == 0) {
                    Toast.makeText(context, R.string.list_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The queue becomes a new list of this screen's songs, so the list it held (a tab's
                // own list) keeps its songs. Playback starts at the first entry.
                if (HomeActivity.songQueue != null) {
                    HomeActivity.songQueue = new ArrayList<>();

                }
                HomeActivity.songQueue.addAll(songs);

                if(HomeActivity.songQueue != null){
                    // Playback starts at index 0 of the new queue, and that song's id is saved
                    // under "ID_SONG_PLAYING".
                    HomeActivity.currentSong = HomeActivity.songQueue.get(0);
                    ((HomeActivity) getActivity()).playSongAt(HomeActivity.currentSong, HomeActivity.songQueue, true, 4);
                    PrefsHelper.setBoolean(getContext(), "KEY_SHUFFLE_MUSIC", true);
                    PrefsHelper.setLong(getContext(), "ID_SONG_PLAYING", HomeActivity.currentSong.getItemId());
                    ((HomeActivity) getActivity()).setShuffle(true);
                    PrefsHelper.setBoolean(getContext(), "CHECK_SONG_PLAYING", true);
                    Toast.makeText(getContext(), R.string.play_shuffle, Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(context, R.string.play_shuffle, Toast.LENGTH_SHORT).show();

                // Shows the ad preloaded in initAds. The field is null only if initContent has not
                // run.
                if (adsLoader != null) {
                    adsLoader.show();
                }
                break;
        }
    }

    /**
     * The null check lets callers use this before initContent has built the adapter.
     */
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until the adapter exists. Each branch repeats initContent's query for listType
     * and refills songs in place. artUri is updated but bindHeader is not called again, so the
     * header images stay as first loaded. A listType matching no case keeps the old songs, but the
     * subtitle count is still rewritten.
     */
    public void reloadSongs() {
        if (adapter != null) {
            switch (listType) {
                case AppConstants.LIST_TYPE_ALBUM:
                    if(songs != null){
                        songs.clear();
                    }
                    List<VideoItem> itemsAlbum = MusicLibrary.getSongs(getContext(), "album_id = " + detail.getPosition());
                    songs.addAll(itemsAlbum);
                    artUri = MusicLibrary.getAlbumArtUri(detail.getPosition());
                    iconImage.setImageResource(R.drawable.ic_album);
                    adapter.notifyDataSetChanged();
                    break;
                case AppConstants.LIST_TYPE_ARTIST:
                    if(songs != null){
                        songs.clear();
                    }
                    List<VideoItem> itemsArtist = MusicLibrary.getSongs(getContext(), "artist_id = " + detail.getPosition());
                    songs.addAll(itemsArtist);
                    // Unlike initContent, this branch also guards against a null artistIds map or
                    // a null title.
                    if(MusicLibrary.artistIds != null && detail.getTitle() != null) {
                        if (MusicLibrary.artistIds.get(detail.getTitle()) != null) {
                            artUri = MusicLibrary.getAlbumArtUri(MusicLibrary.artistIds.get(detail.getTitle()));
                        }
                    }

                    iconImage.setImageResource(R.drawable.ic_art);
                    adapter.notifyDataSetChanged();
                    break;
                case AppConstants.LIST_TYPE_PLAYLIST:
                    if(songs != null){
                        songs.clear();
                    }
                    List<VideoItem> itemsPlaylist = MusicLibrary.getPlaylistSongs(getContext(), detail.getPosition());
                    songs.addAll(itemsPlaylist);
                    iconImage.setImageResource(R.drawable.ic_playlist);
                    adapter.notifyDataSetChanged();
                    break;
            }
            subtitleText.setText(detail.getUri() + " " + songs.size() + " " + getString(R.string.song));
        }
    }
}
