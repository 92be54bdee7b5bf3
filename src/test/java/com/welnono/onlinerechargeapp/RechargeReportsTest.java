/*
 * Drives the report screens of a logged-in MainActivity through Robolectric. Each test seeds
 * recharges through the web service with ReportsTest's static helpers, opens a drawer item and
 * filters. It then checks list rows, dialogs, toasts, exported CSV lines and the rows written to
 * service.store. The plan search hands a chosen plan to the prepaid form, and the history list
 * hands a recharge to the dispute form. The admin and all-recharges lists are checked while logged
 * in as distributor 100, which sees the recharges made by user 101.
 */
package com.welnono.onlinerechargeapp;

import static com.welnono.onlinerechargeapp.ReportsTest.choose;
import static com.welnono.onlinerechargeapp.ReportsTest.export;
import static com.welnono.onlinerechargeapp.ReportsTest.pickDate;
import static com.welnono.onlinerechargeapp.ReportsTest.recharge;
import static com.welnono.onlinerechargeapp.ReportsTest.row;
import static com.welnono.onlinerechargeapp.ReportsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Recharge plans, the recharge histories with their disputes, and all recharges. */
public class RechargeReportsTest extends AppTest {

	@Test
	public void aChosenPlanOpensPrepaidRechargeWithItsOperatorCircleAndAmount() throws Exception {
		MainActivity main = login();
		// getView() gives the opened fragment's view, and the plan spinners and list are looked up
		// in it; the prepaid form opened later is looked up on main instead.
		View screen = openDrawerItem(main, R.id.nav_recharge_plans).getView();
		// Each choose waits until the spinner's list has arrived before selecting, so the three
		// picks can follow one another without idling by hand.
		choose(screen, R.id.srechargeplans_SELECTOPERATORsp, 1); // Airtel
		choose(screen, R.id.srechargeplans_SELECTCIRCLEsp, 2); // Delhi
		choose(screen, R.id.srechargeplans_SELECTTRAFFICTYPEsp, 1); // Data
		screen.findViewById(R.id.brechargeplans_SEARCHbt).performClick();
		// row waits until the list holds a second entry, so the search reply is in before the
		// count is read; for Airtel, Delhi and Data that count is two.
		View plan = row(screen, R.id.llayout_rechargeplans_DISPLAYRESULTlv, 1);
		assertEquals(2, ((ListView) screen.findViewById(R.id.llayout_rechargeplans_DISPLAYRESULTlv)).getCount());
		assertEquals("Rs. 251", text(plan, R.id.trowviewrechargeplans_DISPLAYRUPEEStv));
		assertEquals("56 Days", text(plan, R.id.trowviewrechargeplans_DISPLAYDAYStv));
		// The expected description is read from the stored plan whose amount is 251, so the
		// store's text is the value the row must show.
		assertEquals(service.store.find("plan", "amount", "251").get("desc"),
				text(plan, R.id.trowviewrechargeplans_DISCRIPTIONtv));

		plan.findViewById(R.id.browviewrechargeplans_SEARCHb).performClick();
		// Idling the main looper lets the fragment transaction started by the plan's button commit
		// before the frame is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PrepaidRecharge.class, main.getSupportFragmentManager().findFragmentById(R.id.l_frame_layout).getClass());
		assertEquals("Airtel", ((Spinner) main.findViewById(R.id.splayout_prepaid_OPERATORsp)).getSelectedItem());
		assertEquals("Delhi", ((Spinner) main.findViewById(R.id.splayout_prepaid_CIRCLEsp)).getSelectedItem());
		assertEquals("251", ((TextView) main.findViewById(R.id.elayout_prepaid_AMOUNTet)).getText().toString());
	}

