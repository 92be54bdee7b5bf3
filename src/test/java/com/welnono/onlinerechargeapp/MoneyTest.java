/*
 * Covers credit transfers between account 101 and its children, payment requests, and the payment
 * and transaction histories, each screen opened from the drawer. transfer() and requestPayment()
 * set a form's spinners by position, fill its fields and press its button; the tests then read the
 * result from the dialog or toast and from the service's store. login() starts 101 at 5000.00 and
 * child 201 at 250.00, and new transfer IDs start at 4.
 */
package com.welnono.onlinerechargeapp;

import static com.welnono.onlinerechargeapp.MembersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;
import com.welnono.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

/** Money: credit transfers to and from the user's customers, payment requests and the histories. */
public class MoneyTest extends AppTest {

	/**
	 * type is the spinner position: 0 is no choice, 1 credits the child and 2 debits it, as the
	 * tests below show.
	 */
	private static void transfer(Fragment screen, int type, String childId, String amount) {
		((Spinner) screen.getActivity().findViewById(R.id.splayout_credittransfer_TYPEsp)).setSelection(type);
		((TextView) screen.getActivity().findViewById(R.id.elayout_credittransfer_USERIDet)).setText(childId);
		((TextView) screen.getActivity().findViewById(R.id.elayout_credittransfer_AMOUNTet)).setText(amount);
		screen.getActivity().findViewById(R.id.blayout_credittransfer_DONEbt).performClick();
	}

