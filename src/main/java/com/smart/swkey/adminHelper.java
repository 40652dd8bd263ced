/*
 * Every operation goes through one DevicePolicyManager and the ComponentName of the nested
 * receiver, both taken once in the constructor. Locking works only after the user has activated
 * that receiver through the system screen addAdmin opens, and removeAdmin turns locking off again.
 * The static initializer makes first use of the class fail where the policy API cannot be loaded,
 * which checkAvailable turns into a probe.
 */
package com.smart.swkey;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Screen lock through the device admin API. Callers probe checkAvailable first and only build an
 * adminHelper when the probe did not throw.
 */
public class adminHelper {
	private Context mContext;
	private DevicePolicyManager dpm;
	private ComponentName admin;

	static {
		// Loading this class fails where the device policy API is absent, so the first call to
		// checkAvailable throws there.
		try {
			Class.forName("android.app.admin.DevicePolicyManager");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The body is empty; calling it makes the JVM initialize the class, which runs the static
	 * block and throws its RuntimeException there.
	 */
	public static void checkAvailable() {

	}

	public adminHelper(Context context) {
		mContext = context;
		dpm = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin = new ComponentName(context, adminReceiver.class);
	}

	public boolean isAdminActive() {
		// A null manager counts as inactive, so lockScreen never calls lockNow on null.
		return dpm != null && dpm.isAdminActive(admin);
	}

	/**
	 * Opens the system screen that asks the user to activate this app's admin receiver. The
	 * service context has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void addAdmin() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, mContext
				.getResources().getString(R.string.admin_description));
		// An Activity context starts the screen in its own task, so the flag is added only for
		// other contexts.
		if (!(mContext instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void removeAdmin() {
		// Does nothing when no manager was obtained.
		if (dpm != null)
			dpm.removeActiveAdmin(admin);
	}

	/**
	 * Locks at once when admin is active. False tells the caller nothing happened, so it can ask
	 * the user to enable the lock first.
	 */
	public boolean lockScreen() {
		if (!isAdminActive())
			return false;
		dpm.lockNow();
		return true;
	}

	/**
	 * The receiver the user activates. It needs no callbacks; being active is enough for lockNow.
	 */
	public static class adminReceiver extends DeviceAdminReceiver {
	}
}
