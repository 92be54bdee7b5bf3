/*
 * Part of the web-service stand-in (see WebService): money between a user and the accounts under
 * it. A credit moves balance from the user to a child account, a debit moves it back; each
 * transfer is kept in table "credit_transfer" (payment_id, parent_id, member_id = the child, type Credit
 * or Debit, amount, insert_date), which the payment and transaction histories list. A payment
 * request tells of a deposit the user made into one of the banks of table "deposit_bank"; it is kept in
 * table "payment_request", pending, and moves no balance.
 */
package stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Money {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("addcredit", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			Map<String, String> child = store.find("account", "member_id", r.get("child_id"));
			BigDecimal amount = Store.money(r.get("price") == null ? "" : r.get("price"));
			String type = "1".equals(r.get("trans_type")) ? "Credit" : "2".equals(r.get("trans_type")) ? "Debit" : null;
			if (child == null || !account.get("member_id").equals(child.get("parent_id"))) {
				return Json.map("status", "0", "message", "User ID " + r.get("child_id") + " is not under you.");
			}
			if (type == null || amount == null || amount.signum() <= 0) {
				return Json.map("status", "0", "message", "Invalid transfer type or amount.");
			}
			Map<String, String> from = type.equals("Credit") ? account : child;
			Map<String, String> to = type.equals("Credit") ? child : account;
			if (!Accounts.debit(from, amount)) {
				return Json.map("status", "0", "message", "Insufficient balance of user ID " + from.get("member_id") + ".");
			}
			Accounts.credit(to, amount);
			store.add("credit_transfer", "payment_id", store.nextId("credit_transfer", "payment_id"),
					"parent_id", account.get("member_id"), "member_id", child.get("member_id"), "type", type,
					"amount", Store.text(amount), "insert_date", Store.now());
			return Json.map("status", "1", "message", type + " of Rs " + Store.text(amount) + " to user ID "
					+ child.get("member_id") + " done. Balance Rs " + account.get("balance"));
		});
		ws.method("updatePayment", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			BigDecimal amount = Store.money(r.get("amount") == null ? "" : r.get("amount"));
			if (amount == null || amount.signum() <= 0) {
				return Json.map("status", "Failed", "message", "Invalid amount.");
			}
			if (store.find("deposit_bank", "name", r.get("bank_name")) == null) {
				return Json.map("status", "Failed", "message", "Unknown bank.");
			}
			if (Store.day(r.get("date")) == null) {
				return Json.map("status", "Failed", "message", "Invalid date of payment.");
			}
			long id = store.nextId("payment_request", "request_id");
			store.add("payment_request", "request_id", id, "member_id", account.get("member_id"),
					"amount", Store.text(amount), "bank_name", r.get("bank_name"), "account_name", r.get("account_name"),
					"date", r.get("date"), "ref_no", r.get("ref_no"), "message", r.get("message"),
					"payment_method", r.get("payment_method"), "branch", r.get("branch"),
					"branch_code", r.get("branch_code"), "state", r.get("state"), "status", "Pending",
					"insert_date", Store.now());
			return Json.map("status", "Success", "message", "Payment request " + id + " of Rs " + Store.text(amount)
					+ " sent. It will be credited once verified.");
		});
		ws.method("reptpayment", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			String type = "1".equals(r.get("type")) ? "Credit" : "2".equals(r.get("type")) ? "Debit" : null;
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> payment : store.table("credit_transfer")) {
				if ((account.get("member_id").equals(payment.get("parent_id"))
						|| account.get("member_id").equals(payment.get("member_id")))
						&& (type == null || type.equals(payment.get("type")))) {
					rows.add(Json.map("uid", payment.get("member_id"), "payment_id", payment.get("payment_id"),
							"insert_date", payment.get("insert_date"), "payment_amount", payment.get("amount"),
							"payment_type", payment.get("type")));
				}
			}
			return Json.map("payment", rows.isEmpty() ? "" : rows);
		});
		ws.method("getCustomerlist", r -> {
			Map<String, String> account = user(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> child : store.where("account", "parent_id", account.get("member_id"))) {
				rows.add(Json.map("id", child.get("member_id"), "name", child.get("name")));
			}
			return Json.map("cust", rows);
		});
		ws.method("custTranshist", r -> {
			Map<String, String> account = user(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> payment : store.where("credit_transfer", "member_id", r.get("cust_id"))) {
				if (account.get("member_id").equals(payment.get("parent_id"))) {
					rows.add(Json.map("paymentid", payment.get("payment_id"), "amount", payment.get("amount"),
							"payment_type", payment.get("type"), "date", payment.get("insert_date")));
				}
			}
			return Json.map("trans", rows.isEmpty() ? "" : rows);
		});
	}

	/** The account of Accounts.auth if the request's username is also its own, or null. */
	private static Map<String, String> user(Store store, WebService.Request r) {
		Map<String, String> account = Accounts.auth(store, r);
		return account != null && account.get("username").equals(r.get("username")) ? account : null;
	}
}
