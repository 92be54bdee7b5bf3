/*
 * Walks the money-transfer screens of the seeded sender and its agent: each test opens the agent's
 * menu with agentView(), logs the sender in by PIN from it where needed, and moves between
 * activities with open() and next(). Requests run in the background, so tests wait on row counts,
 * field text, button state or the progress dialog clearing instead of reading results at once. The
 * service's store is read after each step, and networkDown() or a replaced action makes a later
 * request fail so the tests can check that the screen keeps its input and reports no success.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubs.Json;

/**
 * Money transfer, parts 2 and 3: beneficiaries, transfers, card top-ups, surcharges, the reports,
 * the agent's senders and the KYC upgrade, for the seeded sender (mobile 9876500001, PIN 4321,
 * transaction password txn123, card balance 1500.00) of the retailer (wallet 5000.00).
 */
public class MoneyTransferPaymentsTest extends MoneyTransferScreens {

	/** The seeded sender's menu, logged in by PIN from the agent's menu. */
	private MT_CustomerView customer(MT_AgentView agent) throws Exception {
		// Position 0 of the agent's menu is the PIN login, answered with the seeded sender's
		// mobile and PIN.
		return pinLogin(open(agent, 0, MTLogin2.class), "9876500001", "4321");
	}

	private MT_CustomerView customer() throws Exception {
		return customer(agentView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits until the list has the number of rows. */
	private static ListView rows(Activity screen, int listId, int count) throws Exception {
		// A null adapter means the list request has not answered; matching the count also waits
		// out a reload.
		ListView list = (ListView) screen.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** A row of a list once it has the number of rows. */
	private static View row(Activity screen, int listId, int count, int position) throws Exception {
		ListView list = rows(screen, listId, count);
		// The adapter builds the row with no recycled view, so the test can read and click it
		// without the ListView laying it out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits until the request that the last click started has ended; returns the dialog showing then, or null. */
	private static Dialog afterRequest() throws Exception {
		// The progress dialog in CustomData.progress being cleared is taken as the end of the
		// request.
		waitFor(() -> CustomData.progress == null);
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog shown earlier and since dismissed counts as none, so null means the request
		// left nothing open.
		return latest.isShowing() ? latest : null;
	}

	private Map<String, String> sender() {
		return service.store.find("sender", "sender_id", "1");
	}

	/** Pays the seeded beneficiary by IMPS with the password; returns the pay screen. */
	private MTPay pay(MT_CustomerView customer, String amount, String password) throws Exception {
		// Position 1 of the sender's menu lists beneficiaries; the seeded list has one row, whose
		// IMPS button opens the pay screen.
		MTViewBenificiary list = open(customer, 1, MTViewBenificiary.class);
		row(list, R.id.lmt_view_benificiaryBENIFICIARYlv, 1, 0).findViewById(R.id.bbenificiary_listIMPSPAYbt).performClick();
		MTPay pay = next(list, MTPay.class);
		type(pay, R.id.emt_payAMOUNTet, amount);
		type(pay, R.id.emt_payREMARKSet, "Rent");
		pay.findViewById(R.id.bmt_payTRANSFERbt).performClick();
		// Transfer asks for the transaction password in a dialog, which answer() fills in.
		answer(password);
		return pay;
	}

	/** Asks MTTopup for the amount's surcharge, returns the confirmation's text and confirms it. */
	private static String topUp(MTTopup topup, String amount) throws Exception {
		// The card's current value is fetched when the screen opens, and the amount is typed only
		// once it has arrived.
		waitFor(() -> text(topup.getWindow().getDecorView(), R.id.emt_topupCURRENTVALUEet).length() > 0);
		type(topup, R.id.emt_topupAMTet, amount);
		topup.findViewById(R.id.bmt_topupCONFIRMbt).performClick();
		// The surcharge is fetched and shown in a confirmation before anything is paid; its
		// positive button starts the top-up.
		AlertDialog confirm = alert();
		String text = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return text;
	}

	/** Picks the report's dates with its date pickers and filters. */
	private static void filter(Activity report, int fromDay, int toDay) throws Exception {
		// Both dates go through their pickers, so the report's fields get the format the pickers
		// write.
		pickDate(report, R.id.imt_transaction_report_frDateib, fromDay);
		pickDate(report, R.id.imt_transaction_report_toDateib, toDay);
		report.findViewById(R.id.bmt_transaction_report_FILTERb).performClick();
	}

	/** Picks a day of January 2024. */
	private static void pickDate(Activity report, int button, int day) {
		report.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 0 is January.
		picker.updateDate(2024, 0, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback that fills the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- beneficiaries

	/** Opens Add Beneficiary and fills its form for Vikram Rao. */
	private static MTAddBenificiary beneficiaryForm(MT_CustomerView customer) {
		MTAddBenificiary add = open(customer, 0, MTAddBenificiary.class);
		type(add, R.id.emt_add_benificiaryBENNAMEet, "Vikram Rao");
		type(add, R.id.emt_add_benificiaryMOBNOet, "9822000022");
		type(add, R.id.emt_add_benificiaryBANKNAMEet, "HDFC Bank");
		type(add, R.id.emt_add_benificiaryACCNOet, "50100123456");
		type(add, R.id.emt_add_benificiaryBRANCHNAMEet, "Kothrud");
		type(add, R.id.emt_add_benificiaryBANKADDRESSet, "Paud Road");
		type(add, R.id.emt_add_benificiaryCITYet, "Pune");
		type(add, R.id.emt_add_benificiaryPINCODEet, "411038");
		type(add, R.id.emt_add_benificiaryCOUNTRYet, "India");
		type(add, R.id.emt_add_benificiaryIFSCCODEet, "HDFC0000123");
		Spinner state = (Spinner) add.findViewById(R.id.spmt_add_benificiarySTATELIOSTsp);
		// Position 15 of the state spinner is what gets stored as the beneficiary's state; the
		// idle lets its selection listener run.
		state.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	@Test
	public void aBeneficiaryIsAddedAndConfirmedWithTheResentOtp() throws Exception {
		MTAddBenificiary add = beneficiaryForm(customer());
		add.findViewById(R.id.bmt_add_benificiarySUBMITbt).performClick();
		// A successful submit finishes the form and stores the beneficiary as pending until its
		// OTP is confirmed.
		waitFor(add::isFinishing);
		Map<String, String> ben = service.store.find("beneficiary", "benename", "Vikram Rao");
		assertEquals("pending", ben.get("ben_status"));
		assertEquals("Maharashtra", ben.get("state"));

		MT_BenOTP confirm = next(add, MT_BenOTP.class);
		// The first OTP entry is kept so the resend can be shown to store a new entry object
		// rather than keep the old one.
		Map<String, String> first = service.store.find("otp", "key", ben.get("beneid"));
		confirm.findViewById(R.id.b_mt_ben_otp_OTPRESENDbt).performClick();
		waitFor(() -> "Check your mobile and enter otp.".equals(ShadowToast.getTextOfLatestToast()));
		assertNotSame(first, service.store.find("otp", "key", ben.get("beneid")));
		// The OTP read from the store is the one the resend made.
		type(confirm, R.id.ed_mt_ben_otp_ENTEROTP, otp("beneficiary", ben.get("beneid")));
		confirm.findViewById(R.id.b_mt_ben_otp_OTPSENDbt).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("Beneficiary Vikram Rao added.", ShadowToast.getTextOfLatestToast());
		// ben is the map the store holds, so the confirmation shows through it without another
		// lookup.
		assertEquals("active", ben.get("ben_status"));
		MTViewBenificiary list = next(confirm, MTViewBenificiary.class);
		// The new beneficiary is listed second, after the seeded one.
		assertEquals("Vikram Rao", text(row(list, R.id.lmt_view_benificiaryBENIFICIARYlv, 2, 1), R.id.tbenificiary_listBENNAMEtv));
	}

	@Test
	public void aBeneficiaryRefusedOrNotSentKeepsTheFormAndSaysWhy() throws Exception {
		MTAddBenificiary add = beneficiaryForm(customer());
		View submit = add.findViewById(R.id.bmt_add_benificiarySUBMITbt);
		// Status 2 with a message is a refusal, and the message reaches the user as a toast.
		service.action("beneficiaryadd", r -> Json.map("status", "2", "event", "", "message", "Invalid card.", "beneid", ""));
		submit.performClick();
		// Submit is disabled during the request and enabled again when it ends, so this waits for
		// the reply.
		waitFor(submit::isEnabled);
		assertEquals("Invalid card.", ShadowToast.getTextOfLatestToast());
		networkDown();
		submit.performClick();
		waitFor(submit::isEnabled);
		assertEquals("Server connection failed. Please try later.", ShadowToast.getTextOfLatestToast());
		// Neither failure finishes the activity, and the typed fields are kept.
		assertFalse(add.isFinishing());
		assertEquals("Vikram Rao", text(add.getWindow().getDecorView(), R.id.emt_add_benificiaryBENNAMEet));
		assertEquals("HDFC0000123", text(add.getWindow().getDecorView(), R.id.emt_add_benificiaryIFSCCODEet));
	}

	@Test
	public void aResendOrOtpCheckThatFailsAfterAResendIsNoSuccess() throws Exception {
		MTAddBenificiary add = beneficiaryForm(customer());
		add.findViewById(R.id.bmt_add_benificiarySUBMITbt).performClick();
		waitFor(add::isFinishing);
		MT_BenOTP confirm = next(add, MT_BenOTP.class);
		View send = confirm.findViewById(R.id.b_mt_ben_otp_OTPSENDbt);
		View resend = confirm.findViewById(R.id.b_mt_ben_otp_OTPRESENDbt);
		resend.performClick();
		waitFor(() -> "Check your mobile and enter otp.".equals(ShadowToast.getTextOfLatestToast()));
		service.action("resend_otp_addBenef", r -> "<html>Service unavailable</html>");
		service.action("benRegisterOTP", r -> "<html>Service unavailable</html>");
		// Clears earlier toasts so the count below sees only what this resend shows.
		ShadowToast.reset();
		resend.performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// The failed resend shows a dialog and none of the toast a working resend shows.
		assertEquals(0, ShadowToast.shownToastCount());
		type(confirm, R.id.ed_mt_ben_otp_ENTEROTP, "123456");
		// The check now meets an HTML reply; the button comes back but the screen must not finish.
		send.performClick();
		waitFor(send::isEnabled);
		assertFalse(confirm.isFinishing());
		networkDown();
		type(confirm, R.id.ed_mt_ben_otp_ENTEROTP, "123456");
		send.performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// Neither failed check activated the beneficiary.
		assertEquals("pending", service.store.find("beneficiary", "benename", "Vikram Rao").get("ben_status"));
	}

	@Test
	public void aBeneficiaryIsListedAndDeletedWithItsOtp() throws Exception {
		MTViewBenificiary list = open(customer(), 1, MTViewBenificiary.class);
		View row = row(list, R.id.lmt_view_benificiaryBENIFICIARYlv, 1, 0);
		assertEquals("Anita Desai", text(row, R.id.tbenificiary_listBENNAMEtv));
		assertEquals("30112345678", text(row, R.id.tbenificiary_listACCNOtv));
		row.findViewById(R.id.bbenificiary_listDELETEbt).performClick();
		// Delete asks for confirmation first; the OTP is then created in the store and asked for
		// in a second dialog.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> otp("remove_beneficiary", "1") != null);
		answer(otp("remove_beneficiary", "1"));
		// Waits until the reloaded list has no rows.
		rows(list, R.id.lmt_view_benificiaryBENIFICIARYlv, 0);
		assertTrue(ShadowToast.showedToast("Benificiary deleted successfully."));
		assertEquals("deleted", service.store.find("beneficiary", "beneid", "1").get("ben_status"));
	}

	@Test
	public void aDeleteThatFailsAfterAnEarlierOneAsksNoOtp() throws Exception {
		MTViewBenificiary list = open(customer(), 1, MTViewBenificiary.class);
		View delete = row(list, R.id.lmt_view_benificiaryBENIFICIARYlv, 1, 0).findViewById(R.id.bbenificiary_listDELETEbt);
		delete.performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> otp("remove_beneficiary", "1") != null);
		// Cancelling the OTP prompt leaves the beneficiary active for the attempts below.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A 401 to the delete must not open the OTP prompt the first attempt did.
		service.action("remove_benef", r -> Json.map("response_code", "401"));
		delete.performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(afterRequest());
		networkDown();
		delete.performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(afterRequest());
		assertEquals("active", service.store.find("beneficiary", "beneid", "1").get("ben_status"));
	}

	// ---- transfers

	@Test
	public void anAmountPastAnIntIsSentAndRefusedByTheService() throws Exception {
		MT_CustomerView customer = customer();
		// 10000000000 is beyond Integer.MAX_VALUE, yet it still reaches the service, which refuses
		// it against the card's 1500.00.
		pay(customer, "10000000000", "txn123");
		assertEquals("Insufficient card balance: Rs 1500.00.\n", waitForDialog());
		topUp(open(customer, 2, MTTopup.class), "10000000000");
		// The limit is the 10000.00 face value less the 1500.00 already on the card.
		assertEquals("The card can take at most Rs 8500.00.", waitForDialog());
	}

	@Test
	public void anImpsTransferIsPendingUntilItsQueryAndComesOffTheCard() throws Exception {
		pay(customer(), "500", "txn123");
		// The pending transfer shows a dialog first; the final one follows its status query.
		alert();
		// The seeded transfer is 1, so this one is 2.
		Map<String, String> transfer = service.store.find("transfer", "trans_id", "2");
		assertEquals("Pending", transfer.get("trans_status"));
		assertEquals("IMPS", transfer.get("transtype"));
		// The card is debited at once, 1500 − 500 = 1000, while the status is still Pending.
		assertEquals("1000.00", sender().get("senderbalance"));

		// Advancing the main looper's clock by 91 seconds lets the screen's delayed status query
		// run, and the service answers it with Success.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("Rs 500.00 sent to Anita Desai: Success, ref 700000002.\nTxn ID : 2", waitForDialog());
		assertEquals("Success", transfer.get("trans_status"));
	}

	@Test
	public void aTransferAboveTheCardsBalanceIsRefused() throws Exception {
		pay(customer(), "2000", "txn123");
		assertEquals("Insufficient card balance: Rs 1500.00.\n", waitForDialog());
		assertEquals("1500.00", sender().get("senderbalance"));
		// Only the seeded transfer is stored, so the refused one left no row.
		assertEquals(1, service.store.table("transfer").size());
	}

	@Test
	public void aTransferOrItsQueryThatCannotReachTheServiceSaysSo() throws Exception {
		MTPay pay = pay(customer(), "500", "txn123");
		alert();
		networkDown();
		// The network goes down before the delayed query, so the query fails but the dialog still
		// gives the transaction ID.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals("Server connection failed. Please try later.\nTxn ID : 2", waitForDialog());

		type(pay, R.id.emt_payAMOUNTet, "300");
		type(pay, R.id.emt_payREMARKSet, "Rent");
		pay.findViewById(R.id.bmt_payTRANSFERbt).performClick();
		answer("txn123");
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// The failed second transfer keeps its amount on the form.
		assertEquals("300", text(pay.getWindow().getDecorView(), R.id.emt_payAMOUNTet));
	}

	// ---- card top-up and surcharges

	@Test
	public void aTopUpShowsTheLimitsAndSurchargeAndMovesMoneyFromTheWalletToTheCard() throws Exception {
		MTTopup topup = open(customer(), 2, MTTopup.class);
		View screen = topup.getWindow().getDecorView();
		String confirm = topUp(topup, "1000");
		// 1500 is on the card, it can take 8500 more, and its face value is 10000.
		assertEquals("1500.00", text(screen, R.id.emt_topupCURRENTVALUEet));
		assertEquals("8500.00", text(screen, R.id.emt_topupTOPUPLIMITet));
		assertEquals("10000.00", text(screen, R.id.emt_topupFACEVALUEet));
		// The surcharge is the agent's total of 1.5% of 1000, 15.0, giving 1015.0.
		assertEquals("Top Up amount \t: 1000/-\nSurcharge Fee \t: 15.0/- (1.50%)\nTotal \t\t\t\t\t: 1015.0/-", confirm);
		String done = waitForDialog();
		assertTrue(done, done.startsWith("Success\nTransaction ID : 2\nSurcharge : 15.00\nTopup Amount : 1000.00\n"
				+ "Previous Amount : 1500.00\nCurrent Amount : 2500.00\nExpiry Date : "));
		// The card goes from 1500 to 1500 + 1000 = 2500.
		assertEquals("2500.00", sender().get("senderbalance"));
		// the wallet pays the amount and the base 1% surcharge; the agent keeps its 0.5% markup
		assertEquals("3990.00", account("101").get("balance"));
	}

	@Test
	public void aSurchargeRefusedOrNotFetchedOpensNoConfirmation() throws Exception {
		MTTopup topup = open(customer(), 2, MTTopup.class);
		waitFor(() -> text(topup.getWindow().getDecorView(), R.id.emt_topupCURRENTVALUEet).length() > 0);
		type(topup, R.id.emt_topupAMTet, "1000");
		View confirm = topup.findViewById(R.id.bmt_topupCONFIRMbt);
		confirm.performClick();
		// The first confirmation shows that the surcharge fetch works; it is cancelled so nothing
		// is paid.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		service.action("surcharge", r -> Json.map("response_code", "401"));
		confirm.performClick();
		// A 401 from the surcharge action shows an error dialog instead of the confirmation.
		assertEquals("Authentication Error.", waitForDialog());
		networkDown();
		confirm.performClick();
		// With the network down nothing is left open once the request ends.
		assertNull(afterRequest());
	}

	@Test
	public void theAgentsSurchargeIsShownAndSetAndTheNextTopUpUsesIt() throws Exception {
		MT_AgentView agent = agentView();
		MTSurcharge surcharge = open(agent, 1, MTSurcharge.class);
		waitFor(() -> text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESTOTALSURCHARGEet).length() > 0);
		// The base 1.00 plus the agent's 0.50 gives the total of 1.50.
		assertEquals("1.00", text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESSURCHARGEet));
		assertEquals("0.50", text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESELLERSURCHRGEet));
		assertEquals("1.50", text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESTOTALSURCHARGEet));
		type(surcharge, R.id.emt_surchargeRESELLERSURCHRGEet, "2");
		surcharge.findViewById(R.id.bmt_surchargeRESSETbt).performClick();
		assertEquals("Surcharge has been updated successfully.", waitForDialog());
		// The new total is 1.00 + 2 = 3.0, shown as computed without two decimals.
		assertEquals("3.0", text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESTOTALSURCHARGEet));
		assertEquals("2.00", service.store.find("mt_agent", "member_id", "101").get("agent_surcharge"));

		MTTopup topup = open(customer(agent), 2, MTTopup.class);
		// 3% of 1000 is 30.0.
		assertTrue(topUp(topup, "1000").contains("Surcharge Fee \t: 30.0/- (3.00%)"));
		waitForDialog();
		// The agent earns its own 2% of 1000, 20.00, on top-up 2; the wallet still pays only the
		// amount and the base 1%: 5000 − 1000 − 10 = 3990.
		assertEquals("20.00", service.store.find("topup", "topup_id", "2").get("earned_comm"));
		assertEquals("3990.00", account("101").get("balance"));
	}

	@Test
	public void aSurchargeSaveThatCannotReachTheServiceAfterASuccessfulOneFails() throws Exception {
		MTSurcharge surcharge = open(agentView(), 1, MTSurcharge.class);
		waitFor(() -> text(surcharge.getWindow().getDecorView(), R.id.emt_surchargeRESTOTALSURCHARGEet).length() > 0);
		type(surcharge, R.id.emt_surchargeRESELLERSURCHRGEet, "2");
		surcharge.findViewById(R.id.bmt_surchargeRESSETbt).performClick();
		assertEquals("Surcharge has been updated successfully.", waitForDialog());
		networkDown();
		type(surcharge, R.id.emt_surchargeRESELLERSURCHRGEet, "3");
		surcharge.findViewById(R.id.bmt_surchargeRESSETbt).performClick();
		// The second save reaches no service and the screen reports it with this dialog.
		assertEquals("Couldn't change the Surcharge..", waitForDialog());
	}

	// ---- reports

	@Test
	public void theEarnedAmountListsTheAgentsCommissionPerTopUpBetweenTheDates() throws Exception {
		MTEarnedAmt earned = open(agentView(), 3, MTEarnedAmt.class);
		// The whole of January.
		filter(earned, 1, 31);
		assertEquals("1-1-2024", text(earned.getWindow().getDecorView(), R.id.emt_transaction_report_frDateet));
		View row = row(earned, R.id.lmt_transaction_reportTRANSACTIONREPORTlv, 1, 0);
		assertEquals("1", text(row, R.id.tmt_earnedamountlistTOPUPIDtv));
		// The seeded top-up 1 earned 0.50% of 1000, which is 5.00.
		assertEquals("5.00", text(row, R.id.tmt_earnedamountlistCOMMISSIONtv));
		assertEquals("0.50", text(row, R.id.tmt_earnedamountlistPERCENTtv));
		assertEquals("Ravi Retailer", text(row, R.id.tmt_earnedamountlistAGENTNAMEtv));
	}

	@Test
	public void theTransactionReportListsTheAgentsTopUpsBetweenTheDates() throws Exception {
		MTTransactionReports report = open(agentView(), 2, MTTransactionReports.class);
		// Only the 5th, the day of the seeded top-up.
		filter(report, 5, 5);
		View row = row(report, R.id.lmt_transaction_reportTRANSACTIONREPORTlv, 1, 0);
		assertEquals("Suresh Patil", text(row, R.id.tmt_transaction_reportlistSENDERNAMEtv));
		assertEquals("1000.00", text(row, R.id.tmt_transaction_reportlistAMOUNTtv));
		// 1000 plus the 1.5% total surcharge is 1015, while the agent's own cost is 1000 plus the
		// base 1%, 1010.
		assertEquals("1015.00", text(row, R.id.tmt_transaction_reportlistTOTALCOSTtv));
		assertEquals("1010.00", text(row, R.id.tmt_transaction_reportlistYOURCOSTtv));
		assertEquals("5000.00", text(row, R.id.tmt_transaction_reportlistAVAILABLEAMTtv));
	}

	@Test
	public void theSendersTransactionsListTheTransfersBetweenTheDates() throws Exception {
		MTSenderTransactions report = open(customer(), 3, MTSenderTransactions.class);
		filter(report, 1, 31);
		View row = row(report, R.id.lmt_transaction_reportTRANSACTIONREPORTlv, 1, 0);
		assertEquals("Anita Desai", text(row, R.id.tsender_transaction_listBENNAMEtv));
		assertEquals("500.00", text(row, R.id.tsender_transaction_listTRANSAMTtv));
		assertEquals("School fees", text(row, R.id.tsender_transaction_listREMARKStv));
		assertEquals("700000001", text(row, R.id.tsender_transaction_listIMPSREFNOtv));
	}

	@Test
	public void aDateRangeWithNothingInItShowsNoRecordFound() throws Exception {
		MTSenderTransactions report = open(customer(), 3, MTSenderTransactions.class);
		// The seeded transfer falls before the 7th, so the range is empty: a toast says so and the
		// list is set with no rows.
		filter(report, 7, 31);
		waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
		rows(report, R.id.lmt_transaction_reportTRANSACTIONREPORTlv, 0);
	}

	// ---- the agent's senders and the KYC upgrade

	@Test
	public void theAgentListsItsSendersAndChangesATransactionPasswordTheNextTransferNeeds() throws Exception {
		MT_AgentView agent = agentView();
		// Position 4 of the agent's menu lists its senders.
		MT_All_Senders senders = open(agent, 4, MT_All_Senders.class);
		View row = row(senders, R.id.lmt_all_senders_listviewSENDERLAYOUT, 1, 0);
		assertEquals("Suresh Patil", text(row, R.id.tallsender_transaction_listSENDEERNAMEtv));
		assertEquals("9876500001", text(row, R.id.tallsender_transaction_listSENDERMOBILEtv));
		row.findViewById(R.id.ballsender_transaction_listCHANGEPASSbt).performClick();
		// answer() fills the dialog that asks for the new password.
		answer("newpass9");
		assertEquals("Transaction password of Suresh Patil changed.", waitForDialog());
		assertEquals("newpass9", sender().get("trans_pwd"));

		MT_CustomerView customer = customer(agent);
		pay(customer, "500", "txn123");
		// After the change the old password is refused.
		assertEquals("Invalid transaction password.\n", waitForDialog());
		pay(customer, "500", "newpass9");
		// The second transfer is stored beside the seeded one, and the card drops 1500 − 500 =
		// 1000.
		waitFor(() -> service.store.table("transfer").size() == 2);
		assertEquals("1000.00", sender().get("senderbalance"));
	}

	@Test
	public void aSenderUploadsTheProofsAndBecomesKyc() throws Exception {
		MT_CustomerView customer = customer();
		MT_UpgradeKYC kyc = open(customer, 6, MT_UpgradeKYC.class);
		// The form is filled from the sender's record, and the pin code arriving shows the load
		// has finished.
		waitFor(() -> text(kyc.getWindow().getDecorView(), R.id.et_mt_upload_kyc_PINCODEed).equals("411001"));
		assertEquals("Suresh", text(kyc.getWindow().getDecorView(), R.id.et_mt_upload_kyc_USERNAMEed));
		((Spinner) kyc.findViewById(R.id.smt_upload_kycADDRESSPROOFsp)).setSelection(1);
		((Spinner) kyc.findViewById(R.id.smt_upload_kycIDPROOFsp)).setSelection(1);
		// Idles so the two proof spinners' selection listeners run before the numbers are typed.
		shadowOf(Looper.getMainLooper()).idle();
		type(kyc, R.id.emt_upload_kycADDRESSPROOFNOet, "AAD789");
		type(kyc, R.id.emt_upload_kycIDPROOFNOet, "PAN321");
		// Each Choose button gets its own image, the address proof first and then the ID proof.
		pickImage(kyc, R.id.bmt_upload_kycCHOOSEADDRESSbt, "address");
		pickImage(kyc, R.id.bmt_upload_kycCHOOSEIDbt, "id");
		View upload = kyc.findViewById(R.id.bmt_upload_kycUPLOADbt);
		upload.performClick();
		// The upload button stops being clickable once both files are sent, which leaves two rows
		// in the upload table.
		waitFor(() -> !upload.isClickable());
		assertEquals(2, service.store.table("upload").size());

		// Register sends the proofs' numbers, finishes the screen and returns to the sender's
		// menu.
		kyc.findViewById(R.id.bmt_upload_kycREGISTERbt).performClick();
		waitFor(kyc::isFinishing);
		assertEquals("The sender is KYC now.", ShadowToast.getTextOfLatestToast());
		Map<String, String> sender = sender();
		// kyc_flag 2 marks the sender as KYC, and the address proof chosen at position 1 is stored
		// by its name.
		assertEquals("2", sender.get("kyc_flag"));
		assertEquals("PAN321", sender.get("registeridproofno"));
		assertEquals("Aadhaar Card", sender.get("registeraddressproof"));
		next(kyc, MT_CustomerView.class);
	}
}
