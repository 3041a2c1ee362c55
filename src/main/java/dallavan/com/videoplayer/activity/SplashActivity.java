package dallavan.com.videoplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.m;

import dallavan.com.videoplayer.callback.FolderListener;
import dallavan.com.videoplayer.callback.MediaItemListener;
import dallavan.com.videoplayer.callback.PlaylistListener;
import dallavan.com.videoplayer.callback.VideoInfoListener;
import dallavan.com.videoplayer.callback.VideoItemListener;
import dallavan.com.videoplayer.dialog.PermissionDialogFragment;
import dallavan.com.videoplayer.model.item.MediaFolder;
import dallavan.com.videoplayer.model.item.MediaItem;
import dallavan.com.videoplayer.model.item.Playlist;
import dallavan.com.videoplayer.model.item.VideoItem;
import dallavan.com.videoplayer.model.video.VideoInfo;
import dallavan.com.videoplayer.ultility.music.MusicLoader;
import dallavan.com.videoplayer.util.PermissionHelper;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

import com.dallavan.core.NativeAdCache;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.formats.i;
import com.shoaib.video.music.videoplayer.R;

import java.util.List;

/**
 * Waits for five media callbacks and the native ads, then opens HomeActivity and may show an
 * interstitial.
 */
public class SplashActivity extends AppCompatActivity implements VideoInfoListener, MediaItemListener,
		VideoItemListener, FolderListener, PlaylistListener, PermissionHelper.PermissionCallback,
		PermissionDialogFragment.PermissionListener {

	/**
	 * Navigation requires nativeAdsLoaded to equal this exactly.
	 */
	private static final int ADS_REQUIRED_COUNT = 3;
	private int loadedListCount = 0;
	private h mInterstitialAd;
	private boolean isReady = false;
	private boolean isRequestAd = false;
	private boolean isAdShowed = false;
	private int nativeAdsLoaded = 0;
	private boolean isStarted = false;

	/**
	 * Loads native ads into the shared cache; a failure counts as all of them done.
	 */
	private void loadNativeAd() {
		c.a_2 adLoader = new c.a_2(this, getString(R.string.admob_native_id));
		adLoader.a(new i.a_2() {
			@Override
			public void a(i unifiedNativeAd) {
				NativeAdCache.getInstance().addNativeAd(unifiedNativeAd);
				nativeAdsLoaded++;
				tryNavigateHome();
			}
		});

		c adLoader1 = adLoader.a(new b_2() {
			@Override
			public void a(int i) {
				// Forcing the count keeps the equality in tryNavigateHome reachable after a failed
				// load.
				nativeAdsLoaded = ADS_REQUIRED_COUNT;
				tryNavigateHome();
			}
		}).a();
		adLoader1.a(new d.a_2().a(), ADS_REQUIRED_COUNT);
	}

	private void checkPermissions() {
		String[] permissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		if (PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
			// Each of these five loads reports once to a callback that adds 1 to loadedListCount,
			// and navigation needs exactly 5.
			VideoLoader.load(this, this);
			MusicLoader.loadMediaItems(getApplicationContext(), (MediaItemListener) this);
			MusicLoader.loadVideoItems(getApplicationContext(), (VideoItemListener) this);
			MusicLoader.loadFolders(getApplicationContext(), (FolderListener) this);
			MusicLoader.loadPlaylists(getApplicationContext(), (PlaylistListener) this);
		} else {
			m ft = this.v().a();
			PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
			permissionDialogFragment.a(false);
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_SET_CONTENT_DIALOG_PERMISS", 1);
			permissionDialogFragment.setArguments(bundle);
			permissionDialogFragment.setPermissionListener(this);
			permissionDialogFragment.a(ft, "dialog");
		}
	}

	@Override
	public void onDismissed() {
		// Closing the permission dialog ends the splash.
		finish();
	}

	/**
	 * Opens the home screen once all five lists and the native ads are done.
	 */
	private void tryNavigateHome() {
		// Checked on every callback, so whichever of the lists or ads arrives last triggers
		// navigation.
		if (loadedListCount == 5 && nativeAdsLoaded == ADS_REQUIRED_COUNT) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Finishing first keeps Back in HomeActivity from returning to the splash.
					finish();
					Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(intent);
					// Counts launches. For example, a stored 4 becomes 5 and from then on an
					// interstitial is wanted.
					int countLogin = PrefsHelper.getInt(getApplicationContext(), "KEY_COUNT_LOGIN");
					countLogin += 1;
					PrefsHelper.putInt(getApplicationContext(), "KEY_COUNT_LOGIN", countLogin);
					if (countLogin >= 5) {
						isRequestAd = true;
						// Shows the ad at once only if it is loaded and the activity is between
						// onStart and onStop. Otherwise the listener below shows it once loaded.
						if (isReady && isStarted) {
							mInterstitialAd.h();
							isAdShowed = true;
						}
					}
				}
			}, 200);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			if (PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
				VideoLoader.load(this, this);
				MusicLoader.loadMediaItems(getApplicationContext(), (MediaItemListener) this);
				MusicLoader.loadVideoItems(getApplicationContext(), (VideoItemListener) this);
				MusicLoader.loadFolders(getApplicationContext(), (FolderListener) this);
				MusicLoader.loadPlaylists(getApplicationContext(), (PlaylistListener) this);
			} else {
				// Without storage access the splash cannot load lists, so it closes.
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		checkPermissions();
		loadNativeAd();
		mInterstitialAd = new h(this);
		mInterstitialAd.a(getString(R.string.admob_full_id));
		mInterstitialAd.a(new d.a_2().a());
		mInterstitialAd.a(new b_2() {

			@Override
			public void a(int i) {
			}

			@Override
			public void a() {
			}

			@Override
			public void e() {
			}

			@Override
			public void m() {
			}

			@Override
			public void c() {
			}

			@Override
			public void d() {
				// Shows the ad if navigation already asked for it, with isAdShowed preventing a
				// second showing, and marks it ready for a later request.
				if (isRequestAd && !isAdShowed) {
					mInterstitialAd.h();
					isAdShowed = true;
				}
				isReady = true;
				tryNavigateHome();
			}
		});
	}

	@Override
	protected void onStart() {
		// Read by tryNavigateHome before showing the interstitial.
		isStarted = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isStarted = false;
		super.onStop();
	}

	@Override
	public void onAllowed() {
		PermissionHelper.requestPermissions(this, this, true);
	}

	@Override
	public void onFolders(List<MediaFolder> mediaFolders) {
		loadedListCount += 1;
		tryNavigateHome();
	}

	@Override
	public void onVideoInfos(List<VideoInfo> videoInfos) {
		loadedListCount += 1;
		tryNavigateHome();
	}

	@Override
	public void onPlaylists(List<Playlist> playlists) {
		loadedListCount += 1;
		tryNavigateHome();
	}

	@Override
	public void onVideoItems(List<VideoItem> videoItems) {
		loadedListCount += 1;
		tryNavigateHome();
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		VideoLoader.load(this, this);
		MusicLoader.loadMediaItems(getApplicationContext(), (MediaItemListener) this);
		MusicLoader.loadVideoItems(getApplicationContext(), (VideoItemListener) this);
		MusicLoader.loadFolders(getApplicationContext(), (FolderListener) this);
		MusicLoader.loadPlaylists(getApplicationContext(), (PlaylistListener) this);
	}

	@Override
	public void onMediaItems(List<MediaItem> mediaItems) {
		loadedListCount += 1;
		tryNavigateHome();
	}
}
