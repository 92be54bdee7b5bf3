package com.welnono.onlinerechargeapp;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

/** Recharges: prepaid (with the operator and circle lookup), postpaid, DTH, data card, their status, SMS mode. */
public class RechargeTest extends AppTest {

	@Test
	public void prepaidLooksUpTheOperatorAndCircleAndRechargesFromTheBalance() throws Exception {
		MainActivity main = login();
		openDrawerItem(main, R.id.nav_prepaid_recharge);
		Spinner operator = (Spinner) main.findViewById(R.id.splayout_prepaid_OPERATORsp);
		Spinner circle = (Spinner) main.findViewById(R.id.splayout_prepaid_CIRCLEsp);
		((TextView) main.findViewById(R.id.elayout_prepaid_MOBILENOed)).setText("9820012345");
		waitFor(() -> "Vodafone".equals(operator.getSelectedItem()) && "Mumbai".equals(circle.getSelectedItem()));
		((TextView) main.findViewById(R.id.elayout_prepaid_AMOUNTet)).setText("100");
		main.findViewById(R.id.blayout_prepaid_RECHARGEbt).performClick();
		assertEquals("SUCCESS Txn ID TXN100001", waitForDialog());

		Map<String, String> recharge = service.store.find("recharge", "trans_id", "TXN100001");
		assertEquals("mobile 2 7 9820012345 100.00", recharge.get("type") + " " + recharge.get("operator") + " "
				+ recharge.get("circle") + " " + recharge.get("number") + " " + recharge.get("amount"));
		assertEquals("4902.50", account("101").get("balance"));
	}
}
