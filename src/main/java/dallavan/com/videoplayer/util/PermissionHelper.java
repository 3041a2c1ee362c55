package dallavan.com.videoplayer.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dallavan.core.PermissionDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * Helper class to access the system permissions of the device
 */
public class PermissionHelper {
	/**
	 * Passed back to the callback and used to tell results apart, so the codes must not overlap.
	 */
	public static final int STORAGE_REQUEST_CODE = 10;
	public static final int AUDIO_REQUEST_CODE = 15;
	public static final int SETTINGS_REQUEST_CODE = 1000;

	/**
	 * Interface for the callback method after the permission is accepted and
	 * granted by the user
	 */
	public static interface PermissionCallback {
		/**
		 * The callback method when the permission is accepted
		 * 
		 * @param requestCode
		 *            the code of the requested permission
		 */
		void onPermissionGranted(int requestCode);
	}

	/**
	 * exitDenied is passed on, so a denial can end the activity.
	 */
	public static boolean requestAudioPermission(Activity activity,
			PermissionCallback callback, boolean exitDenied) {
		return requestPermissions(AUDIO_REQUEST_CODE, activity, callback,
				exitDenied, false,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.MODIFY_AUDIO_SETTINGS);
	}

	public static boolean requestStoragePermission(Activity activity,
			PermissionCallback callback, boolean exitDenied) {
		// Here exitDenied is passed twice, also as finishDenied.
		return requestPermissions(STORAGE_REQUEST_CODE, activity, callback,
				exitDenied, exitDenied,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Verify Permisions.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		// With no permissions given, the loop never runs and this returns true.
		for (String permission : permissions) {
			int res = context.checkCallingOrSelfPermission(permission);
			if (!(res == PackageManager.PERMISSION_GRANTED)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Requests the given permissions with Dexter unless all of them are
	 * granted already. Returns true only when nothing had to be requested.
	 * When exitDenied is set, the activity is finished after a denial.
	 */
	public static boolean requestPermissions(final int requestCode,
			final Activity activity, final PermissionCallback callback,
			final boolean exitDenied, final boolean finishDenied,
			String... perms) {

		// True means everything was granted already and no callback will follow. False means a
		// request is pending and the result arrives later through the listener.
		if(hasPermissions(activity.getApplicationContext(), perms)){
			return true;
		}else{
			// onSameThread makes Dexter deliver the listener calls on the calling thread. Errors
			// only show a toast, and the callback is not called.
			Dexter.withActivity(activity)
			.withPermissions(perms)
			.withListener(
					new PermissionsListener(callback, requestCode, activity,
							exitDenied))
					.withErrorListener(new PermissionRequestErrorListener() {
						@Override
						public void onError(DexterError error) {
							Toast.makeText(activity.getApplicationContext(),
									"Error occurred! ", Toast.LENGTH_SHORT)
							.show();
						}
					})
					.onSameThread()
					.check();
			return false;	
		}
	}

	/**
	 * The inner Listener class that executes the granting callback method and
	 * the finishing callback method
	 */
	static final class PermissionsListener implements
	MultiplePermissionsListener {

		/**
		 * Kept so the listener can report the request code and end the activity after the request
		 * has returned.
		 */
		final PermissionCallback callback;
		final int requestCode;
		final Activity activity;
		final boolean finishOnDeny;

		PermissionsListener(PermissionCallback callback, int requestCode,
				Activity activity, boolean finishOnDeny) {
			this.callback = callback;
			this.requestCode = requestCode;
			this.activity = activity;
			this.finishOnDeny = finishOnDeny;
		}

		@Override
		public void onPermissionRationaleShouldBeShown(
				List<PermissionRequest> permissions, PermissionToken token) {
			// The request continues without showing a rationale first.
			token.continuePermissionRequest();
		}

		@Override
		public void onPermissionsChecked(MultiplePermissionsReport report) {
			// The callback runs only when every permission was granted. A partial grant counts as
			// a denial.
			if (report.areAllPermissionsGranted()) {
				if (callback != null) {
					callback.onPermissionGranted(requestCode);
				}
			} else {
				// The dialog gets SETTINGS_REQUEST_CODE, which is separate from the storage and
				// audio codes.
				PermissionDialog.show(activity, SETTINGS_REQUEST_CODE,
						new DialogDismissListener(this));
			}
		}

		/**
		 * Handles the click on the dialog shown after a permission was denied
		 * and finishes the activity if requested
		 */
		class DialogDismissListener implements DialogInterface.OnClickListener {

			final PermissionsListener owner;

			DialogDismissListener(final PermissionsListener owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog's dismiss button ends the activity when finishOnDeny is set; otherwise
				// the dialog just closes.
				if (owner.finishOnDeny) {
					owner.activity.finish();
				}
			}
		}
	}
}
