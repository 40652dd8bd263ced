/*
 * Drives the app's launcher activity, overlay service, home-screen widget and ad test activities
 * under Robolectric, and checks what each one starts or shows. Every test begins from
 * AppHost.reset. Most tests read results back through AppHost's queues of started activities and
 * services, so each assertion takes the next intent in the order the code under test started them.
 * The WidgetHost shadow forwards provider-wide widget updates to each widget id, so the widget
 * test can read what a single widget draws.
 */
package com.smart.swkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.priravan.ads.test.FirstActivity;
import com.priravan.ads.test.SecActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's entry points: launcher, service, widget, ad test screen. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	@Before
	public void setUp() throws Exception {
		// Clears the shared host state so that started intents, prefs and the overlay from an
		// earlier test cannot satisfy this test's assertions.
		AppHost.reset();
	}

	@Test
	public void launcherShowsFreeBannerAndStartsService() {
		swkey a = Robolectric.buildActivity(swkey.class).setup().get();
		// Building and setting up the activity is by itself enough to start the service, so the
		// first queued service intent must name SWKeyService.
		assertEquals(SWKeyService.class.getName(), AppHost.nextStartedService().getComponent().getClassName());
		ImageView ad = a.findViewById(R.id.ad);
		assertNotNull(ad.getDrawable());
		// The banner must carry a drawable, and tapping it sends the user to a store listing
		// through an ACTION_VIEW intent with a market details URI.
		AppHost.tap(ad);
		Intent store = AppHost.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void serviceAddsOverlay() {
		AppHost.startService();
		assertTrue(SWKeyService.isRunning);
		assertNotNull(AppHost.overlay());
	}

	@Test
	public void whatsNewOncePerVersion() {
		// On the first launch the what's-new dialog carries the whats_new text.
		Robolectric.buildActivity(swkey.class).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppHost.app().getString(R.string.whats_new), shadowOf(d).getMessage());
		// After the dialog shadow is cleared, a second launch in the same app state shows no
		// dialog, so the version already seen must be stored between launches.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(swkey.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void moreOpensGeneralAndLookAndFeel() {
		swkey s = Robolectric.buildActivity(swkey.class).setup().get();
		SettingsTest.click(s, R.string.title_more);
		assertEquals(more.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
		more m = Robolectric.buildActivity(more.class).setup().get();
		SettingsTest.click(m, R.string.title_general);
		assertEquals(preferenceGeneral.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
		SettingsTest.click(m, R.string.title_lookandfeel);
		assertEquals(preferenceLookAndFeel.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenLockEnableDisableLock() {
		Context app = AppHost.app();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		swkey s = Robolectric.buildActivity(swkey.class).setup().get();
		adminHelper admin = new adminHelper(app);
		// No device admin is active yet, so lockScreen reports failure and does not lock.
		assertFalse(admin.lockScreen());
		SettingsTest.click(s, R.string.title_screenlock);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, AppHost.nextStartedActivity().getAction());
		// Marking the receiver active in the shadow DevicePolicyManager stands for the user
		// accepting the admin request; from then on lockScreen succeeds and the keyguard reads as
		// locked.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, adminHelper.adminReceiver.class));
		assertTrue(admin.lockScreen());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		// Enabling again while the admin is active only shows a toast; the second disable below
		// likewise only shows a toast once the admin is gone.
		SettingsTest.click(s, R.string.title_screenlock);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Already enabled"));
		SettingsTest.click(s, R.string.title_screenlock_disable);
		assertFalse(admin.isAdminActive());
		SettingsTest.click(s, R.string.title_screenlock_disable);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Already Disabled"));
	}

	/** The home screen's part: an update by provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Forwards an update addressed to a provider to the id-based overload for every widget id
		 * registered for that provider, so getViewFor(id) shows what the provider last drew.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = WidgetHost.class)
	public void widgetTapTogglesServiceAndServiceRefreshesIt() {
		AppWidgetManager awm = AppWidgetManager.getInstance(AppHost.app());
		// Registers one widget for taskbarWidget with the appwidget layout; its id is later used
		// to read the image the widget shows.
		int id = shadowOf(awm).createWidget(taskbarWidget.class, R.layout.appwidget);
		// The first updatWidget broadcast finds the service stopped, so it starts the service and
		// draws widget_on; the same broadcast a second time stops the service and draws
		// widget_off.
		AppHost.app().sendBroadcast(new Intent("com.smart.swkey.updatWidget").setClass(AppHost.app(), taskbarWidget.class));
		AppHost.idle();
		assertNotNull(AppHost.nextStartedService());
		assertEquals(R.drawable.widget_on, image(awm, id));
		AppHost.app().sendBroadcast(new Intent("com.smart.swkey.updatWidget").setClass(AppHost.app(), taskbarWidget.class));
		AppHost.idle();
		assertNotNull(shadowOf(AppHost.app()).getNextStoppedService());
		assertEquals(R.drawable.widget_off, image(awm, id));
		// Starting the service directly must also bring the widget back to widget_on, so the
		// service refreshes the widget itself.
		AppHost.startService();
		assertEquals(R.drawable.widget_on, image(awm, id));
	}

	private static int image(AppWidgetManager awm, int id) {
		// getCreatedFromResId gives the drawable resource the widget's image was loaded from, so
		// the assertions compare resource ids rather than bitmaps.
		ImageView v = shadowOf(awm).getViewFor(id).findViewById(R.id.widget);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void adTestOpensSecActivity() {
		Activity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// A tap on this view must start SecActivity; the view ids are the ones the ad test
		// activities use.
		AppHost.tap(a.findViewById(R.bool.abs__config_showMenuShortcutsWhenKeyboardPresent));
		Intent i = AppHost.nextStartedActivity();
		assertEquals(SecActivity.class.getName(), i.getComponent().getClassName());
		// SecActivity is built from the intent it was started with; after that, a tap on the other
		// view of the first activity also starts SecActivity.
		Robolectric.buildActivity(SecActivity.class, i).setup();
		AppHost.tap(a.findViewById(R.bool.abs__config_actionMenuItemAllCaps));
		assertEquals(SecActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
	}
}
