/*
 * Part of the web-service stand-in (see WebService): money transfer's agent wallet, senders and
 * their OTPs. The money-transfer calls post `action` to /money-transfer/mtWebservice.php with the
 * agent's `userid` and `password`; a failed check answers {"response_code":"401"} only.
 *
 * Table "sender", one record per sender (field names are the app's wire names):
 *   sender_id       the sender's number (1, 2, ...)
 *   cardno          the sender's card number
 *   sendermobileno  the mobile the sender logs in with (`mobno`)
 *   pin_pw          the 4-digit login PIN, made by the stand-in and "sent by SMS"
 *   securitykey     the key the app keeps after login and sends with payments
 *   trans_pwd       the transaction password (the `registerpassword` given at registration)
 *   kyc_flag        "1" non-KYC, "2" KYC (the `registrationtype`)
 *   kyc_status      approval: "0" until the registration OTP is confirmed, then "1"
 *   transactionid   the registration's transaction id (with cardno, the key of its OTP)
 *   senderbalance   the sender's wallet balance
 *   agent           the member_id of the agent (table "account") who registered the sender
 *   sendername, sendermiddlename, senderlastname, sendermothersmaidenname, senderdob, sendermailid,
 *   senderaddress, sendercity, senderstate, pincode   what was registered
 *   addrproofno, registeridproofno, registeraddressproof, registeridproof,
 *   registeraddressproofupload, registeridproofupload   the KYC proofs (type 2 only)
 * Table "otp": purpose ("registration" keyed by transactionid, "login" keyed by mobile; Accounts'
 * new passwords, "password" keyed by mobile), key, otp; made at random, kept until used or replaced
 * by a new one for the same purpose and key.
 * Table "upload": filename, bytes (the decoded size) of each proof image posted to
 * /mtAndroiduploadimage.php.
 * The agent's money-transfer wallet is the account's balance.
 */
package stubs;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

public class MoneyTransfer {

