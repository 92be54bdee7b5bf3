/*
 * Holds the app-wide constants: the shared-preferences file name and the keys stored under it. It
 * also holds parallel operator and circle tables that turn a chosen name into the code sent to the
 * server, plus a connectivity check. Every member is static, so the class is used without an
 * instance.
 */
package com.welnono.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names shared by the whole app: the preferences file, the keys stored in it, and the network check.
 */
public class GlobalConstant {

	/**
	 * Changing this name points the app at a new, empty preferences file, which loses everything
	 * already saved on a device.
	 */
	public static final String PREFS_NAME = "OnlineRechargePrefs";

	/**
	 * The same rule holds for every key string below: renaming one orphans any value already saved
	 * under the old key.
	 */
	public static final String UserName = "UserName";
	public static final String UserId = "UserId";
	public static final String Password = "Password";
	public static final String PinNumber = "PinNumber";
	public static final String UserType = "UserType";
	public static final String MobileNumber = "MobileNumber";
	public static final String CoparentID = "CoparentID";
	public static final String Login_Status = "Login_Status";
	public static final String Setting_sms_gprs = "Setting_sms_gprs";
	public static final String SMS_KEY = "SMS_KEY";
	public static final String SMS_SERVER_NUMBEr = "SMS_SERVER_NUMBER";
	public static final String WelcomeText = "WelcomeText";
	public static final String AboutUs = "AboutUs";
	public static final String Company = "Company";
	public static final String ProfilePicPath = "ProfilePicPath";
	public static final String Sales_ContactNumber = "Sales_ContactNumber";
	public static final String Sales_Email = "Sales_Email";
	public static final String Sales_Timing = "Sales_Timing";
	public static final String Support_ContactNumber = "Support_ContactNumber";
	public static final String Support_Email = "Support_Email";
	public static final String Support_Timing = "Support_Timing";
	public static final String Billing_ContactNumber = "Billing_ContactNumber";
	public static final String Billing_Email = "Billing_Email";
	public static final String Billing_Timing = "Billing_Timing";
	public static final String MT_APROVED_STATUS = "MT_APROVED_STATUS";
	public static final String MT_BENID = "MT_BENID";
	public static final String MT_CARD_NUMBER = "MT_CARD_NUMBER";
	public static final String MT_KYC_FLAG = "MT_KYC_FLAG";
	public static final String MT_MOBILENUMBER = "MT_MOBILENUMBER";
	public static final String MT_REGISTER_Transaction_ID = "MT_REGISTER_Transaction_ID";
	public static final String MT_SECURITYKEY = "MT_SECURITYKEY";
	public static final String MT_SENDER_ID = "MT_SENDER_ID";

	/*
	 * Operators and circles: a spinner's text is matched (ignoring case) against the names, and
	 * the code at the same index is what is sent. The codes are literals (ElectricityBillPay
	 * compares some with ==). The mobile operators' and the circles' codes are also their
	 * positions in layout_prepaid's spinners, which getoptrcir and RechargePlans select by.
	 */
	public static String[] OperatorsName = {
			"Airtel", "Vodafone", "BSNL", "Jio",
			"Airtel Postpaid", "Vodafone Postpaid", "BSNL Landline",
			"Airtel Digital TV", "Dish TV", "Tata Sky", "Sun Direct",
			"Airtel Data Card", "Vodafone Data Card", "BSNL Data Card",
			"Mahanagar Gas", "Indraprastha Gas", "Gujarat Gas",
			"LIC", "HDFC Life", "ICICI Prudential Life",
			"BSES Rajdhani", "BSES Yamuna", "Tata Power Delhi", "Reliance Energy", "CESC",
			"Jaipur Vidyut Vitran Nigam", "Noida Power", "APSPDCL",
			"MSEB", "Torrent Power", "DGVCL", "MGVCL", "PGVCL", "UGVCL", "KSEB", "BESCOM", "TNEB"};
	/**
	 * Paired with OperatorsName by index, so both arrays must keep the same length (37) and the
	 * same order. For example, "Dish TV" at index 8 sends "9". From "BSES Rajdhani" (index 20)
	 * onward the codes jump around, so there a code cannot be worked out from the position.
	 */
	public static String[] Operators1DigitCode = {
			"1", "2", "3", "4",
			"5", "6", "7",
			"8", "9", "10", "11",
			"12", "13", "14",
			"15", "16", "17",
			"18", "19", "20",
			"48", "49", "51", "52", "53",
			"54", "71", "83",
			"58", "65", "64", "80", "81", "82", "78", "79", "68"};
	/**
	 * Paired by index with Circle1DigitCode, with 10 entries each.
	 */
	public static String[] CircleName = {
			"Andhra Pradesh", "Delhi", "Gujarat", "Karnataka", "Kerala", "Maharashtra", "Mumbai",
			"Tamil Nadu", "Uttar Pradesh", "West Bengal"};
	/**
	 * Here each code is its index plus one. For example, "Gujarat" at index 2 sends "3".
	 */
	public static String[] Circle1DigitCode = {
			"1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10"};

	/**
	 * Returns true only when there is an active network that reports itself connected. A missing
	 * ConnectivityManager or no active network gives false rather than an exception. It checks the
	 * link, not whether the server answers, and reading the network state needs the
	 * ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
