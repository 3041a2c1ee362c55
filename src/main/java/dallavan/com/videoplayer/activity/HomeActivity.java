/*
 * Runs the app's main screen, which switches between a video mode and a music mode. Video mode is
 * a three-page pager of videos, folders and video history. Music mode is a library pager plus a
 * sliding now-playing panel with its own three-page pager. Music plays in SongPlayingService,
 * which onStart starts and binds; once connected, the saved song is restored into it. playSongAt
 * is the central path: it sets the static currentSong and songQueue, writes them and the play
 * history to PrefsHelper, loads the song into the service when asked, and restarts the 200 ms
 * progress loop that run() drives. Fragments are reached by casting instantiateItem results at
 * fixed page indices, so pager order and these casts must stay in step.
 */
package dallavan.com.videoplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import dallavan.com.videoplayer.activity.video.VideoFavoriteActivity;
import dallavan.com.videoplayer.activity.video.VideoPlayerActivity;
import dallavan.com.videoplayer.adapter.LibraryPagerAdapter;
import dallavan.com.videoplayer.adapter.MainPagerAdapter;
import dallavan.com.videoplayer.adapters.video.VideoPagerAdapter;
import dallavan.com.videoplayer.callback.FolderListener;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.callback.VideoInfoListener;
import dallavan.com.videoplayer.custtom_view.LoadingDialog;
import dallavan.com.videoplayer.custtom_view.widget.BigWidget;
import dallavan.com.videoplayer.custtom_view.widget.StandardWidget;
import dallavan.com.videoplayer.dialog.AlarmDialog;
import dallavan.com.videoplayer.dialog.PermissionDialogFragment;
import dallavan.com.videoplayer.list.AlbumArtistDetailFragment;
import dallavan.com.videoplayer.list.AlbumsFragment;
import dallavan.com.videoplayer.list.AllMusicFragment;
import dallavan.com.videoplayer.list.ArtistsFragment;
import dallavan.com.videoplayer.list.FavoritesFragment;
import dallavan.com.videoplayer.list.HistoryFragment;
import dallavan.com.videoplayer.list.PlaylistsFragment;
import dallavan.com.videoplayer.list.SearchFragment;
import dallavan.com.videoplayer.list.SongPlayingHomeFragment;
import dallavan.com.videoplayer.list.SongPlayingListFragment;
import dallavan.com.videoplayer.folder.FolderFragment;
import dallavan.com.videoplayer.folder.VideoListFragment;
import dallavan.com.videoplayer.model.item.Bookmark;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.model.video.VideoLabel;
import dallavan.com.videoplayer.service.SongPlayingService;
import dallavan.com.videoplayer.ultility.music.MusicLibrary;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.CircleCropTransform;
import dallavan.com.videoplayer.util.DurationFormatter;
import dallavan.com.videoplayer.util.FileSharer;
import dallavan.com.videoplayer.util.KeyboardUtils;
import dallavan.com.videoplayer.util.PermissionHelper;
import dallavan.com.videoplayer.util.PopupMenuHelper;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.core.AdBuilder;
import com.dallavan.core.AdCloseListener;
import ads.AdManager;
import com.dallavan.core.InterstitialHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.shoaib.video.music.videoplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Main Activity
 * Displays search, navigation panel, Video and Music modes
 */
