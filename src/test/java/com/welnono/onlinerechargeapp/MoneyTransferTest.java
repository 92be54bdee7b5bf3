/*
 * Drives the money-transfer screens under Robolectric against the test service, checking what each
 * screen shows, stores in preferences and leaves in the service's store tables. Most tests start
 * from the agent's menu, reach a screen through a menu item, fill fields, press buttons, then wait
 * for the screen to finish before taking the next activity it started. Failure paths are made in
 * three ways: changing the agent's stored password, overriding a service action to answer with an
 * HTML page, or cutting the network. State written to the store in one step, such as a sender's
 * kyc_status, decides which screen the next step reaches.
 */
package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Money transfer, part 1: the agent's menu, sender registration, sender login, forgot PIN, the sender's menu. */
public class MoneyTransferTest extends MoneyTransferScreens {

	/**
	 * The sender most tests log in as; the tests expect the store to hold this mobile with PIN
	 * 4321, card 5000000000000001 and sender id 1.
	 */
	static final String MOBILE = "9876500001";

	/**
	 * Clicks by position, so it works on both the agent's and the sender's menu, which share this
	 * list view id.
	 */
	private static void choose(Activity screen, int position) {
		ListView menu = (ListView) screen.findViewById(R.id.lmt_agent_viewAGENVIEWlv);
		menu.performItemClick(null, position, position);
	}

	private static void select(Activity screen, int id, int position) throws Exception {
		Spinner spinner = (Spinner) screen.findViewById(id);
		spinner.setSelection(position);
		// Waits until the spinner reports the new position, so the screen's reaction to the
		// selection has happened before the caller types on.
		waitFor(() -> spinner.getSelectedItemPosition() == position);
	}

	/**
	 * Item 0 of the agent's menu is the sender login, reached through a fresh retailer login each
	 * time.
	 */
	private MTLogin2 senderLogin() throws Exception {
		MT_AgentView agent = agentView();
		choose(agent, 0);
		return next(agent, MTLogin2.class);
	}

	/**
	 * Reads the sender's row from the store; tests both read and edit it directly to set up or
	 * check a case.
	 */
	private Map<String, String> sender(String mobile) {
		return service.store.find("sender", "sendermobileno", mobile);
	}

	/** The agent's password as changed elsewhere, so the service refuses the stored one. */
	private void agentPasswordChanged(boolean changed) {
		// Passing false restores "pass123", which the later steps of a test need so that the same
		// calls succeed again.
		account("101").put("password", changed ? "changed1" : "pass123");
	}

	/**
	 * The adapter items are the menu labels as strings, so a label can be compared with
	 * assertEquals.
	 */
	private static String menuItem(Activity screen, int position) {
		return (String) ((ListView) screen.findViewById(R.id.lmt_agent_viewAGENVIEWlv)).getAdapter().getItem(position);
	}

	/** Fills the registration form with a new sender's details and transaction password. */
	private static void fillSender(KYC_NONKYC_REGISTRATION form) throws Exception {
		type(form, R.id.et_kyc_nonkyc_USERNAMEed, "Asha");
		type(form, R.id.et_kyc_nonkyc_USERMIDDLENAMEed, "Ravi");
		type(form, R.id.et_kyc_nonkyc_USERLASTNAMEed, "Desai");
		type(form, R.id.et_kyc_nonkyc_MOTHERMAIDENNAMEed, "Joshi");
		type(form, R.id.et_kyc_nonkyc_DATEOFBIRTHed, "3-4-1990");
		type(form, R.id.et_kyc_nonkyc_MOBILENUMBERed, "9876500002");
		type(form, R.id.et_kyc_nonkyc_ADDRESSed, "4 Hill Road");
		type(form, R.id.et_kyc_nonkyc_CITYed, "Mumbai");
		type(form, R.id.et_kyc_nonkyc_PINCODEed, "400050");
		// Position 15 is the state the registration test expects to be stored as "Maharashtra".
		select(form, R.id.smt_kyc_nonkyc_STATEsp, 15);
		type(form, R.id.et_kyc_nonkyc_PASSWORDed, "secret12");
		type(form, R.id.et_kyc_nonkyc_CONFIRMPASSWORDed, "secret12");
	}

	@Test
	public void theAgentsMenuShowsTheAccountsWallet() throws Exception {
		MT_AgentView agent = agentView();
		assertEquals("My Menu", ((TextView) agent.findViewById(R.id.tmt_agentcustomer_viewAGENVIEWtv)).getText().toString());
		// The balance is set after the menu opens, so the dialog shows what item 5 fetches on
		// click, not a value cached at login.
		account("101").put("balance", "4321.50");
		choose(agent, 5);
		assertEquals("Your Balance is Rs. 4321.50", waitForDialog());
	}

