/*
 * Part of the web-service stand-in (see WebService): the members of a user's network, that is the
 * accounts (table "account") under it through parent_id. It checks whether a username or mobile is
 * free, adds accounts under the user (or, at a sign-up, with none above them), lists the accounts
 * directly under it, and filters the whole network by member type (table "member_type": id, name,
 * in order from the top of the hierarchy down) and status (table "member_status": id, name, the
 * account status it stands for), within the reseller's branches (table "cdrm_branch").
 */
package stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class Members {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("checkusername", r -> free(store, r, "username", r.get("username")));
		ws.method("checkmobile", r -> free(store, r, "mobile", r.get("mobile")));
		ws.method("add_new_user", r -> add(store, r));
		ws.method("add_member", r -> add(store, r));
		// a sign-up has no user above it: a retailer at the top of the reseller's network
		ws.method("signup", r -> {
			String reseller = store.table("reseller").get(0).get("id");
			return create(store, r, "", "Retailer", "0", reseller, reseller);
		});
		ws.method("viewCustomer", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> child : store.where("account", "parent_id", account.get("member_id"))) {
				rows.add(Json.map("userid", child.get("member_id"), "balance", child.get("balance"),
						"username", child.get("username"), "mobile", child.get("mobile"),
						"name", child.get("name"), "email", child.get("email")));
			}
			return Json.map("viewcustomer", rows.isEmpty() ? "" : rows);
		});
		ws.method("my_members", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> child : store.where("account", "parent_id", account.get("member_id"))) {
				rows.add(Json.map("member_userid", child.get("member_id"), "member_uname", child.get("username"),
						"member_balance", child.get("balance")));
			}
			return Json.map("members", rows.isEmpty() ? "" : rows);
		});
		ws.method("cdrm_branches", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			for (Map<String, String> branch : store.where("cdrm_branch", "reseller_id", account.get("reseller_id"))) {
				rows.add(Json.map("branch_name", branch.get("name"), "branch_id", branch.get("id")));
			}
			return Json.map("branches", rows);
		});
		// The app takes type "0" and status "5" as nothing chosen: each list starts with that item.
		ws.method("member_types", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			rows.add(Json.map("member_type_name", "Select Member Type", "member_type_id", "0"));
			for (Map<String, String> type : store.table("member_type")) {
				rows.add(Json.map("member_type_name", type.get("name"), "member_type_id", type.get("id")));
			}
			return Json.map("member_types", rows);
		});
		ws.method("member_status", r -> {
			if (Accounts.auth(store, r) == null) {
				return Accounts.AUTH_FAILED;
			}
			List<Object> rows = new ArrayList<>();
			rows.add(Json.map("MemberStatus_name", "Select Member Status", "MemberStatus_id", "5"));
			for (Map<String, String> status : store.table("member_status")) {
				rows.add(Json.map("MemberStatus_name", status.get("name"), "MemberStatus_id", status.get("id")));
			}
			return Json.map("member_status", rows);
		});
		ws.method("cdrm_members", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			Map<String, String> type = store.find("member_type", "id", r.get("member_type_id"));
			Map<String, String> status = store.find("member_status", "id", r.get("status"));
			List<Object> rows = new ArrayList<>();
			BigDecimal parents = BigDecimal.ZERO;
			BigDecimal children = BigDecimal.ZERO;
			int childCount = 0;
			for (Map<String, String> member : network(store, account.get("member_id"))) {
				if (type == null || status == null || !type.get("name").equals(member.get("usertype_name"))
						|| !status.get("status").equals(member.get("status"))) {
					continue;
				}
				List<Map<String, String>> childs = store.where("account", "parent_id", member.get("member_id"));
				BigDecimal childBalance = BigDecimal.ZERO;
				for (Map<String, String> child : childs) {
					childBalance = childBalance.add(Accounts.balance(child));
				}
				BigDecimal balance = Accounts.balance(member);
				rows.add(Json.map("member_id", member.get("member_id"), "member_name", member.get("name"),
						"member_uname", member.get("username"), "usertype", member.get("usertype_name"),
						"total_childs", String.valueOf(childs.size()), "child_bal", Store.text(childBalance),
						"total_bal", Store.text(balance.add(childBalance)), "parent_bal", Store.text(balance)));
				parents = parents.add(balance);
				children = children.add(childBalance);
				childCount += childs.size();
			}
			if (rows.isEmpty()) {
				return "";
			}
			return Json.map("total_bal", Store.text(parents.add(children)), "total_parent_bal", Store.text(parents),
					"total_childs", String.valueOf(childCount), "total_child_balance", Store.text(children),
					"cdrm_members", rows);
		});
	}

	/** Whether no account has the value in the field yet: status Success, else Failed. */
	private static Object free(Store store, WebService.Request r, String field, String value) {
		if (Accounts.auth(store, r) == null) {
			return Accounts.AUTH_FAILED;
		}
		return Json.map("status", store.find("account", field, value) == null ? "Success" : "Failed");
	}

	/** Adds an account under the user, of the member type below the user's. */
	private static Object add(Store store, WebService.Request r) {
		Map<String, String> parent = Accounts.auth(store, r);
		if (parent == null) {
			return Accounts.AUTH_FAILED;
		}
		List<Map<String, String>> types = store.table("member_type");
		Map<String, String> type = store.find("member_type", "name", parent.get("usertype_name"));
		int below = Math.min(types.indexOf(type) + 1, types.size() - 1);
		return create(store, r, "child_", types.get(below).get("name"), parent.get("member_id"),
				parent.get("coparent_id"), parent.get("reseller_id"));
	}

	/**
	 * Makes an active account with no balance from the request's fields (name, username, password,
	 * mobile, email, address, city, pin, each named with the prefix before it), unless the username
	 * or the mobile is not available.
	 */
	private static Object create(Store store, WebService.Request r, String prefix, String type, String parentId,
			String coparentId, String resellerId) {
		String username = r.get(prefix + "username");
		String mobile = r.get(prefix + "mobile");
		if (username == null || username.length() < 4 || store.find("account", "username", username) != null) {
			return Json.map("status", "Failed", "message", "Username " + username + " is not available.");
		}
		if (mobile == null || !mobile.matches("[0-9]{10}") || store.find("account", "mobile", mobile) != null) {
			return Json.map("status", "Failed", "message", "Mobile number " + mobile + " is not available.");
		}
		long id = store.nextId("account", "member_id");
		store.add("account", "member_id", id, "username", username, "password", r.get(prefix + "password"),
				"pin", String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000)), "mobile", mobile,
				"usertype_name", type, "coparent_id", coparentId, "parent_id", parentId, "reseller_id", resellerId,
				"name", r.get(prefix + "name"), "email", r.get(prefix + "email"), "address", r.get(prefix + "address"),
				"city", r.get(prefix + "city"), "pincode", r.get(prefix + "pin"), "balance", "0.00", "status", "active");
		return Json.map("status", "Success", "message", type + " " + username + " added with user ID " + id + ".");
	}

	/** Every account under the given one, at any depth. */
	static List<Map<String, String>> network(Store store, String memberId) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> child : store.where("account", "parent_id", memberId)) {
			found.add(child);
			found.addAll(network(store, child.get("member_id")));
		}
		return found;
	}
}
