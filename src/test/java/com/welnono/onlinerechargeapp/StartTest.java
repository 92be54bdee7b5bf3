package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start: splash, login, sign up, forgot password, the drawer's logout. */
public class StartTest extends AppTest {

	/**
	 * Builds a fresh SplashActivity and returns the intent it starts once its delayed work has
	 * run; logout and the fresh-install test both use it to see where the splash routes.
	 */
	private Intent splashLeadsTo() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock three seconds and runs whatever the splash posted for
		// that span, so its next activity has been started by the time it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// getNextStartedActivity takes the intent off the activity's queue, or gives null if
		// nothing was started.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashLeadsToLoginOnAFreshInstall() throws Exception {
		// Nothing has been logged in during this test, so the splash is expected to route to
		// LoginActivity.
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
		// The splash shows the reseller's company from a background reply, so the test waits for
		// that text before advancing the clock; advancing first could route away before the reply
		// lands.
		waitFor(() -> "Corner Recharge".equals(
				((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = submitLogin("retailer", "101", "wrong");
		assertEquals("Invalid username, user ID or password.", waitForDialog());
		assertNull(pref(GlobalConstant.UserId));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aLoginReplyThatIsNotTheServicesSaysTheConnectionFailed() throws Exception {
		service.method("login", r -> "<html>Service unavailable</html>");
		submitLogin("retailer", "101", "pass123");
		// The progress dialog going away marks the end of the request, after which the shown
		// dialog can be read.
		waitFor(() -> CustomData.progress == null);
		assertEquals("Server connection failed. Please try later.", shownDialogText());
		assertNull(pref(GlobalConstant.UserId));
	}

	@Test
	public void aLoginWhileTheNetworkIsDownShowsOnlyTheFailureNotTheLastReply() throws Exception {
		LoginActivity login = submitLogin("retailer", "101", "wrong");
		assertEquals("Invalid username, user ID or password.", waitForDialog());
		networkDown();
		// Types the right password, so a reachable server would now log in; only the network being
		// down can explain a failure, and the earlier refusal must not be shown again.
		type(login, R.id.elogin_PASSWORDed, "pass123");
		login.findViewById(R.id.blogin_LOGINbt).performClick();
		waitFor(() -> CustomData.progress == null);
		assertEquals("Server connection failed. Please try later.", shownDialogText());
	}

	/** Opens SignUp from LoginActivity's link, fills the form, submits it and returns the reply shown. */
	private static String signUp(String username, String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tlogin_NEWUSERtv).performClick();
		SignUp signUp = next(login, SignUp.class);
		type(signUp, R.id.et_set_fullname, "Neha Stores");
		type(signUp, R.id.et_set_username, username);
		type(signUp, R.id.et_set_password, "shop1234");
		type(signUp, R.id.et_set_confirm_password, "shop1234");
		type(signUp, R.id.et_set_mobile_no, mobile);
		type(signUp, R.id.et_set_email_id, "neha@example.com");
		type(signUp, R.id.et_set_address, "4 Station Road");
		type(signUp, R.id.et_set_city, "Nashik");
		type(signUp, R.id.et_set_pin, "422001");
		signUp.findViewById(R.id.b_submit).performClick();
		return waitForDialog();
	}

	/** Opens ForgotPassword from LoginActivity's link, sends the mobile and returns the reply shown. */
	private static String forgotPassword(String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tlogin_FORGOTPASSWORDtv).performClick();
		ForgotPassword forgot = next(login, ForgotPassword.class);
		type(forgot, R.id.elayout_otp_MOBNOed, mobile);
		forgot.findViewById(R.id.blayout_otp_SENDbt).performClick();
		return waitForDialog();
	}

	@Test
	public void signUpMakesAnAccountThatLogsInWithTheUserIdTheReplyNames() throws Exception {
		Matcher reply = Pattern.compile("Retailer nehastores added with user ID (\\d+)\\.")
				.matcher(signUp("nehastores", "9800000301"));
		assertTrue(reply.matches());
		login("nehastores", reply.group(1), "shop1234");
		assertEquals("9800000301", pref(GlobalConstant.MobileNumber));
		// New accounts start with balance "0.00".
		assertEquals("0.00", account(reply.group(1)).get("balance"));
	}

	@Test
	public void signUpRefusesATakenUsername() throws Exception {
		// The table size is counted before the sign-up, so the check below proves that a refused
		// sign-up adds no record.
		int accounts = service.store.table("account").size();
		assertEquals("Username retailer is not available.", signUp("retailer", "9800000301"));
		assertEquals(accounts, service.store.table("account").size());
	}

	@Test
	public void forgotPasswordSendsANewPasswordThatLogsInInsteadOfTheOldOne() throws Exception {
		assertEquals("A new password has been sent to 9800000101.", forgotPassword("9800000101"));
		String sent = otp("password", "9800000101");
		// The old password "pass123" must now be refused, because forgot_password overwrote the
		// account's password.
		submitLogin("retailer", "101", "pass123");
		assertEquals("Invalid username, user ID or password.", waitForDialog());
		login("retailer", "101", sent);
		assertEquals(sent, pref(GlobalConstant.Password));
	}

	@Test
	public void forgotPasswordRefusesAnUnknownMobile() throws Exception {
		assertEquals("Mobile number 9800000999 is not registered.", forgotPassword("9800000999"));
		// An unknown mobile must leave account 101's password unchanged.
		assertEquals("pass123", account("101").get("password"));
	}

	@Test
	public void logoutFromTheDrawerClearsTheLoginAndReturnsToLogin() throws Exception {
		MainActivity main = login();
		openDrawerItem(main, R.id.nav_logout);
		// The logout confirmation is a dialog, so its views are reached through the latest
		// dialog's window rather than through the activity.
		TextView question = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.getWindow().findViewById(R.id.txt_dialog2);
		question.getRootView().findViewById(R.id.btn_yes).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("No", pref(GlobalConstant.Login_Status));
		assertNull(pref(GlobalConstant.UserName));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After logout, a new splash must route to LoginActivity again, as it does on a fresh
		// install.
		assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
	}
}
