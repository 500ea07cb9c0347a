package com.renvinia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renvinia.android.AppConstants;

/**
 * Builds the support e-mail intents used by the feedback, diagnostics and cloud help actions.
 */
public class IntentUtils {

	public static Intent newEmailIntent(Context context, AppConstants appConstants, String subject) {
		return newEmailIntent(context, appConstants, subject, "", null);
	}

	/**
	 * An e-mail to the support address; the body ends with the app version, the device and the
	 * user name (when one is set), so support can tell where the message came from.
	 */
	public static Intent newEmailIntent(Context context, AppConstants appConstants, String subject, String body, String username) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays empty
		}

		StringBuilder text = new StringBuilder(body == null ? "" : body);
		text.append("\n\n").append(appConstants.getAppPrettyName()).append(' ').append(version);
		text.append("\nAndroid ").append(Build.VERSION.RELEASE).append(", ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
		if (username != null && !username.isEmpty()) {
			text.append("\nUser: ").append(username);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{appConstants.getSupportEmailAddress()});
		intent.putExtra(Intent.EXTRA_SUBJECT, appConstants.getAppPrettyName() + " " + subject);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		return intent;
	}
}