	@Test
	public void aKycRegistrationUploadsTheProofsThenItsOtpLetsTheSenderLogIn() throws Exception {
		MTLogin2 login = senderLogin();
		login.findViewById(R.id.tmt_login2_NEWUSERtv).performClick();
		KYC_NONKYC_REGISTRATION form = next(login, KYC_NONKYC_REGISTRATION.class);
		// Type 1 shows the proof layout; the wait makes sure the proof fields exist before they
		// are filled.
		select(form, R.id.smt_kyc_nonkyc_MTREGISTER_TYPESP, 1);
		waitFor(() -> form.findViewById(R.id.lmt_kyc_nonkyc_PROOFLAYOUTll).getVisibility() == View.VISIBLE);
		fillSender(form);
		select(form, R.id.smt_kyc_nonkycADDRESSPROOFsp, 1);
		type(form, R.id.emt_kyc_nonkycADDRESSPROOFNOet, "AAD123");
		select(form, R.id.smt_kyc_nonkycIDPROOFsp, 1);
		type(form, R.id.emt_kyc_nonkycIDPROOFNOet, "PAN456");

		form.findViewById(R.id.bt_kyc_nonkyc_REGISTERbt).performClick();
		// Registering before any image is chosen only gives this toast and leaves the form open.
		assertEquals("Please upload the images.", ShadowToast.getTextOfLatestToast());
		pickImage(form, R.id.bmt_kyc_nonkycCHOOSEADDRESSbt, "address");
		pickImage(form, R.id.bmt_kyc_nonkycCHOOSEIDbt, "id");
		View upload = form.findViewById(R.id.bmt_kyc_nonkycUPLOADIMAGESbt);
		upload.performClick();
		// The upload button stops being clickable once the upload is done, which is the only sign
		// the test waits on.
		waitFor(() -> !upload.isClickable());
		assertEquals(2, service.store.table("upload").size());
		// The id proof's file name shown on the form must be the second upload row, so the address
		// proof is sent first.
		assertEquals(((TextView) form.findViewById(R.id.tmt_kyc_nonkycIDFILENAMEtv)).getText().toString(),
				service.store.table("upload").get(1).get("filename"));

		form.findViewById(R.id.bt_kyc_nonkyc_REGISTERbt).performClick();
		waitFor(form::isFinishing);
		Map<String, String> sender = sender("9876500002");
		// The sender is stored with kyc_flag 2 and kyc_status 0 until the OTP is verified, and the
		// card number is saved to preferences at once.
		assertEquals("2", sender.get("kyc_flag"));
		assertEquals("Maharashtra", sender.get("senderstate"));
		assertEquals("0", sender.get("kyc_status"));
		assertEquals(sender.get("cardno"), pref(GlobalConstant.MT_CARD_NUMBER));

		MT_OTP confirm = next(form, MT_OTP.class);
		// The registration OTP is looked up by the transaction id the service stored on the
		// sender's row.
		type(confirm, R.id.emt_varification_otp_OTPet, otp("registration", sender.get("transactionid")));
		confirm.findViewById(R.id.bmt_varification_otp_VARIFYbt).performClick();
		waitFor(confirm::isFinishing);
		// Reads the map taken before verifying, so this check relies on the store returning its
		// live row.
		assertEquals("1", sender.get("kyc_status"));
		MT_CustomerView menu = pinLogin(next(confirm, MTLogin2.class), "9876500002", sender.get("pin_pw"));
		// A sender registered with KYC gets six menu items, while the login test below finds a
		// seventh, Upload KYC, for the stored sender.
		assertEquals(6, ((ListView) menu.findViewById(R.id.lmt_agent_viewAGENVIEWlv)).getAdapter().getCount());
		assertEquals(sender.get("sender_id"), pref(GlobalConstant.MT_SENDER_ID));
	}

	@Test
	public void aPinLoginOpensTheSendersMenu() throws Exception {
		MT_CustomerView menu = pinLogin(senderLogin(), MOBILE, "4321");
		assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("Customer Menu", ((TextView) menu.findViewById(R.id.tmt_agentcustomer_viewAGENVIEWtv)).getText().toString());
		// Position 6 exists only in this sender's menu, not in the six-item menu of the
		// KYC-registered sender.
		assertEquals("Upload KYC", menuItem(menu, 6));
		assertEquals("5000000000000001", pref(GlobalConstant.MT_CARD_NUMBER));
		assertEquals(sender(MOBILE).get("securitykey"), pref(GlobalConstant.MT_SECURITYKEY));
		assertEquals(MOBILE, pref(GlobalConstant.MT_MOBILENUMBER));
	}

