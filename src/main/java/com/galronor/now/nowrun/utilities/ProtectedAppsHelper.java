/*
 * Offers to open a protected-apps settings screen from a dialog, but only if the device has that
 * activity and the user has not opted out. Accepting runs an am start shell command for the
 * activity and adds the current user's serial number on API 17 and later. Declining stores a flag,
 * so the dialog is not shown again. The serial is read through reflection and is empty when any
 * lookup fails.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.proyecto.atoquedepito.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galronor.now.nowrun.dao.PreferencesManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class ProtectedAppsHelper {
	Context context;

	public ProtectedAppsHelper(Context context) {
		this.context = context;
	}

	private boolean canResolveIntent(Intent intent) {
		// The result is true when at least one activity matches.
		List resolveInfo = this.context.getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	public final void showProtectedAppsDialog() {
		// Only the negative button sets this flag. Accepting leaves it unset, so the dialog
		// appears again on later calls.
		if (!PreferencesManager.getPreferences(this.context).getBoolean("skipProtectedAppsMessage", false)) {
			Intent intent = new Intent();
			intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
			if (this.canResolveIntent(intent)) {
				(new MaterialDialog.Builder(context)).theme().cancelable(false).title(R.string.title_protected).positiveText(R.string.positive_protected).onPositive(new MaterialDialog.ButtonCallback() {
					@Override
					public final void onClick(MaterialDialog dialog) {
						try {
							String command;
							if (Build.VERSION.SDK_INT >= 17) {
								// The --user argument takes the serial from getUserSerialNumber.
								command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + ProtectedAppsHelper.this.getUserSerialNumber();
								Runtime.getRuntime().exec(command);
							} else {
								command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
								Runtime.getRuntime().exec(command);
							}
						} catch (IOException e) {
							// A failure to run the command is ignored, and the user is not told.
							;
						}
					}
				}).negativeText(R.string.cancel_protected).onNegative(new MaterialDialog.ButtonCallback() {
					@Override
					public final void onClick(MaterialDialog dialog) {
						PreferencesManager.getInstance(ProtectedAppsHelper.this.context).editor.putBoolean("skipProtectedAppsMessage", true).commit();
						dialog.cancel();
					}
				}).show();
			}
		}
	}

	final String getUserSerialNumber() {
		Object userHandle = null;
		Object userManager = this.context.getSystemService(Context.USER_SERVICE);
		String userSerialNumber = "";
		if (userManager != null) {
			try {
				// myUserHandle is static, so the argument passed to invoke is ignored. Both this
				// method and getSerialNumberForUser are called through reflection.
				userHandle = Process.class.getMethod("myUserHandle").invoke(Process.class);
				Long userSerial = (Long) userManager.getClass().getMethod("getSerialNumberForUser", new Class[]{userHandle.getClass()}).invoke(userManager, new Object[]{userHandle});
				if (userSerial != null) {
					userSerialNumber = String.valueOf(userSerial);
				}
			} catch (NoSuchMethodException e) {
				// Each caught reflection failure leaves the result as the empty string.
				;
			} catch (IllegalArgumentException e) {
				;
			} catch (InvocationTargetException e) {
				;
			} catch (IllegalAccessException e) {
				;
			}
		}

		return userSerialNumber;
	}

}
