package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: splash, login, the drawer's logout. */
public class StartTest extends AppTest {

	private Intent splashLeadsTo() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashLeadsToLoginOnAFreshInstall() throws Exception {
		assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}

	@Test
	public void loginSavesTheUserAndTheSplashThenShowsTheResellerAndLeadsToMain() throws Exception {
		login();
		assertEquals("retailer", pref(GlobalConstant.UserName));
		assertEquals("101", pref(GlobalConstant.UserId));
		assertEquals("1234", pref(GlobalConstant.PinNumber));
		assertEquals("9800000101", pref(GlobalConstant.MobileNumber));
		assertEquals("GPRS", pref(GlobalConstant.Setting_sms_gprs));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> "Corner Recharge".equals(
				((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.elogin_USERNAMEed)).setText("retailer");
		((TextView) login.findViewById(R.id.elogin_USERIDed)).setText("101");
		((TextView) login.findViewById(R.id.elogin_PASSWORDed)).setText("wrong");
		login.findViewById(R.id.blogin_LOGINbt).performClick();
		assertEquals("Invalid username, user ID or password.", waitForDialog());
		assertNull(pref(GlobalConstant.UserId));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutFromTheDrawerClearsTheLoginAndReturnsToLogin() throws Exception {
		MainActivity main = login();
		openDrawerItem(main, R.id.nav_logout);
		TextView question = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.getWindow().findViewById(R.id.txt_dialog2);
		question.getRootView().findViewById(R.id.btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No", pref(GlobalConstant.Login_Status));
		assertNull(pref(GlobalConstant.UserName));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}
}
