/*
 * Drives the electricity, gas and insurance bill screens through the inherited form helpers, and
 * checks each outcome three ways: the dialog text, the rows kept in the service's recharge table,
 * and the balance of account 101. Each test starts from login(), with a wallet of 5000.00 and
 * recharge transaction IDs counting from TXN100001. The balances asserted work out to each amount
 * less a 0.5% return. SMS mode, refused input and unreadable replies must leave both the table and
 * the balance untouched.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.Json;

/** Bill payments: electricity (a plain and a special board), gas, insurance, SMS mode. */
public class BillPayTest extends RechargeScreens {

	/**
	 * Fills the four electricity fields and presses Recharge, so the operator and any
	 * board-specific panel must already be chosen.
	 */
	private void electricityForm(String name, String contact, String consumer, String amount) {
		type(R.id.elayout_electricity_CONSUMERNAMEet, name);
		type(R.id.elayout_electricity_CONTACTNOet, contact);
		type(R.id.elayout_electricity_CONSUMERNOet, consumer);
		type(R.id.elayout_electricity_AMOUNTet, amount);
		click(R.id.blayout_electricity_RECHARGEbt);
	}

	@Test
	public void electricityPaysAPlainBoardAndASpecialBoardWithItsPanelsFields() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_electricity_bill);
		// A board without its own panel, so its stored row carries no region or code.
		choose(R.id.splayout_electricity_OPERATORsp, "BSES Rajdhani");
		electricityForm("Asha Rao", "9811111111", "100200300", "1000");
		// The balance is 5000 − 1000 + 5 = 4005, the 0.5% return on 1000 being credited with the
		// debit.
		assertEquals("Recharge of Rs 1000.00 to 100200300 successful. Txn ID TXN100001. Balance 4005.00",
				waitForDialog());

		// Choosing the special board on the same screen reveals its region panel, which the plain
		// board left hidden.
		choose(R.id.splayout_electricity_OPERATORsp, "TNEB");
		assertEquals(View.VISIBLE, main.findViewById(R.id.llayout_electricity_TNEBLAYOUTl).getVisibility());
		choose(R.id.splayout_electricity_TNEBREGIONsp, "Coimbatore");
		// The code field is filled from the region choice rather than typed, and it is stored with
		// the payment.
		assertEquals("3", text(R.id.elayout_electricity_TNEBCODEet));
		electricityForm("Ravi Kumar", "9822222222", "TN0455501", "400");
		// The balance is 4005 − 400 + 2 = 3607, again with a 0.5% return.
		assertEquals("Recharge of Rs 400.00 to TN0455501 successful. Txn ID TXN100002. Balance 3607.00",
				waitForDialog());

		// Rows are kept in payment order, so index 0 is the plain board and index 1 the special
		// one with its region and code.
		List<Map<String, String>> paid = service.store.table("recharge");
		assertEquals("electricity 48 100200300", paid.get(0).get("type") + " " + paid.get(0).get("operator")
				+ " " + paid.get(0).get("number"));
		assertEquals("electricity 68 TN0455501 Coimbatore 3", paid.get(1).get("type") + " " + paid.get(1).get("operator")
				+ " " + paid.get(1).get("number") + " " + paid.get(1).get("region") + " " + paid.get(1).get("code"));
		assertEquals("3607.00", account("101").get("balance"));
	}

	@Test
	public void gasAndInsurancePayTheirBillsFromTheBalance() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_gas_bill);
		choose(R.id.splayout_gas_AGENCYsp, "Mahanagar Gas");
		type(R.id.elayout_gas_ACCOUNTet, "MG123456");
		type(R.id.elayout_gas_AMOUNTet, "300");
		click(R.id.blayout_gas_RECHARGEbt);
		// Gas and insurance replies show only SUCCESS and the transaction ID, without the balance.
		assertEquals("SUCCESS Txn ID TXN100001", waitForDialog());

		openDrawerItem(main, R.id.nav_insurance_bill);
		choose(R.id.splayout_insurance_OPERATORsp, "LIC");
		type(R.id.elayout_insurance_POLICYNOet, "LIC778899");
		click(R.id.ilayout_insurance_CALENDERib);
		// The calendar button opens a DatePickerDialog; the date is set, confirmed, and the main
		// looper is idled so the date callback fills the birth date field.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 2 is March, and the date is stored day first with a
		// one-based month as 5-3-1990.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(R.id.elayout_einsurance_AMOUNTet, "1200");
		click(R.id.blayout_insurance_RECHARGEbt);
		assertEquals("SUCCESS Txn ID TXN100002", waitForDialog());

		List<Map<String, String>> paid = service.store.table("recharge");
		assertEquals("gas 15 MG123456", paid.get(0).get("type") + " " + paid.get(0).get("operator")
				+ " " + paid.get(0).get("number"));
		assertEquals("insurance 18 LIC778899 5-3-1990", paid.get(1).get("type") + " " + paid.get(1).get("operator")
				+ " " + paid.get(1).get("number") + " " + paid.get(1).get("dob"));
		// The balance is 5000 − 300 − 1200 + 7.50 = 3507.50, the return being 0.5% of the 1500
		// paid.
		assertEquals("3507.50", account("101").get("balance"));
	}

	@Test
	public void inSmsModeABillIsTextedAndASpecialBoardAsksForGprs() throws Exception {
		main = login();
		// Puts the app in SMS mode with this key and server number, so bills are texted instead of
		// sent to the service.
		smsMode("RC", "5550100001");
		openDrawerItem(main, R.id.nav_gas_bill);
		choose(R.id.splayout_gas_AGENCYsp, "Gujarat Gas");
		type(R.id.elayout_gas_ACCOUNTet, "GG42");
		type(R.id.elayout_gas_AMOUNTet, "250");
		click(R.id.blayout_gas_RECHARGEbt);
		assertEquals("SMS sent successfully.\nWait for SMS confirmation.", waitForDialog());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The text holds the key, the account, the amount and then the agency's code, and goes to
		// the configured number.
		assertEquals("5550100001: RC GG42 250 17", sms.getDestinationAddress() + ": " + sms.getText());

		openDrawerItem(main, R.id.nav_electricity_bill);
		// This board has no SMS form: choosing it asks for GPRS mode and its panel stays hidden.
		choose(R.id.splayout_electricity_OPERATORsp, "KSEB");
		assertEquals("Set GPRS mode.", waitForDialog());
		assertEquals(View.GONE, main.findViewById(R.id.llayout_electricity_KSEBLAYOUT6).getVisibility());
		// Nothing reaches the service in SMS mode, so the recharge table stays empty.
		assertEquals(0, service.store.table("recharge").size());
	}

	@Test
	public void anEmptyAccountNumberIsRefused() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_gas_bill);
		choose(R.id.splayout_gas_AGENCYsp, "Mahanagar Gas");
		type(R.id.elayout_gas_AMOUNTet, "300");
		click(R.id.blayout_gas_RECHARGEbt);
		// The missing account is caught on the form by a toast before any request, so no row is
		// stored and nothing is debited.
		assertEquals("Enter consumer number.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, service.store.table("recharge").size());
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void aPlainBoardChosenAfterTnebHidesTnebsPanelAndPaysAsAPlainBoard() throws Exception {
		main = login();
		openDrawerItem(main, R.id.nav_electricity_bill);
		choose(R.id.splayout_electricity_OPERATORsp, "TNEB");
		choose(R.id.splayout_electricity_OPERATORsp, "BSES Rajdhani");
		// Switching away from the special board has to hide its panel again, or its region would
		// go out with a plain payment.
		assertEquals(View.GONE, main.findViewById(R.id.llayout_electricity_TNEBLAYOUTl).getVisibility());
		electricityForm("Asha Rao", "9811111111", "100200300", "1000");
		assertEquals("Recharge of Rs 1000.00 to 100200300 successful. Txn ID TXN100001. Balance 4005.00",
				waitForDialog());
		Map<String, String> paid = service.store.table("recharge").get(0);
		// The stored row has no region key, so get returns null and the string join prints it as
		// "null".
		assertEquals("electricity 48 100200300 null", paid.get("type") + " " + paid.get("operator")
				+ " " + paid.get("number") + " " + paid.get("region"));
	}

	@Test
	public void aBadAmountIsRefusedAndAnUnreadableReplyIsAFailureThatKeepsTheForm() throws Exception {
		main = login();
		// The recharges method now answers with an HTML page instead of its usual reply.
		service.method("recharges", r -> "<html>Service unavailable</html>");
		openDrawerItem(main, R.id.nav_electricity_bill);
		choose(R.id.splayout_electricity_OPERATORsp, "BSES Rajdhani");
		// A lone "." is refused by the form's amount check before any request.
		electricityForm("Asha Rao", "9811111111", "100200300", ".");
		assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());
		electricityForm("Asha Rao", "9811111111", "100200300", "1000");
		// The failure dialog appears and the amount field still holds 1000, so a failed reply does
		// not clear the form.
		assertEquals("Server connection failed please try later! 1000",
				waitForDialog() + " " + text(R.id.elayout_electricity_AMOUNTet));

		openDrawerItem(main, R.id.nav_gas_bill);
		choose(R.id.splayout_gas_AGENCYsp, "Mahanagar Gas");
		type(R.id.elayout_gas_ACCOUNTet, "MG123456");
		// A reply with a message but none of the fields a successful payment carries, which the
		// gas screen must count as a failure.
		service.method("recharges", r -> Json.map("message", "Bill received."));
		// 12.5 is not a whole amount and should be refused; 300 is the valid amount that then
		// meets the message-only reply.
		badAmountThenFailedReply(R.id.elayout_gas_AMOUNTet, R.id.blayout_gas_RECHARGEbt, "12.5", "300");

		openDrawerItem(main, R.id.nav_insurance_bill);
		choose(R.id.splayout_insurance_OPERATORsp, "LIC");
		type(R.id.elayout_insurance_POLICYNOet, "LIC778899");
		type(R.id.elayout_einsurance_DOBet, "5-3-1990");
		// 99999999999 is beyond Integer.MAX_VALUE, 2147483647, and must be refused like any other
		// bad amount.
		badAmountThenFailedReply(R.id.elayout_einsurance_AMOUNTet, R.id.blayout_insurance_RECHARGEbt, "99999999999", "1200");
		// None of the three screens stored a payment or debited the wallet.
		assertEquals(0, service.store.table("recharge").size());
		assertEquals("5000.00", account("101").get("balance"));
	}
}