	@Test
	public void aWrongPinShowsTheServersMessage() throws Exception {
		MTLogin2 login = senderLogin();
		type(login, R.id.emt_login2_MOBILENOet, MOBILE);
		type(login, R.id.emt_login2_PINed, "0000");
		login.findViewById(R.id.bmt_login2_PINLOGINbt).performClick();
		// A refused PIN shows the server's text in a dialog and stores no sender id.
		assertEquals("Wrong PIN.", waitForDialog());
		assertNull(pref(GlobalConstant.MT_SENDER_ID));
		assertFalse(login.isFinishing());
	}

	@Test
	public void anOtpLoginTakesTheResentOtp() throws Exception {
		MTLogin2 login = senderLogin();
		// Spinner position 1 switches the login to OTP, which shows the OTP layout the wait checks
		// for.
		select(login, R.id.smt_login2_MTTYPESP, 1);
		waitFor(() -> login.findViewById(R.id.lmt_login2_OTPLOGINLAYOUTll).getVisibility() == View.VISIBLE);
		type(login, R.id.emt_login2_MOBILENOet, MOBILE);
		login.findViewById(R.id.bmt_login2_OTPLOGINbt).performClick();
		waitFor(login::isFinishing);
		MT_LoginOTP_ResendOTP enter = next(login, MT_LoginOTP_ResendOTP.class);
		// Taken before resending so the two codes can be compared.
		String first = otp("login", MOBILE);

		View resend = enter.findViewById(R.id.bmt_loginwithotp_resendotp_OTPRESENDbt);
		resend.performClick();
		// The resend button is disabled while its request runs; being enabled again marks the end.
		waitFor(resend::isEnabled);
		assertEquals("Check your mobile and enter otp.", ShadowToast.getTextOfLatestToast());
		String second = otp("login", MOBILE);
		assertNotEquals(first, second);

		type(enter, R.id.ed_mt_loginwithotp_resendotp_ENTEROTP, second);
		enter.findViewById(R.id.bmt_loginwithotp_resendotp_OTPSENDbt).performClick();
		waitFor(enter::isFinishing);
		next(enter, MT_CustomerView.class);
		assertEquals("1", pref(GlobalConstant.MT_SENDER_ID));
		// A successful validation clears the login OTP from the store, so the same code can't be
		// used twice.
		assertNull(otp("login", MOBILE));
	}