	@Test
	public void aSuccessfulRechargesDisputeButtonRaisesADisputeOnIt() throws Exception {
		// User 101 makes a mobile recharge on operator 1 for 100, then a DTH recharge on operator
		// 8 for 300. They get TXN100001 and TXN100002 in that order, and the second id is what the
		// DTH dispute types later.
		recharge("1", "100");
		recharge("101", "pass123", "dth", "8", "3001234567", "300");
		MainActivity main = login();
		View screen = openDrawerItem(main, R.id.nav_recharge_history).getView();
		choose(screen, R.id.slayout_historyList_SELECTTYPEsp, 1); // All, Success, ...
		screen.findViewById(R.id.blayout_historyListFILTERb).performClick();
		// Row 1 holds the first, mobile recharge, as its number and TXN100001 show; the later DTH
		// recharge is at row 0.
		View mobile = row(screen, R.id.llayout_historyList_DISPLAYRESULTlv, 1);
		assertEquals("9812345678", text(mobile, R.id.thistory_recharge_DISPLAYMOBILENOtv));
		assertEquals("TXN100001", text(mobile, R.id.thistory_recharge_DISPLAYTRANSACTIONIDtv));
		assertEquals("Success", text(mobile, R.id.thistory_recharge_DISPLAYSTATUStv));
		assertEquals("OPR500001", text(mobile, R.id.thistory_recharge_DISPLAYOPREFtv));

		mobile.findViewById(R.id.bhistory_recharge_REPORTDISPUTEbt).performClick();
		// The dispute form opens with the row's transaction id already filled in, so only the
		// message has to be typed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TXN100001", ((TextView) main.findViewById(R.id.elayout_reportdispute_TRANSACTIONIDet)).getText().toString());
		((TextView) main.findViewById(R.id.elayout_reportdispute_MESSAGEet)).setText("Talktime not received");
		main.findViewById(R.id.blayout_reportdispute_REPORTbt).performClick();
		// waitForDialog returns the shown dialog's text. Ticket ids count from 1, so the second
		// dispute below must get ticket 2.
		assertEquals("Dispute raised. Ticket ID 1", waitForDialog());
		// The stored dispute is checked through its transaction id, its type (mobile, from the
		// default subject) and its message, joined into one string.
		Map<String, String> dispute = service.store.find("dispute", "ticket_id", "1");
		assertEquals("TXN100001 mobile Talktime not received", dispute.get("trans_id") + " " + dispute.get("type")
				+ " " + dispute.get("message"));

		// a DTH recharge's dispute, chosen by the subject, carries the new VC number
		((Spinner) main.findViewById(R.id.slayout_reportdispute_SELECTSUBJECTsp)).setSelection(2);
		// Idling lets the subject spinner's listener run before the fields are typed.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) main.findViewById(R.id.elayout_reportdispute_TRANSACTIONIDet)).setText("TXN100002");
		((TextView) main.findViewById(R.id.elayout_reportdispute_NEWVCNUMBERet)).setText("3009876543");
		((TextView) main.findViewById(R.id.elayout_reportdispute_MESSAGEet)).setText("New card");
		main.findViewById(R.id.blayout_reportdispute_REPORTbt).performClick();
		assertEquals("Dispute raised. Ticket ID 2", waitForDialog());
		// Subject position 2 stores the type dth and keeps the typed VC number in new_vc_no.
		assertEquals("dth 3009876543", service.store.find("dispute", "ticket_id", "2").get("type") + " "
				+ service.store.find("dispute", "ticket_id", "2").get("new_vc_no"));
	}

	@Test
	public void aDisputeReplyThatIsNotTheServicesIsShownAsAFailureAndKeepsTheForm() throws Exception {
		MainActivity main = login();
		openDrawerItem(main, R.id.nav_report_dispute);
		((TextView) main.findViewById(R.id.elayout_reportdispute_TRANSACTIONIDet)).setText("TXN100001");
		((TextView) main.findViewById(R.id.elayout_reportdispute_MESSAGEet)).setText("Talktime not received");
		// raise_dispute_mobile is made to answer with an HTML page, so the reply cannot be read
		// and no ticket can come of it.
		service.method("raise_dispute_mobile", r -> "<html>Service unavailable</html>");
		main.findViewById(R.id.blayout_reportdispute_REPORTbt).performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// The message field still holds its text after the failure, so the user can send again
		// without retyping.
		assertEquals("Talktime not received",
				((TextView) main.findViewById(R.id.elayout_reportdispute_MESSAGEet)).getText().toString());
	}

