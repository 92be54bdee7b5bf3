/*
 * Shows sales, support and billing contact details (number, email and timings for each) in a
 * fragment, using values cached in shared preferences or, if none are cached, fetching them from
 * the web service. onActivityCreated binds the nine TextViews, creates the service caller and uses
 * only the stored sales contact number to decide whether the cache exists. If it is null, the
 * setting is "GPRS" and a network is available, GETPOSTResult posts the credentials, copies the
 * nine JSON values into the fragment's fields and then into preferences. onPostExecute fills every
 * view from preferences, so the views show the cache whether or not the fetch succeeded.
 */
package com.welnono.help;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnono.onlinerechargeapp.R;
import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ContactUs extends Fragment{
	TextView t_sales_contactnumber;
	TextView t_sales_email; 
	TextView t_sales_timing;
	TextView t_support_contactnumber;
	TextView t_support_email;
	TextView t_support_timing;
	TextView t_billing_contactnumber;
	TextView t_billing_email;
	TextView t_billing_timing;
	/**
	 * Stays null until onActivityCreated assigns it, which happens before the task is started, so
	 * doInBackground can rely on it.
	 */
	RestFullServiceCaller objRestfull=null;
	/**
	 * Read once in onActivityCreated; only the value "GPRS" lets the fragment go to the network.
	 */
	private String Setting_sms_gprs;
	private static String method="contact_matrix_details";
	/**
	 * The nine string fields hold the values parsed from the last reply on the background thread;
	 * they are staging values, and the views read preferences instead.
	 */
	private String sales_contactnumber=null;
	private String sales_email=null;
	private String sales_timing=null;
	private String support_contactnumber=null;
	private String support_email=null;
	private String support_timing=null;
	private String billing_contactnumber=null;
	private String billing_email=null;
	private String billing_timing=null;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.contactus, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			 // The ids are looked up in the activity's hierarchy rather than in the inflated
			 // rootView.
			 t_sales_contactnumber = (TextView)getActivity().findViewById(R.id.tcontactus_SALESCONTACTNUMBERtv);
			 t_sales_email=(TextView)getActivity().findViewById(R.id.tcontactus_SALESEMAILtv);
			 t_sales_timing=(TextView)getActivity().findViewById(R.id.tcontactus_SALESTIMINGtv);
			 t_support_contactnumber=(TextView)getActivity().findViewById(R.id.tcontactus_SUPPORTCONTACTNUMBERtv);
			 t_support_email=(TextView)getActivity().findViewById(R.id.tcontactus_SUPPORTEMAILtv);
			 t_support_timing=(TextView)getActivity().findViewById(R.id.tcontactus_SUPPORTTIMINGtv);
			 t_billing_contactnumber=(TextView)getActivity().findViewById(R.id.tcontactus_BILLINGCONTACTNUMBERtv);
			 t_billing_email=(TextView)getActivity().findViewById(R.id.tcontactus_BILLINGEMAILtv);
			 t_billing_timing=(TextView)getActivity().findViewById(R.id.tcontactus_BILLINGTIMINGtv);
			 objRestfull=new RestFullServiceCaller();
			 Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
			 String s_salescontact_Number = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_ContactNumber);
			 // The sales contact number alone acts as the marker for the whole cache; if it is
			 // present, all nine values are assumed stored, and any other key that is missing
			 // simply yields whatever the lookup returns.
			 if(s_salescontact_Number==null){
				 // If nothing is cached and the setting is not "GPRS" or no network is found, the
				 // views keep their layout text.
				 if(Setting_sms_gprs.equals("GPRS")){
						if(GlobalConstant.isNetworkAvailable(getActivity()))
						{
							new GETPOSTResult().execute();
						}
					}
			 }else{
				 t_sales_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_ContactNumber));
				 t_sales_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_Email));
				 t_sales_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_Timing));
				 t_support_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_ContactNumber));
				 t_support_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_Email));
				 t_support_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_Timing));
				 t_billing_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_ContactNumber));
				 t_billing_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_Email));
				 t_billing_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_Timing));
			 }
	}
	private class GETPOSTResult extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();         
		}
		@Override
		protected String doInBackground(String... params) {	
			try {
				// Form-encoded body with UTF-8 URL-encoded keys and values joined by "&", e.g.
				// method=contact_matrix_details&user_id=...&password=...&applnType=android.
				String data=URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php",data, "");
				System.out.println("response is........."+strResponse);
				// The literal reply "Error" is skipped; any other reply must parse as JSON, or the
				// catch below swallows the failure.
				if(!strResponse.equals("Error"))
				{
					JSONObject jsonObject = new JSONObject(strResponse);
					// Any reply containing "response_code" is treated as carrying no details. Only
					// a reply containing "sales_contact_no" is read.
					if(!strResponse.contains("response_code"))
					{
						if(strResponse.contains("sales_contact_no")){
							// All nine getString calls run before any preference write. A missing
							// key throws midway, so some fields may already hold new values while
							// preferences stay unchanged.
							sales_contactnumber=jsonObject.getString("sales_contact_no");
							sales_email=jsonObject.getString("sales_email");
							sales_timing=jsonObject.getString("sales_timings");
							support_contactnumber=jsonObject.getString("support_contact_no");
							support_email=jsonObject.getString("support_email");
							support_timing=jsonObject.getString("support_timings");
							billing_contactnumber=jsonObject.getString("billing_contact_no");
							billing_email=jsonObject.getString("billing_email");
							billing_timing=jsonObject.getString("billing_timings");
							// All nine values are stored under PREFS_NAME, including the sales
							// number that onActivityCreated later checks to skip the fetch.
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Sales_ContactNumber, sales_contactnumber);		
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Sales_Email, sales_email);					
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Sales_Timing, sales_timing);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Support_ContactNumber, support_contactnumber);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Support_Email, support_email);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Support_Timing, support_timing);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Billing_ContactNumber, billing_contactnumber);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Billing_Email, billing_email);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Billing_Timing, billing_timing);
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused, because onPostExecute reloads every value from preferences.
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// Each view is refilled from preferences in the same order as the cached branch of
				// onActivityCreated; after a failed fetch they show whatever was stored before,
				// and any exception is printed and swallowed.
				t_sales_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_ContactNumber));
				t_sales_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_Email));
				t_sales_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Sales_Timing));
				t_support_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_ContactNumber));
				t_support_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_Email));
				t_support_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Support_Timing));
				t_billing_contactnumber.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_ContactNumber));
				t_billing_email.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_Email));
				t_billing_timing.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Billing_Timing));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
