/*
 * Part of the web-service stand-in (see WebService): the money-transfer actions that move money,
 * for the senders (table "sender", see MoneyTransfer) of the agent logged in to the app.
 *
 * Table "beneficiary": beneid, cardno (the sender's card), benename, mobile, bankname, accountno,
 *   ifsccode, branch, bankaddress, city, state, pincode, country (as posted by beneficiaryadd), and
 *   ben_status: "pending" until the OTP sent to the sender confirms it, then "active", "deleted"
 *   once a delete is confirmed by its OTP (table "otp", purposes "beneficiary" and
 *   "remove_beneficiary", keyed by beneid).
 * Table "transfer": trans_id, cardno, sender_id, ben_id, trans_amt, service_charge, transtype
 *   (IMPS, NEFT), remarks, datetime, trans_status "Pending" until transactionquery asks for it,
 *   then "Success" with its imps_ref_no. The amount comes off the card (senderbalance) at once.
 * Table "topup": topup_id, member_id (the agent), sender_id, amt, percent (the surcharge percent),
 *   surcharge (the fee), total_cost (amt + fee: what the sender pays), com_percent and earned_comm
 *   (the agent's markup and what it earns), total_amt (total_cost - earned_comm: what the agent's
 *   wallet pays), last_bal and avail_bal (the wallet before and after), date. A top-up credits
 *   the card and keeps it valid (expirydate) for a year.
 * The surcharge percent of a top-up is the base rate (table "mt_rate": surcharge) plus the agent's
 *   own markup (table "mt_agent": member_id, agent_surcharge; the privileged agents also keep
 *   agent_surcharge_res, _dist and _ret for the reseller, distributor and retailer levels).
 * A card may hold up to its face value: 10000.00 for a non-KYC sender, 100000.00 for a KYC one.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MoneyTransferPayments {

	/** The most a card may hold: a non-KYC and a KYC sender's. */
	static final BigDecimal NON_KYC_FACE_VALUE = new BigDecimal("10000.00");
	static final BigDecimal KYC_FACE_VALUE = new BigDecimal("100000.00");

	/** The user ids that set the surcharges of the reseller, distributor and retailer levels. */
	static final List<String> PRIVILEGED = Arrays.asList("4", "225", "228", "592");

	static void register(WebService ws) {
		Store store = ws.store;

		ws.action("beneficiaryadd", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null) {
				return Json.map("status", "2", "event", "", "message", "Invalid card.", "beneid", "");
			}
			long id = store.nextId("beneficiary", "beneid");
			store.add("beneficiary", "beneid", id, "cardno", r.get("cardno"),
					"benename", r.get("beneficiaryname"), "mobile", r.get("beneficiarymobnonumber"),
					"bankname", r.get("beneficiarybankname"), "accountno", r.get("beneficiaryaccountno"),
					"ifsccode", r.get("beneficiaryifsccode"), "branch", r.get("beneficiarybranchname"),
					"bankaddress", r.get("beneficiarybankaddress"), "city", r.get("beneficiarycity"),
					"state", r.get("beneficiarystate"), "pincode", r.get("beneficiarypincode"),
					"country", r.get("beneficiarycountry"), "ben_status", "pending");
			MoneyTransfer.newOtp(store, "beneficiary", String.valueOf(id));
			return Json.map("status", "1", "event", "addbeneotp",
					"message", "OTP sent to the sender's mobile.", "beneid", String.valueOf(id));
		});
		ws.action("benRegisterOTP", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> ben = beneficiary(store, r.get("benid"), r.get("cardno"), "pending");
			if (ben == null || !MoneyTransfer.useOtp(store, "beneficiary", r.get("benid"), r.get("otp"))) {
				return Json.map("status", "2", "message", "Invalid OTP.");
			}
			ben.put("ben_status", "active");
			return Json.map("status", "0", "message", "Beneficiary " + ben.get("benename") + " added.");
		});
		ws.action("resend_otp_addBenef", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			Map<String, String> pending = null;
			for (Map<String, String> ben : store.where("beneficiary", "cardno", r.get("cardno"))) {
				if ("pending".equals(ben.get("ben_status"))) {
					pending = ben;
				}
			}
			if (sender == null || pending == null) {
				return Json.map("status", "2", "message", "No beneficiary waits for an OTP.");
			}
			MoneyTransfer.newOtp(store, "beneficiary", pending.get("beneid"));
			return Json.map("status", "0", "message", "OTP sent again.");
		});
		ws.action("viewbenficiary", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, String> ben : store.where("beneficiary", "cardno", r.get("cardno"))) {
				if ("active".equals(ben.get("ben_status"))) {
					list.add(Json.map("beneid", ben.get("beneid"), "benename", ben.get("benename"),
							"bankname", ben.get("bankname"), "ifsccode", ben.get("ifsccode"),
							"accountno", ben.get("accountno"), "mmid", ben.get("mobile"),
							"impsifscenable", "1", "impsneftenable", "1", "deletestatusCDRM", "10"));
				}
			}
			return list;
		});
		ws.action("remove_benef", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> ben = beneficiary(store, r.get("ben_id"), r.get("cardno"), "active");
			if (ben == null) {
				return Json.map("status", "2", "message", "No such beneficiary.", "otp", "0");
			}
			MoneyTransfer.newOtp(store, "remove_beneficiary", ben.get("beneid"));
			return Json.map("status", "0", "message", "OTP sent to the sender's mobile.", "otp", "1");
		});
		ws.action("removeBenefOTP", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> ben = beneficiary(store, r.get("ben_id"), r.get("cardno"), "active");
			if (ben == null || !MoneyTransfer.useOtp(store, "remove_beneficiary", r.get("ben_id"), r.get("otp"))) {
				return Json.map("status", "2", "message", "Invalid OTP.");
			}
			ben.put("ben_status", "deleted");
			return Json.map("status", "0", "message", "Delete request Posted Successfully.");
		});

		ws.action("transfer_amt", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null || !sender.get("sender_id").equals(r.get("sender_id"))
					|| !sender.get("securitykey").equals(r.get("securitykey"))) {
				return Json.map("status", "2", "message", "Invalid sender.");
			}
			if (!sender.get("trans_pwd").equals(r.get("trans_password"))) {
				return Json.map("status", "2", "message", "Invalid transaction password.");
			}
			Map<String, String> ben = beneficiary(store, r.get("ben_id"), r.get("cardno"), "active");
			if (ben == null) {
				return Json.map("status", "2", "message", "No such beneficiary.");
			}
			BigDecimal amount = Store.money(r.get("trans_amt"));
			BigDecimal balance = cardBalance(sender);
			if (amount == null || amount.signum() <= 0) {
				return Json.map("status", "2", "message", "Invalid amount.");
			}
			if (balance.compareTo(amount) < 0) {
				return Json.map("status", "2", "message", "Insufficient card balance: Rs " + Store.text(balance) + ".");
			}
			setCardBalance(sender, balance.subtract(amount));
			long id = store.nextId("transfer", "trans_id");
			store.add("transfer", "trans_id", id, "cardno", sender.get("cardno"), "sender_id", sender.get("sender_id"),
					"ben_id", ben.get("beneid"), "trans_amt", Store.text(amount), "service_charge", "0.00",
					"transtype", "8".equals(r.get("transtype")) ? "NEFT" : "IMPS", "remarks", r.get("remarks"),
					"trans_status", "Pending", "imps_ref_no", "", "datetime", Store.now());
			return Json.map("status", "1", "trans_id", String.valueOf(id));
		});
		ws.action("transactionquery", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> transfer = store.find("transfer", "trans_id", r.get("transactionid"));
			if (transfer == null) {
				return Json.map("status", "2", "message", "No such transaction.");
			}
			if ("Pending".equals(transfer.get("trans_status"))) {
				transfer.put("trans_status", "Success");
				transfer.put("imps_ref_no", String.valueOf(700000000L + Long.parseLong(transfer.get("trans_id"))));
			}
			Map<String, String> ben = store.find("beneficiary", "beneid", transfer.get("ben_id"));
			return Json.map("status", "0", "message", "Rs " + transfer.get("trans_amt") + " sent to "
					+ ben.get("benename") + ": " + transfer.get("trans_status") + ", ref " + transfer.get("imps_ref_no") + ".");
		});

		ws.action("checktopuplimit", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null) {
				return Json.map("status", "2", "message", "Invalid card.");
			}
			return Json.map("status", "1", "currentvalue", Store.text(cardBalance(sender)),
					"topupvalue", Store.text(topupLimit(sender)), "facevalue", Store.text(faceValue(sender)));
		});
		ws.action("surcharge", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			if (card(store, r.get("cardno")) == null) {
				return Json.map("status", "2", "message", "Invalid card.");
			}
			return Json.map("status", "1", "surcharge", Store.text(totalRate(store, agent)));
		});
		ws.action("topup_v2", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null || !sender.get("sender_id").equals(r.get("sender_id"))
					|| !sender.get("securitykey").equals(r.get("securitykey"))) {
				return Json.map("status", "2", "message", "Invalid sender.");
			}
			BigDecimal amount = Store.money(r.get("total"));
			if (amount == null || amount.signum() <= 0) {
				return Json.map("status", "2", "message", "Invalid amount.");
			}
			if (amount.compareTo(topupLimit(sender)) > 0) {
				return Json.map("status", "2", "message", "The card can take at most Rs " + Store.text(topupLimit(sender)) + ".");
			}
			BigDecimal rate = totalRate(store, agent);
			BigDecimal markup = markup(store, agent);
			BigDecimal fee = percent(amount, rate);
			BigDecimal commission = percent(amount, markup);
			BigDecimal yourCost = amount.add(fee).subtract(commission);
			BigDecimal lastBalance = Accounts.balance(agent);
			if (!Accounts.debit(agent, yourCost)) {
				return Json.map("status", "2", "message", "Insufficient wallet balance.");
			}
			BigDecimal previous = cardBalance(sender);
			setCardBalance(sender, previous.add(amount));
			sender.put("expirydate", new SimpleDateFormat("dd-MM-yyyy").format(
					new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
			long id = store.nextId("topup", "topup_id");
			store.add("topup", "topup_id", id, "member_id", agent.get("member_id"), "sender_id", sender.get("sender_id"),
					"amt", Store.text(amount), "percent", Store.text(rate), "surcharge", Store.text(fee),
					"total_cost", Store.text(amount.add(fee)), "total_amt", Store.text(yourCost),
					"com_percent", Store.text(markup), "earned_comm", Store.text(commission),
					"last_bal", Store.text(lastBalance), "avail_bal", agent.get("balance"), "date", Store.now());
			return Json.map("status", "0", "topuptransid", String.valueOf(id), "surcharge", Store.text(fee),
					"topupvalue", Store.text(amount), "prevalue", Store.text(previous),
					"currentvalue", Store.text(cardBalance(sender)), "expirydate", sender.get("expirydate"));
		});

		ws.action("fetch_maincomm", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			BigDecimal base = baseRate(store);
			Map<String, String> rates = rates(store, agent);
			if (PRIVILEGED.contains(agent.get("member_id"))) {
				Map<String, Object> reply = Json.map("surcharge", Store.text(base));
				for (String level : new String[] {"res", "dist", "ret"}) {
					BigDecimal markup = Store.money(rates.get("agent_surcharge_" + level));
					reply.put("agent_surcharge_" + level, Store.text(markup));
					reply.put("tot_surcharge_" + level, Store.text(base.add(markup)));
				}
				return reply;
			}
			return Json.map("surcharge", Store.text(base), "agent_surcharge", Store.text(markup(store, agent)),
					"tot_surcharge", Store.text(totalRate(store, agent)));
		});
		ws.action("update_mt_comm", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			BigDecimal markup = Store.money(r.get("usercomm"));
			if (markup == null || markup.signum() < 0) {
				return Json.map("status", "2", "message", "Invalid surcharge.");
			}
			rates(store, agent).put("agent_surcharge", Store.text(markup));
			return Json.map("status", "1", "agent_comm", Store.text(markup));
		});
		ws.action("mainchild_surcharge", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			String level = "5".equals(r.get("utype")) ? "res" : "3".equals(r.get("utype")) ? "dist"
					: "4".equals(r.get("utype")) ? "ret" : null;
			BigDecimal markup = Store.money(r.get("val"));
			if (!PRIVILEGED.contains(agent.get("member_id")) || level == null || markup == null || markup.signum() < 0) {
				return Json.map("status", "2", "message", "Invalid surcharge.");
			}
			rates(store, agent).put("agent_surcharge_" + level, Store.text(markup));
			return Json.map("status", "0", "message", "Surcharge updated.");
		});

		ws.action("tblearnedamount", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, String> topup : topups(store, agent, r)) {
				list.add(Json.map("sl", String.valueOf(list.size() + 1), "name", agent.get("name"),
						"topup_id", topup.get("topup_id"), "current_bal", topup.get("avail_bal"),
						"com_amount", topup.get("earned_comm"), "percentage", topup.get("com_percent"),
						"date", topup.get("date")));
			}
			return list;
		});
		ws.action("tblAgentTrans", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, String> topup : topups(store, agent, r)) {
				Map<String, String> sender = store.find("sender", "sender_id", topup.get("sender_id"));
				list.add(Json.map("sl", String.valueOf(list.size() + 1), "name", name(sender),
						"trans_id", topup.get("topup_id"), "amt", topup.get("amt"), "surcharge", topup.get("surcharge"),
						"total_cost", topup.get("total_cost"), "total_amt", topup.get("total_amt"),
						"earned_comm", topup.get("earned_comm"), "last_bal", topup.get("last_bal"),
						"avail_bal", topup.get("avail_bal"), "status", "Success", "date", topup.get("date")));
			}
			return list;
		});
		ws.action("senderTrasTable", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			List<Object> list = new ArrayList<>();
			for (Map<String, String> transfer : store.where("transfer", "cardno", r.get("cardno"))) {
				if (!Store.between(transfer.get("datetime"), r.get("datefrom"), r.get("dateto"))) {
					continue;
				}
				Map<String, String> ben = store.find("beneficiary", "beneid", transfer.get("ben_id"));
				list.add(Json.map("sr_no", String.valueOf(list.size() + 1), "trans_id", transfer.get("trans_id"),
						"datetime", transfer.get("datetime"), "sender", name(sender),
						"mobile", sender.get("sendermobileno"), "ben_name", ben.get("benename"), "ben_mobile", ben.get("mobile"),
						"ifsccode", ben.get("ifsccode"), "accountno", ben.get("accountno"), "mmid", ben.get("mobile"),
						"trans_amt", transfer.get("trans_amt"), "service_charge", transfer.get("service_charge"),
						"remarks", transfer.get("remarks"), "acc_Type", transfer.get("transtype"),
						"status_type", "Debit", "trans_status", transfer.get("trans_status"),
						"Merch_trans_id", "MT" + transfer.get("trans_id"), "imps_ref_no", transfer.get("imps_ref_no")));
			}
			return list;
		});

		ws.action("all_sender_table", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, String> sender : store.where("sender", "agent", agent.get("member_id"))) {
				list.add(Json.map("sl", String.valueOf(list.size() + 1), "name", name(sender),
						"sender_id", sender.get("sender_id"), "sendermobileno", sender.get("sendermobileno"),
						"senderdob", sender.get("senderdob"), "sendercity", sender.get("sendercity"),
						"senderstate", sender.get("senderstate")));
			}
			return list;
		});
		ws.action("changeTransPwd", r -> {
			Map<String, String> agent = MoneyTransfer.agent(store, r);
			if (agent == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = store.find("sender", "sender_id", r.get("sender_id"));
			if (sender == null || !agent.get("member_id").equals(sender.get("agent"))) {
				return Json.map("status", "2", "message", "No such sender.");
			}
			if (r.get("trans_pwd") == null || r.get("trans_pwd").isEmpty()) {
				return Json.map("status", "2", "message", "Invalid password.");
			}
			sender.put("trans_pwd", r.get("trans_pwd"));
			return Json.map("status", "0", "message", "Transaction password of " + name(sender) + " changed.");
		});

		ws.action("upgrade_details", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null || !sender.get("sender_id").equals(r.get("sender_id"))) {
				return Json.map("mesage", "Data is not available");
			}
			Map<String, Object> reply = Json.map();
			for (String field : new String[] {"sendername", "sendermiddlename", "senderlastname",
					"sendermothersmaidenname", "senderdob", "sendermailid", "sendermobileno", "senderstate",
					"sendercity", "senderaddress", "pincode"}) {
				reply.put(field, sender.get(field));
			}
			return reply;
		});
		ws.action("upgrade_kyc", r -> {
			if (MoneyTransfer.agent(store, r) == null) {
				return MoneyTransfer.AUTH_FAILED;
			}
			Map<String, String> sender = card(store, r.get("cardno"));
			if (sender == null) {
				return Json.map("status", "2", "message", "Invalid card.");
			}
			if (isKyc(sender)) {
				return Json.map("status", "2", "message", "The sender is KYC already.");
			}
			for (String proof : new String[] {"registeraddressproofupload", "registeridproofupload"}) {
				if (!MoneyTransfer.uploaded(store, r.get(proof))) {
					return Json.map("status", "2", "message", "Upload the proof images first.");
				}
			}
			for (String field : new String[] {"addrproofno", "registeridproofno", "registeraddressproof",
					"registeridproof", "registeraddressproofupload", "registeridproofupload"}) {
				sender.put(field, r.get(field));
			}
			sender.put("kyc_flag", "2");
			return Json.map("status", "0", "message", "The sender is KYC now.");
		});
	}

	/** The card's beneficiary with the id in the given state (pending, active), or null. */
	static Map<String, String> beneficiary(Store store, String id, String cardno, String state) {
		Map<String, String> ben = store.find("beneficiary", "beneid", id);
		return ben != null && ben.get("cardno").equals(cardno) && state.equals(ben.get("ben_status")) ? ben : null;
	}

	static BigDecimal faceValue(Map<String, String> sender) {
		return isKyc(sender) ? KYC_FACE_VALUE : NON_KYC_FACE_VALUE;
	}

	/** How much more the card may take. */
	static BigDecimal topupLimit(Map<String, String> sender) {
		return faceValue(sender).subtract(cardBalance(sender)).max(BigDecimal.ZERO);
	}

	static BigDecimal baseRate(Store store) {
		return Store.money(store.table("mt_rate").get(0).get("surcharge"));
	}

	/** The agent's surcharge record, made with no markup when it has none yet. */
	static Map<String, String> rates(Store store, Map<String, String> agent) {
		Map<String, String> rates = store.find("mt_agent", "member_id", agent.get("member_id"));
		return rates != null ? rates : store.add("mt_agent", "member_id", agent.get("member_id"),
				"agent_surcharge", "0.00", "agent_surcharge_res", "0.00", "agent_surcharge_dist", "0.00",
				"agent_surcharge_ret", "0.00");
	}

	static BigDecimal markup(Store store, Map<String, String> agent) {
		return Store.money(rates(store, agent).get("agent_surcharge"));
	}

	static BigDecimal totalRate(Store store, Map<String, String> agent) {
		return baseRate(store).add(markup(store, agent));
	}

	static BigDecimal percent(BigDecimal amount, BigDecimal rate) {
		return amount.multiply(rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	/** The agent's top-ups whose date lies in the request's fromdate..todate. */
	static List<Map<String, String>> topups(Store store, Map<String, String> agent, WebService.Request r) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> topup : store.where("topup", "member_id", agent.get("member_id"))) {
			if (Store.between(topup.get("date"), r.get("fromdate"), r.get("todate"))) {
				found.add(topup);
			}
		}
		return found;
	}

	static Map<String, String> card(Store store, String cardno) {
		return store.find("sender", "cardno", cardno);
	}

	static BigDecimal cardBalance(Map<String, String> sender) {
		return Store.money(sender.get("senderbalance"));
	}

	static void setCardBalance(Map<String, String> sender, BigDecimal balance) {
		sender.put("senderbalance", Store.text(balance));
	}

	static String name(Map<String, String> sender) {
		return sender.get("sendername") + " " + sender.get("senderlastname");
	}

	static boolean isKyc(Map<String, String> sender) {
		return "2".equals(sender.get("kyc_flag"));
	}
}
