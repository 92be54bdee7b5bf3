/*
 * Tests the commission and sales report screens and holds the static helpers that
 * RechargeReportsTest imports. recharge posts to the web service URL as the recharge screens do,
 * so the reports read rows made the same way a form would make them. row, choose and pickDate wait
 * for the UI or drive it, and export clicks an export button and parses the CSV file that results.
 * Expected values come from service.store or are worked out from the recharges each test makes;
 * recorded sums one column over every stored recharge.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.opencsv.CSVReader;
import com.welnono.services.RestFullServiceCaller;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The commission and sales reports, computed by the stand-in from the recharges it recorded. */
public class ReportsTest extends AppTest {

	/** Makes a recharge through the web service, as the recharge screens do. */
	static void recharge(String userId, String password, String type, String operator, String number, String amount) {
		// The call goes straight through RestFullServiceCaller with no screen involved; the circle
		// is fixed at 1 and the last argument is an empty string.
		String reply = new RestFullServiceCaller().URLCaller("https://recharge.example/api/webservices.php",
				"method=recharges&applnType=android&user_id=" + userId + "&password=" + password + "&type=" + type
						+ "&operator=" + operator + "&number=" + number + "&circle=1&amount=" + amount, "");
		// The reply is used as the assertion message, so a refused recharge reports what the
		// service answered.
		assertTrue(reply, reply.contains("SUCCESS"));
	}

	static void recharge(String operator, String amount) {
		// A mobile recharge by user 101 to 9812345678, so tests pass only the operator id and the
		// amount.
		recharge("101", "pass123", "mobile", operator, "9812345678", amount);
	}

