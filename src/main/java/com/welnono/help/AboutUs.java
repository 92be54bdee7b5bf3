/*
 * Shows the reseller's "about us" text in a fragment, reading it from shared preferences when
 * present and otherwise fetching it from the web service. onActivityCreated finds the TextView in
 * the activity, reads the cached text and the stored connection setting, and starts GETPOSTResult
 * only when the cache is null, the setting is "GPRS" and a network is available. The task posts
 * the credentials, parses the reply and saves the welcome, about and company strings in
 * preferences. onPostExecute then fills the view from preferences, not from the task's result.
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

public class AboutUs extends Fragment {
	
	TextView t_aboutus;
	
	private String method="resellerdata";

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.aboutus, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The id is looked up in the activity's whole view hierarchy rather than in the inflated
		// rootView.
		t_aboutus = (TextView) getActivity().findViewById(R.id.taboutus_ABOUTUStv);
		String s_aboutUs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.AboutUs);
		String Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
		if(s_aboutUs==null){
			// Only the exact value "GPRS" allows a fetch; with any other setting and nothing
			// cached, the text stays as the layout defines it.
			if(Setting_sms_gprs.equals("GPRS")){
				if(GlobalConstant.isNetworkAvailable(getActivity()))
				{
					new GETPOSTResult().execute();
				}
			}
		}else{
			t_aboutus.setText(s_aboutUs);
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

				// Builds a form-encoded body where each key and value is UTF-8 URL-encoded and
				// pairs are joined by "&", e.g.
				// method=resellerdata&user_id=...&password=...&applnType=android.
				String data=URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				
				RestFullServiceCaller objRestfull=new RestFullServiceCaller();
				String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php",data, "");
				System.out.println("response is........."+strResponse);
				// A reply equal to the literal "Error" is skipped; any other reply must parse as
				// JSON, or the exception is caught below and nothing is stored.
				if(!strResponse.equals("Error"))
				{
					JSONObject jsonObject = new JSONObject(strResponse);
					// A reply containing "response_code" anywhere is treated as having no data,
					// and only a reply containing "welcome" is read. All three getString calls run
					// before any write, so a missing key throws before preferences change.
					if(!strResponse.contains("response_code"))
					{
						if(strResponse.contains("welcome"))
						{
							String welcome = jsonObject.getString("welcome");
							String aboutus = jsonObject.getString("aboutus");
							String company= jsonObject.getString("company");
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.AboutUs, aboutus);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.WelcomeText, welcome);
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Company,company);
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The return value carries nothing, because onPostExecute reads the saved text back
			// from preferences.
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// If the fetch stored nothing, this shows whatever the preference already held;
				// any exception here is printed and swallowed.
				t_aboutus.setText(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.AboutUs));
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
