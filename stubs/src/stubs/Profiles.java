/*
 * Part of the web-service stand-in (see WebService): the user's own account and the reseller's
 * contacts: change of password, update of the profile (name, email, address, city, PIN code) and
 * the reseller's sales, support and billing contacts (table "reseller").
 */
package stubs;

import java.util.Map;

public class Profiles {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("change_password", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				// the app takes only code 401 for a failed authentication here
				return Json.map("response_code", "401", "response_message", "Invalid credentials.");
			}
			account.put("password", r.get("newpassword"));
			return Json.map("response_code", "200", "response_message", "Password Changed");
		});
		ws.method("update_profile", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			account.put("name", r.get("child_name"));
			account.put("email", r.get("child_email"));
			account.put("address", r.get("child_address"));
			account.put("city", r.get("child_city"));
			account.put("pincode", r.get("child_pin"));
			return Json.map("status", "Success", "message", "Profile updated.");
		});
		ws.method("contact_matrix_details", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			if (account == null) {
				return Accounts.AUTH_FAILED;
			}
			Map<String, String> reseller = Accounts.reseller(store, account);
			Map<String, Object> reply = Json.map();
			for (String team : new String[] { "sales", "support", "billing" }) {
				for (String field : new String[] { "_contact_no", "_email", "_timings" }) {
					reply.put(team + field, reseller.get(team + field));
				}
			}
			return reply;
		});
	}
}
