/*
 * Exercises the add-customer, add-new-user and add-member forms, the two member lists and the CDRM
 * network screen. Views are looked up by resource name, so one set of helpers serves the three
 * forms, whose ids differ only by the form's name. Adds are checked against the service's account
 * table through added(), which ties the user ID in the dialog to the stored row. A failure must
 * leave the form filled and create nothing. login() with no arguments is account 101, whose
 * children are 201 and 202, and the distributor 100 is 101's parent.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.Json;

/** Members: adding accounts under the user, listing them, and the CDRM network with its export. */
public class MembersTest extends AppTest {

	/** The view of the form whose id is et_add_<form>_<field>et, t_add_..tv or b_add_..b. */
	private static View field(Fragment screen, String id) {
		// The name is turned into an id at run time with Resources.getIdentifier, so a misspelt
		// name only shows up when the test runs.
		return screen.getActivity().findViewById(
				screen.getResources().getIdentifier(id, "id", screen.getActivity().getPackageName()));
	}

	/** Fills an add form (form: customer, newuser or member) and returns its Submit button. */
	private static View fill(Fragment screen, String form, String name, String username, String mobile) throws Exception {
		// Each pair is the upper-case part of a field's id and its value; the password, address,
		// city and PIN are the same on every form, and the email follows the username.
		String[][] values = {{"FULLNAME", name}, {"USERNAME", username}, {"PASSWORD", "secret12"},
				{"MOBILE", mobile}, {"EMAIL", username + "@example.com"}, {"ADDRESS", "12 Market Road"},
				{"CITY", "Pune"}, {"PIN", "411001"}};
		for (String[] value : values) {
			((TextView) field(screen, "et_add_" + form + "_" + value[0] + "et")).setText(value[1]);
		}
		// Submit is returned but not pressed, because callers first wait for the form to enable
		// it.
		return field(screen, "b_add_" + form + "_SUBMITb");
	}

