/*
 * Part of the web-service stand-in (see WebService): the accounts (table "account") and their
 * resellers (table "reseller"): login, a new password for a forgotten one, the reseller's texts,
 * the check of the user_id and password that the other methods send, and the app's update download.
 */
package stubs;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Map;

public class Accounts {

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("login", r -> {
			Map<String, String> account = store.find("account", "username", r.get("username"));
			if (account == null || !account.get("member_id").equals(r.get("userid"))
					|| !account.get("password").equals(r.get("password"))) {
				return Json.map("response_message", "Invalid username, user ID or password.");
			}
			if (!"active".equals(account.get("status"))) {
				return Json.map("response_message", "Your account is not active.");
			}
			return Json.map("response_message", "Login Success.", "user_data", Json.map(
					"member_id", account.get("member_id"),
					"member_pin", account.get("pin"),
					"member_mobile", account.get("mobile"),
					"usertype_name", account.get("usertype_name"),
					"coparent_id", account.get("coparent_id")));
		});
		// the new password goes to the account's mobile, as its OTPs do: table "otp", purpose "password"
		ws.method("forgot_password", r -> {
			Map<String, String> account = store.find("account", "mobile", r.get("mobile"));
			if (account == null) {
				return Json.map("status", "Failed", "message",
						"Mobile number " + r.get("mobile") + " is not registered.");
			}
			account.put("password", MoneyTransfer.newOtp(store, "password", account.get("mobile")));
			return Json.map("status", "Success", "message",
					"A new password has been sent to " + account.get("mobile") + ".");
		});
		ws.method("resellerdata", r -> {
			Map<String, String> account = auth(store, r);
			if (account == null) {
				return AUTH_FAILED;
			}
			Map<String, String> reseller = reseller(store, account);
			return Json.map("company", reseller.get("company"), "welcome", reseller.get("welcome"),
					"aboutus", reseller.get("aboutus"));
		});
		ws.path("/android/OnlineRechargeApp.apk", r -> Files.readAllBytes(WebService.HOME.resolve("OnlineRechargeApp.apk")));
	}

	/** The reply to a request whose user_id and password match no active account. */
	public static final Map<String, Object> AUTH_FAILED = Json.map("response_code", "1",
			"response_message", "Invalid credentials.");

	/** The active account named by the request's user_id whose password is the request's, or null. */
	public static Map<String, String> auth(Store store, WebService.Request r) {
		return active(store, r.get("user_id"), r.get("password"));
	}

	/** The active account with the member_id whose password is the one given, or null. */
	public static Map<String, String> active(Store store, String memberId, String password) {
		Map<String, String> account = store.find("account", "member_id", memberId);
		if (account == null || !account.get("password").equals(password)
				|| !"active".equals(account.get("status"))) {
			return null;
		}
		return account;
	}

	/** The reseller an account belongs to. */
	public static Map<String, String> reseller(Store store, Map<String, String> account) {
		return store.find("reseller", "id", account.get("reseller_id"));
	}

	public static BigDecimal balance(Map<String, String> account) {
		return Store.money(account.get("balance"));
	}

	/** Takes the amount from the account's balance; false, and nothing taken, when it falls short. */
	public static boolean debit(Map<String, String> account, BigDecimal amount) {
		BigDecimal balance = balance(account);
		if (amount.signum() <= 0 || balance.compareTo(amount) < 0) {
			return false;
		}
		account.put("balance", Store.text(balance.subtract(amount)));
		return true;
	}

	public static void credit(Map<String, String> account, BigDecimal amount) {
		account.put("balance", Store.text(balance(account).add(amount)));
	}
}
