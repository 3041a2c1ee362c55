/*
 * Splash screen that opens HomeActivity only after two asynchronous sources finish. The first is
 * five media-list callbacks from VideoLoader and MusicLoader, which start once storage permissions
 * are held. The second is a batch of native ads stored in AdManager's shared provider. Every
 * callback updates a counter and calls tryNavigateHome, which acts once: after a short delay it
 * finishes this screen, opens HomeActivity and increments a persisted launch count. From a count
 * of five on, an interstitial is shown either right there or later from its onAdLoaded callback.
 */
package dallavan.com.videoplayer.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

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

import ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.shoaib.video.music.videoplayer.R;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements VideoInfoListener, MediaItemListener,
		VideoItemListener, FolderListener, PlaylistListener, PermissionHelper.PermissionCallback,
		PermissionDialogFragment.PermissionListener {

	/**
	 * Navigation requires nativeAdsLoaded to reach this.
	 */
	private static final int ADS_REQUIRED_COUNT = 3;
	/**
	 * Counts the list callbacks; tryNavigateHome tests it with == 5, so navigation happens only
	 * when it is exactly five.
	 */
	private int loadedListCount = 0;
	private InterstitialAd mInterstitialAd;
	/**
	 * Becomes true once the interstitial has loaded, letting the delayed navigation runnable show
	 * it immediately.
	 */
	private boolean isReady = false;
	/**
	 * Set by the navigation runnable when the launch count reaches five, so an interstitial that
	 * loads later is still shown from onAdLoaded.
	 */
	private boolean isRequestAd = false;
	/**
	 * Shared by both show paths so the interstitial is shown at most once.
	 */
	private boolean isAdShowed = false;
	/**
	 * Incremented per delivered native ad, or forced to ADS_REQUIRED_COUNT on failure.
	 */
	private int nativeAdsLoaded = 0;
	/**
	 * Mirrors onStart/onStop so the runnable shows the interstitial only while this activity is
	 * started.
	 */
	private boolean isStarted = false;
	/**
	 * Makes tryNavigateHome fire once, although every list and ad callback calls it.
	 */
	private boolean isNavigating = false;

	/**
	 * Loads native ads into the shared cache; a failure counts as all of them done.
	 */
	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_id));
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				// Each ad goes into the shared provider before it is counted, so the ads are
				// cached by the time navigation can happen.
				AdManager.getInstance().addNativeAd(unifiedNativeAd);
				nativeAdsLoaded++;
				tryNavigateHome();
			}
		});

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Forcing the count lets tryNavigateHome go on after a failed load.
				nativeAdsLoaded = ADS_REQUIRED_COUNT;
				tryNavigateHome();
			}
		}).build();
		// One call requests ADS_REQUIRED_COUNT ads, the same number the navigation gate waits for.
		adLoader.loadAds(new AdRequest.Builder().build(), ADS_REQUIRED_COUNT);
	}

	private void checkPermissions() {
		String[] permissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		// With both storage permissions held, the five loads start immediately; their callbacks
		// drive loadedListCount.
		if (PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
			VideoLoader.loadVideos(this, this);
			MusicLoader.loadAlbums(getApplicationContext(), this);
			MusicLoader.loadSongs(getApplicationContext(), this);
			MusicLoader.loadArtists(getApplicationContext(), this);
			MusicLoader.loadPlaylists(getApplicationContext(), this);
		} else {
			// Without permissions, a non-cancelable dialog in MODE_DEFAULT is shown, and its
			// onAllowed or onDismissed callback decides whether loading continues.
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
			permissionDialogFragment.setCancelable(false);
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_SET_CONTENT_DIALOG_PERMISS", PermissionDialogFragment.MODE_DEFAULT);
			permissionDialogFragment.setArguments(bundle);
			permissionDialogFragment.setPermissionListener(this);
			permissionDialogFragment.show(ft, "dialog");
		}
	}

	@Override
	public void onDismissed() {
		// Declining the permission dialog closes the splash without loading anything.
		finish();
	}

	/**
	 * Opens the home screen, once only, when all five lists and the native ads are done.
	 */
	private void tryNavigateHome() {
		if (!isNavigating && loadedListCount == 5 && nativeAdsLoaded >= ADS_REQUIRED_COUNT) {
			isNavigating = true;
			// The Handler is created on the main thread, so the runnable runs there 200 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
					startActivity(intent);
					// Persisted launch counter; for example, a stored 4 becomes 5 here and meets
					// the threshold for the interstitial.
					int countLogin = PrefsHelper.getInt(getApplicationContext(), "KEY_COUNT_LOGIN");
					countLogin += 1;
					PrefsHelper.setInt(getApplicationContext(), "KEY_COUNT_LOGIN", countLogin);
					if (countLogin >= 5) {
						isRequestAd = true;
						// Shows now only if the ad has already loaded and the activity is started;
						// otherwise isRequestAd leaves the showing to onAdLoaded.
						if (isReady && isStarted) {
							mInterstitialAd.show();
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
		// Returning from the settings screen: loads start if both permissions are now granted,
		// otherwise the splash closes.
		if (requestCode == PermissionHelper.SETTINGS_REQUEST_CODE) {
			String[] permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			if (PermissionHelper.hasPermissions(getApplicationContext(), permissions)) {
				VideoLoader.loadVideos(this, this);
				MusicLoader.loadAlbums(getApplicationContext(), this);
				MusicLoader.loadSongs(getApplicationContext(), this);
				MusicLoader.loadArtists(getApplicationContext(), this);
				MusicLoader.loadPlaylists(getApplicationContext(), this);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Permission handling and list loading begin before the ad requests, and both then run in
		// parallel.
		checkPermissions();
		loadNativeAd();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_full_id));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdImpression() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				// If navigation already asked for the ad and it has not been shown, it is shown on
				// arrival.
				if (isRequestAd && !isAdShowed) {
					mInterstitialAd.show();
					isAdShowed = true;
				}
				isReady = true;
				// Navigation is re-checked here, though the gate itself does not test isReady.
				tryNavigateHome();
			}
		});
	}

	@Override
	protected void onStart() {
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
		// Hands off to the system permission request; a grant continues in onPermissionGranted.
		PermissionHelper.requestStoragePermission(this, this, true);
	}

	@Override
	public void onFolders(List<MediaFolder> mediaFolders) {
		// Each list callback adds one whatever the list holds, so an empty list still counts
		// toward the five.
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
		// Starts the same five loads as checkPermissions once the runtime request is granted.
		VideoLoader.loadVideos(this, this);
		MusicLoader.loadAlbums(getApplicationContext(), this);
		MusicLoader.loadSongs(getApplicationContext(), this);
		MusicLoader.loadArtists(getApplicationContext(), this);
		MusicLoader.loadPlaylists(getApplicationContext(), this);
	}

	@Override
	public void onMediaItems(List<MediaItem> mediaItems) {
		loadedListCount += 1;
		tryNavigateHome();
	}
}
