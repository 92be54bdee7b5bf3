/*
 * Part of the web-service stand-in (see WebService): recharges and bill payments. Each one checks
 * the user, the operator (table "operator": code, name, type, api, commission percent) and the
 * balance, debits the balance and records the transaction in table "recharge", whose status codes
 * are the app's: 0 success, 1 failed, 2 reversed, 3 pending, 4 auto-retry.
 */
package stubs;

import java.math.BigDecimal;
import java.util.Map;

public class Recharges {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("recharges", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			String number = r.get("number") != null ? r.get("number") : r.get("account_no");
			return reply(record(store, account, r.get("type"), r.get("operator"), number, r.get("circle"),
					r.get("amount")));
		});
	}

	/**
	 * Records a recharge of the account, debited from its balance. Returns the record, or a
	 * message saying why none was made.
	 */
	public static Object record(Store store, Map<String, String> account, String type, String operatorCode,
			String number, String circle, String amountText) {
		Map<String, String> operator = store.find("operator", "code", operatorCode);
		BigDecimal amount = Store.money(amountText == null ? "" : amountText);
		if (operator == null) {
			return "Invalid operator.";
		}
		if (number == null || number.trim().isEmpty()) {
			return "Invalid number.";
		}
		if (amount == null || amount.signum() <= 0) {
			return "Invalid amount.";
		}
		if (!Accounts.debit(account, amount)) {
			return "Insufficient balance.";
		}
		BigDecimal commission = amount.multiply(Store.money(operator.get("commission")))
				.divide(new BigDecimal(100));
		Accounts.credit(account, commission);
		long id = store.nextId("recharge", "recharge_id");
		return store.add("recharge",
				"recharge_id", id,
				"trans_id", "TXN" + (100000 + id),
				"member_id", account.get("member_id"),
				"type", type,
				"operator", operatorCode,
				"operator_name", operator.get("name"),
				"api", operator.get("api"),
				"number", number,
				"circle", circle == null ? "" : circle,
				"amount", Store.text(amount),
				"commission", Store.text(commission),
				"recharge_mycost", Store.text(amount.subtract(commission)),
				"avail_bal", account.get("balance"),
				"status", "0",
				"operator_ref", "OPR" + (500000 + id),
				"insert_date", Store.now());
	}

	/** The reply to a recharge: what record returned, as status and message. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> reply(Object recharge) {
		if (!(recharge instanceof Map)) {
			return Json.map("status", "FAILURE", "message", recharge);
		}
		Map<String, String> done = (Map<String, String>) recharge;
		return Json.map("status", "SUCCESS Txn ID " + done.get("trans_id"),
				"message", "Recharge of Rs " + done.get("amount") + " to " + done.get("number")
						+ " successful. Txn ID " + done.get("trans_id") + ". Balance " + done.get("avail_bal"));
	}
}