	@Test
	public void forgotPinSendsANewPin() throws Exception {
		MTLogin2 login = senderLogin();
		login.findViewById(R.id.tmt_login2_FORGOTPINtv).performClick();
		MT_ForgotPin forgot = next(login, MT_ForgotPin.class);
		type(forgot, R.id.emt_forgotpin_MOBILENOet, MOBILE);
		forgot.findViewById(R.id.bmt_login2_FORGOTPINSENDbt).performClick();
		waitFor(forgot::isFinishing);
		assertEquals("A new PIN was sent to " + MOBILE + ".", ShadowToast.getTextOfLatestToast());
		assertEquals(MTLogin2.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
		// The new PIN is not shown to the test, so only its form, four digits, is checked.
		assertTrue(sender(MOBILE).get("pin_pw").matches("\\d{4}"));
	}

	@Test
	public void theSendersMenuShowsTheSendersWallet() throws Exception {
		MT_CustomerView menu = pinLogin(senderLogin(), MOBILE, "4321");
		// Set after login, so item 4 must fetch the wallet when clicked.
		sender(MOBILE).put("senderbalance", "1234.00");
		choose(menu, 4);
		assertEquals("Your wallet balance is : 1234.00", waitForDialog());
	}

	@Test
	public void aPinLoginAndTheRegistrationsOtpSayWhyTheyFailed() throws Exception {
		MTLogin2 login = senderLogin();
		// The stored password no longer matches, so the PIN login is refused with the server's
		// message.
		agentPasswordChanged(true);
		type(login, R.id.emt_login2_MOBILENOet, MOBILE);
		type(login, R.id.emt_login2_PINed, "4321");
		login.findViewById(R.id.bmt_login2_PINLOGINbt).performClick();
		assertEquals("Password changed. Login again.", waitForDialog());

		agentPasswordChanged(false);
		// With kyc_status 0 a correct PIN login leads to the registration OTP screen instead of
		// the sender's menu.
		sender(MOBILE).put("kyc_status", "0");
		type(login, R.id.emt_login2_MOBILENOet, MOBILE);
		type(login, R.id.emt_login2_PINed, "4321");
		login.findViewById(R.id.bmt_login2_PINLOGINbt).performClick();
		waitFor(login::isFinishing);
		MT_OTP confirm = next(login, MT_OTP.class);
		String otp = otp("registration", sender(MOBILE).get("transactionid"));
		View verify = confirm.findViewById(R.id.bmt_varification_otp_VARIFYbt);
		// Changed only after the OTP screen opened, so the verify request itself is the one
		// refused.
		agentPasswordChanged(true);
		type(confirm, R.id.emt_varification_otp_OTPet, otp);
		verify.performClick();
		assertEquals("Password changed. Login again.", waitForDialog());
		// An HTML page is not a reply the app can read, so it reports a failed server connection
		// and keeps the screen open.
		service.action("provide_otp_reg", r -> "<html>Service unavailable</html>");
		type(confirm, R.id.emt_varification_otp_OTPet, otp);
		verify.performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void theLoginOtpScreenSaysWhyItsRequestsFailed() throws Exception {
		MTLogin2 login = senderLogin();
		select(login, R.id.smt_login2_MTTYPESP, 1);
		type(login, R.id.emt_login2_MOBILENOet, MOBILE);
		login.findViewById(R.id.bmt_login2_OTPLOGINbt).performClick();
		waitFor(login::isFinishing);
		MT_LoginOTP_ResendOTP enter = next(login, MT_LoginOTP_ResendOTP.class);
		View resend = enter.findViewById(R.id.bmt_loginwithotp_resendotp_OTPRESENDbt);
		View validate = enter.findViewById(R.id.bmt_loginwithotp_resendotp_OTPSENDbt);
		agentPasswordChanged(true);
		// The code typed here doesn't matter, since the password refusal is what the test expects.
		type(enter, R.id.ed_mt_loginwithotp_resendotp_ENTEROTP, "123456");
		validate.performClick();
		assertEquals("Password changed. Login again.", waitForDialog());
		resend.performClick();
		waitFor(resend::isEnabled);
		// Resend reports its failures by toast, while validate uses a dialog.
		assertEquals("Password changed. Login again.", ShadowToast.getTextOfLatestToast());

		agentPasswordChanged(false);
		resend.performClick();
		waitFor(resend::isEnabled);
		assertEquals("Check your mobile and enter otp.", ShadowToast.getTextOfLatestToast());
		service.action("resend_otp", r -> "<html>Service unavailable</html>");
		resend.performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		service.action("login_with_otpvalidate", r -> "<html>Service unavailable</html>");
		type(enter, R.id.ed_mt_loginwithotp_resendotp_ENTEROTP, otp("login", MOBILE));
		validate.performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		assertFalse(enter.isFinishing());
		// A failed validation saves no card number to preferences.
		assertNull(pref(GlobalConstant.MT_CARD_NUMBER));
	}

	@Test
	public void aTransactionPasswordChangeThatFailsSaysSo() throws Exception {
		MT_All_Senders senders = open(agentView(), 4, MT_All_Senders.class);
		ListView list = (ListView) senders.findViewById(R.id.lmt_all_senders_listviewSENDERLAYOUT);
		// The sender list loads asynchronously; the store is expected to hold exactly one sender.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row view is built from the adapter to reach the row's change button, which opens the
		// alert answered below.
		View change = list.getAdapter().getView(0, null, list).findViewById(R.id.ballsender_transaction_listCHANGEPASSbt);
		agentPasswordChanged(true);
		changeTxnPassword(change, "newpass9");
		assertEquals("Authentication Error", waitForDialog());
		agentPasswordChanged(false);
		changeTxnPassword(change, "newpass9");
		assertEquals("Transaction password of Suresh Patil changed.", waitForDialog());
		// With the network down the third change fails, and the stored password stays "newpass9",
		// so a failed change writes nothing.
		networkDown();
		changeTxnPassword(change, "other77");
		assertEquals("Couldn't change txn password.", waitForDialog());
		assertEquals("newpass9", sender(MOBILE).get("trans_pwd"));
	}

	/** Presses a sender's change button, types the password into the alert and presses Change. */
	private static void changeTxnPassword(View button, String password) throws Exception {
		button.performClick();
		answer(password);
	}

	@Test
	public void aRegistrationWhoseReplyIsNotReadableSaysTheServerFailed() throws Exception {
		MTLogin2 login = senderLogin();
		login.findViewById(R.id.tmt_login2_NEWUSERtv).performClick();
		KYC_NONKYC_REGISTRATION form = next(login, KYC_NONKYC_REGISTRATION.class);
		fillSender(form);
		// Only the registration action is overridden, after the form is filled, so every other
		// request still gets normal replies.
		service.action("registration", r -> "<html>Service unavailable</html>");
		form.findViewById(R.id.bt_kyc_nonkyc_REGISTERbt).performClick();
		assertEquals("Server connection failed. Please try later.", waitForDialog());
		assertFalse(form.isFinishing());
	}
}
