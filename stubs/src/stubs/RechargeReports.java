/*
 * Part of the web-service stand-in (see WebService): the recharge plans (table "plan": operator
 * and circle codes, plan type, amount, validity in days, description), the recharge histories
 * over the recharges that Recharges recorded (table "recharge"), and the disputes raised on them
 * (table "dispute"). Status "6" asks for recharges of any status.
 */
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RechargeReports {

	static final String[] STATUS = {"Success", "Failed", "Reversed", "Pending", "Autoretry"};

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("searchplan", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			// the first entry of each list is the app's placeholder; the ids of the others are the
			// codes of the mobile operators and circles
			List<Object> operators = pick("Select Operator");
			for (Map<String, String> operator : store.where("operator", "type", "mobile")) {
				operators.add(Json.map("id", operator.get("code"), "name", operator.get("name")));
			}
			List<Object> circles = pick("Select Circle");
			for (Map<String, String> circle : store.table("circle")) {
				circles.add(Json.map("id", circle.get("code"), "name", circle.get("name")));
			}
			Set<String> types = new LinkedHashSet<>();
			for (Map<String, String> plan : store.table("plan")) {
				types.add(plan.get("type"));
			}
			List<Object> plans = pick("Select Plan Type");
			for (String type : types) {
				plans.add(Json.map("id", String.valueOf(plans.size()), "name", type));
			}
			return Json.map("operator", operators, "circle", circles, "plan", plans);
		});
		ws.method("fetchplan", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> plans = new ArrayList<>();
			for (Map<String, String> plan : store.table("plan")) {
				if (plan.get("operator").equals(r.get("operator")) && plan.get("circle").equals(r.get("circle"))
						&& plan.get("type").equals(r.get("type"))) {
					plans.add(Json.map("amount", plan.get("amount"), "validty", plan.get("validity"),
							"desc", plan.get("desc")));
				}
			}
			return Json.map("response", plans.isEmpty() ? "" : plans);
		});
		ws.method("rechargestatus", r -> {
			List<Object> statuses = new ArrayList<>();
			statuses.add(Json.map("id", "6", "name", "All"));
			for (int i = 0; i < STATUS.length; i++) {
				statuses.add(Json.map("id", String.valueOf(i), "name", STATUS[i]));
			}
			return Json.map("recharge_status", statuses);
		});
		ws.method("reptrecharge", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> recharge : history(store, account, false, r)) {
				rows.add(Json.map("recharge_mobile_no", recharge.get("number"), "recharge_amount", recharge.get("amount"),
						"operator_name", recharge.get("operator_name"), "trans_id", recharge.get("trans_id"),
						"operator_ref", recharge.get("operator_ref"), "insert_date", recharge.get("insert_date"),
						"avail_bal", recharge.get("avail_bal"), "recharge_status", recharge.get("status")));
			}
			return rows.isEmpty() ? "" : Json.map("recharge_history", rows);
		});
		ws.method("raise_dispute_mobile", r -> dispute(store, r, "mobile"));
		ws.method("raise_dispute_dth", r -> dispute(store, r, "dth"));
		ws.method("admin_recharge_history", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> recharge : history(store, account, true, r)) {
				rows.add(Json.map("recharge_id", recharge.get("recharge_id"), "recharge_mobile_no", recharge.get("number"),
						"operator_name", recharge.get("operator_name"), "recharge_amount", recharge.get("amount"),
						"avail_bal", recharge.get("avail_bal"), "insert_date", recharge.get("insert_date"),
						"recharge_mycost", recharge.get("recharge_mycost"), "recharge_status", recharge.get("status")));
			}
			return rows.isEmpty() ? "" : Json.map("recharge_history", rows);
		});
		ws.method("all_recharges", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> recharge : history(store, account, true, r)) {
				Map<String, String> member = store.find("account", "member_id", recharge.get("member_id"));
				rows.add(Json.map("sr_no", recharge.get("recharge_id"), "operator_name", recharge.get("operator_name"),
						"api", recharge.get("api"), "recharge_status", STATUS[Integer.parseInt(recharge.get("status"))],
						"mobile", recharge.get("number"), "trans_id", recharge.get("trans_id"),
						"recharge_amount", recharge.get("amount"), "usertype_name", member.get("usertype_name"),
						"member_id", member.get("member_id"), "member_uname", member.get("username"),
						"reseller", Accounts.reseller(store, member).get("company"), "date", recharge.get("insert_date")));
			}
			return rows.isEmpty() ? "" : Json.map("all_recharges", rows);
		});
	}

	static List<Object> pick(String placeholder) {
		List<Object> list = new ArrayList<>();
		list.add(Json.map("id", "0", "name", placeholder));
		return list;
	}

	/**
	 * The recharges of the account (with network, also of the members under it) between the
	 * request's dates and of its status, newest first.
	 */
	static List<Map<String, String>> history(Store store, Map<String, String> account, boolean network,
			WebService.Request r) {
		List<Map<String, String>> found = Reports.recharges(store, Reports.members(store, account, network), r);
		String status = r.get("status");
		found.removeIf(recharge -> status != null && !status.equals("6") && !status.equals(recharge.get("status")));
		Collections.reverse(found);
		return found;
	}

	/** Records a dispute of one of the user's recharges; the status shown names its ticket. */
	static Object dispute(Store store, WebService.Request r, String type) {
		Map<String, String> account = Accounts.auth(store, r);
		if (account == null) {
			return Accounts.AUTH_FAILED;
		}
		Map<String, String> recharge = store.find("recharge", "trans_id", r.get("transid"));
		if (recharge == null || !account.get("member_id").equals(recharge.get("member_id"))) {
			return Json.map("status", "Transaction not found.", "message", "No recharge " + r.get("transid") + " of yours.");
		}
		long id = store.nextId("dispute", "ticket_id");
		store.add("dispute", "ticket_id", id, "trans_id", recharge.get("trans_id"), "member_id", account.get("member_id"),
				"type", type, "new_vc_no", type.equals("dth") ? r.get("new_vc_no") : "", "message", r.get("message"),
				"status", "open", "insert_date", Store.now());
		return Json.map("status", "Dispute raised. Ticket ID " + id,
				"message", "Your dispute on " + recharge.get("trans_id") + " is open as ticket " + id + ".");
	}
}