	/** The reply to a money-transfer call whose userid and password match no active account. */
	public static final Map<String, Object> AUTH_FAILED = Json.map("response_code", "401");

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(WebService ws) {
		Store store = ws.store;
		ws.method("checkwallet", r -> {
			Map<String, String> account = Accounts.auth(store, r);
			return account == null ? Accounts.AUTH_FAILED : Json.map("wallet_bal", account.get("balance"));
		});
		ws.path("/mtAndroiduploadimage.php", r -> {
			String key = r.get("image1") != null ? "1" : "2";
			String image = r.get("image" + key);
			String name = r.get("filename" + key);
			if (image == null || name == null || name.isEmpty()) {
				return "No image received.";
			}
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(image);
			} catch (IllegalArgumentException e) {
				return "The image could not be read.";
			}
			if (bytes.length == 0) {
				return "The image is empty.";
			}
			store.add("upload", "filename", name, "bytes", bytes.length);
			return "Image " + name + " uploded successfully";
		});
		ws.action("registration", r -> {
			Map<String, String> agent = agent(store, r);
			if (agent == null) {
				return AUTH_FAILED;
			}
			String mobile = r.get("registermobileno");
			Map<String, String> sender = store.find("sender", "sendermobileno", mobile);
			if (sender != null && "1".equals(sender.get("kyc_status"))) {
				return Json.map("status", "2", "message", "This mobile number is already registered.");
			}
			if (sender != null) {
				newOtp(store, "registration", sender.get("transactionid"));
				return Json.map("status", "1", "message", "Registration pending. OTP sent to " + mobile + ".",
						"transactionid", sender.get("transactionid"), "event", "partialregotp",
						"cardno", sender.get("cardno"));
			}
			boolean kyc = "2".equals(r.get("registrationtype"));
			if (kyc && (empty(r.get("addrproofno")) || empty(r.get("registeridproofno"))
					|| !uploaded(store, r.get("registeraddressproofupload"))
					|| !uploaded(store, r.get("registeridproofupload")))) {
				return Json.map("status", "2", "message", "Upload the address and ID proof images first.");
			}
			long id = store.nextId("sender", "sender_id");
			sender = store.add("sender",
					"sender_id", id,
					"cardno", String.format("50000000%08d", id),
					"sendermobileno", mobile,
					"pin_pw", "",
					"securitykey", Long.toHexString(RANDOM.nextLong()),
					"trans_pwd", r.get("registerpassword"),
					"kyc_flag", kyc ? "2" : "1",
					"kyc_status", "0",
					"transactionid", "REG" + (100000 + id),
					"senderbalance", "0.00",
					"agent", agent.get("member_id"),
					"sendername", r.get("registerfirstname"),
					"sendermiddlename", r.get("registermiddlename"),
					"senderlastname", r.get("registerlastname"),
					"sendermothersmaidenname", r.get("registermothermaidenname"),
					"senderdob", r.get("registerdob"),
					"sendermailid", r.get("registeremailid"),
					"senderaddress", r.get("registeraddress"),
					"sendercity", r.get("registercity"),
					"senderstate", r.get("registerstate"),
					"pincode", r.get("registerpincode"));
			if (kyc) {
				for (String field : new String[] {"addrproofno", "registeridproofno", "registeraddressproof",
						"registeridproof", "registeraddressproofupload", "registeridproofupload"}) {
					sender.put(field, r.get(field));
				}
			}
			newOtp(store, "registration", sender.get("transactionid"));
			return Json.map("status", "1", "message", "Registered. OTP sent to " + mobile + ".",
					"transactionid", sender.get("transactionid"), "cardno", sender.get("cardno"));
		});
		ws.action("provide_otp_reg", r -> {
			if (agent(store, r) == null) {
				return AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "cardno", r.get("cardno"));
			if (sender == null || !sender.get("transactionid").equals(r.get("transid"))
					|| !useOtp(store, "registration", r.get("transid"), r.get("otp"))) {
				return Json.map("status", "2", "message", "Invalid OTP.");
			}
			sender.put("kyc_status", "1");
			sender.put("pin_pw", pin());
			return Json.map("status", "0", "message", "Registration complete. Your PIN was sent to your mobile.");
		});
		ws.action("login_with_pin", r -> {
			Map<String, String> sender = store.find("sender", "sendermobileno", r.get("mobno"));
			Object refusal = loginRefusal(store, r, sender);
			if (refusal != null) {
				return refusal;
			}
			if (!sender.get("pin_pw").equals(r.get("pin_pw"))) {
				return Json.map("status", "2", "message", "Wrong PIN.");
			}
			return loggedIn(sender);
		});
		ws.action("login_with_otp", r -> {
			Map<String, String> sender = store.find("sender", "sendermobileno", r.get("mobno"));
			Object refusal = loginRefusal(store, r, sender);
			if (refusal != null) {
				return refusal;
			}
			newOtp(store, "login", r.get("mobno"));
			return Json.map("status", "1", "event", "loginotp", "message", "OTP sent to " + r.get("mobno") + ".");
		});
		ws.action("login_with_otpvalidate", r -> {
			if (agent(store, r) == null) {
				return AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "sendermobileno", r.get("mobno"));
			if (sender == null || !useOtp(store, "login", r.get("mobno"), r.get("otp"))) {
				return Json.map("status", "2", "message", "Invalid OTP.");
			}
			return loggedIn(sender);
		});
		ws.action("resend_otp", r -> {
			if (agent(store, r) == null) {
				return AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "sendermobileno", r.get("mobno"));
			if (sender == null || !"1".equals(sender.get("kyc_status"))) {
				return Json.map("status", "2", "message", "Mobile number is not registered.", "event", "");
			}
			newOtp(store, "login", r.get("mobno"));
			return Json.map("status", "0", "message", "OTP sent again to " + r.get("mobno") + ".", "event", "loginotp");
		});
		ws.action("forgotpin", r -> {
			if (agent(store, r) == null) {
				return AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "sendermobileno", r.get("mobno"));
			if (sender == null || !"1".equals(sender.get("kyc_status"))) {
				return NOT_REGISTERED;
			}
			sender.put("pin_pw", pin());
			return Json.map("status", "0", "message", "A new PIN was sent to " + r.get("mobno") + ".");
		});
		ws.action("sender_wallet_bal", r -> {
			if (agent(store, r) == null) {
				return AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "sender_id", r.get("sender_id"));
			return sender == null ? Json.map("error", "Unknown sender.") : Json.map("senderbalance", sender.get("senderbalance"));
		});
	}

	/** Why a sender may not log in yet (the agent, the mobile or the registration), or null. */
	private static Object loginRefusal(Store store, WebService.Request r, Map<String, String> sender) {
		if (agent(store, r) == null) {
			return AUTH_FAILED;
		}
		if (sender == null) {
			return NOT_REGISTERED;
		}
		if (!"1".equals(sender.get("kyc_status"))) {
			return partialRegistration(store, sender);
		}
		return null;
	}

	private static final Map<String, Object> NOT_REGISTERED = Json.map("status", "2",
			"message", "Mobile number is not registered.");

	/** The active account named by the request's userid whose password is the request's, or null. */
	public static Map<String, String> agent(Store store, WebService.Request r) {
		return Accounts.active(store, r.get("userid"), r.get("password"));
	}

	/** Makes a new random 6-digit OTP for the purpose and key, replacing any earlier one. */
	public static String newOtp(Store store, String purpose, String key) {
		Map<String, String> old = otp(store, purpose, key);
		if (old != null) {
			store.table("otp").remove(old);
		}
		String otp = String.format("%06d", RANDOM.nextInt(1000000));
		store.add("otp", "purpose", purpose, "key", key, "otp", otp);
		return otp;
	}

	/** Whether the OTP is the one kept for the purpose and key; a matching OTP is used up. */
	public static boolean useOtp(Store store, String purpose, String key, String otp) {
		Map<String, String> kept = otp(store, purpose, key);
		if (kept == null || !kept.get("otp").equals(otp)) {
			return false;
		}
		store.table("otp").remove(kept);
		return true;
	}

	private static Map<String, String> otp(Store store, String purpose, String key) {
		for (Map<String, String> record : store.where("otp", "purpose", purpose)) {
			if (record.get("key").equals(key)) {
				return record;
			}
		}
		return null;
	}

	private static String pin() {
		return String.format("%04d", RANDOM.nextInt(10000));
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** Whether the file a proof URL ends with was uploaded. */
	static boolean uploaded(Store store, String url) {
		return url != null && store.find("upload", "filename", url.substring(url.lastIndexOf('/') + 1)) != null;
	}

	/** A sender whose registration awaits its OTP: a new OTP, and the reply that leads to MT_OTP. */
	private static Map<String, Object> partialRegistration(Store store, Map<String, String> sender) {
		newOtp(store, "registration", sender.get("transactionid"));
		return Json.map("status", "1", "event", "partialregotp", "message", "Complete the registration with the OTP sent.",
				"transactionid", sender.get("transactionid"), "cardno", sender.get("cardno"));
	}

	private static Map<String, Object> loggedIn(Map<String, String> sender) {
		return Json.map("status", "0", "message", "Login successful.", "cardno", sender.get("cardno"),
				"securitykey", sender.get("securitykey"), "sender_id", sender.get("sender_id"),
				"kyc_status", sender.get("kyc_status"), "kyc_flag", sender.get("kyc_flag"));
	}
}
