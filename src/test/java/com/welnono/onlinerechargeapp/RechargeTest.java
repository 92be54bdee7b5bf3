/*
 * Checks each recharge form of a logged-in MainActivity end to end: the text typed into the form,
 * the request sent by the button, and the dialog showing the reply. It then checks the recharge
 * rows in service.store and the balance of account 101, which starts at 5000.00. Refused or
 * unreadable requests must record nothing and leave the balance untouched. In SMS mode, set
 * through the Setting screens by smsMode, the same buttons text the request to the SMS server
 * number through SmsManager instead of posting it.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;

import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import stubs.Recharges;

/** Recharges: prepaid (with the operator and circle lookup), postpaid, DTH, data card, their status, SMS mode. */
public class RechargeTest extends RechargeScreens {

	/**
	 * Renders every stored recharge as type, operator id, circle id, number and amount, one line
	 * each in table order, so a single string comparison checks all that was recorded. An empty
	 * table gives an empty string.
	 */
	private String recharges() {
		StringBuilder all = new StringBuilder();
		for (Map<String, String> r : service.store.table("recharge")) {
			all.append(r.get("type")).append(' ').append(r.get("operator")).append(' ').append(r.get("circle"))
					.append(' ').append(r.get("number")).append(' ').append(r.get("amount")).append('\n');
		}
		return all.toString();
	}

