package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Steps shared by the recharge and bill tests. */
public abstract class RechargeScreens extends AppTest {

	/**
	 * Set by each test before any step; every helper finds its views through it.
	 */
	protected MainActivity main;

	protected void type(int id, String text) {
		((TextView) main.findViewById(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Picks a spinner's entry by its label, as a user would, and lets its listener run. */
	protected void choose(int spinnerId, String label) {
		Spinner spinner = (Spinner) main.findViewById(spinnerId);
		// Every matching entry is selected, so with a repeated label the last one wins; a missing
		// label selects nothing and leaves the earlier selection without failing.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// Idling runs the spinner's selection listener, which other fields may depend on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		main.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Refuses a bad amount with the form's own toast, then sends a good one whose reply fails: the
	 * form says the connection failed and keeps the amount.
	 */
	protected void badAmountThenFailedReply(int amountId, int buttonId, String bad, String good) throws Exception {
		type(amountId, bad);
		click(buttonId);
		assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());
		type(amountId, good);
		click(buttonId);
		// One assertion checks both the dialog and that the amount field still holds the good
		// amount.
		assertEquals("Server connection failed. Please try later. " + good, waitForDialog() + " " + text(amountId));
	}

	/** Switches to SMS mode through Setting and SMSSetting, with the given keyword and server number. */
	protected void smsMode(String key, String server) throws Exception {
		openDrawerItem(main, R.id.nav_setting);
		click(R.id.rgprssetting_SETTINGRADIOSMSBTrb);
		click(R.id.bgprssetting_SAVEbt);
		// The SMS setting form first shows its stored keyword and server number.
		assertEquals("R 5550100000", text(R.id.esmssetting_KEYed) + " " + text(R.id.esmssetting_SERVERNOed));
		type(R.id.esmssetting_KEYed, key);
		type(R.id.esmssetting_SERVERNOed, server);
		click(R.id.bsmssetting_SAVEbt);
		// Settings are saved after a delay, so the clock is moved past it before the dialog is
		// expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Settings saved successfully.", waitForDialog());
		assertEquals("SMS", pref(GlobalConstant.Setting_sms_gprs));
	}
}
