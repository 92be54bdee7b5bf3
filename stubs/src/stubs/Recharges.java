/*
 * Part of the web-service stand-in (see WebService): recharges and bill payments. Each one checks
 * the user, the operator (table "operator": code, name, type, api, commission percent) and the
 * balance, debits the balance and records the transaction in table "recharge", whose status codes
 * are the app's: 0 success, 1 failed, 2 reversed, 3 pending, 4 auto-retry. An operator's "fields"
 * are the extra form fields its bills need (the special electricity boards'); they are checked
 * and recorded with the payment; a circle sent must be one of table "circle". Also the lookup of a
 * number's operator and circle by its first digits (table "series") and the status of a transaction.
 */
package stubs;

import java.math.BigDecimal;
import java.util.Map;

public class Recharges {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("recharges", r -> pay(store, r, r.get("type"),
				r.get("number") != null ? r.get("number") : r.get("account_no")));
		ws.method("spclrechargeprovider", r -> pay(store, r, "electricity",
				r.get("account") != null ? r.get("account") : r.get("account_no")));
		ws.method("getoptrcir", r -> {
			// the longest prefix of the typed digits that the table knows
			String series = r.get("series") == null ? "" : r.get("series");
			Map<String, String> found = null;
			for (Map<String, String> s : store.table("series")) {
				if (series.startsWith(s.get("prefix"))
						&& (found == null || s.get("prefix").length() > found.get("prefix").length())) {
					found = s;
				}
			}
			if (found == null) {
				return Json.map("response_message", "Unknown number series.",
						"data", Json.map("operator_id", "0", "circle_id", "0"));
			}
			return Json.map("response_message", "Operator and circle found.",
					"data", Json.map("operator_id", found.get("operator"), "circle_id", found.get("circle")));
		});
		ws.method("checkstatus", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			Map<String, String> recharge = store.find("recharge", "trans_id", r.get("trans_id"));
			if (recharge == null || !account.get("member_id").equals(recharge.get("member_id"))) {
				return Json.map("message", "Transaction not found.", "status", "NOT FOUND", "amount", "",
						"mobile", "", "refno", "", "transid", r.get("trans_id"));
			}
			return Json.map("message", "Transaction found.",
					"status", STATUS[Integer.parseInt(recharge.get("status"))],
					"amount", recharge.get("amount"), "mobile", recharge.get("number"),
					"refno", recharge.get("operator_ref"), "transid", recharge.get("trans_id"));
		});
	}

	static final String[] STATUS = {"SUCCESS", "FAILED", "REVERSED", "PENDING", "AUTORETRY"};

	/** A recharge or bill payment of the given type, with its operator's extra fields. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> pay(Store store, WebService.Request r, String type, String number) {
		Map<String, String> account = Accounts.auth(store, r);
		if (account == null) {
			return Accounts.AUTH_FAILED;
		}
		Map<String, String> operator = store.find("operator", "code", r.get("operator"));
		if (operator != null && !operator.get("type").equals(type)) {
			return reply("Invalid operator.");
		}
		if (r.get("circle") != null && store.find("circle", "code", r.get("circle")) == null) {
			return reply("Invalid circle.");
		}
		String fields = operator == null ? "" : operator.getOrDefault("fields", "");
		String[] extra = fields.isEmpty() ? new String[0] : fields.split(",");
		for (String field : extra) {
			if (r.get(field) == null || r.get(field).trim().isEmpty()) {
				return reply("Missing " + field + ".");
			}
		}
		Object recharge = record(store, account, type, r.get("operator"), number, r.get("circle"), r.get("amount"));
		if (recharge instanceof Map) {
			for (String field : extra) {
				((Map<String, String>) recharge).put(field, r.get(field));
			}
		}
		return reply(recharge);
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
