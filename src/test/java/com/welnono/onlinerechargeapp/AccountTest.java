/*
 * Robolectric tests for the account and help screens. Each test opens a screen through
 * MainActivity's drawer, types into its real fields and presses its real buttons. It then checks
 * up to three places: the dialog or toast that appears, the shared preferences, and the test web
 * service's stored records. Every test first logs in as the seeded retailer 101 with password
 * pass123 through AppTest's login. Server replies arrive on background threads, so the results are
 * awaited with waitFor or waitForDialog.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.welnono.help.Help;
import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Account and help: change password, update profile, about us, contact us. */
public class AccountTest extends AppTest {

	/**
	 * Finds the field through the host activity, so the fragment must already be attached, which
	 * openDrawerItem ensures.
	 */
	private static void fill(Fragment screen, int id, String text) {
		((TextView) screen.getActivity().findViewById(id)).setText(text);
	}

	private static String text(Fragment screen, int id) {
		return ((TextView) screen.getActivity().findViewById(id)).getText().toString();
	}

	/**
	 * Types the new password into both the new and the re-entered fields so that they match, then
	 * submits. The caller checks the outcome, because the reply arrives asynchronously.
	 */
	private static Fragment changePassword(MainActivity main, String current, String next) throws Exception {
		Fragment screen = openDrawerItem(main, R.id.nav_change_password);
		fill(screen, R.id.echange_passwordCURRENTPASSWORDed, current);
		fill(screen, R.id.echange_passwordNEWPASSWORDed, next);
		fill(screen, R.id.echange_passwordREENTERNEWPASSWORDed, next);
		screen.getActivity().findViewById(R.id.bchange_passwordSUBMITed).performClick();
		return screen;
	}

	@Test
	public void changePasswordChangesItAtTheServiceSavesItAndOpensHelp() throws Exception {
		MainActivity main = login();
		changePassword(main, "pass123", "newpass1");
		assertEquals("Password changed successfully.", waitForDialog());
		// After a success the app replaces the change-password screen with Help. The title check
		// confirms that the action bar title changed as well.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.l_frame_layout) instanceof Help);
		assertEquals("Help", main.getSupportActionBar().getTitle());
		assertEquals("newpass1", pref(GlobalConstant.Password));
		assertEquals("newpass1", account("101").get("password"));

		// Logging in again with the old password must fail. This proves the change was stored by
		// the server and not only in local preferences.
		submitLogin("retailer", "101", "pass123");
		assertEquals("Invalid username, user ID or password.", waitForDialog());
		login("retailer", "101", "newpass1");
	}

	@Test
	public void aWrongCurrentPasswordIsRefusedAndNothingChanges() throws Exception {
		Fragment screen = changePassword(login(), "wrong12", "newpass1");
		// The toast is read right after the click with no waiting, so the wrong password is
		// refused on the click itself. Both the server copy and the saved copy stay at pass123,
		// and the form stays resumed for another try.
		assertEquals("Incorrect current password.", ShadowToast.getTextOfLatestToast());
		assertEquals("pass123", account("101").get("password"));
		assertEquals("pass123", pref(GlobalConstant.Password));
		assertTrue(screen.isResumed());
	}

	@Test
	public void updateProfileSendsTheFieldsAndTheServiceStoresThem() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_update_profile);
		// The username field is already filled in from the logged-in account.
		assertEquals("retailer", text(screen, R.id.eupdate_profileUSERNAMEet));
		fill(screen, R.id.eupdate_profileFULLNAMEet, "Ravi Kumar");
		fill(screen, R.id.eupdate_profileEMAILIDet, "ravi.kumar@example.com");
		fill(screen, R.id.eupdate_profileADDRESSet, "12 Market Road");
		fill(screen, R.id.eupdate_profileCITYet, "Pune");
		fill(screen, R.id.eupdate_profilePINCODEet, "411001");
		screen.getActivity().findViewById(R.id.bupdate_profileUPDATEb).performClick();
		assertEquals("Success\nProfile updated.", waitForDialog());
		Map<String, String> account = account("101");
		assertEquals("Ravi Kumar", account.get("name"));
		assertEquals("ravi.kumar@example.com", account.get("email"));
		assertEquals("12 Market Road", account.get("address"));
		assertEquals("Pune", account.get("city"));
		assertEquals("411001", account.get("pincode"));
		// A successful update clears the form, so the full-name field is empty afterwards.
		assertEquals("", text(screen, R.id.eupdate_profileFULLNAMEet));
	}

	@Test
	public void aFailedProfileUpdateKeepsTheFormAndTheNextOneGoesThrough() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_update_profile);
		fill(screen, R.id.eupdate_profileFULLNAMEet, "Ravi Kumar");
		fill(screen, R.id.eupdate_profileADDRESSet, "12 Market Road");
		fill(screen, R.id.eupdate_profilePINCODEet, "411001");
		// The update_profile call is made to return an HTML page instead of its normal reply. The
		// app then shows its connection-failure dialog.
		service.method("update_profile", r -> "<html>Service unavailable</html>");
		screen.getActivity().findViewById(R.id.bupdate_profileUPDATEb).performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// The typed values survive the failure, so the same click can be repeated without typing
		// anything again.
		assertEquals("Ravi Kumar", text(screen, R.id.eupdate_profileFULLNAMEet));

		service.reset(); // the service answers again
		screen.getActivity().findViewById(R.id.bupdate_profileUPDATEb).performClick();
		assertEquals("Success\nProfile updated.", waitForDialog());
		assertEquals("Ravi Kumar", account("101").get("name"));
	}

	@Test
	public void aboutUsShowsTheResellersText() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_about_us);
		// The expected text is read from reseller record 1 instead of being written into the test,
		// so the test follows whatever the seed holds.
		String aboutUs = service.store.find("reseller", "id", "1").get("aboutus");
		waitFor(() -> aboutUs.equals(text(screen, R.id.taboutus_ABOUTUStv)));
		// The fetched text is also saved in preferences under the AboutUs key.
		assertEquals(aboutUs, pref(GlobalConstant.AboutUs));
	}

	@Test
	public void contactUsShowsTheResellersContacts() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_contact_us);
		Map<String, String> reseller = service.store.find("reseller", "id", "1");
		// Only the sales number is waited for. The other eight fields are then checked at once, so
		// the screen must fill them no later than that one.
		waitFor(() -> reseller.get("sales_contact_no").equals(text(screen, R.id.tcontactus_SALESCONTACTNUMBERtv)));
		assertEquals(reseller.get("sales_email"), text(screen, R.id.tcontactus_SALESEMAILtv));
		assertEquals(reseller.get("sales_timings"), text(screen, R.id.tcontactus_SALESTIMINGtv));
		assertEquals(reseller.get("support_contact_no"), text(screen, R.id.tcontactus_SUPPORTCONTACTNUMBERtv));
		assertEquals(reseller.get("support_email"), text(screen, R.id.tcontactus_SUPPORTEMAILtv));
		assertEquals(reseller.get("support_timings"), text(screen, R.id.tcontactus_SUPPORTTIMINGtv));
		assertEquals(reseller.get("billing_contact_no"), text(screen, R.id.tcontactus_BILLINGCONTACTNUMBERtv));
		assertEquals(reseller.get("billing_email"), text(screen, R.id.tcontactus_BILLINGEMAILtv));
		assertEquals(reseller.get("billing_timings"), text(screen, R.id.tcontactus_BILLINGTIMINGtv));
		// Of the cached contact values, only the sales number's preference copy is checked.
		assertEquals(reseller.get("sales_contact_no"), pref(GlobalConstant.Sales_ContactNumber));
	}
}