	@Test
	public void aHistoryRangeWithoutRechargesShowsNoRecordFound() throws Exception {
		recharge("1", "100");
		View screen = openDrawerItem(login(), R.id.nav_recharge_history).getView();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Both dates are set to yesterday, which leaves out the recharge made today, so the filter
		// finds nothing and only a toast is shown.
		pickDate(screen, R.id.ilayout_historyListfrDateib, yesterday);
		pickDate(screen, R.id.ilayout_historyListtoDateib, yesterday);
		choose(screen, R.id.slayout_historyList_SELECTTYPEsp, 0);
		screen.findViewById(R.id.blayout_historyListFILTERb).performClick();
		// waitFor polls because the toast only appears once the history reply has been handled.
		waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void adminRechargeHistoryListsTheNetworksRechargesAndExportsThem() throws Exception {
		// Operator 1 for 100, then operator 3 for 200; the later one is BSNL and is listed first.
		recharge("1", "100");
		recharge("3", "200");
		// Logged in as distributor 100, the admin history lists recharges made by retailer 101.
		View screen = openDrawerItem(login("distributor", "100", "dist123"), R.id.nav_admin_recharge_history).getView();
		screen.findViewById(R.id.badmin_recharge_history_FILTERb).performClick();
		// Waiting for row 1 first ensures both recharges are listed before row 0 is read.
		row(screen, R.id.ladmin_recharge_history_HISTORYlv, 1);
		View latest = row(screen, R.id.ladmin_recharge_history_HISTORYlv, 0);
		assertEquals("BSNL", text(latest, R.id.tadmin_history_listOPERATORtv));
		// Your cost is the amount less the commission: 200 less BSNL's 6.00 commission gives
		// 194.00.
		assertEquals("194.00", text(latest, R.id.tadmin_history_listYOURCOSTtv));
		assertEquals("Success", text(latest, R.id.tadmin_history_listSTATUStv));

		List<String[]> csv = export(screen, R.id.iadmin_recharge_historyEXPORTib, "Recharge_history");
		// Three CSV lines: the header, then the two recharges newest first, so index 2 is the
		// Airtel recharge.
		assertEquals(3, csv.size());
		Map<String, String> airtel = service.store.find("recharge", "operator", "1");
		// The first column is the serial number, 2 for the second data line. The recharge id,
		// cost, balance and time are taken from the stored row because they are set when the
		// recharge is made.
		assertArrayEquals(new String[] {"2", airtel.get("recharge_id"), "9812345678", "Airtel", "100.00",
				airtel.get("recharge_mycost"), "Success", airtel.get("avail_bal"), airtel.get("insert_date")}, csv.get(2));
	}

	@Test
	public void allRechargesListsWhoMadeEachRechargeAndExportsThem() throws Exception {
		recharge("1", "100");
		View screen = openDrawerItem(login("distributor", "100", "dist123"), R.id.nav_all_recharges).getView();
		screen.findViewById(R.id.ball_recharges_FILTERb).performClick();
		// Row 0 is the only recharge: user 101, whose username is retailer and whose reseller name
		// is Corner Recharge.
		View recharge = row(screen, R.id.lall_recharges_RECHARGESlv, 0);
		assertEquals("retailer", text(recharge, R.id.tall_rechargesUSERNAMEtv));
		assertEquals("Corner Recharge", text(recharge, R.id.tall_rechargesRESELLERtv));
		assertEquals("Success", text(recharge, R.id.tall_rechargesSTATUStv));

		List<String[]> csv = export(screen, R.id.iall_rechargesEXPORTib, "All_Recharges");
		Map<String, String> done = service.store.find("recharge", "trans_id", "TXN100001");
		// The CSV line also carries the API (API1), the user type, the user id 101 and the
		// username, in that order after the amount.
		assertArrayEquals(new String[] {"1", done.get("recharge_id"), "Airtel", "9812345678", "TXN100001", "Success",
				"API1", "100.00", "Retailer", "101", "retailer", "Corner Recharge", done.get("insert_date")}, csv.get(1));
	}
}