	static View row(View screen, int listId, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// The adapter is set only once the reply arrives. Waiting for more than position items
		// keeps getView below within the list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// getView with a null convertView inflates a new row, so its texts can be read even if the
		// ListView has not laid that row out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Picks a day in the date picker that the image button opens. */
	static void pickDate(View screen, int buttonId, Calendar day) {
		screen.findViewById(buttonId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months and updateDate's month argument both count from 0, so the day passes
		// through unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button fires the picker's date listener, and idling lets the
		// screen write that date into its field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects an item of a spinner once its list has come from the server. */
	static void choose(View screen, int spinnerId, int position) throws Exception {
		AdapterView<?> spinner = (AdapterView<?>) screen.findViewById(spinnerId);
		// Spinner lists come from the server, so the wait keeps setSelection from running before
		// the wanted position exists.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the export button and reads back the CSV file that the export dialog names. */
	static List<String[]> export(View screen, int buttonId, String name) throws Exception {
		// Creates the download folder if it is missing, since the export writes its file there.
		new File("/mnt/sdcard/Download").mkdirs(); // the device's download folder
		String file = name + "_" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".csv";
		// Removing any earlier file with today's name means the lines read back are the ones this
		// click wrote.
		new File("/mnt/sdcard/Download/" + file).delete();
		screen.findViewById(buttonId).performClick();
		// The dialog names the path without its /mnt/ prefix.
		assertEquals("File Exported in sdcard/Download/" + file, waitForDialog());
		try (CSVReader reader = new CSVReader(new FileReader("/mnt/sdcard/Download/" + file))) {
			// readAll returns every line with the header first, so data lines start at index 1.
			return reader.readAll();
		}
	}

	BigDecimal recorded(String field) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> recharge : service.store.table("recharge")) {
			// Each stored value is parsed as a BigDecimal, so the sum keeps the stored scale: 6.00
			// and 2.50 give 8.50.
			sum = sum.add(new BigDecimal(recharge.get(field)));
		}
		return sum;
	}

	@Test
	public void myCommissionListsTheRateOfEachOperator() throws Exception {
		View screen = openDrawerItem(login(), R.id.nav_my_commission).getView();
		// Row 2 is the third operator, BSNL, whose 1-based serial number is therefore 3.
		View bsnl = row(screen, R.id.lmy_commissionMYCOMMISSIONlv, 2);
		assertEquals("3", text(bsnl, R.id.tcdrm_members_listSRNOtv));
		assertEquals("BSNL", text(bsnl, R.id.tcdrm_members_listMEMBERIDtv));
		// The row reuses member-list view ids: MEMBERID shows the operator name and MEMBERNAME
		// shows its commission, which is compared with the stored value.
		assertEquals(service.store.find("operator", "name", "BSNL").get("commission"),
				text(bsnl, R.id.tcdrm_members_listMEMBERNAMEtv));
		// One row per stored operator.
		assertEquals(service.store.table("operator").size(),
				((ListView) screen.findViewById(R.id.lmy_commissionMYCOMMISSIONlv)).getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tmy_commissionCOMMISSIONPLANtv).getVisibility());
	}

	@Test
	public void myCommissionShowsEachRowsServiceAndShortCodeAndListsThemOnceWhenShownAgain() throws Exception {
		MainActivity main = login();
		Fragment commission = openDrawerItem(main, R.id.nav_my_commission);
		View bsnl = row(commission.getView(), R.id.lmy_commissionMYCOMMISSIONlv, 2);
		assertEquals("mobile", text(bsnl, R.id.tcdrm_members_listUSERTYPEtv));
		assertEquals("3", text(bsnl, R.id.tcdrm_members_listDOMAINtv));

		// its view is made again, as on coming back to it, and the list fetched again
		main.getSupportFragmentManager().beginTransaction().detach(commission).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(commission).commitNow();
		// CustomData.progress is null once the fetch has finished. The count is then read after
		// the second reply and must still equal the operator count rather than double it.
		waitFor(() -> CustomData.progress == null);
		assertEquals(service.store.table("operator").size(), ((ListView) commission.getView()
				.findViewById(R.id.lmy_commissionMYCOMMISSIONlv)).getAdapter().getCount());
	}

	@Test
	public void commissionEarnedListsTodaysRechargesWithTotalsAndExportsThem() throws Exception {
		recharge("1", "100");
		recharge("3", "200");
		View screen = openDrawerItem(login(), R.id.nav_commission_earned).getView();
		screen.findViewById(R.id.bcommission_earned_FILTERb).performClick();
		// Both rows must be present before row 0, the later BSNL recharge, is read.
		row(screen, R.id.lcommission_earned_COMMISSIONRESULTlv, 1);
		View latest = row(screen, R.id.lcommission_earned_COMMISSIONRESULTlv, 0);
		assertEquals("1", text(latest, R.id.tcommission_listSRNOtv));
		assertEquals("BSNL", text(latest, R.id.tcommission_listOPERATORtv));
		// 3.00 percent of 200 gives 6.00. Airtel's 2.50 on 100 brings the stored total to 8.50.
		assertEquals("6.00", text(latest, R.id.tcommission_listCOMMISSIONtv));
		assertEquals("3.00", text(latest, R.id.tcommission_listPERCENTtv));
		assertEquals("retailer", text(latest, R.id.tcommission_listUSERtv));
		assertEquals(new BigDecimal("8.50"), recorded("commission"));
		// The totals are shown without trailing zeros (8.5 and 300) and end with a space.
		assertEquals("Commission: \u20B9 8.5 ", text(screen, R.id.tcommission_earned_TOTALCOMMISSIONtv));
		assertEquals("Total Amt: \u20B9 300 ", text(screen, R.id.tcommission_earned_TOTALAMTtv));

		List<String[]> csv = export(screen, R.id.icommission_earnedEXPORTib, "Commission_Earned");
		assertEquals(3, csv.size());
		// Data lines run newest first, so index 2 is the Airtel recharge with serial 2. Its
		// commission and percent columns both read 2.50 because the amount is 100.
		assertArrayEquals(new String[] {"2", "101", "retailer", "Airtel", "100.00", "2.50", "2.50",
				service.store.find("recharge", "operator", "1").get("avail_bal"),
				service.store.find("recharge", "operator", "1").get("insert_date")}, csv.get(2));
	}

	@Test
	public void aDateRangeWithoutRechargesShowsNoRecordFound() throws Exception {
		recharge("1", "100");
		View screen = openDrawerItem(login(), R.id.nav_commission_earned).getView();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(screen, R.id.icommission_earned_frDateib, yesterday);
		pickDate(screen, R.id.icommission_earned_toDateib, yesterday);
		// The to-date field shows day-month-year without zero padding; 1 is added to the month
		// because Calendar months start at 0.
		assertEquals(yesterday.get(Calendar.DAY_OF_MONTH) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-"
				+ yesterday.get(Calendar.YEAR), text(screen, R.id.ecommission_earned_toDateet));
		screen.findViewById(R.id.bcommission_earned_FILTERb).performClick();
		waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
		// Besides the toast, the list stays empty.
		assertEquals(0, ((ListView) screen.findViewById(R.id.lcommission_earned_COMMISSIONRESULTlv)).getCount());
	}

	@Test
	public void apiwiseCommissionShowsTheChosenApisRechargesAndExportsThem() throws Exception {
		recharge("1", "100");
		recharge("3", "200");
		recharge("4", "50");
		View screen = openDrawerItem(login(), R.id.nav_apiwise_commission).getView();
		// Choosing All at position 0 first waits for the operator list to arrive before the API
		// spinner is set.
		choose(screen, R.id.sapiwise_commission_earned_SELECTOPRsp, 0); // All, once the lists are in
		choose(screen, R.id.sapiwise_commission_earned_SELECTAPIsp, 2); // All, API1, API2
		screen.findViewById(R.id.bapiwise_commission_earned_FILTERb).performClick();
		View jio = row(screen, R.id.lapiwise_commission_earned_COMMISSIONRESULTlv, 1);
		assertEquals("Jio", text(jio, R.id.tapiwise_commission_listOPERATORtv));
		assertEquals("API2", text(jio, R.id.tapiwise_commission_listAPItv));
		// API2 gives two rows, BSNL and then Jio. The total of 7 is BSNL's 6 plus 1 for Jio's
		// recharge of 50.
		assertEquals(2, ((ListView) screen.findViewById(R.id.lapiwise_commission_earned_COMMISSIONRESULTlv)).getCount());
		assertEquals("Commission: \u20B9 7 ", text(screen, R.id.tapiwise_commission_earned_TOTALCOMMISSIONtv));

		List<String[]> csv = export(screen, R.id.iapiwise_commission_earnedEXPORTib, "APIwise_Commission_Earned");
		assertArrayEquals(new String[] {"Sr No", "User", "API", "Operator", "Amount", "Commission", "Percent",
				"Balance", "Date/Time"}, csv.get(0));
		assertEquals("BSNL", csv.get(1)[3]);
		// Columns 3 and 5 of a data line hold the operator and the commission.
		assertEquals("6.00", csv.get(1)[5]);
	}

	@Test
	public void networkSalesSumsTheRechargesOfTheMembersUnderTheUserAndExportsThem() throws Exception {
		recharge("1", "100");
		// Two Airtel recharges of 100 and 50, and one BSNL recharge of 200.
		recharge("1", "50");
		recharge("3", "200");
		Fragment sales = openDrawerItem(login("distributor", "100", "dist123"), R.id.nav_network_sales);
		View screen = sales.getView();
		// With API1 chosen BSNL is left out, leaving one Airtel row that adds up both of its
		// recharges: 2 transactions, 150.00, and 3.75 commission.
		choose(screen, R.id.snetwork_salesSELECTAPIsp, 1); // All, API1, API2
		screen.findViewById(R.id.bnetwork_salesFILTERb).performClick();
		View airtel = row(screen, R.id.lnetwork_salesNETWORKSALESlv, 0);
		assertEquals("Airtel", text(airtel, R.id.tnetwork_sales_listOPERATORtv));
		assertEquals("2", text(airtel, R.id.tnetwork_sales_listTRANSACTIONtv));
		assertEquals("150.00", text(airtel, R.id.tnetwork_sales_listAMOUNTtv));
		assertEquals("3.75", text(airtel, R.id.tnetwork_sales_listCOMMISSIONtv));
		assertEquals(1, ((ListView) screen.findViewById(R.id.lnetwork_salesNETWORKSALESlv)).getCount());
		assertEquals("Total Amt: \u20B9 150 ", text(screen, R.id.tnetwork_salesTOTALAMTtv));

		List<String[]> csv = export(screen, R.id.inetwork_salesEXPORTib, "Network_Sales");
		// An export line holds serial, operator, API, count, amount and commission.
		assertArrayEquals(new String[] {"1", "Airtel", "API1", "2", "150.00", "3.75"}, csv.get(1));
	}

	@Test
	public void salesReportSumsAmountsAndCountsPerService() throws Exception {
		recharge("1", "100");
		recharge("2", "200");
		// A third recharge of type datacard, so the report has more than one service to split the
		// amounts by.
		recharge("101", "pass123", "datacard", "12", "9898989898", "50");
		View screen = openDrawerItem(login(), R.id.nav_sales_report).getView();
		// The totals layout stays hidden until a filter reply fills it in.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.lsales_reportLINEARALYOUTll).getVisibility());
		screen.findViewById(R.id.bsales_reportFILTERb).performClick();
		// Waits for both the visible layout and a total of 3, so every figure has been written
		// before it is read.
		waitFor(() -> screen.findViewById(R.id.lsales_reportLINEARALYOUTll).getVisibility() == View.VISIBLE
				&& text(screen, R.id.tsales_reportTOTALTRANStv).equals("3"));
		// The mobile recharges of 100 and 200 give 300.00, the data card gives 50.00, and no DTH
		// recharge was made.
		assertEquals("\u20B9 300.00", text(screen, R.id.tsales_reportMOBAMTtv));
		assertEquals("2", text(screen, R.id.tsales_reportMOBTRANStv));
		assertEquals("\u20B9 50.00", text(screen, R.id.tsales_reportDATAAMTtv));
		assertEquals("0", text(screen, R.id.tsales_reportDTHTRANStv));
		// The total must equal the sum of the stored amounts, 350.00, since each amount is stored
		// with two decimals.
		assertEquals("\u20B9 " + recorded("amount"), text(screen, R.id.tsales_reportTOTALAMTtv));
	}
}
