/*
 * A command-line entry point that runs its own launch test through JUnit, so the app can be walked
 * screen by screen without a device. main passes its arguments on in a system property. launch
 * lets three seconds of main-looper time pass, then keeps building whichever activity the last
 * screen started until a screen starts none. It logs in on LoginActivity only when exactly three
 * arguments were given. The process exits with 0 only if the test passed.
 */
package com.welnono.onlinerechargeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app under Robolectric against the web-service stand-in: launches SplashActivity,
 * follows the activities it starts and prints each screen it reaches. Given a seeded account
 * (username, user ID, password) it logs in through LoginActivity's own fields and button.
 */
public class AppLauncher extends AppTest {

	public static void main(String[] args) {
		// The arguments travel as a system property because JUnit creates the test instance
		// itself. They are joined with spaces here and split again in launch.
		System.setProperty("launch.account", String.join(" ", args));
		Result result = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// With no arguments this gives one empty string (length 1), so the login branch is
		// skipped. The input "retailer 101 pass123" gives length 3.
		String[] account = System.getProperty("launch.account", "").trim().split("\\s+");
		System.out.println("Web-service stand-in at http://" + service.address());
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		// Runs whatever was posted to the main looper for up to three seconds of virtual time
		// before asking what was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		while (true) {
			// This takes the next activity that the current screen started. The walk follows that
			// single chain and ends when a screen starts nothing.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				break;
			}
			screen = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(screen);
			if (screen instanceof LoginActivity && account.length == 3) {
				System.out.println("  logging in as " + account[0]);
				((TextView) screen.findViewById(R.id.elogin_USERNAMEed)).setText(account[0]);
				((TextView) screen.findViewById(R.id.elogin_USERIDed)).setText(account[1]);
				((TextView) screen.findViewById(R.id.elogin_PASSWORDed)).setText(account[2]);
				screen.findViewById(R.id.blogin_LOGINbt).performClick();
				Activity login = screen;
				// Waits until either the login screen finishes, meaning it moved on, or a dialog
				// appears with the server's refusal. On the next pass the loop picks up any
				// activity that was started.
				waitFor(() -> login.isFinishing() || shownDialogText() != null);
				if (!login.isFinishing()) {
					System.out.println("  the server says: " + waitForDialog());
				}
			}
		}
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName()
				+ (screen.getTitle() == null ? "" : " (" + screen.getTitle() + ")"));
		// Screens without tv_app_name give null here, and that output line is simply skipped.
		TextView name = (TextView) screen.findViewById(R.id.tv_app_name);
		if (name != null) {
			System.out.println("  shows: " + name.getText());
		}
		if (screen instanceof MainActivity) {
			// Reads MainActivity's package-private navigationView field, so this class must stay
			// in MainActivity's package.
			Menu menu = ((MainActivity) screen).navigationView.getMenu();
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < menu.size(); i++) {
				items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
			}
			System.out.println("  drawer: " + items);
		}
	}
}