	/**
	 * The request type and payment mode are both set to position 2, which the stored row shows as
	 * a named bank and NEFT; only the amount varies between calls.
	 */
	private static void requestPayment(Fragment screen, String amount) {
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_AMOUNTet)).setText(amount);
		((Spinner) screen.getActivity().findViewById(R.id.splayout_paymentrequest_TYPEsp)).setSelection(2);
		((Spinner) screen.getActivity().findViewById(R.id.splayout_paymentrequest_PAYMENTMODEsp)).setSelection(2);
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_BANKREFNOet)).setText("NEFT778899");
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_BANKNAMEet)).setText("Ravi Retailer");
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_BRANCHet)).setText("Camp");
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_STATEet)).setText("Maharashtra");
		((TextView) screen.getActivity().findViewById(R.id.elayout_paymentrequest_INSTRUCTIONet)).setText("Please credit");
		screen.getActivity().findViewById(R.id.blayout_paymentrequest_DONEbt).performClick();
	}

	@Test
	public void creditTransferCreditsAndDebitsAChildAccount() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_credit_transfer);
		// A credit of 500 leaves 101 at 5000 − 500 = 4500 and 201 at 250 + 500 = 750.
		transfer(screen, 1, "201", "500");
		assertEquals("Success", waitForDialog());
		assertEquals("4500.00", account("101").get("balance"));
		assertEquals("750.00", account("201").get("balance"));

		// A debit of 200 moves money back: 4500 + 200 = 4700 and 750 − 200 = 550.
		transfer(screen, 2, "201", "200");
		assertEquals("Success", waitForDialog());
		assertEquals("4700.00", account("101").get("balance"));
		assertEquals("550.00", account("201").get("balance"));
		// The credit took ID 4, so the debit is 5.
		Map<String, String> debit = service.store.find("credit_transfer", "payment_id", "5");
		assertEquals("Debit", debit.get("type"));
		assertEquals("201", debit.get("member_id"));

		// 9999 is more than 201's 550.00, so the service refuses and both balances stay.
		transfer(screen, 2, "201", "9999");
		assertEquals("Failed", waitForDialog());
		assertEquals("550.00", account("201").get("balance"));
	}

	@Test
	public void creditTransferInSmsModeSendsTheTextInstead() throws Exception {
		MainActivity main = login();
		// These three preferences switch transfers to SMS and give the server number and key.
		Util.setSharedPrefrenceValue(main, GlobalConstant.PREFS_NAME, GlobalConstant.Setting_sms_gprs, "SMS");
		Util.setSharedPrefrenceValue(main, GlobalConstant.PREFS_NAME, GlobalConstant.SMS_SERVER_NUMBEr, "5550100000");
		Util.setSharedPrefrenceValue(main, GlobalConstant.PREFS_NAME, GlobalConstant.SMS_KEY, "R");
		transfer(openDrawerItem(main, R.id.nav_credit_transfer), 1, "201", "100");
		assertEquals("SMS sent successfully.\nWait for SMS confirmation.", waitForDialog());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550100000", sms.getDestinationAddress());
		// The text is the key, CR for a credit, the amount, then the child's ID.
		assertEquals("R CR 100 201", sms.getText());
		// Nothing is debited, since the text goes out instead of a request.
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void choosingNoTransferTypeShowsTheFormsMessage() throws Exception {
		transfer(openDrawerItem(login(), R.id.nav_credit_transfer), 0, "201", "100");
		assertEquals("Select transfer type.", ShadowToast.getTextOfLatestToast());
		// With no type chosen no transfer is stored, so the first free ID, 4, stays unused.
		assertNull(service.store.find("credit_transfer", "payment_id", "4"));
	}

	@Test
	public void creditTransferRefusesAnAmountNotWholeAndReportsAReplyItCannotRead() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_credit_transfer);
		// 12.5 is refused on the form because the amount must be whole.
		transfer(screen, 1, "201", "12.5");
		assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());

		// An HTML page in place of the addcredit reply must be reported as a connection failure.
		service.method("addcredit", r -> "<html>Service unavailable</html>");
		transfer(screen, 1, "201", "500");
		assertEquals("Server connection failed. Please try later.", waitForDialog());
	}

	@Test
	public void paymentRequestSendsTheDepositAndTheStandInKeepsIt() throws Exception {
		requestPayment(openDrawerItem(login(), R.id.nav_payment_request), "2500");
		// The request is the first in its table, so its ID is 1.
		assertEquals("Payment request 1 of Rs 2500.00 sent. It will be credited once verified.", waitForDialog());
		Map<String, String> request = service.store.find("payment_request", "request_id", "1");
		assertEquals("101", request.get("member_id"));
		// The bank and method stored come from the two spinner positions requestPayment sets.
		assertEquals("State Bank of India", request.get("bank_name"));
		assertEquals("NEFT", request.get("payment_method"));
		assertEquals("NEFT778899", request.get("ref_no"));
		assertEquals("Pending", request.get("status"));
		// A request is only stored as Pending, so the wallet is not credited yet.
		assertEquals("5000.00", account("101").get("balance"));
	}

	@Test
	public void paymentRequestRefusesAnAmountNotWholeAndKeepsTheFormWhenTheReplyFails() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_payment_request);
		requestPayment(screen, "2500.50");
		assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());

		// Only the next attempt meets the HTML reply; after the reset the same form is submitted
		// again untouched, which shows the failure kept its fields.
		service.method("updatePayment", r -> "<html>Service unavailable</html>");
		requestPayment(screen, "2500");
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		service.reset();
		screen.getActivity().findViewById(R.id.blayout_paymentrequest_DONEbt).performClick();
		assertEquals("Payment request 1 of Rs 2500.00 sent. It will be credited once verified.", waitForDialog());
	}

	@Test
	public void paymentHistoryListsTheTransfersByType() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_payment_history);
		ListView list = (ListView) screen.getActivity().findViewById(R.id.lpayment_history_listDISPLAYRESULTlv);
		waitFor(() -> list.getAdapter() != null);
		// All three stored transfers are listed, ID 3 to 202 for 75.50 first.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("3", row(list, 0, R.id.thistory_payment_DISPLAY_TRANSACTIONID));
		assertEquals("202", row(list, 0, R.id.thistory_payment_DISPLAY_USERID));
		assertEquals("75.50", row(list, 0, R.id.thistory_payment_DISPLAY_AMOUNT));

		// The adapter is kept so the wait below can notice it being replaced once the type
		// changes.
		Object all = list.getAdapter();
		((Spinner) screen.getActivity().findViewById(R.id.spayment_history_listSELECTTYPEsp)).setSelection(2, false);
		waitFor(() -> list.getAdapter() != all);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Debit", row(list, 0, R.id.thistory_payment_DISPLAY_TYPE));
		assertEquals("50.00", row(list, 0, R.id.thistory_payment_DISPLAY_AMOUNT));
	}

	@Test
	public void transHistoryListsTheTransfersWithTheChosenCustomer() throws Exception {
		Fragment screen = openDrawerItem(login(), R.id.nav_trans_history);
		Spinner customers = (Spinner) screen.getActivity().findViewById(R.id.stransaction_list_view);
		ListView list = (ListView) screen.getActivity().findViewById(R.id.ltransaction_list_listview);
		waitFor(() -> list.getAdapter() != null);
		// The customer spinner starts on the first child, and the list shows that child's two
		// transfers.
		assertEquals("Chetan Customer", customers.getSelectedItem().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", row(list, 0, R.id.thistory_transaction_DISPLAY_USERID));
		assertEquals("Debit", row(list, 0, R.id.thistory_transaction_DISPLAY_TYPE));

		Object chetan = list.getAdapter();
		// The second child has one transfer, the 75.50 also seen in the payment history.
		customers.setSelection(1, false);
		waitFor(() -> list.getAdapter() != chetan);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("75.50", row(list, 0, R.id.thistory_transaction_DISPLAY_AMOUNT));
		assertEquals("04-01-2026 09:05:00", row(list, 0, R.id.thistory_transaction_DISPLAY_DATE));
	}

	@Test
	public void transHistoryLogsNoPasswordAndClearsTheListForACustomerWithoutTransfers() throws Exception {
		MainActivity main = login();
		// System.out is swapped for a buffer so anything the screen prints can be searched; the
		// finally block restores it even when an assert fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Fragment screen = openDrawerItem(main, R.id.nav_trans_history);
			Spinner customers = (Spinner) screen.getActivity().findViewById(R.id.stransaction_list_view);
			ListView list = (ListView) screen.getActivity().findViewById(R.id.ltransaction_list_listview);
			waitFor(() -> list.getAdapter() != null);

			// Removing 202's transfers from the store makes its list come back empty.
			service.store.table("credit_transfer").removeIf(transfer -> transfer.get("member_id").equals("202"));
			customers.setSelection(1, false);
			assertEquals("No records found.", waitForDialog());
			// An empty reply clears the adapter rather than leaving the first child's rows in
			// view.
			assertNull(list.getAdapter());
		} finally {
			System.setOut(out);
		}
		// The string pass123 must not appear in anything printed while the history loads and
		// reloads.
		assertFalse(log.toString().contains("pass123"));
	}
}
