/*
 * Part of the web-service stand-in (see WebService): the commission and sales reports, computed
 * from the operators (table "operator") and the recharges that Recharges recorded (table
 * "recharge"). A report covers the recharges whose insert_date falls between from_date and
 * to_date; in the pick lists, id "0" stands for "All".
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Reports {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("my_commission", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> operator : store.table("operator")) {
				rows.add(Json.map("operator", operator.get("name"), "operator_id", operator.get("code"),
						"commission_percent", operator.get("commission"), "service", operator.get("type"),
						"short_code", operator.get("code"), "surcharge", "0.00"));
			}
			return rows.isEmpty() ? "" : Json.map("my_commission", rows);
		});
		ws.method("commission_earned", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			BigDecimal commission = BigDecimal.ZERO;
			BigDecimal amount = BigDecimal.ZERO;
			for (Map<String, String> recharge : successful(recharges(store, members(store, account, false), r))) {
				rows.add(Json.map("user_id", account.get("member_id"), "user", account.get("username"),
						"operator", recharge.get("operator_name"), "balance", recharge.get("avail_bal"),
						"commission", recharge.get("commission"), "amount", recharge.get("amount"),
						"percent", percent(recharge), "datetime", recharge.get("insert_date")));
				commission = commission.add(Store.money(recharge.get("commission")));
				amount = amount.add(Store.money(recharge.get("amount")));
			}
			return rows.isEmpty() ? "" : Json.map("total_comm", Store.text(commission),
					"total_amt", Store.text(amount), "commission_earned", rows);
		});
		ws.method("api_list", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = all("api_name", "api_id");
			for (String api : distinct(store, "api")) {
				rows.add(Json.map("api_name", api, "api_id", api));
			}
			return Json.map("api_list", rows);
		});
		ws.method("operator_list", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = all("opr_name", "opr_id");
			for (Map<String, String> operator : store.table("operator")) {
				rows.add(Json.map("opr_name", operator.get("name"), "opr_id", operator.get("code")));
			}
			return Json.map("operator_list", rows);
		});
		ws.method("operator_types", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = all("operatortype_name", "operatortype_id");
			for (String type : distinct(store, "type")) {
				rows.add(Json.map("operatortype_name", type, "operatortype_id", type));
			}
			return Json.map("operator_types", rows);
		});
		ws.method("operator_list_typewise", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = all("operator_name", "operator_id");
			for (Map<String, String> operator : store.table("operator")) {
				if (chosen(r.get("oprType_id"), operator.get("type"))) {
					rows.add(Json.map("operator_name", operator.get("name"), "operator_id", operator.get("code")));
				}
			}
			return Json.map("operator_list", rows);
		});
		ws.method("apiwise_commission_earned", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			BigDecimal commission = BigDecimal.ZERO;
			for (Map<String, String> recharge : successful(recharges(store, members(store, account, false), r))) {
				if (chosen(r.get("operator"), recharge.get("operator")) && chosen(r.get("api"), recharge.get("api"))) {
					rows.add(Json.map("username", account.get("username"), "api", recharge.get("api"),
							"operator", recharge.get("operator_name"), "balance", recharge.get("avail_bal"),
							"commission", recharge.get("commission"), "amount", recharge.get("amount"),
							"percentage", percent(recharge), "date", recharge.get("insert_date")));
					commission = commission.add(Store.money(recharge.get("commission")));
				}
			}
			return rows.isEmpty() ? Json.map("status", "0", "message", "No record found.")
					: Json.map("total_commission", Store.text(commission), "apiwise_commission_earned", rows);
		});
		ws.method("networkwise_sales_report", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			// one row per operator and API, over the recharges of the user and the members under them
			Map<String, BigDecimal[]> sales = new LinkedHashMap<>();
			Map<String, Map<String, String>> firsts = new LinkedHashMap<>();
			BigDecimal commission = BigDecimal.ZERO;
			BigDecimal amount = BigDecimal.ZERO;
			for (Map<String, String> recharge : successful(recharges(store, members(store, account, true), r))) {
				Map<String, String> operator = store.find("operator", "code", recharge.get("operator"));
				if (chosen(r.get("opr_id"), recharge.get("operator")) && chosen(r.get("api_id"), recharge.get("api"))
						&& chosen(r.get("oprType_id"), operator == null ? null : operator.get("type"))) {
					String key = recharge.get("operator") + "\t" + recharge.get("api");
					firsts.putIfAbsent(key, recharge);
					BigDecimal[] sum = sales.computeIfAbsent(key,
							k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
					sum[0] = sum[0].add(BigDecimal.ONE);
					sum[1] = sum[1].add(Store.money(recharge.get("amount")));
					sum[2] = sum[2].add(Store.money(recharge.get("commission")));
					amount = amount.add(Store.money(recharge.get("amount")));
					commission = commission.add(Store.money(recharge.get("commission")));
				}
			}
			if (sales.isEmpty()) {
				return "";
			}
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<String, BigDecimal[]> sale : sales.entrySet()) {
				Map<String, String> first = firsts.get(sale.getKey());
				rows.add(Json.map("sr_no", rows.size() + 1, "operator_name", first.get("operator_name"),
						"api", first.get("api"), "no_of_trans", sale.getValue()[0].toPlainString(),
						"amt", Store.text(sale.getValue()[1]), "commission", Store.text(sale.getValue()[2])));
			}
			return Json.map("total_comm", Store.text(commission), "total_amt", Store.text(amount), "nw_sales", rows);
		});
		ws.method("sales_report", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Map<String, String>> done = successful(recharges(store, members(store, account, false), r));
			if (done.isEmpty()) {
				return Json.map("status", "0", "message", "No record found.");
			}
			Map<String, Object> report = new LinkedHashMap<>();
			String[][] services = {{"mobile", "mobile_amt", "mob_trans"}, {"dth", "dth_amt", "dth_trans"},
					{"datacard", "data_amt", "data_trans"}, {"postpaid", "postpay_amt", "postpay_trans"},
					{"electricity", "elec_amt", "elec_trans"}, {"gas", "gas_amt", "gas_trans"},
					{"insurance", "insure_amt", "insure_trans"}, {null, "total_amt", "total_count"}};
			for (String[] service : services) {
				BigDecimal amount = BigDecimal.ZERO;
				int count = 0;
				for (Map<String, String> recharge : done) {
					if (service[0] == null || service[0].equals(recharge.get("type"))) {
						amount = amount.add(Store.money(recharge.get("amount")));
						count++;
					}
				}
				report.put(service[1], Store.text(amount));
				report.put(service[2], String.valueOf(count));
			}
			return Json.map("sales_report", report);
		});
	}

	/** The member_id of the account, and with network those of every account under it. */
	static Set<String> members(Store store, Map<String, String> account, boolean network) {
		Set<String> members = new LinkedHashSet<>();
		members.add(account.get("member_id"));
		for (int size = 0; network && size != members.size();) {
			size = members.size();
			for (Map<String, String> member : store.table("account")) {
				if (members.contains(member.get("parent_id"))) {
					members.add(member.get("member_id"));
				}
			}
		}
		return members;
	}

	/** The recharges of the members made between the request's from_date and to_date, oldest first. */
	static List<Map<String, String>> recharges(Store store, Set<String> members, WebService.Request r) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> recharge : store.table("recharge")) {
			if (members.contains(recharge.get("member_id"))
					&& Store.between(recharge.get("insert_date"), r.get("from_date"), r.get("to_date"))) {
				found.add(recharge);
			}
		}
		return found;
	}

	static List<Map<String, String>> successful(List<Map<String, String>> recharges) {
		recharges.removeIf(recharge -> !"0".equals(recharge.get("status")));
		return recharges;
	}

	/** Whether a pick-list choice admits the value: "0" (All) or a missing choice admits any. */
	static boolean chosen(String choice, String value) {
		return choice == null || choice.equals("0") || choice.equals(value);
	}

	/** The commission of a recharge as a percentage of its amount. */
	static String percent(Map<String, String> recharge) {
		return Store.text(Store.money(recharge.get("commission")).multiply(new BigDecimal(100))
				.divide(Store.money(recharge.get("amount")), 2, RoundingMode.HALF_UP));
	}

	static List<Object> all(String nameKey, String idKey) {
		List<Object> rows = new ArrayList<>();
		rows.add(Json.map(nameKey, "All", idKey, "0"));
		return rows;
	}

	static Set<String> distinct(Store store, String field) {
		Set<String> values = new LinkedHashSet<>();
		for (Map<String, String> operator : store.table("operator")) {
			values.add(operator.get(field));
		}
		return values;
	}
}