	@Test
	public void prepaidLooksUpTheOperatorAndCircleAndRechargesFromTheBalance() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_prepaid_recharge);
		Spinner operator = (Spinner) main.findViewById(R.id.splayout_prepaid_OPERATORsp);
		Spinner circle = (Spinner) main.findViewById(R.id.splayout_prepaid_CIRCLEsp);
		type(R.id.elayout_prepaid_MOBILENOed, "9820012345");
		// Typing the number starts a lookup that fills the operator and circle spinners; waitFor
		// polls until they show Vodafone and Mumbai.
		waitFor(() -> "Vodafone".equals(operator.getSelectedItem()) && "Mumbai".equals(circle.getSelectedItem()));
		type(R.id.elayout_prepaid_AMOUNTet, "100");
		click(R.id.blayout_prepaid_RECHARGEbt);
		assertEquals("SUCCESS Txn ID TXN100001", waitForDialog());
		// The recorded row carries operator 2 and circle 7, and the amount with two decimals.
		assertEquals("mobile 2 7 9820012345 100.00\n", recharges());
		// The balance falls by 97.50 for a recharge of 100, from 5000.00 to 4902.50.
		assertEquals("4902.50", account("101").get("balance"));
	}

	@Test
	public void postpaidDthAndDataCardRechargesSendTheirOwnTypeAndShowTheReply() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_postpaid_recharge);
		type(R.id.elayout_postpaid_MOBILENOed, "9800012345");
		// choose selects by label, so the test does not depend on the position of an entry in the
		// spinner.
		choose(R.id.splayout_postpaid_OPERATORsp, "Airtel Postpaid");
		choose(R.id.splayout_postpaid_CIRCLEsp, "Delhi");
		type(R.id.elayout_postpaid_AMOUNTet, "500");
		click(R.id.blayout_postpaid_RECHARGEbt);
		// The postpaid dialog reports amount, number, transaction id and balance. 4505.00 means
		// 495 was taken for the 500 recharge.
		assertEquals("Recharge of Rs 500.00 to 9800012345 successful. Txn ID TXN100001. Balance 4505.00",
				waitForDialog());

		openDrawerItem(main, R.id.nav_dth_recharge);
		type(R.id.elayout_dth_SUBSCRIBERIDed, "301234567");
		choose(R.id.splayout_dth_OPERATORsp, "Tata Sky");
		choose(R.id.splayout_dth_CIRCLEsp, "Mumbai");
		type(R.id.elayout_dth_AMOUNTet, "200");
		click(R.id.blayout_dth_RECHARGEbt);
		// Transaction ids rise by one with each recharge across the forms: TXN100002 here and
		// TXN100003 next.
		assertEquals("SUCCESS Txn ID TXN100002", waitForDialog());

		openDrawerItem(main, R.id.nav_data_recharge);
		type(R.id.elayout_datarecharge_DATACARDNOed, "9820098200");
		choose(R.id.splayout_datarecharge_OPERATORsp, "Vodafone Data Card");
		choose(R.id.splayout_datarecharge_CIRCLEsp, "Kerala");
		type(R.id.elayout_datarecharge_AMOUNTet, "300");
		click(R.id.blayout_datarecharge_RECHARGEbt);
		assertEquals("SUCCESS Txn ID TXN100003", waitForDialog());

		// Each form records its own type. Delhi is recorded as circle 2 and Mumbai as circle 7, as
		// in the prepaid test.
		assertEquals("postpaid 5 2 9800012345 500.00\ndth 10 7 301234567 200.00\ndatacard 13 5 9820098200 300.00\n",
				recharges());
		// From 4505.00, the DTH and data card recharges of 200 and 300 take 488 more, leaving
		// 4017.00.
		assertEquals("4017.00", account("101").get("balance"));
	}

	@Test
	public void transactionStatusShowsARechargesStatusAmountNumberAndReference() throws Exception {
		main = login();
		// Records a DTH recharge of 250 for account 101 straight into the store, so the status
		// check has a known transaction without going through a form.
		Recharges.record(service.store, account("101"), "dth", "9", "301234567", "2", "250");
		openDrawerItem(main, R.id.nav_transaction_status);
		type(R.id.elayout_transactionstatus_TRANSACTIONIDet, "TXN100001");
		click(R.id.blayout_transactionstatus_CKECKbt);
		// The status dialog gives status, amount, number, operator reference and transaction id,
		// each on its own line.
		assertEquals("Status: SUCCESS\nAmount: 250.00\nMobile No: 301234567\nRef No: OPR500001\nTxn ID: TXN100001\n",
				waitForDialog());
		type(R.id.elayout_transactionstatus_TRANSACTIONIDet, "TXN999999");
		click(R.id.blayout_transactionstatus_CKECKbt);
		// An unknown id still gets a dialog, one that begins with NOT FOUND.
		assertTrue(waitForDialog().startsWith("Status: NOT FOUND\n"));
	}

	@Test
	public void inSmsModeARechargeIsTextedToTheSmsServerInsteadOfPosted() throws Exception {
		main = login();
		smsMode("RC", "5550100001");
		openDrawerItem(main, R.id.nav_prepaid_recharge);
		type(R.id.elayout_prepaid_MOBILENOed, "9800012345");
		choose(R.id.splayout_prepaid_OPERATORsp, "Airtel");
		choose(R.id.splayout_prepaid_CIRCLEsp, "Delhi");
		type(R.id.elayout_prepaid_AMOUNTet, "50");
		click(R.id.blayout_prepaid_RECHARGEbt);
		assertEquals("SMS sent successfully.\nWait for SMS confirmation.", waitForDialog());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The text is keyword, number and amount, then 1 and 2, the ids recorded for Airtel and
		// Delhi. Since the request is only texted, nothing is recorded and the balance stays at
		// 5000.00.
		assertEquals("5550100001: RC 9800012345 50 1 2", sms.getDestinationAddress() + ": " + sms.getText());
		assertEquals("", recharges());
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void anEmptyNumberOrAmountOrTooSmallABalanceIsRefused() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_prepaid_recharge);
		click(R.id.blayout_prepaid_RECHARGEbt);
		// With every field empty, the mobile number is the first thing refused, by a toast rather
		// than a dialog.
		assertEquals("Invalid length for mobile number.", ShadowToast.getTextOfLatestToast());
		type(R.id.elayout_prepaid_MOBILENOed, "9443012345");
		// Waits until the lookup for 9443012345 has moved the circle to position 8, so the next
		// refusal concerns only the amount.
		waitFor(() -> ((Spinner) main.findViewById(R.id.splayout_prepaid_CIRCLEsp)).getSelectedItemPosition() == 8);
		click(R.id.blayout_prepaid_RECHARGEbt);
		assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());
		type(R.id.elayout_prepaid_AMOUNTet, "6000");
		click(R.id.blayout_prepaid_RECHARGEbt);
		// 6000 passes the form's check but is more than the 5000.00 balance; the service answers
		// FAILURE and records nothing.
		assertEquals("FAILURE", waitForDialog());
		assertEquals("", recharges());
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void aBadAmountIsRefusedAndAnUnreadableReplyIsAFailureThatKeepsTheForm() throws Exception {
		main = login();
		// Both the recharge and the status methods answer with an HTML page, so every good amount
		// below gets an unreadable reply.
		service.method("recharges", r -> "<html>Service unavailable</html>");
		service.method("checkstatus", r -> "<html>Service unavailable</html>");
		openDrawerItem(main, R.id.nav_prepaid_recharge);
		type(R.id.elayout_prepaid_MOBILENOed, "9820012345");
		// Waits for the lookup to select a circle, so the prepaid form has everything but the
		// amount filled in.
		waitFor(() -> ((Spinner) main.findViewById(R.id.splayout_prepaid_CIRCLEsp)).getSelectedItemPosition() > 0);
		// The bad amounts across the four forms are a fraction, an eleven-digit number, a number
		// with a letter and another eleven-digit number. The form's own toast must refuse each one
		// before anything is sent.
		badAmountThenFailedReply(R.id.elayout_prepaid_AMOUNTet, R.id.blayout_prepaid_RECHARGEbt, "12.5", "100");

		openDrawerItem(main, R.id.nav_postpaid_recharge);
		type(R.id.elayout_postpaid_MOBILENOed, "9800012345");
		choose(R.id.splayout_postpaid_OPERATORsp, "Airtel Postpaid");
		choose(R.id.splayout_postpaid_CIRCLEsp, "Delhi");
		badAmountThenFailedReply(R.id.elayout_postpaid_AMOUNTet, R.id.blayout_postpaid_RECHARGEbt, "99999999999", "500");

		openDrawerItem(main, R.id.nav_dth_recharge);
		type(R.id.elayout_dth_SUBSCRIBERIDed, "301234567");
		choose(R.id.splayout_dth_OPERATORsp, "Tata Sky");
		choose(R.id.splayout_dth_CIRCLEsp, "Mumbai");
		badAmountThenFailedReply(R.id.elayout_dth_AMOUNTet, R.id.blayout_dth_RECHARGEbt, "20a", "200");

		openDrawerItem(main, R.id.nav_data_recharge);
		type(R.id.elayout_datarecharge_DATACARDNOed, "9820098200");
		choose(R.id.splayout_datarecharge_OPERATORsp, "Vodafone Data Card");
		choose(R.id.splayout_datarecharge_CIRCLEsp, "Kerala");
		badAmountThenFailedReply(R.id.elayout_datarecharge_AMOUNTet, R.id.blayout_datarecharge_RECHARGEbt, "30000000000", "300");

		openDrawerItem(main, R.id.nav_transaction_status);
		type(R.id.elayout_transactionstatus_TRANSACTIONIDet, "TXN100001");
		click(R.id.blayout_transactionstatus_CKECKbt);
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		// None of the failed replies recorded a recharge or moved the balance.
		assertEquals("", recharges());
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void settingsLeftWithinTheirSaveDelayAreSavedAndInSmsModeAStatusCheckIsTexted() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_setting);
		click(R.id.rgprssetting_SETTINGRADIOSMSBTrb);
		click(R.id.bgprssetting_SAVEbt);
		type(R.id.esmssetting_KEYed, "RC");
		type(R.id.esmssetting_SERVERNOed, "5550100001");
		click(R.id.bsmssetting_SAVEbt);
		// Leaving the screen right after Save, within the save delay, must still save the settings
		// once two seconds have been idled.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Settings saved successfully.", waitForDialog());
		assertEquals("SMS RC 5550100001", pref(GlobalConstant.Setting_sms_gprs) + " " + pref(GlobalConstant.SMS_KEY)
				+ " " + pref(GlobalConstant.SMS_SERVER_NUMBEr));

		openDrawerItem(main, R.id.nav_transaction_status);
		type(R.id.elayout_transactionstatus_TRANSACTIONIDet, "TXN100001");
		// In SMS mode the status check is texted as the keyword, then ST, then the transaction id.
		click(R.id.blayout_transactionstatus_CKECKbt);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100001: RC ST TXN100001", sms.getDestinationAddress() + ": " + sms.getText());
		assertEquals("SMS sent successfully.\nWait for SMS confirmation.", waitForDialog());

		openDrawerItem(main, R.id.nav_setting);
		click(R.id.rgprssetting_SETTINGRADIOGPRSBTrb);
		// Switching back to GPRS and opening another screen before the delay ends must also save;
		// the two-second idle below lets that save run.
		click(R.id.bgprssetting_SAVEbt);
		openDrawerItem(main, R.id.nav_transaction_status);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Settings saved successfully.", waitForDialog());
		assertEquals("GPRS", pref(GlobalConstant.Setting_sms_gprs));
	}
}
