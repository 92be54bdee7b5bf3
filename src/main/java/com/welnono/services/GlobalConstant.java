package com.welnono.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names shared by the whole app: the preferences file, the keys stored in it, and the network check.
 */
public class GlobalConstant {

	public static final String PREFS_NAME = "OnlineRechargePrefs";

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

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
