/*
 * Robolectric tests of SplashActivity started from the launcher intent: the permission dialog
 * fragment, Dexter's storage request, the refusal alert leading to app settings, and the start of
 * HomeActivity. Setup registers one video and one song and binds the music service. The steps run
 * in order: tapOnPermissionDialog builds the splash and clicks a dialog button,
 * answerStorageRequest builds the DexterActivity the splash started and delivers a result, and
 * homeStarted advances 3 seconds, then drains the started-activity queue looking for Home. Ad
 * callbacks are fired by reaching, through reflection, the listeners that the splash and AdManager
 * hold.
 */
package dallavan.com.videoplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.karumi.dexter.DexterActivity;
import com.shoaib.video.music.videoplayer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

import ads.AdManager;
import ads.AdsProvider;

import dallavan.com.videoplayer.MediaSupport;
import dallavan.com.videoplayer.dialog.PermissionDialogFragment;
import dallavan.com.videoplayer.service.PlayingSupport;
import dallavan.com.videoplayer.util.PrefsHelper;
import dallavan.com.videoplayer.video.VideoLoader;

/** The launcher's splash: the storage permission, the five lists, the ads and the way to Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;

    @Before
    public void media() throws Exception {
        // Clears the loader's cache so that results from an earlier test are not counted.
        VideoLoader.clearCache();
        MediaSupport.registerMedia(MediaSupport.writeMedia(tmp.newFolder(),
                "Movies/Trip/beach.mp4 | Beach | | | 5000 | | 1280x720",
                "Music/one.mp3 | Song One | Ann | First | 180000"));
        MediaSupport.bindMusicService();
    }

    /** Starts the splash from the launcher intent, storage not granted, and taps the dialog's button. */
    private void tapOnPermissionDialog(int button) throws Exception {
        // The package manager's launch intent starts whichever activity the manifest marks as the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MediaSupport.settle(Duration.ofMillis(500));
        // The splash shows its permission dialog under the tag "dialog".
        PermissionDialogFragment dialog = (PermissionDialogFragment)
                splash.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(splash.getString(R.string.to_download_file_please_allow),
                ((TextView) dialog.getView().findViewById(R.id.txt_content)).getText().toString());
        dialog.getView().findViewById(button).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
    }

    /** Answers the storage request that Dexter made through its own activity. */
    private void answerStorageRequest(boolean allow) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission gets the same result, granted or denied.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // The shadow's permission state is set too, so checks made after the callback agree
            // with the results delivered.
            MediaSupport.grantStorage();
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        MediaSupport.settle(Duration.ofMillis(500));
    }

    private boolean homeStarted() throws Exception {
        MediaSupport.settle(Duration.ofSeconds(3));
        Intent next;
        // Each call removes the started activities it reads, so a later call sees only newer
        // starts; it returns at the first Home and leaves any after it queued.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (new ComponentName(app, HomeActivity.class).equals(next.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** Calls the splash's own native-ad listener, as the ad library does when one ad loads. */
    private void nativeAdLoads() throws Exception {
        // Anonymous classes of SplashActivity have binary names ending in $1, $2 and so on; the
        // loop tries each until one implements the native-ad listener, and a missing number throws
        // ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(SplashActivity.class.getName() + "$" + i);
            if (UnifiedNativeAd.OnUnifiedNativeAdLoadedListener.class.isAssignableFrom(type)) {
                Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                ((UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) make.newInstance(splash)).onUnifiedNativeAdLoaded(null);
                return;
            }
        }
    }

    @Test
    public void allowAsksForStorageThenLoadsAndOpensHome() throws Exception {
        tapOnPermissionDialog(R.id.btn_allow);
        answerStorageRequest(true);
        assertTrue(homeStarted());
        assertTrue(splash.isFinishing());
        // Only beach.mp4 is a video.
        assertEquals(1, VideoLoader.videoResults.size());
    }

    @Test
    public void lateAdsOpenHomeOnceOnly() throws Exception {
        // A native ad loads after the failed load has counted them all, while the lists still load.
        tapOnPermissionDialog(R.id.btn_allow);
        nativeAdLoads();
        answerStorageRequest(true);
        boolean opened = homeStarted();
        ((List<?>) PlayingSupport.field(AdManager.getInstance(), AdsProvider.class, "nativeAds")).clear();
        assertTrue(opened);
        // The interstitial loads after Home has opened.
        Object interstitial = PlayingSupport.field(splash, SplashActivity.class, "mInterstitialAd");
        ((AdListener) PlayingSupport.field(interstitial, InterstitialAd.class, "adListener")).onAdLoaded();
        // A second start of Home here would mean that the late interstitial opened it again.
        assertFalse(homeStarted());
        // The launch count rose once in this run.
        assertEquals(1, PrefsHelper.getInt(app, "KEY_COUNT_LOGIN"));
    }

    @Test
    public void closeQuits() throws Exception {
        tapOnPermissionDialog(R.id.btn_close);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusalOffersTheSettingsPageAndItsReturnReloadsOrQuits() throws Exception {
        // First pass: storage is granted on the settings page, and the return opens Home. Second
        // pass: not granted, and the return quits.
        for (boolean grantedThere : new boolean[]{true, false}) {
            tapOnPermissionDialog(R.id.btn_allow);
            answerStorageRequest(false);
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(refusal.isShowing());
            refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            MediaSupport.settle(Duration.ofMillis(300));
            Intent settings = shadowOf(splash).peekNextStartedActivityForResult().intent;
            // Other for-result starts may be queued ahead, so they are removed until the settings
            // intent is at the front.
            while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
                shadowOf(splash).getNextStartedActivityForResult();
                settings = shadowOf(splash).peekNextStartedActivityForResult().intent;
            }
            assertFalse(splash.isFinishing());

            if (grantedThere) {
                MediaSupport.grantStorage();
            }
            // The result code is not what counts; on return the splash goes by the permission
            // state set just above.
            shadowOf(splash).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
            assertEquals(grantedThere, homeStarted());
            assertTrue(splash.isFinishing());
            // Revokes storage so that the next pass, and the cancel case below, start ungranted
            // again.
            shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Cancel on the refusal dialog quits at once.
        tapOnPermissionDialog(R.id.btn_allow);
        answerStorageRequest(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MediaSupport.settle(Duration.ofMillis(300));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fifthLaunchCountsAndWantsAnInterstitial() throws Exception {
        // Four earlier launches are stored, so this launch of Home is the fifth and stores 5.
        PrefsHelper.setInt(app, "KEY_COUNT_LOGIN", 4);
        MediaSupport.grantStorage();
        MediaSupport.launch(HomeActivity.class);
        assertEquals(5, PrefsHelper.getInt(app, "KEY_COUNT_LOGIN"));
    }
}
