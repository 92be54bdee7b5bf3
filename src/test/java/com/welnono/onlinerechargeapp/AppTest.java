package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;
import com.welnono.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StubNetwork;
import stubs.WebService;

/**
 * Base of the app's tests: the web-service stand-in, started once and seeded afresh for each test,
 * and the steps that the tests share.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected WebService service;

	@Before
	public void startService() throws Exception {
		service = WebService.start(0);
		service.reset();
		StubNetwork.install(service.address());
		StubNetwork.cleartext.clear();
	}

	/** No job sends its form, with the account's credentials, over plain http. */
	@After
	public void nothingWentOverPlainHttp() {
		// The recorded cleartext requests are compared as a list's string form, so "[]" means none
		// were recorded.
		assertEquals("[]", StubNetwork.cleartext.toString());
	}

	/** Makes the web service unreachable for the rest of the test, as a dropped connection would. */
	protected static void networkDown() throws Exception {
		// Port 1 on the loopback address normally has nothing listening, so connections are
		// refused.
		StubNetwork.install("127.0.0.1:1");
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait is bounded at 15 seconds of real time. The looper is idled before each check so
		// results posted by background threads are delivered first.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until a custom dialog shows, and returns its text, dismissing it. */
	protected static String waitForDialog() throws Exception {
		waitFor(() -> shownDialogText() != null);
		String text = shownDialogText();
		// The dialog is dismissed so the next waitForDialog cannot return the same one.
		ShadowDialog.getLatestDialog().dismiss();
		return text;
	}

	/** The text of the app's one- or two-button dialog if it is the latest dialog and showing. */
	protected static String shownDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// The one-button and two-button layouts use different text ids, so both are tried.
		TextView text = (TextView) dialog.getWindow().findViewById(R.id.txt_dialog1);
		if (text == null) {
			text = (TextView) dialog.getWindow().findViewById(R.id.txt_dialog2);
		}
		return text == null ? null : text.getText().toString();
	}

	protected static String pref(String key) {
		return Util.getSharedPrefrenceValue(RuntimeEnvironment.getApplication(), key);
	}

	/** The stand-in's record of an account. */
	protected Map<String, String> account(String memberId) {
		return service.store.find("account", "member_id", memberId);
	}

	/** Logs the seeded retailer in through LoginActivity's own fields and button. */
	protected MainActivity login() throws Exception {
		return login("retailer", "101", "pass123");
	}

	protected MainActivity login(String username, String userId, String password) throws Exception {
		LoginActivity login = submitLogin(username, userId, password);
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		// A login must lead to MainActivity and save Login_Status as "Yes". Anything else fails
		// here rather than later.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Yes", pref(GlobalConstant.Login_Status));
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** Fills LoginActivity's fields and presses its button. */
	protected static LoginActivity submitLogin(String username, String userId, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.elogin_USERNAMEed, username);
		type(login, R.id.elogin_USERIDed, userId);
		type(login, R.id.elogin_PASSWORDed, password);
		login.findViewById(R.id.blogin_LOGINbt).performClick();
		return login;
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The OTP the stand-in made for a purpose and key, as the phone would receive it. */
	protected String otp(String purpose, String key) {
		// The first OTP matching both purpose and key wins; null when there is none.
		for (Map<String, String> otp : service.store.where("otp", "purpose", purpose)) {
			if (otp.get("key").equals(key)) {
				return otp.get("otp");
			}
		}
		return null;
	}

	/** Chooses a drawer item of MainActivity and returns the fragment it shows. */
	protected static Fragment openDrawerItem(MainActivity main, int itemId) throws Exception {
		MenuItem item = main.navigationView.getMenu().findItem(itemId);
		main.onNavigationItemSelected(item);
		// The fragment transaction is committed asynchronously, so the looper is idled before the
		// frame is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.l_frame_layout);
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