public class HomeActivity extends AppCompatActivity implements
        View.OnClickListener,
        OnLikeListener,
        VideoInfoListener,
        Runnable,
        FolderListener,
        PlaylistListener,
        RadioGroup.OnCheckedChangeListener,
        PermissionHelper.PermissionCallback,
        PermissionDialogFragment.PermissionListener,
        PopupMenuHelper.MenuItemSelectedListener {

    // ======================== UI COMPONENTS ========================
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LinearLayout naviLayout;
    private RelativeLayout topMenu;
    private TextView titleText;
    private FloatingActionButton actionButton;
    private LikeButton adLikeButton;
    private SearchView searchView;
    private ImageView sortButton;

    // ======================== VIDEO MODE ========================
    private ViewPager mainPager;
    private TabLayout mainTabs;

    // ======================== MUSIC MODE ========================
    private SlidingUpPanelLayout slidingPanel;
    /**
     * musicPager holds the music library pages; going by the casts below, these are 0 all songs, 1
     * albums, 2 artists, 3 playlists, 4 favorites and 5 history. songPager is the now-playing
     * panel's pager, where page 1 is the home view and page 2 the queue list.
     */
    private ViewPager musicPager, songPager;
    private TabLayout musicTabs;
    private CircleIndicator pageIndicator;
    private ImageView coverImage, playButton, pauseButton, reloadButton, shuffleButton;
    private TextView songNameText, songDetailText, artistNameText, artistDetailText;
    private TextView currentTimeText, totalTimeText, songCountText;
    private SeekBar seekBar;
    /**
     * One shared rotation for the cover image, making a full turn every 20 s and repeating
     * forever. It is started and cleared wherever isPlaying changes.
     */
    private RotateAnimation spinAnimation;
    private Dialog historyDialog;
    /**
     * Null until onServiceConnected fills it. Every call into the service from this class checks
     * it for null first, except run(), which relies on serviceBound instead.
     */
    SongPlayingService playService;
    private Intent serviceIntent;

    // ======================== SERVICE STATE ========================
    private boolean isPlaying = false;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected. run() asks the service
     * for progress only while it holds.
     */
    private boolean serviceBound = false;

    // ======================== THREADING ========================
    private Handler handler = null;

    // ======================== PERMISSIONS ========================
    private final int REQUEST_WRITE_SETTINGS = 11123;

    // ======================== THEME ========================
    public final String THEME_COLOR_DEFAULT = "#222635";

    // ======================== AD HELPER ========================
    private AdBuilder adHelper;

    // ======================== PROGRESS DIALOG ========================
    private ProgressDialog progressDialog;

    // ======================== STATIC QUEUE & HANDLERS ========================
    public static VideoItem currentSong;
    /**
     * currentSong and songQueue are static, so they outlive a recreated activity in the same
     * process. loadPlayingSong rebuilds the queue from MusicLibrary only when it is still null.
     * playSongAt replaces songQueue whole when it is given a queue, and the queue methods below
     * edit it in place.
     */
    public static List<VideoItem> songQueue;
    /**
     * These Handlers are public and static so other code can post to them. createHandlers replaces
     * all three each time the activity initializes, and each is tied to the main thread's looper
     * because it is created there.
     */
    public static Handler playHandler;
    public static Handler updateHandler;
    public static Handler settingsHandler;
    /**
     * These are message and action codes. ACTION_NEXT is the only action that makes playSongAt
     * load the song into the service; any other value only refreshes views. ACTION_RESUME is
     * compared with arg1 of an ACTION_UPDATE message to decide the play state.
     */
    public static final int ACTION_RESUME = 1;
    public static final int ACTION_STOP = 0;
    public static final int ACTION_NEXT = 4;
    public static final int ACTION_PREVIOUS = 2;
    public static final int ACTION_UPDATE = 5;
    public static final int ACTION_PAUSE = 3;
    public static final int STATE_PLAYING = 1;
    /**
     * Holds the song waiting for the write-settings grant. setAsRingtone stores it, and the
     * REQUEST_WRITE_SETTINGS branch of onActivityResult applies it.
     */
    private VideoItem pendingSong;

    // ======================== DOUBLE CLICK PROTECTION ========================
    private static final long CLICK_DELAY_MS = 400L;
    private long lastClickTime = 0L;

    /**
     * Lays out the screen and builds everything in initialize. It then starts loading an
     * interstitial, so one can be ready for the first showAdIfReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initialize();
        // Preload ads
        InterstitialHelper.load(this, getString(R.string.admob_full_id));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending run() posts. The handler holds this activity as its Runnable, so a loop
        // left running would keep posting after destruction.
        cancelUpdate();
        VideoLoader.clearCache();
        // Destroy ad manager
        AdManager.getInstance().destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Button visibility depends on the stored mode and history path, so it is recomputed on
        // every resume. In video mode, page 2 of the video pager also reloads its history list.
        updateActionButton();

        // Refresh history fragment in video mode
        if (PrefsHelper.getInt(getApplicationContext(), "CHECK_PLAY_VIDEO_OR_MUSIC") == 0) {
            ((dallavan.com.videoplayer.folder.HistoryFragment) mainPager.getAdapter().instantiateItem(mainPager, 2)).updateList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Show progress dialog if service is not running
        if (!isServiceRunning(SongPlayingService.class, getApplicationContext())) {
            // The dialog is shown only when the service is not yet running and must first be
            // created. onServiceConnected dismisses it.
            progressDialog = new LoadingDialog(this,
                    getApplicationContext().getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        // Bind to music service
        serviceIntent = new Intent(this, SongPlayingService.class);
        // The service is started, not only bound, so it stays alive after onStop unbinds; a
        // service that was only bound is destroyed when its last client unbinds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // The connection callback arrives later on the main thread, so playService is still null
        // right after this call.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always binds, so the binding is released whether or not the service is connected.
        unbindService(serviceConnection);
        serviceBound = false;
    }

    // ======================== INITIALIZATION ========================

    /**
     * Initialize all components
     */
    private void initialize() {
        // Order matters here: views must be bound before listeners, pagers and theme use them.
        // setupMusicPager also restores currentSong through loadPlayingSong, and the notification
        // check at the end of this method reads it.
        bindViews();
        setListeners();
        createSpinAnimation();
        setupMainPager();
        setupMusicPager();
        setupSongPager();
        setupSearch();

        // Apply default theme if none set
        if (PrefsHelper.getString(getApplicationContext(), "THEME_COLOR") == null) {
            // The default is stored before applyTheme runs, because applyTheme parses the saved
            // value with Color.parseColor, which cannot take null.
            PrefsHelper.setString(getApplicationContext(), "THEME_COLOR", THEME_COLOR_DEFAULT);
        }
        applyTheme();

        // Setup ads
        setupAds();

        // Initialize message handlers
        handler = new Handler();
        // handler must exist before any playSongAt call, since playSongAt posts run() to it.
        createHandlers();

        // Handle notification click
        String action = getIntent().getAction();
        // The notification intent opens straight into music mode and loads artists and playlists,
        // with this activity passed as the callback.
        if (action != null && action.equals("ACTION_CLICK_NOTIFY")) {
            showMusicMode();
            // Reload music if needed
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Half a second later, the all-songs and albums pages are asked to reload if
                    // the loaded song list exists but is empty. A null list is left alone.
                    List<VideoItem> songs = MusicLoader.songs;
                    if (songs != null && songs.size() == 0) {
                        ((AllMusicFragment) musicPager.getAdapter().instantiateItem(musicPager, 0)).reloadSongs();
                        ((AlbumsFragment) musicPager.getAdapter().instantiateItem(musicPager, 1)).reloadAlbums();
                    }
                }
            }, 500);

            MusicLoader.loadArtists(getApplicationContext(), this);
            MusicLoader.loadPlaylists(getApplicationContext(), this);
        }

        // Apply saved reload mode
        setReloadMode(PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC"));

        // Apply default number of history songs if not set
        if (PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY") == 0) {
            // A stored value of zero means the setting was never saved, so 10 becomes the default.
            // playSongAt trims history to this count, so leaving 0 would empty the history on
            // every play.
            PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 10);
        }

        // The drawer shows the current history size as text.
        String count = "" + PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        songCountText.setText(count);

        // Restore previous mode (Video or Music)
        if (PrefsHelper.getInt(getApplicationContext(), "CHECK_PLAY_VIDEO_OR_MUSIC") == 1) {
            // The stored mode is restored: 1 means music and any other value means video. Both
            // methods write the mode back.
            showMusicMode();
        } else {
            showVideoMode();
        }
        // Expanded after the mode is restored, since showMusicMode collapses the panel.
        if (action != null && action.equals("ACTION_CLICK_NOTIFY") && currentSong != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    // ======================== VIEW BINDINGS ========================

    /**
     * Bind all layout views by ID
     */
    private void bindViews() {
        // Every view field used later is looked up here once. onClick and the mode methods still
        // look some views up by id each time.
        mainPager = findViewById(R.id.view_pager);
        mainTabs = findViewById(R.id.tab_layout);
        searchView = findViewById(R.id.search);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_menu_home);
        naviLayout = findViewById(R.id.view_navi);
        topMenu = findViewById(R.id.menu_top);
        titleText = findViewById(R.id.title_app);
        adLikeButton = findViewById(R.id.btn_ad);
        actionButton = findViewById(R.id.fl_action_button);

        slidingPanel = findViewById(R.id.sliding_layout);
        // The panel ignores drags. It only moves through setPanelState calls made from clicks, the
        // back key and the notification path.
        slidingPanel.setTouchEnabled(false);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        musicPager = findViewById(R.id.view_pager_music);
        songPager = findViewById(R.id.view_page_song_playing);
        musicTabs = findViewById(R.id.tab_layout_music);
        pageIndicator = findViewById(R.id.indicator);
        coverImage = findViewById(R.id.ic_music_logo);
        songNameText = findViewById(R.id.txt_name_song);
        artistNameText = findViewById(R.id.name_artists);
        songDetailText = findViewById(R.id.txt_name_song_detail);
        artistDetailText = findViewById(R.id.txt_name_artists_detail);
        totalTimeText = findViewById(R.id.txt_time_video);
        currentTimeText = findViewById(R.id.txt_time_current);
        playButton = findViewById(R.id.btn_play_music);
        pauseButton = findViewById(R.id.btn_pause);
        seekBar = findViewById(R.id.seek_bar_time_video);
        // Progress is a percentage from 0 to 100, which bindSeekBar converts to a position in the
        // song.
        seekBar.setMax(100);
        reloadButton = findViewById(R.id.btn_reload_music);
        shuffleButton = findViewById(R.id.btn_shuffle_music);
        songCountText = findViewById(R.id.txt_number_song);
        sortButton = findViewById(R.id.sort_by_video);
    }

    // ======================== AD SETUP ========================

    private void setupAds() {
        // Show banner ad at bottom
        showBannerAd();

        // Setup native ad with close listener
        adHelper = new AdBuilder.Builder(this, getString(R.string.admob_native_id),
                new AdCloseListener() {
                    @Override
                    public void onClose() {
                        // Closing the ad dialog ends the activity. This is the only finish() in
                        // the class, so the exit paths in onBackPressed close the screen only
                        // through this listener.
                        finish();
                    }
                }).setCancelable(false).setDebugMode(false).build();
    }

    /**
     * Shows the interstitial ad when the ad helper reports it shown
     */
    private void showInterstitialAd() {
        if (adHelper.show()) {
            InterstitialHelper.show();
        }
    }

    // ======================== NAVIGATION ========================

    /**
     * Open search fragment (full screen)
     */
    public void openSearchScreen() {
        // The search screen is added over the home container rather than replacing it, so the
        // views underneath stay alive. Its back-stack entry lets onBackPressed pop it through
        // super.onBackPressed.
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.container_home, new SearchFragment());
        // Every full-screen fragment here uses the detail fragment's class name as its back-stack
        // name. Nothing in this class pops by that name.
        transaction.addToBackStack(AlbumArtistDetailFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Close the search view
     */
    public void closeSearch() {
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            findViewById(R.id.title_app).setVisibility(View.VISIBLE);
            KeyboardUtils.hideKeyboard(this);
        }
    }

    /**
     * Show fragment in full screen container
     */
    public void showFragment(Fragment fragment) {
        // Same add-and-back-stack pattern as openSearchScreen, used for any fragment a caller
        // supplies.
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.container_home, fragment);
        transaction.addToBackStack(AlbumArtistDetailFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Show the album/artist detail fragment in the full screen container
     */
    public void showDetailFragment(int listType, Bookmark detail) {
        // The detail fragment gets its list type under KEY_LIST and the bookmark, as a
        // Serializable, under KEY_PUT_DETAIL.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new AlbumArtistDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_LIST", listType);
        bundle.putSerializable("KEY_PUT_DETAIL", detail);
        fragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.container_home, fragment);
        transaction.addToBackStack(AlbumArtistDetailFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Check the sort menu item that matches the saved sort mode
     */
    private void applySortChecks(PopupMenu popupMenu) {
        // Maps the stored KEY_SORT_BY value to a menu position and must mirror onItemSelected: 0
        // checks item 1, 1 checks item 0, 2 checks item 2 and 3 checks item 3. An unknown value
        // checks nothing.
        int sortMode = PrefsHelper.getInt(getApplicationContext(), "KEY_SORT_BY");
        switch (sortMode) {
            case 0:
                popupMenu.getMenu().getItem(1).setChecked(true);
                break;
            case 1:
                popupMenu.getMenu().getItem(0).setChecked(true);
                break;
            case 2:
                popupMenu.getMenu().getItem(2).setChecked(true);
                break;
            case 3:
                popupMenu.getMenu().getItem(3).setChecked(true);
                break;
            default:
                break;
        }
    }

    // ======================== MODE SWITCHING ========================

    /**
     * Switch to music mode (hide video views, show music views)
     */
    private void showMusicMode() {
        // The drawer is closed first, since this runs from drawer buttons.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        findViewById(R.id.btn_setting_navi).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_fav_navi).setVisibility(View.GONE);

        findViewById(R.id.tab_layout).setVisibility(View.GONE);
        findViewById(R.id.view_pager).setVisibility(View.GONE);
        findViewById(R.id.view_pager_music).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_layout_music).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_video).setVisibility(View.GONE);
        findViewById(R.id.btn_search_music).setVisibility(View.VISIBLE);

        sortButton.setVisibility(View.GONE);
        titleText.setText(getString(R.string.music));
        // COLLAPSED keeps the panel's collapsed part on screen, while showVideoMode uses HIDDEN
        // instead.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // The mode is saved so the next launch, onResume and updateActionButton know which one is
        // active.
        PrefsHelper.setInt(getApplicationContext(), "CHECK_PLAY_VIDEO_OR_MUSIC", 1);
    }

    /**
     * Switch to video mode (hide music views, show video views)
     */
    private void showVideoMode() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        findViewById(R.id.btn_setting_navi).setVisibility(View.GONE);
        findViewById(R.id.btn_fav_navi).setVisibility(View.VISIBLE);

        findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.view_pager).setVisibility(View.VISIBLE);
        findViewById(R.id.view_pager_music).setVisibility(View.GONE);
        findViewById(R.id.tab_layout_music).setVisibility(View.GONE);
        findViewById(R.id.toolbar_video).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_search_music).setVisibility(View.GONE);

        sortButton.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.video_player));
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        // Videos load only when the cache exists but is empty; a null cache skips the load.
        if (VideoLoader.videoCache != null && VideoLoader.videoCache.size() == 0) {
            loadVideos();
        }

        PrefsHelper.setInt(getApplicationContext(), "CHECK_PLAY_VIDEO_OR_MUSIC", 0);
    }

    // ======================== LISTENERS & CALLBACKS ========================

    /**
     * Set click listeners for all buttons
     */
    private void setListeners() {
        // All these ids are routed through the single onClick switch.
        findViewById(R.id.btn_navi).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.btn_fav_navi).setOnClickListener(this);
        findViewById(R.id.btn_video_navi).setOnClickListener(this);
        findViewById(R.id.btn_music_navi).setOnClickListener(this);
        findViewById(R.id.btn_setting_navi).setOnClickListener(this);
        findViewById(R.id.btn_feed_back).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_theme_navi).setOnClickListener(this);
        findViewById(R.id.btn_search_music).setOnClickListener(this);
        findViewById(R.id.sort_by_video).setOnClickListener(this);

        adLikeButton.setOnLikeListener(this);
        actionButton.setOnClickListener(this);

        // Tab and panel setup also attach click listeners, including those for the now-playing
        // controls.
        setupTabListener();
        setupSlidingPanel();
    }

    /**
     * Handles every click registered with this activity. While the video list loads or the folder
     * page refreshes, any click is refused with a toast. Clicks within 400 ms of the last accepted
     * one are dropped before the switch runs.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View view) {
        // The casts assume pages 0 and 1 of the video pager. The guard also applies to the music
        // controls.
        VideoListFragment fragVideoList = (VideoListFragment) mainPager.getAdapter().instantiateItem(mainPager, 0);
        FolderFragment fragVideoFolder = (FolderFragment) mainPager.getAdapter().instantiateItem(mainPager, 1);
        if (fragVideoList.isLoading() || fragVideoFolder.isRefreshing()) {
            Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            return;
        }

        // This check runs after the busy guard, so a refused click does not reset the click timer.
        if (isDoubleClick()) {
            return;
        }

        VideoItem nextSong, previousSong;
        switch (view.getId()) {
            case R.id.btn_navi:
                KeyboardUtils.hideKeyboard(this);
                drawerLayout.openDrawer(Gravity.START);
                closeSearch();
                break;

            case R.id.sort_by_video:
                // The popup anchors on the sort button and reports the choice to onItemSelected.
                View menuItemView = findViewById(R.id.sort_by_video);
                PopupMenuHelper popupHelper = new PopupMenuHelper(
                        this, menuItemView, R.menu.menu_item_sort, this);
                PopupMenu popup = popupHelper.buildPopupMenu();
                applySortChecks(popup);
                popup.show();
                break;

            case R.id.btn_search_music:
                openSearchScreen();
                break;

            case R.id.btn_about:
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                FileSharer.showAbout(this);
                break;

            case R.id.btn_fav_navi:
                // Request code 11111 comes back to onActivityResult, which reloads both video
                // pages on RESULT_OK.
                startActivityForResult(new Intent(HomeActivity.this,
                        VideoFavoriteActivity.class), 11111);
                showAdIfReady();
                break;

            case R.id.btn_video_navi:
                showVideoMode();
                // The action button is shown only in video mode, so it is recomputed here.
                updateActionButton();
                showAdIfReady();
                break;

            case R.id.btn_music_navi:
                showMusicMode();
                // Music mode hides the action button directly.
                actionButton.setVisibility(View.GONE);
                showAdIfReady();
                break;

            case R.id.btn_setting_navi:
                showHistoryDialog();
                break;

            case R.id.btn_feed_back:
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                FileSharer.sendFeedback(this,
                        getApplicationContext().getPackageName(), "feedback@mail.example");
                break;

            case R.id.btn_rate:
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                FileSharer.rateApp(this);
                break;

            case R.id.btn_theme_navi:
                // Request code 11112 makes onActivityResult reapply the theme and refresh the list
                // pages.
                startActivityForResult(new Intent(this, ThemeActivity.class),
                        11112);
                showAdIfReady();
                break;

            case R.id.menu_song_playing:
                if (currentSong != null) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    findViewById(R.id.menu_song_playing).setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_close_layout:
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                findViewById(R.id.menu_song_playing).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_reload_music:
                // Cycles the reload mode 0 → 1 → 2 → 0; a stored 2 becomes 3, which wraps back to
                // 0.
                int mode = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                mode += 1;
                if (mode > 2) {
                    mode = 0;
                }
                setReloadMode(mode);
                break;

            case R.id.btn_shuffle_music:
                // Inverts the stored flag, which is read with a default of true. With nothing
                // stored, the first tap turns shuffle off.
                boolean shuffle = !PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "KEY_SHUFFLE_MUSIC");
                setShuffle(shuffle);
                break;

            case R.id.btn_clock:
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlarmDialog dialog = new AlarmDialog();
                dialog.show(fragmentManager, "DialogAlarmSongFragment");
                break;

            case R.id.btn_pause:
                // btn_pause and btn_play_music both toggle, because playSong and playOrPause run
                // the same steps.
                playSong();
                break;

            case R.id.btn_play_music:
                playOrPause();
                break;

            case R.id.fl_action_button:
                // Music that is flagged as playing is toggled off before the video player opens.
                syncPlayback();
                List playlist = new ArrayList<>();
                List<String> historyList = PrefsHelper.getStringList(getApplicationContext(), "LIST_VIDEO_HISTORY");
                if (historyList != null) {
                    // Builds the playlist in history order by matching stored video ids against
                    // VideoLoader.videoResults. Ids with no match are skipped.
                    for (int i = 0; i < historyList.size(); i++) {
                        for (int j = 0; j < VideoLoader.videoResults.size(); j++) {
                            if (historyList.get(i).equals(VideoLoader.videoResults.get(j).getFolder())) {
                                playlist.add(VideoLoader.videoResults.get(j));
                            }
                        }
                    }
                }
                // Nothing starts when none of the history ids is among the loaded videos.
                if (playlist.size() == 0) {
                    return;
                }
                // The player starts at index 0, the first history entry found, with
                // CHECK_VIDEO_PLAYING set to 1.
                Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                intent.putExtra("VIDEO_POSITION", 0);
                intent.putExtra("CHECK_VIDEO_PLAYING", 1);
                // The list reaches the player through a static field rather than through intent
                // extras.
                VideoPlayerActivity.playlist = playlist;
                startActivity(intent);
                break;

            case R.id.btn_next_music:
                if (currentSong == null) {
                    Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playService != null) {
                    // skipToNext picks the song from the current play state, and a null result
                    // means there is nothing to move to. playSongAt then runs with playing true
                    // and ACTION_NEXT, which loads the song into the service and starts it.
                    nextSong = playService.skipToNext(isPlaying, true);
                    if (nextSong == null) return;
                    playSongAt(nextSong, null, true, ACTION_NEXT);
                    refreshPlayerViews();
                }
                break;

            case R.id.btn_previous_music:
                if (currentSong == null) {
                    Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playService != null) {
                    previousSong = playService.skipToPrevious(isPlaying, true);
                    if (previousSong == null) return;
                    // Previous also passes ACTION_NEXT, because that is the action that makes
                    // playSongAt load the song into the service.
                    playSongAt(previousSong, null, true, ACTION_NEXT);
                    refreshPlayerViews();
                }
                break;

            // btn_next and btn_previous repeat the steps of btn_next_music and btn_previous_music.
            case R.id.btn_next:
                if (currentSong == null) {
                    Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playService != null) {
                    nextSong = playService.skipToNext(isPlaying, true);
                    if (nextSong == null) return;
                    playSongAt(nextSong, null, true, ACTION_NEXT);
                    refreshPlayerViews();
                }
                break;

            case R.id.btn_previous:
                if (currentSong == null) {
                    Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playService != null) {
                    previousSong = playService.skipToPrevious(isPlaying, true);
                    if (previousSong == null) return;
                    playSongAt(previousSong, null, true, ACTION_NEXT);
                    refreshPlayerViews();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The like button acts as a momentary ad trigger. 300 ms after a like, an interstitial is
     * offered and the button is reset to unliked, so the next tap likes it again.
     */
    @Override
    public void liked(LikeButton button) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdIfReady();
                adLikeButton.setLiked(false);
            }
        }, 300);
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        // Not used
    }

    /**
     * Setup sliding panel state listener to update drawer lock mode
     */
    private void setupSlidingPanel() {
        // Ties the panel's states to the drawer. While the panel is expanded, the drawer is locked
        // closed and the menu_song_playing bar is hidden; on collapse both come back. Clicks for
        // all controls inside the panel are also registered here.
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Not used
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    findViewById(R.id.menu_song_playing).setVisibility(View.VISIBLE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    findViewById(R.id.menu_song_playing).setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    // Expanding restarts the cover animation on the home page. The cover spins
                    // only if the stored playing flag is set, which counts as true when unset.
                    SongPlayingHomeFragment fragment =
                            (SongPlayingHomeFragment) songPager.getAdapter().instantiateItem(songPager, 1);
                    fragment.resetAnimation();
                    fragment.setSpinning(PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "CHECK_SONG_PLAYING"));
                }
            }
        });
        findViewById(R.id.view_content_song_playing_detail).setOnClickListener(this);
        findViewById(R.id.btn_close_layout).setOnClickListener(this);
        findViewById(R.id.menu_song_playing).setOnClickListener(this);
        findViewById(R.id.btn_clock).setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_next_music).setOnClickListener(this);
        findViewById(R.id.btn_previous_music).setOnClickListener(this);
        findViewById(R.id.btn_reload_music).setOnClickListener(this);
        findViewById(R.id.btn_previous).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_shuffle_music).setOnClickListener(this);
    }

    /**
     * Show dialog to select number of songs to keep in history.
     */
    private void showHistoryDialog() {
        // A fresh dialog is built on every open and kept in historyDialog, so onCheckedChanged can
        // dismiss it.
        historyDialog = new Dialog(this);
        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        historyDialog.setContentView(R.layout.dialog_number_of_songs_history);
        if (historyDialog.getWindow() != null) {
            historyDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        }
        historyDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyDialog.dismiss();
            }
        });
        RadioGroup radioGroup = historyDialog.findViewById(R.id.radio_group);
        // RadioGroup.check fires this listener, so the preselection below also runs
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        int historySize = PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        checkHistoryRadio(radioGroup, historySize);
        historyDialog.show();
    }

    /**
     * Only 10, 20, 30, 50 and 100 have buttons; any other stored size leaves the group unchecked.
     */
    private void checkHistoryRadio(RadioGroup radioGroup, int size) {
        switch (size) {
            case 10: radioGroup.check(R.id.radio_select_10); break;
            case 20: radioGroup.check(R.id.radio_select_20); break;
            case 30: radioGroup.check(R.id.radio_select_30); break;
            case 50: radioGroup.check(R.id.radio_select_50); break;
            case 100: radioGroup.check(R.id.radio_select_100); break;
        }
    }

    /**
     * Returns true when the last accepted click was less than CLICK_DELAY_MS ago. For example, a
     * click accepted at 1000 ms and a next one at 1300 gives 300 < 400, so the second is dropped
     * without moving lastClickTime. A click at 1450 is then 450 ms after 1000 and passes.
     */
    private boolean isDoubleClick() {
        long elapsed = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapsed < CLICK_DELAY_MS) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * The pivot is at the view's centre. LinearInterpolator keeps the speed constant, so each
     * repeat starts without a visible pause.
     */
    private void createSpinAnimation() {
        spinAnimation = new RotateAnimation(0.0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(20000);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Stores the chosen size, shows it in the drawer text, closes the dialog and reloads the music
     * history page. The stored history list is trimmed to the new size only on the next
     * playSongAt.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.radio_select_10:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 10);
                break;
            case R.id.radio_select_20:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 20);
                break;
            case R.id.radio_select_30:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 30);
                break;
            case R.id.radio_select_50:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 50);
                break;
            case R.id.radio_select_100:
                PrefsHelper.setInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY", 100);
                break;
        }
        String count = "" + PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        songCountText.setText(count);
        historyDialog.dismiss();
        // Page 5 of the music pager must be HistoryFragment for this cast.
        if (musicPager.getAdapter() != null) {
            ((HistoryFragment) musicPager.getAdapter().instantiateItem(musicPager, 5)).reloadHistory();
        }
    }

    /**
     * Called after the audio permissions are granted, so the service rebuilds its visualizer.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (playService != null) {
            playService.refreshVisualizer();
        }
    }

    /**
     * Applies the same busy guard as onClick before changing the sort order.
     */
    @Override
    public void onItemSelected(MenuItem menuItem) {
        VideoListFragment fragVideoList = (VideoListFragment) mainPager.getAdapter().instantiateItem(mainPager, 0);
        FolderFragment fragVideoFolder = (FolderFragment) mainPager.getAdapter().instantiateItem(mainPager, 1);
        if (fragVideoList.isLoading() || fragVideoFolder.isRefreshing()) {
            Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            return;
        }

        // KEY_SORT_BY codes are 0 date descending, 1 date ascending, 2 name ascending and 3 name
        // descending; applySortChecks must keep the same mapping. Both pages then re-sort from the
        // stored code.
        switch (menuItem.getItemId()) {
            case R.id.btn_name_ascen:
                PrefsHelper.setInt(getApplicationContext(), "KEY_SORT_BY", 2);
                break;
            case R.id.btn_name_descen:
                PrefsHelper.setInt(getApplicationContext(), "KEY_SORT_BY", 3);
                break;
            case R.id.btn_date_ascen:
                PrefsHelper.setInt(getApplicationContext(), "KEY_SORT_BY", 1);
                break;
            case R.id.btn_date_descen:
                PrefsHelper.setInt(getApplicationContext(), "KEY_SORT_BY", 0);
                break;
        }

        fragVideoList.sortVideos();
        fragVideoFolder.sortLists();
    }

    // ======================== THEME ========================

    /**
     * Apply current theme color to all UI elements
     */
    @SuppressLint("NewApi")
    private void applyTheme() {
        // Reads the saved colour and paints the drawer, status bar, top bar, both tab strips and
        // the now-playing background with it. It expects the value in "#RRGGBB" form because of
        // the alpha prefix added below.
        String color = PrefsHelper.getString(getApplicationContext(), "THEME_COLOR");
        naviLayout.setBackgroundColor(Color.parseColor(color));
        // setStatusBarColor exists from API 21, the first level above KITKAT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().setStatusBarColor(Color.parseColor(color));
        }
        topMenu.setBackgroundColor(Color.parseColor(color));
        // Prefixes alpha E2 (226 of 255, about 89% opaque) to the same RGB, so "#222635" becomes
        // "#e2222635". A colour already in #AARRGGBB form would give ten hex digits, which
        // Color.parseColor rejects with IllegalArgumentException.
        String translucentColor = "#e2" + color.substring(1);
        mainTabs.setBackgroundColor(Color.parseColor(translucentColor));
        musicTabs.setBackgroundColor(Color.parseColor(color));

        // Set tab indicator colors based on selected theme
        if (color.equals(THEME_COLOR_DEFAULT)) {
            // The default theme uses a red accent for the selected tab, while any other colour
            // uses white.
            mainTabs.setTabTextColors(Color.parseColor("#95ffffff"), Color.parseColor("#FF1B43"));
            mainTabs.setSelectedTabIndicatorColor(Color.parseColor("#FF1B43"));
            musicTabs.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FF1B43"));
            musicTabs.setSelectedTabIndicatorColor(Color.parseColor("#FF1B43"));
        } else {
            mainTabs.setTabTextColors(Color.parseColor("#95ffffff"), Color.parseColor("#FFFFFF"));
            mainTabs.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
            musicTabs.setTabTextColors(Color.parseColor("#95ffffff"), Color.parseColor("#FFFFFF"));
            musicTabs.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        }

        ((RelativeLayout) findViewById(R.id.bg_layout_playing_music)).setBackgroundColor(Color.parseColor(color));

        // An open detail fragment is recoloured as well, since it sits above the themed views.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof AlbumArtistDetailFragment) {
            ((AlbumArtistDetailFragment) currentFragment).setThemeColor(color);
        }
    }

    // ======================== ADS ========================

    /**
     * Show banner ad at bottom of screen
     */
    public void showBannerAd() {
        // On a load failure the banner holder is collapsed; on success it is shown.
        AdBannerLoader.create(HomeActivity.this,
                (FrameLayout) findViewById(R.id.ad_banner_holder))
                .setAdUnitId(getString(R.string.admob_id_banner))
                .setListener(new AdBannerLoader.Listener() {
                    @Override
                    public void onAdFailedToLoad(int code) {
                        findViewById(R.id.ad_banner_holder).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Once the banner appears, the home page's cover animation is restarted
                        // from the stored playing flag.
                        findViewById(R.id.ad_banner_holder).setVisibility(View.VISIBLE);
                        SongPlayingHomeFragment fragment =
                                (SongPlayingHomeFragment) songPager.getAdapter()
                                        .instantiateItem(songPager, 1);
                        fragment.resetAnimation();
                        fragment.setSpinning(PrefsHelper
                                .getBooleanDefaultTrue(getApplicationContext(),
                                        "CHECK_SONG_PLAYING"));
                    }
                }).load();
    }

    // ======================== MUSIC SERVICE ========================

    /**
     * ServiceConnection to bind/unbind music service
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Once bound, this keeps the service, applies the stored shuffle setting to it, marks the
        // binding and closes the loading dialog. With a restored currentSong, playSongAt then
        // brings the views and the service in line with the saved state and the saved queue.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            SongPlayingService.LocalBinder localBinder = (SongPlayingService.LocalBinder) binder;
            playService = localBinder.getService();
            // setShuffle both redraws the shuffle button and has the service rebuild its shuffle
            // queue from songQueue.
            setShuffle(PrefsHelper.getBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC"));
            serviceBound = true;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // There is no song to restore on a first launch, or when loadPlayingSong found no
            // matching id.
            if (currentSong == null) {
                return;
            }

            // Restore playing state
            if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
                // When playback is flagged as running, ACTION_PREVIOUS restores the views without
                // calling prepareSong, so the audio already in the service keeps going. Otherwise
                // ACTION_NEXT loads the saved song into the service, and it starts only if the
                // flag passed as playing is true.
                playSongAt(currentSong, songQueue,
                        PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "CHECK_SONG_PLAYING"),
                        ACTION_PREVIOUS);
            } else {
                playSongAt(currentSong, songQueue,
                        PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "CHECK_SONG_PLAYING"),
                        ACTION_NEXT);
            }
        }

        // Called only when the connection is lost unexpectedly, for example if the service process
        // dies; onStop handles normal unbinding.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * Check if a service is currently running
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        // Scans the running services for a matching class name. From API 26, getRunningServices
        // returns only the caller's own services, which is enough to check this app's service.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service
                : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // ======================== MESSAGE HANDLERS ========================

    @SuppressLint("HandlerLeak")
    private void createHandlers() {
        // Handler to play next song
        playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // playHandler reads the action from arg1 and the song from obj. Only ACTION_NEXT
                // is acted on, which loads and starts the song without changing the queue.
                int action = msg.arg1;
                VideoItem videoItem = (VideoItem) msg.obj;
                if (action == ACTION_NEXT) {
                    playSongAt(videoItem, null, true, ACTION_NEXT);
                }
                super.handleMessage(msg);
            }
        };

        // Handler to update UI from service
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries either a playSongAt action or, when arg2 is ACTION_UPDATE, the play
                // state; obj carries the song.
                int mode = msg.arg1;
                int action = msg.arg2;
                VideoItem videoItem = (VideoItem) msg.obj;

                // A null song leaves currentSong as it was.
                if (videoItem != null) {
                    currentSong = videoItem;
                }

                // Any action other than ACTION_UPDATE replays the song with arg1 as playSongAt's
                // action, keeping the current play state.
                if (action != ACTION_UPDATE) {
                    playSongAt(videoItem, null, isPlaying, mode);
                } else {
                    // Only ACTION_RESUME counts as playing; any other value stops the cover spin.
                    isPlaying = (mode == ACTION_RESUME);
                    if (isPlaying) {
                        coverImage.startAnimation(spinAnimation);
                    } else {
                        coverImage.clearAnimation();
                    }
                    // Both buttons get the same icon, ic_play_music while playing and
                    // ic_pause_music otherwise. togglePlayState and showSongCover use the same
                    // pairing.
                    pauseButton.setImageResource(isPlaying ? R.drawable.ic_play_music : R.drawable.ic_pause_music);
                    playButton.setImageResource(!isPlaying ? R.drawable.ic_pause_music : R.drawable.ic_play_music);
                    refreshPlayerViews();
                }
                super.handleMessage(msg);
            }
        };

        // Handler for settings (reload, shuffle)
        settingsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int action = msg.arg1;
                // MSG_REPEAT cycles the reload mode and MSG_SHUFFLE flips shuffle, matching the
                // on-screen buttons. Other values are ignored.
                if (action == SongPlayingService.MSG_REPEAT) {
                    int mode = PrefsHelper.getInt(getApplicationContext(), "KEY_RELOAD_MUSIC");
                    mode += 1;
                    if (mode > 2) mode = 0;
                    setReloadMode(mode);
                } else if (action == SongPlayingService.MSG_SHUFFLE) {
                    boolean shuffle = !PrefsHelper.getBooleanDefaultTrue(getApplicationContext(), "KEY_SHUFFLE_MUSIC");
                    setShuffle(shuffle);
                }
                super.handleMessage(msg);
            }
        };
    }

    // ======================== PAGER SETUP ========================

    private void setupMainPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Casts in this class fix the page order: 0 is VideoListFragment, 1 is FolderFragment and
        // 2 is HistoryFragment. Reordering the adapter makes those casts throw
        // ClassCastException.
        VideoPagerAdapter adapter = new VideoPagerAdapter(fragmentManager);
        mainPager.setAdapter(adapter);
        mainTabs.setupWithViewPager(mainPager);
        mainPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainTabs));
        mainTabs.setTabsFromPagerAdapter(adapter);
    }

    private void setupMusicPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager, getApplicationContext());
        musicPager.setAdapter(adapter);
        // Every music page stays created, so the instantiateItem calls hand back the live pages.
        musicPager.setOffscreenPageLimit(MainPagerAdapter.TAB_COUNT - 1);
        musicTabs.setupWithViewPager(musicPager);
        musicPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(musicTabs));
        musicTabs.setTabsFromPagerAdapter(adapter);

        // Restores the queue and current song now, before initialize reaches the notification and
        // mode checks that read currentSong.
        loadPlayingSong();
    }

    private void setupSongPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This adapter fills the now-playing panel. Page 0 asks for audio permissions, page 1 is
        // SongPlayingHomeFragment and page 2 is SongPlayingListFragment, as the casts expect.
        LibraryPagerAdapter adapter = new LibraryPagerAdapter(fragmentManager, getApplicationContext());
        songPager.setAdapter(adapter);
        pageIndicator.setViewPager(songPager);
        // The panel starts on its home view.
        songPager.setCurrentItem(1); // Home tab

        songPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Not used
            }

            @Override
            public void onPageSelected(int position) {
                // The first page needs audio permissions
                if (position == 0) {
                    // Both permissions are checked together. If either is missing, the dialog
                    // opens in MODE_WAVE, and its onAllowed requests them.
                    String[] permissions = new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS
                    };
                    // The dialog is skipped when RECORD_AUDIO and MODIFY_AUDIO_SETTINGS are both
                    // already granted. After a grant, onPermissionGranted and SETTINGS_REQUEST_CODE in
                    // onActivityResult both set up the visualizer.
                    if (!PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();
                        PermissionDialogFragment fragment = new PermissionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("KEY_SET_CONTENT_DIALOG_PERMISS", PermissionDialogFragment.MODE_WAVE);
                        fragment.setArguments(bundle);
                        fragment.setPermissionListener(HomeActivity.this);
                        fragment.show(fragmentTransaction, "dialog");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not used
            }
        });
    }

    // ======================== PLAYER CONTROLS ========================

    public void addSongsToQueue(List<VideoItem> songs) {
        // Adds songs to the queue without duplicates. With no queue, the songs become the queue
        // through playSongAt without starting playback, which needs at least one song. Otherwise
        // each song whose id is already queued is removed from the caller's list. For example,
        // with queue [A,B] and songs [B,C], B is removed and i drops to -1, then C is appended.
        // The queue becomes [A,B,C] and the service receives [C]. Repeats inside songs are caught
        // the same way.
        if (songQueue == null) {
            playSongAt(songs.get(0), songs, false, ACTION_NEXT);
        } else if (songQueue.size() == 0) {
            playSongAt(songs.get(0), songs, false, ACTION_NEXT);
        } else {
            // Songs whose id is already queued are removed from the caller's list, and i-- keeps
            // the index on the element that moved into the slot. The list later passed to addAllToShuffleQueue
            // therefore holds only songs that were not queued before.
            for (int i = 0; i < songs.size(); i++) {
                boolean isExist = false;
                for (VideoItem queueSong : songQueue) {
                    if (queueSong.getItemId() == songs.get(i).getItemId()) {
                        isExist = true;
                        songs.remove(songs.get(i));
                        i--;
                        break;
                    }
                }
                if (!isExist) {
                    songQueue.add(songs.get(i));
                }
            }
        }

        // The queue is saved as decimal id strings under PREF_LIST_SONG_PLAYING. Every queue edit
        // in this class rewrites the whole list.
        List<String> songIds = new ArrayList<>();
        for (VideoItem song : songQueue) {
            songIds.add("" + song.getItemId());
        }
        PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_SONG_PLAYING", songIds);

        Toast.makeText(this, getString(R.string.add_to_queue_success), Toast.LENGTH_SHORT).show();
        ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();

        // In the new-queue case, songs is the queue itself, so the service receives the whole
        // list.
        if (playService != null) {
            playService.addAllToShuffleQueue(songs);
        }
    }

    /**
     * Copies the name and getResolution value into the first queued song with the same id, and
     * does nothing without a queue or a match. playSongAt hands getResolution to prepareSong, so
     * an updated entry loads from the new value next time.
     */
    public void updateQueueSong(VideoItem updatedSong) {
        if (songQueue == null) return;
        for (VideoItem queueSong : songQueue) {
            if (queueSong.getItemId() == updatedSong.getItemId()) {
                queueSong.setResolution(updatedSong.getResolution());
                queueSong.setName(updatedSong.getName());
                return;
            }
        }
    }

    public void removeFromQueue(VideoItem removedSong) {
        if (songQueue == null) return;
        for (VideoItem queueSong : songQueue) {
            if (queueSong.getItemId() == removedSong.getItemId()) {
                // Returning right after the removal leaves the for-each before its iterator is
                // used again, which would otherwise throw ConcurrentModificationException.
                songQueue.remove(queueSong);
                return;
            }
        }
    }

    /**
     * Appends one song to the queue unless its id is already there. With no queue, playSongAt
     * starts a one-song queue without playing. The id is then found in that queue, and isNewQueue
     * turns the duplicate message into a success toast.
     */
    public void addToQueue(VideoItem song) {
        boolean isNewQueue;
        if (songQueue == null) {
            List<VideoItem> newQueue = new ArrayList<>();
            newQueue.add(song);
            playSongAt(song, newQueue, false, ACTION_NEXT);
            isNewQueue = true;
        } else if (songQueue.size() == 0) {
            List<VideoItem> newQueue = new ArrayList<>();
            newQueue.add(song);
            playSongAt(song, newQueue, false, ACTION_NEXT);
            isNewQueue = true;
        } else {
            isNewQueue = false;
        }

        // Scans the whole queue; for a new queue this finds the song just added.
        boolean isExist = false;
        for (VideoItem queueSong : songQueue) {
            if (queueSong.getItemId() == song.getItemId()) {
                isExist = true;
            }
        }

        if (!isExist) {
            songQueue.add(song);
            List<String> songIds = new ArrayList<>();
            for (VideoItem qSong : songQueue) {
                songIds.add("" + qSong.getItemId());
            }
            PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_SONG_PLAYING", songIds);

            Toast.makeText(this, getString(R.string.add_to_queue_success), Toast.LENGTH_SHORT).show();
            ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
        } else if (!isNewQueue) {
            // Only an existing queue that already held the song reports the duplicate.
            Toast.makeText(this, getString(R.string.the_song_was_in_the_queue), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.add_to_queue_success), Toast.LENGTH_SHORT).show();
        }

        // The song goes to the service's shuffle queue in all three cases.
        if (playService != null) {
            playService.addToShuffleQueue(song);
        }
    }

    /**
     * Moves or inserts a song right after the current one. With nothing current, it starts a
     * one-song queue; the current song itself is refused with a toast.
     */
    public void addToPlayNextSong(VideoItem nextSong) {
        if (currentSong == null) {
            List<VideoItem> songs = new ArrayList<>();
            songs.add(nextSong);
            playSongAt(nextSong, songs, false, ACTION_NEXT);
            return;
        }
        if (nextSong.getItemId() == currentSong.getItemId()) {
            Toast.makeText(this, getString(R.string.song_is_playing), Toast.LENGTH_SHORT).show();
            return;
        }
        // Any earlier copy is removed before the current index is found, so the index reflects the
        // shortened queue. For example, with queue [A,B,C], current C and next A, removing A gives
        // [B,C]. C is then at index 1, A is appended to give [B,C,A], and the service gets index
        // 1.
        for (VideoItem queueSong : songQueue) {
            if (queueSong.getItemId() == nextSong.getItemId()) {
                songQueue.remove(queueSong);
                break;
            }
        }
        // If no queue entry matches the current song, nothing is inserted and the service is given
        // index 0.
        int currentIndex = 0;
        for (int i = 0; i < songQueue.size(); i++) {
            if (songQueue.get(i).getItemId() == currentSong.getItemId()) {
                currentIndex = i;
                // Either branch places the song at i + 1; at the end of the list that is an
                // append.
                if (i == songQueue.size() - 1) {
                    songQueue.add(nextSong);
                } else {
                    songQueue.add(i + 1, nextSong);
                }
                break;
            }
        }

        List<String> songIds = new ArrayList<>();
        for (VideoItem qSong : songQueue) {
            songIds.add("" + qSong.getItemId());
        }
        PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_SONG_PLAYING", songIds);
        ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
        Toast.makeText(this, getString(R.string.add_to_play_next_success), Toast.LENGTH_SHORT).show();

        // Tells the service where the current song sits after the edit.
        if (playService != null) {
            playService.setCurrentIndex(currentIndex);
        }
        if (playService != null) {
            playService.addToShuffleQueue(nextSong);
        }
    }

    /**
     * Works like addToPlayNextSong for a list. The current song is taken out of songs, which
     * changes the caller's list, and each other song's existing queue entry is removed. The block
     * is then inserted in order after the current song. With nothing current, songs must be
     * non-empty and becomes the new queue without playing.
     */
    public void addToPlayNext(List<VideoItem> songs) {
        if (currentSong == null) {
            playSongAt(songs.get(0), songs, false, ACTION_NEXT);
            return;
        }
        // Only the first copy of the current song is removed; break leaves the for-each right
        // after the removal, avoiding ConcurrentModificationException.
        for (VideoItem song : songs) {
            if (song.getItemId() == currentSong.getItemId()) {
                songs.remove(song);
                break;
            }
        }
        for (VideoItem nextSong : songs) {
            for (VideoItem queueSong : songQueue) {
                if (queueSong.getItemId() == nextSong.getItemId()) {
                    songQueue.remove(queueSong);
                    break;
                }
            }
        }
        // For example, with queue [A,B,C,D], current B and songs [D,E], D is removed to give
        // [A,B,C]. B is at index 1, so the block goes in at 2, giving [A,B,D,E,C].
        int currentIndex = 0;
        for (int i = 0; i < songQueue.size(); i++) {
            if (songQueue.get(i).getItemId() == currentSong.getItemId()) {
                currentIndex = i;
                if (i == songQueue.size() - 1) {
                    songQueue.addAll(songs);
                } else {
                    songQueue.addAll(i + 1, songs);
                }
                break;
            }
        }

        List<String> songIds = new ArrayList<>();
        for (VideoItem qSong : songQueue) {
            songIds.add("" + qSong.getItemId());
        }
        PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_SONG_PLAYING", songIds);
        ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
        Toast.makeText(this, getString(R.string.add_to_play_next_success), Toast.LENGTH_SHORT).show();

        if (playService != null) {
            playService.setCurrentIndex(currentIndex);
        }
        if (playService != null) {
            playService.addAllToShuffleQueue(songs);
        }
    }

    /**
     * Central path for changing the song. It records the playing flag, makes the hardware volume
     * keys control the music stream, sets currentSong, and replaces and saves songQueue when queue
     * is non-null. It then redraws the player, restarts the progress loop, and updates the like
     * state, history, stored song id and widgets. Only ACTION_NEXT loads the song into the
     * service. It requires a non-null song and an existing handler.
     */
    public void playSongAt(VideoItem song, List<VideoItem> queue, boolean playing, int action) {
        PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", playing);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        isPlaying = playing;

        currentSong = song;
        if (queue != null) {
            songQueue = queue;
            List<String> songIds = new ArrayList<>();
            for (VideoItem qSong : queue) {
                songIds.add("" + qSong.getItemId());
            }
            PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_SONG_PLAYING", songIds);
        }

        // The cover and texts are drawn using the isPlaying value just set, so the spin and icons
        // match the new state.
        showSongCover(song);

        if (songPager.getAdapter() != null) {
            SongPlayingHomeFragment fragment =
                    (SongPlayingHomeFragment) songPager.getAdapter().instantiateItem(songPager, 1);
            // The cover URI comes from MusicLibrary.getAlbumArtUri using the song's getSize value.
            fragment.loadCover(MusicLibrary.getAlbumArtUri(song.getSize()));
            fragment.setSpinning(isPlaying);
        }

        refreshPlayerViews();
        // Any pending progress post is removed before the new one below is added, so repeated
        // calls never stack two 200 ms loops.
        cancelUpdate();

        // With playing false, the song is prepared but left paused, which addToQueue and the
        // restore path rely on.
        if (action == ACTION_NEXT) {
            if (playService != null) {
                playService.prepareSong(song.getResolution());
                if (isPlaying) {
                    playService.play();
                }
                playService.updateProgress(seekBar, currentTimeText);
            }
        }

        // From here on, run() reposts itself every 200 ms.
        handler.postDelayed(this, 200);
        // The seek listener is rebound so seeking uses this song's duration.
        bindSeekBar(song);

        // The queue page reloads only when the queue was replaced.
        if (queue != null && songPager.getAdapter() != null) {
            ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
        }

        updateFavoriteState(song);

        // History is a most-recent-first list of id strings. For example, with [5,3,9], a limit of
        // 2 and song 3 playing, 3 is removed and put in front to give [3,5,9], and the loop drops
        // index 2, leaving [3,5].
        List<String> historyList = PrefsHelper.getStringList(getApplicationContext(), "PREF_LIST_HISTORY");
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        String songId = "" + song.getItemId();
        // Removing any existing copy first keeps each id in the list at most once.
        int existingIndex = historyList.indexOf(songId);
        if (existingIndex >= 0) {
            historyList.remove(existingIndex);
        }
        historyList.add(0, songId);

        // Each entry at an index at or past the limit is removed, and i-- keeps the loop on the
        // shifted element. A stored limit of 0 would empty the list.
        int maxHistory = PrefsHelper.getInt(getApplicationContext(), "SETTING_NUMBER_SONG_HISTORY");
        for (int i = 0; i < historyList.size(); i++) {
            if (i >= maxHistory) {
                historyList.remove(i);
                i--;
            }
        }
        PrefsHelper.setStringList(getApplicationContext(), "PREF_LIST_HISTORY", historyList);

        ((HistoryFragment) musicPager.getAdapter().instantiateItem(musicPager, 5)).reloadHistory();
        // Saved so that loadPlayingSong can find this song again after a restart.
        PrefsHelper.setLong(getApplicationContext(), "ID_SONG_PLAYING", currentSong.getItemId());
        updateWidgets();
    }

    /**
     * Has the service rebuild its shuffle order with the given setting; does nothing while
     * unbound.
     */
    public void setServiceShuffle(boolean shuffle) {
        if (playService != null) {
            playService.refillShuffleQueue(shuffle);
        }
    }

    /**
     * From API 23, changing the default ringtone needs the write-settings grant, which is given on
     * a system screen. The song waits in pendingSong until onActivityResult returns.
     */
    public void setAsRingtone(VideoItem song) {
        pendingSong = song;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                setRingtone(getApplicationContext(), song);
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            }
        } else {
            setRingtone(getApplicationContext(), song);
        }
    }

    public static void setRingtone(Context context, VideoItem song) {
        try {
            ContentValues values = new ContentValues();
            // The row is selected by a where clause built from the id, and the same id is also put
            // into the values.
            values.put(MediaStore.MediaColumns._ID, song.getItemId());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            context.getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.MediaColumns._ID + "=" + song.getItemId(),
                    null);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), song.getItemId()));
            Toast.makeText(context, context.getString(R.string.set_ringtone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable throwable) {
            Toast.makeText(context, context.getString(R.string.set_ringtone_fail), Toast.LENGTH_SHORT).show();
        }
        InterstitialHelper.show();
    }

    public void showAdIfReady() {
        InterstitialHelper.show();
    }

    // ======================== UI REFRESH ========================

    private void refreshPlayerViews() {
        ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).notifyAdapter();
        ((SongPlayingHomeFragment) songPager.getAdapter().instantiateItem(songPager, 1)).setSpinning(isPlaying);
        ((AllMusicFragment) musicPager.getAdapter().instantiateItem(musicPager, 0)).notifyAdapterChanged();
        ((FavoritesFragment) musicPager.getAdapter().instantiateItem(musicPager, 4)).reloadFavorites();
        ((HistoryFragment) musicPager.getAdapter().instantiateItem(musicPager, 5)).reloadHistory();

        // Redraws every view that shows the play state: the queue page, the home spin, all songs,
        // favorites and history. The fragment in the full-screen container is refreshed too when
        // it is a detail or search fragment.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof AlbumArtistDetailFragment) {
            ((AlbumArtistDetailFragment) currentFragment).notifyAdapterChanged();
        }
        if (currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment).refreshAdapter();
        }
    }

    /**
     * Reloads every library list after songs change. The queue page is refreshed 1.5 s after the
     * all-songs reload is requested, through a new main-thread Handler.
     */
    public void refreshAllMusic() {
        ((AllMusicFragment) musicPager.getAdapter().instantiateItem(musicPager, 0)).reloadSongs();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
            }
        }, 1500);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof AlbumArtistDetailFragment) {
            ((AlbumArtistDetailFragment) currentFragment).reloadSongs();
        }
        ((PlaylistsFragment) musicPager.getAdapter().instantiateItem(musicPager, 3)).refreshPlaylists();
        ((ArtistsFragment) musicPager.getAdapter().instantiateItem(musicPager, 2)).reloadArtists();
    }

    public void refreshCurrentFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof AlbumArtistDetailFragment) {
            ((AlbumArtistDetailFragment) currentFragment).notifyAdapterChanged();
        }
    }

    public void refreshFavorites() {
        ((FavoritesFragment) musicPager.getAdapter().instantiateItem(musicPager, 4)).reloadFavorites();
    }

    public void refreshHistory() {
        ((HistoryFragment) musicPager.getAdapter().instantiateItem(musicPager, 5)).reloadHistory();
    }

    public void refreshVideoLists() {
        ((VideoListFragment) mainPager.getAdapter().instantiateItem(mainPager, 0)).reloadVideos();
        ((dallavan.com.videoplayer.folder.HistoryFragment) mainPager.getAdapter().instantiateItem(mainPager, 2)).updateList();
    }

    public void refreshArtists() {
        ((ArtistsFragment) musicPager.getAdapter().instantiateItem(musicPager, 2)).reloadArtists();
    }

    /**
     * Reloads all songs and resets any open search.
     */
    public void refreshMusicListFragments() {
        ((AllMusicFragment) musicPager.getAdapter().instantiateItem(musicPager, 0)).reloadSongs();
        refreshSongFragment();
    }

    public void refreshSongFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment).resetSearch();
        }
    }

    public void refreshQueue() {
        ((SongPlayingListFragment) songPager.getAdapter().instantiateItem(songPager, 2)).refreshSongs();
    }

    public void refreshFragmentList() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof AlbumArtistDetailFragment) {
            ((AlbumArtistDetailFragment) currentFragment).reloadSongs();
        }
    }

    public void refreshPlaylists() {
        ((PlaylistsFragment) musicPager.getAdapter().instantiateItem(musicPager, 3)).refreshPlaylists();
    }

    public void refreshVideoHistory() {
        ((dallavan.com.videoplayer.folder.HistoryFragment) mainPager.getAdapter().instantiateItem(mainPager, 2)).updateList();
    }

    public void refreshVideoList() {
        ((VideoListFragment) mainPager.getAdapter().instantiateItem(mainPager, 0)).reloadVideos();
    }

    public void refreshSongHistory() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment).notifyCallback();
        }
    }

    // ======================== PLAYBACK CONTROLS ========================

    public void playOrPause() {
        // Without a current song, the toggle is refused with a toast; playSong below runs
        // identical steps.
        if (currentSong == null) {
            Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
            return;
        }
        togglePlayState();
        refreshPlayerViews();
    }

    public void playSong() {
        if (currentSong == null) {
            Toast.makeText(this, getString(R.string.not_selected_song), Toast.LENGTH_SHORT).show();
            return;
        }
        togglePlayState();
        refreshPlayerViews();
    }

    /**
     * Flips isPlaying and redraws the icons and spin first. The service is paused or resumed, and
     * CHECK_SONG_PLAYING written, only while playService is set.
     */
    public void togglePlayState() {
        isPlaying = !isPlaying;
        pauseButton.setImageResource(isPlaying ? R.drawable.ic_play_music : R.drawable.ic_pause_music);
        playButton.setImageResource(!isPlaying ? R.drawable.ic_pause_music : R.drawable.ic_play_music);
        if (isPlaying) {
            coverImage.startAnimation(spinAnimation);
        } else {
            coverImage.clearAnimation();
        }
        if (playService != null) {
            if (isPlaying) {
                playService.resume();
                PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", true);
                refreshCurrentFragment();
            } else {
                playService.pause();
                PrefsHelper.setBoolean(getApplicationContext(), "CHECK_SONG_PLAYING", false);
                refreshCurrentFragment();
            }
        }
    }

    /**
     * When the stored flag is set and isPlaying agrees with it, one toggle pauses the music and
     * clears the flag. With the flag clear, nothing happens.
     */
    public void syncPlayback() {
        if (PrefsHelper.getBoolean(getApplicationContext(), "CHECK_SONG_PLAYING")) {
            togglePlayState();
            refreshPlayerViews();
        }
    }

    // ======================== WIDGET & HANDLER ========================

    private void updateWidgets() {
        // Pushes freshly built RemoteViews to all instances of both widget providers at once
        // through updateAppWidget with a ComponentName.
        ComponentName thisWidget = new ComponentName(this, StandardWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateIntent = new Intent(this, StandardWidget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        appWidgetManager.updateAppWidget(thisWidget, StandardWidget.buildRemoteViews(getApplicationContext()));

        ComponentName thisWidgetBig = new ComponentName(this, BigWidget.class);
        AppWidgetManager appWidgetManagerBig = AppWidgetManager.getInstance(this);
        int[] widgetIdsBig = appWidgetManagerBig.getAppWidgetIds(thisWidgetBig);
        Intent updateIntentBig = new Intent(this, BigWidget.class);
        updateIntentBig.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntentBig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdsBig);
        appWidgetManagerBig.updateAppWidget(thisWidgetBig, BigWidget.buildRemoteViews(getApplicationContext()));
    }

    /**
     * Does nothing while handler is still null.
     */
    private void cancelUpdate() {
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    /**
     * The progress loop asks the service to move the seek bar and time text, then reposts itself
     * in 200 ms. It keeps reposting while unbound, skipping only the service call, until
     * cancelUpdate removes it.
     */
    @Override
    public void run() {
        if (serviceBound) {
            playService.updateProgress(seekBar, currentTimeText);
        }
        handler.postDelayed(this, 200);
    }

    // ======================== SEEK BAR ========================

    private void bindSeekBar(VideoItem song) {
        // The listener is replaced on every playSongAt, so it captures the current song.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set in code arrives with fromUser false, so it
                // does not feed back into seekTo.
                if (playService != null && fromUser) {
                    long duration = song.getPosition();
                    // getPosition is used as the duration. For example, a duration of 240000 and
                    // progress 25 give 25 × 240000 / 100 = 60000. The product is computed as a
                    // long, so long songs do not overflow int before the division.
                    int seekPos = (int) (progress * duration / 100);
                    playService.seekTo(seekPos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not used
            }
        });
    }

    // ======================== COVER & UI ========================

    private void showSongCover(VideoItem song) {
        // Loads the cover with both Glide caches off, so each load reads the art afresh, and crops
        // it to a circle.
        Glide.with(getApplicationContext())
                .load(MusicLibrary.getAlbumArtUri(song.getSize()))
                .apply(new RequestOptions().placeholder(R.drawable.ic_music_logo))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).transform(new CircleCropTransform()))
                .into(coverImage);

        songNameText.setText(song.getName());
        // setSelected(true) starts marquee scrolling when the layout uses that ellipsize mode.
        songNameText.setSelected(true);
        songDetailText.setText(song.getName());
        // The getThumbnail value fills both artist labels.
        artistNameText.setText(song.getThumbnail());
        artistDetailText.setText(song.getThumbnail());
        totalTimeText.setText(DurationFormatter.formatDuration(song.getPosition()));

        if (isPlaying) {
            coverImage.startAnimation(spinAnimation);
        } else {
            coverImage.clearAnimation();
        }

        pauseButton.setImageResource(isPlaying ? R.drawable.ic_play_music : R.drawable.ic_pause_music);
        playButton.setImageResource(!isPlaying ? R.drawable.ic_pause_music : R.drawable.ic_play_music);
    }

    /**
     * Called when the user agrees in the permission dialog, leading to the system permission
     * prompt.
     */
    @Override
    public void onAllowed() {
        PermissionHelper.requestAudioPermission(this, this, false);
    }

    /**
     * Sets the home page's like state from PREF_LIST_FAVORITES, comparing the song id as a decimal
     * string. It is reset to false first, so a previous song's like does not carry over.
     */
    private void updateFavoriteState(VideoItem song) {
        if (song == null) return;
        List<String> favorites = PrefsHelper.getStringList(getApplicationContext(), "PREF_LIST_FAVORITES");
        SongPlayingHomeFragment fragHome =
                (SongPlayingHomeFragment) songPager.getAdapter().instantiateItem(songPager, 1);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        fragHome.setLiked(false);
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).equals("" + song.getItemId())) {
                fragHome.setLiked(true);
                break;
            }
        }
    }

    // ======================== DATA LOADING ========================

    private void loadPlayingSong() {
        // The queue comes from MusicLibrary only when none is held, so a surviving static queue is
        // kept. The stored ID_SONG_PLAYING then selects currentSong; with no match, currentSong is
        // left as it was.
        if (songQueue == null) {
            songQueue = MusicLibrary.getPlayingSongs(getApplicationContext());
        }
        long songId = PrefsHelper.getLong(getApplicationContext(), "ID_SONG_PLAYING");
        for (VideoItem song : songQueue) {
            if (song.getItemId() == songId) {
                currentSong = song;
                break;
            }
        }
    }

    /**
     * Clears the cache, then loads with this activity as the callback that receives onVideoInfos.
     */
    private void loadVideos() {
        VideoLoader.clearCache();
        VideoLoader.loadVideos(this, this);
    }

    /**
     * Opening the search hides the title. Closing it shows the title again and gives the visible
     * page its full content.
     */
    private void setupSearch() {
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.title_app).setVisibility(View.GONE);
                findViewById(R.id.title_app).setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                findViewById(R.id.title_app).setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(HomeActivity.this);
                // The page on screen gets its unfiltered content back, by the same test as the query.
                if (mainPager.getCurrentItem() == 0) {
                    ((VideoListFragment) mainPager.getAdapter().instantiateItem(mainPager, 0))
                            .updateList(VideoLoader.videoCache);
                } else {
                    FolderFragment folderFrag = (FolderFragment)
                            mainPager.getAdapter().instantiateItem(mainPager, 1);
                    // On the folder page, differing sort modes mean the folder list is showing, so
                    // the folders are reloaded. Equal modes mean a folder's videos are open, and
                    // they are shown unfiltered.
                    if (FolderFragment.savedSortMode != FolderFragment.sortMode) {
                        folderFrag.reloadFolders();
                    } else {
                        folderFrag.updateVideos(folderFrag.getVideoList());
                    }
                }
                // Returning false lets SearchView carry out its own close handling.
                return false;
            }
        });

        setupSearchQuery();
    }

    private void setupSearchQuery() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens only on submit; typing alone changes nothing.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Page 0 filters the full video cache. The folder page filters either the folders
                // or the open folder's videos, using the same sort-mode test as the close
                // listener.
                if (mainPager.getCurrentItem() == 0) {
                    VideoListFragment videoFrag = (VideoListFragment)
                            mainPager.getAdapter().instantiateItem(mainPager, 0);
                    List<VideoInfo> filtered = filterVideos(VideoLoader.videoCache, query);
                    videoFrag.updateList(filtered);
                } else {
                    FolderFragment folderFrag = (FolderFragment)
                            mainPager.getAdapter().instantiateItem(mainPager, 1);
                    if (FolderFragment.savedSortMode != FolderFragment.sortMode) {
                        List<VideoLabel> filteredFolders = filterFolders(VideoLoader.videoFolders, query);
                        folderFrag.updateFolders(filteredFolders);
                    } else {
                        List<VideoInfo> filtered = filterVideos(folderFrag.getVideoList(), query);
                        folderFrag.updateVideos(filtered);
                    }
                }
                // Returning true marks the submit as handled here, so SearchView does not launch
                // its own search intent.
                return true;
            }
        });
    }

    /**
     * Keeps, in order, each video whose path contains the keyword, ignoring case; entries with a
     * null path never match. Lowercasing uses the default locale. For example, "Cat" keeps a path
     * ending in "CATS.mp4".
     */
    private List<VideoInfo> filterVideos(List<VideoInfo> source, String keyword) {
        keyword = keyword.toLowerCase();
        List<VideoInfo> result = new ArrayList<>();
        for (VideoInfo item : source) {
            if (item.getPath() != null && item.getPath().toLowerCase().contains(keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Uses the same matching for folders, applied to their labels.
     */
    private List<VideoLabel> filterFolders(List<VideoLabel> source, String keyword) {
        keyword = keyword.toLowerCase();
        List<VideoLabel> result = new ArrayList<>();
        for (VideoLabel item : source) {
            if (item.getLabel() != null && item.getLabel().toLowerCase().contains(keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    private void setupTabListener() {
        // A limit of 3 keeps the neighbours of any page alive, so all three video pages stay
        // created.
        mainPager.setOffscreenPageLimit(3);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Not used
            }

            @Override
            public void onPageSelected(int position) {
                // Search and sort are hidden on the history page and shown on the other two.
                if (position == 2) {
                    searchView.setVisibility(View.GONE);
                    sortButton.setVisibility(View.GONE);
                }
                if (position == 1) {
                    searchView.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    searchView.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                }

                final VideoListFragment videoListFrag = (VideoListFragment)
                        mainPager.getAdapter().instantiateItem(mainPager, 0);
                final FolderFragment videoFolderFrag = (FolderFragment)
                        mainPager.getAdapter().instantiateItem(mainPager, 1);

                // Switching pages triggers a load when the cache exists and is empty and neither
                // page is busy. Both pages then show their loading state until onVideoInfos.
                if (VideoLoader.videoCache != null
                        && !videoListFrag.isLoading() && !videoFolderFrag.isRefreshing()) {
                    if (VideoLoader.videoCache.size() == 0) {
                        loadVideos();
                        videoListFrag.showLoading();
                        videoFolderFrag.startRefresh();
                    }
                }

                // An open search is closed on a page change, and the page just left gets its
                // unfiltered content. Arriving at page 1 resets the video list; arriving at page 0
                // returns the folder page to its folders.
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                    findViewById(R.id.title_app).setVisibility(View.VISIBLE);
                    if (position == 1) {
                        videoListFrag.updateList(VideoLoader.videoCache);
                    } else if (position == 0) {
                        videoFolderFrag.showFolders();
                    }
                }

                // When a folder is open (equal sort modes), moving to page 0 or 2 returns the
                // folder page to its folder list.
                if (FolderFragment.savedSortMode == FolderFragment.sortMode) {
                    if (position == 0 || position == 2) {
                        videoFolderFrag.showFolders();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not used
            }
        });
    }

    /**
     * Stores and shows the reload mode. Modes 0, 1 and 2 each have an icon, and any other value
     * keeps the current one. Widgets are rebuilt after the write.
     */
    private void setReloadMode(int mode) {
        PrefsHelper.setInt(getApplicationContext(), "KEY_RELOAD_MUSIC", mode);
        switch (mode) {
            case 0:
                reloadButton.setImageResource(R.drawable.ic_reload_music);
                break;
            case 1:
                reloadButton.setImageResource(R.drawable.ic_reload_all_music);
                break;
            case 2:
                reloadButton.setImageResource(R.drawable.ic_rep_music_1);
                break;
        }
        updateWidgets();
    }

    /**
     * Stores the shuffle setting, swaps the button icon, rebuilds the widgets and has the service
     * rebuild its shuffle queue from songQueue.
     */
    public void setShuffle(boolean shuffle) {
        PrefsHelper.setBoolean(getApplicationContext(), "KEY_SHUFFLE_MUSIC", shuffle);
        if (shuffle) {
            shuffleButton.setImageResource(R.drawable.ic_shuffe_music_select);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffe_music);
        }
        updateWidgets();
        if (playService != null) {
            playService.resetShuffleQueue(songQueue);
        }
    }

    /**
     * Results are matched by request code: 11111 for favorites, 11112 for the theme, the
     * app-settings screen for permissions, and the write-settings screen opened by setAsRingtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Both video pages reload only when the favorites screen reports RESULT_OK.
            case 11111:
                if (resultCode == RESULT_OK) {
                    VideoListFragment fragVideoList = (VideoListFragment)
                            mainPager.getAdapter().instantiateItem(mainPager, 0);
                    FolderFragment fragVideoFolder = (FolderFragment)
                            mainPager.getAdapter().instantiateItem(mainPager, 1);
                    if (fragVideoList != null && fragVideoFolder != null) {
                        fragVideoList.reloadVideos();
                        fragVideoFolder.reloadFolders();
                    }
                }
                break;

            // The theme is reapplied only on RESULT_OK, but the list pages below are refreshed on
            // any result.
            case 11112:
                if (resultCode == RESULT_OK) {
                    applyTheme();
                }

                FolderFragment fragFolder = (FolderFragment)
                        mainPager.getAdapter().instantiateItem(mainPager, 1);
                VideoListFragment fragVideoList = (VideoListFragment)
                        mainPager.getAdapter().instantiateItem(mainPager, 0);
                fragFolder.reloadFolders();
                fragVideoList.refreshView();

                AllMusicFragment allMusicFrag = (AllMusicFragment)
                        musicPager.getAdapter().instantiateItem(musicPager, 0);
                allMusicFrag.notifyAdapterChanged();

                ArtistsFragment artistsFrag = (ArtistsFragment)
                        musicPager.getAdapter().instantiateItem(musicPager, 2);
                artistsFrag.refreshAdapter();
                break;

            // On return from the app-settings screen, the visualizer is rebuilt only if both audio
            // permissions are now granted.
            case PermissionHelper.SETTINGS_REQUEST_CODE:
                String[] permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS
                };
                if (PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
                    if (playService != null) {
                        playService.refreshVisualizer();
                    }
                }
                break;

            // On return from the write-settings screen, canWrite decides between applying
            // pendingSong and showing a toast. Below API 23 no grant is needed.
            case REQUEST_WRITE_SETTINGS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        setRingtone(getApplicationContext(), pendingSong);
                    } else {
                        Toast.makeText(this, getString(R.string.you_have_granred_permission),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setRingtone(getApplicationContext(), pendingSong);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Back is handled in order, starting by closing the drawer. In video mode, it leaves an open
     * folder or offers the exit ad. In music mode, it collapses the expanded panel, then pops a
     * full-screen fragment, then goes back to the first library tab, and only then offers the exit
     * ad. super.onBackPressed runs only for the back stack, so leaving the screen depends on the
     * ad close listener in setupAds.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // A visible video pager means video mode, since music mode hides it.
            if (mainPager.getVisibility() == View.VISIBLE) {
                if (mainPager.getCurrentItem() == 1) {
                    // Equal sort modes mean a folder's videos are open, so back returns to the
                    // folder list instead of exiting.
                    if (FolderFragment.savedSortMode == FolderFragment.sortMode) {
                        if (mainPager.getAdapter() != null) {
                            FolderFragment folderFrag = (FolderFragment)
                                    mainPager.getAdapter().instantiateItem(mainPager, 1);
                            if (folderFrag != null) {
                                folderFrag.showFolders(); // Return to the folder list
                            } else {
                                showInterstitialAd();
                            }
                        }
                    } else {
                        showInterstitialAd();
                    }
                } else {
                    showInterstitialAd();
                }
            } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                // Collapsing also brings back the menu_song_playing bar.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                findViewById(R.id.menu_song_playing).setVisibility(View.VISIBLE);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                // From any other library tab, back first goes to tab 0.
                if (musicPager.getCurrentItem() != 0) {
                    musicPager.setCurrentItem(0);
                } else {
                    showInterstitialAd();
                }
            }
        }
    }

    // ======================== ACTION BUTTON ========================

    @SuppressLint("RestrictedApi")
    private void updateActionButton() {
        // The action button shows only in video mode and only with a non-empty
        // VIDEO_HISTORY_PLAYING_PATH stored.
        if (PrefsHelper.getInt(getApplicationContext(), "CHECK_PLAY_VIDEO_OR_MUSIC") == 0) {
            String path = PrefsHelper.getString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH");
            if (path == null) {
                actionButton.setVisibility(View.GONE);
                return;
            }
            if (path.equals("")) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the FloatingActionButton show animation, and only when a history path exists;
     * hideActionButton hides the button unconditionally.
     */
    public void showActionButton() {
        String path = PrefsHelper.getString(getApplicationContext(), "VIDEO_HISTORY_PLAYING_PATH");
        if (path == null || path.equals("")) {
            return;
        }
        actionButton.show();
    }

    public void hideActionButton() {
        actionButton.hide();
    }

    public boolean isActionButtonShown() {
        return actionButton.isShown();
    }

    // ======================== VIDEO LOADER CALLBACKS ========================

    @Override
    public void onVideoInfos(List<VideoInfo> videos) {
        // Runs when loadVideos finishes: both video pages re-sort or reload, then leave their
        // loading state.
        VideoListFragment fragVideoList = (VideoListFragment)
                mainPager.getAdapter().instantiateItem(mainPager, 0);
        FolderFragment fragFolder = (FolderFragment)
                mainPager.getAdapter().instantiateItem(mainPager, 1);
        fragVideoList.sortVideos();
        fragFolder.reloadFolders();
        fragVideoList.hideLoading();
        fragFolder.stopRefresh();
    }

    @Override
    public void onPlaylists(List<Playlist> playlists) {
        // Not used
    }

    @Override
    public void onFolders(List<MediaFolder> folders) {
        // Not used
    }

    @Override
    public void onDismissed() {
        // Not used
    }
}