	/** The text that a list's row shows in the view with the given id. */
	static String row(ListView list, int position, int id) {
		// The adapter builds the row afresh with no view to recycle, so the text comes from the
		// adapter's data, not from whatever the ListView has laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The account added under the parent, checked against the reply shown. */
	private Map<String, String> added(String username, String parent, String usertype, String shown) {
		// The service assigns member_id, so the expected message is built from the stored row; a
		// new account must start active with a zero balance under the given parent.
		Map<String, String> added = service.store.find("account", "username", username);
		assertEquals(usertype + " " + username + " added with user ID " + added.get("member_id") + ".", shown);
		assertEquals(parent, added.get("parent_id"));
		assertEquals(usertype, added.get("usertype_name"));
		assertEquals("active", added.get("status"));
		assertEquals("0.00", added.get("balance"));
		return added;
	}

	@Test
	public void addCustomerCreatesACustomerUnderTheUser() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_add_customer);
		View submit = fill(screen, "customer", "Asha Patil", "asha", "9811111111");
		// Submit is enabled only after the form's background checks finish, so the click waits for
		// that.
		waitFor(submit::isEnabled);
		submit.performClick();
		added("asha", "101", "Customer", waitForDialog());
		// A successful add clears the form, shown by the empty username.
		assertEquals("", ((TextView) field(screen, "et_add_customer_USERNAMEet")).getText().toString());
	}

	@Test
	public void addNewUserCreatesAUserUnderTheUser() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_add_new_user);
		View submit = fill(screen, "newuser", "Nitin Rao", "nitin", "9822222222");
		waitFor(submit::isEnabled);
		submit.performClick();
		// The new-user form also stores a Customer under the same parent.
		added("nitin", "101", "Customer", waitForDialog());
	}

	@Test
	public void addMemberChecksAvailabilityCreatesTheMemberWhoCanThenLogIn() throws Exception {
		// Logs in as the distributor, account 100, so the new member's parent is 100.
		Fragment screen = openDrawerItem(login("distributor", "100", "dist123"), R.id.nav_add_member);
		// The mobile 9800000201 is already taken in the store, so the mobile availability note
		// must appear and keep Submit disabled.
		View submit = fill(screen, "member", "Meena Shah", "meena", "9800000201");
		View mobileTaken = field(screen, "t_add_member_MOBILEAVAILABILITYtv");
		waitFor(() -> mobileTaken.getVisibility() == View.VISIBLE);
		assertFalse(submit.isEnabled());
		((TextView) field(screen, "et_add_member_MOBILEet")).setText("9833333333");
		// A free number re-runs the check, which must both hide the note and enable Submit.
		waitFor(() -> mobileTaken.getVisibility() == View.GONE && submit.isEnabled());
		assertEquals(View.GONE, field(screen, "t_add_member_USERNAMEAVAILABILITYtv").getVisibility());
		submit.performClick();
		// The member form's reply is a status line followed by the message that added() checks.
		String[] shown = waitForDialog().split("\n");
		assertEquals("Success", shown[0]);
		// The member form stores a Retailer, not a Customer.
		Map<String, String> added = added("meena", "100", "Retailer", shown[1]);

		// Logging in with the assigned ID and the form's password proves the new account works;
		// its type is read back from shared preferences.
		login("meena", added.get("member_id"), "secret12");
		assertEquals("Retailer", pref(GlobalConstant.UserType));
	}

	/** The add forms: their drawer item, form name, a new username and mobile. */
	private static final Object[][] FORMS = {{R.id.nav_add_customer, "customer", "asha", "9811111111"},
			{R.id.nav_add_new_user, "newuser", "nitin", "9822222222"}, {R.id.nav_add_member, "member", "meena", "9833333333"}};

	/** Opens the add form, fills it, waits for Submit and returns the form. */
	private static Fragment filled(MainActivity main, Object[] form) throws Exception {
		Fragment screen = openDrawerItem(main, (Integer) form[0]);
		View submit = fill(screen, (String) form[1], "Asha Patil", (String) form[2], (String) form[3]);
		waitFor(submit::isEnabled);
		return screen;
	}

	@Test
	public void anUnreadableReplyShowsTheConnectionFailureKeepsTheFormAndTheNextSubmitIsAnswered() throws Exception {
		// Only these two methods are replaced, yet all three forms fail below, so the customer
		// form also goes through add_new_user.
		service.method("add_new_user", r -> "<html>Service unavailable</html>");
		service.method("add_member", r -> "<html>Service unavailable</html>");
		MainActivity main = login();
		Fragment screen = null;
		for (Object[] form : FORMS) {
			// screen ends up holding the member form, which the retry after the loop reuses.
			screen = filled(main, form);
			field(screen, "b_add_" + form[1] + "_SUBMITb").performClick();
			assertEquals("Server connection failed. Please try later.", waitForDialog());
			// The username field still holds the typed value after the failure.
			assertEquals(form[2], ((TextView) field(screen, "et_add_" + form[1] + "_USERNAMEet")).getText().toString());
		}
		service.reset(); // the service's own methods answer again
		// The untouched member form is sent again with the same values, succeeds this time, and is
		// then cleared.
		field(screen, "b_add_member_SUBMITb").performClick();
		assertEquals("Success", waitForDialog().split("\n")[0]);
		assertEquals("", ((TextView) field(screen, "et_add_member_USERNAMEet")).getText().toString());
	}

	@Test
	public void aRefusedAddShowsTheRepliesMessageAndKeepsTheForm() throws Exception {
		service.method("add_new_user", r -> Json.map("response_code", "401", "response_message", "Invalid credentials."));
		service.method("add_member", r -> Json.map("response_code", "401", "response_message", "Invalid credentials."));
		MainActivity main = login();
		// The member form puts a Login Error line before the refusal; the other two show the
		// message alone.
		String[] shown = {"Invalid credentials.", "Invalid credentials.", "Login Error\nInvalid credentials."};
		for (int i = 0; i < FORMS.length; i++) {
			Fragment screen = filled(main, FORMS[i]);
			field(screen, "b_add_" + FORMS[i][1] + "_SUBMITb").performClick();
			assertEquals(shown[i], waitForDialog());
			assertEquals(FORMS[i][2], ((TextView) field(screen, "et_add_" + FORMS[i][1] + "_USERNAMEet")).getText().toString());
		}
	}

	@Test
	public void addMemberSendsTheFormOffTheMainThread() throws Exception {
		Thread mainThread = Looper.getMainLooper().getThread();
		// The flag is written on the thread that runs the handler and read later on the test
		// thread.
		AtomicBoolean sentFromMainThread = new AtomicBoolean();
		service.method("add_member", r -> {
			// The handler runs while the app waits for its reply; had the request been sent from
			// the main thread, that thread's stack at this moment would include
			// RestFullServiceCaller.
			sentFromMainThread.set(Arrays.toString(mainThread.getStackTrace()).contains("RestFullServiceCaller"));
			return Json.map("status", "Success", "message", "Member added.");
		});
		// FORMS[2] is the member form.
		filled(login(), FORMS[2]).getActivity().findViewById(R.id.b_add_member_SUBMITb).performClick();
		assertEquals("Success\nMember added.", waitForDialog());
		assertFalse(sentFromMainThread.get());
	}

	@Test
	public void aTakenUsernameKeepsSubmitDisabled() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_add_member);
		((TextView) field(screen, "et_add_member_USERNAMEet")).setText("chetan");
		View taken = field(screen, "t_add_member_USERNAMEAVAILABILITYtv");
		waitFor(() -> taken.getVisibility() == View.VISIBLE);
		assertFalse(field(screen, "b_add_member_SUBMITb").isEnabled());
	}

	@Test
	public void anEmptyFullNameShowsTheFormsMessage() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_add_customer);
		// With an empty full name the form refuses by toast before any request, so the store gains
		// no account for this username.
		View submit = fill(screen, "customer", "", "ganesh", "9844444444");
		waitFor(submit::isEnabled);
		submit.performClick();
		assertEquals("Enter full name.", ShadowToast.getTextOfLatestToast());
		assertNull(service.store.find("account", "username", "ganesh"));
	}

	@Test
	public void viewCustomerListsTheAccountsUnderTheUserWithBalances() throws Exception {
		// The balance of 202 is raised in the store before the screen opens, showing the list
		// reads balances from the service.
		account("202").put("balance", "80.25");
		ListView list = (ListView) openDrawerItem(login(), R.id.nav_view_customer).getActivity()
				.findViewById(R.id.lview_customerDISPLAYRESULTlv);
		// The adapter is set only once the list request answers, so null means it is still
		// loading.
		waitFor(() -> list.getAdapter() != null);
		// The two children come with 202 first and 201 second.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("202", row(list, 0, R.id.tuserid));
		assertEquals("Kavya Customer", row(list, 0, R.id.tname));
		assertEquals("80.25", row(list, 0, R.id.tbalance));
		assertEquals("chetan", row(list, 1, R.id.tusername));
		assertEquals("250.00", row(list, 1, R.id.tbalance));
	}

	@Test
	public void myMembersListsTheMembersOnOpening() throws Exception {
		ListView list = (ListView) openDrawerItem(login(), R.id.nav_my_members).getActivity()
				.findViewById(R.id.lv_my_members_CUSTOMERLISTlv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("201", row(list, 0, R.id.t_my_members_USERIDtv));
		assertEquals("chetan", row(list, 0, R.id.t_my_members_USENAMEtv));
		// This list prefixes balances with "Rs. ".
		assertEquals("Rs. 250.00", row(list, 0, R.id.t_my_members_BALANCEtv));
	}

	@Test
	public void cdrmMembersFiltersTheNetworkAndExportsItToCsv() throws Exception {
		Fragment screen = openDrawerItem(login("distributor", "100", "dist123"), R.id.nav_cdrm_members);
		Spinner branches = (Spinner) screen.getActivity().findViewById(R.id.scdrm_membersBRANCHsp);
		Spinner types = (Spinner) screen.getActivity().findViewById(R.id.scdrm_membersMEMBERTYPEsp);
		Spinner statuses = (Spinner) screen.getActivity().findViewById(R.id.scdrm_membersMEMBERSTATUSsp);
		// The status spinner gets three placeholder entries when the screen opens, and the test
		// waits for them before changing the type.
		waitFor(() -> statuses.getAdapter() != null && statuses.getAdapter().getCount() == 3);
		assertEquals("Main Branch", branches.getSelectedItem().toString());
		// Kept so the wait below can tell when choosing a type has replaced the status adapter.
		Object placeholders = statuses.getAdapter();
		// Passing false turns off the animation; the selection listener still runs and reloads the
		// statuses for position 2.
		types.setSelection(2, false);
		waitFor(() -> statuses.getAdapter() != placeholders);
		assertEquals("Retailer", types.getSelectedItem().toString());
		statuses.setSelection(1);
		assertEquals("Active", statuses.getSelectedItem().toString());
		screen.getActivity().findViewById(R.id.bcdrm_membersFILTERbt).performClick();

		ListView list = (ListView) screen.getActivity().findViewById(R.id.lcdrm_members_MEMBERLISTlv);
		waitFor(() -> list.getAdapter() != null);
		// Under the distributor, 101 is the only active Retailer.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("101", row(list, 0, R.id.tcdrm_members_listMEMBERIDtv));
		assertEquals("2", row(list, 0, R.id.tcdrm_members_listTOTALCHILDStv));
		// 325.50 is 201's 250.00 plus 202's 75.50, and the total 5325.50 adds 101's own 5000.00.
		assertEquals("325.50", row(list, 0, R.id.tcdrm_members_listCHILDBALtv));
		assertEquals("5325.50", row(list, 0, R.id.tcdrm_members_listTOTALBALANCEtv));
		// The wallet total follows the rupee sign as a plain double, so 5325.50 shows as 5325.5.
		assertEquals("Wallet Total: \u20b9 5325.5", ((TextView) screen.getActivity()
				.findViewById(R.id.tcdrm_membersTOTALWALLETBALed)).getText().toString().trim());

		File downloads = new File("/mnt/sdcard/Download"); // the device's download folder
		// The folder is made first so the export has somewhere to write.
		downloads.mkdirs();
		screen.getActivity().findViewById(R.id.icdrm_membersEXPORTib).performClick();
		String shown = waitForDialog();
		// The file name ends the dialog's text and varies, so it is taken after the last slash.
		assertTrue(shown, shown.startsWith("File Exported in Device storage/Download/CDRM_members_"));
		List<String> lines = Files.readAllLines(new File(downloads, shown.substring(shown.lastIndexOf('/') + 1)).toPath());
		// One header line, then one line per listed member.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("\"Sr No\",\"Member ID\",\"Member Name\""));
		// Every field is quoted, and the last one is empty.
		assertEquals("\"1\",\"101\",\"Ravi Retailer\",\"retailer\",\"5000.00\",\"2\",\"325.50\",\"5325.50\",\"Retailer\",\"\"",
				lines.get(1));
	}
}
