/*
 * Lets the user change their account password: it shows a form, checks the input when submit is
 * pressed, posts the change to a web service in a background task, and acts on the reply. The
 * click handler and the task share state through fields. s_newPassword is set on click and read in
 * the background and on completion. status and ErrorInd are set from the reply and decide the
 * outcome in onPostExecute. On success the new password replaces the stored one and the screen
 * switches to the Help fragment.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.help.Help;
import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ChangePassword extends Fragment{
	RestFullServiceCaller objRestfull=null;
	/**
	 * method is sent as the "method" form value; status later holds the server's response_message.
	 */
	String method="change_password",s_myPassword,s_currentPassword,s_newPassword,s_reNewPassword,status,message,Setting_sms_gprs;
	/**
	 * Set true only by a 401 reply and cleared after every result, so each attempt starts fresh.
	 */
	Boolean ErrorInd=false;
	EditText et_currentPassword,et_newPassword,et_reNewPassword;
	Button b_submit;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.change_password, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		objRestfull=new RestFullServiceCaller();
		// Views are looked up through the activity, which works only once this fragment's layout
		// is attached, hence this callback rather than onCreateView.
		et_currentPassword=(EditText)getActivity().findViewById(R.id.echange_passwordCURRENTPASSWORDed);
		et_newPassword=(EditText)getActivity().findViewById(R.id.echange_passwordNEWPASSWORDed);
		et_reNewPassword=(EditText)getActivity().findViewById(R.id.echange_passwordREENTERNEWPASSWORDed);
		b_submit=(Button)getActivity().findViewById(R.id.bchange_passwordSUBMITed);
		Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
		b_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_currentPassword=et_currentPassword.getText().toString();
				s_newPassword=et_newPassword.getText().toString();
				s_reNewPassword=et_reNewPassword.getText().toString();
				// Checks run in order and the first failure shows its message and stops: GPRS
				// setting, network, current password, new length, re-entry present, re-entry
				// matching. A 5-character new password fails at the length check even if retyped
				// identically.
				if(Setting_sms_gprs.contains("GPRS")){
					if(GlobalConstant.isNetworkAvailable(getActivity())){
						if(s_currentPassword.equals(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password))){
							// Same as 6 <= length <= 20, so 20 characters pass and 21 fail.
							if(!(s_newPassword.length()<6)&&!(s_newPassword.length()>20)){
								if(s_reNewPassword.length()!=0){
									if(s_reNewPassword.equals(s_newPassword)){
										new ChangePasswordResult().execute();
									}
									else{
										Toast.makeText(getActivity(), "New password mismatched",Toast.LENGTH_SHORT).show();
									}
								}
								else{
									Toast.makeText(getActivity(), "Re-Enter the new password",Toast.LENGTH_SHORT).show();
								}
							}
							else{
								Toast.makeText(getActivity(), "New password length should be 6 to 20 characters.",Toast.LENGTH_SHORT).show();
							}
						}
						else{
							Toast.makeText(getActivity(), "Incorrect current password.",Toast.LENGTH_SHORT).show();
						}
					}
					else{
						CustomData.customDialogDisplay(getActivity(), "No internet connection..");
					}
				}
				else{
					CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
				}
			}
		});
	}
	private class ChangePasswordResult extends AsyncTask<String,Void, String>{
		@Override
		protected void onPreExecute() {
			// Start Progress Dialog (Message)
			CustomData.progressBar(getActivity(), "Processing...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// The password field carries the stored password, which the click handler already
				// found equal to the typed current one.
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("newpassword", "UTF-8") + "="
						+ URLEncoder.encode(s_newPassword, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");
				String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");
				System.out.println("response is........."+strResponse);
				JSONObject jsonObject = new JSONObject(strResponse);
				// Only codes 200 and 401 change state. Any other code, or an exception, leaves
				// status null and ErrorInd false, so onPostExecute reports the generic error.
				if (strResponse.contains("response_code")) {
					if (jsonObject.getString("response_code").equals("200")) {
						ErrorInd = false;
						status=jsonObject.getString("response_message");
					}
					else if (jsonObject.getString("response_code").equals("401")) {
						ErrorInd = true;
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The return value is unused; the outcome travels through status and ErrorInd.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
				try{
				
					// Closed before branching so the progress dialog goes away on every outcome.
					CustomData.progressBarClose();
					if (ErrorInd) {
						CustomData.customDialogDisplay(getActivity(), "Authentication Error.");
						setEmpty();
						status=null;
						message=null;
					} else {
						// Success depends on this exact message text, not on the response code
						// alone.
						if("Password Changed".equals(status)){
							// Later current-password checks compare against this stored value, so
							// it must match what the server now holds.
							Util.setSharedPrefrenceValue(getActivity(), GlobalConstant.PREFS_NAME, GlobalConstant.Password, s_newPassword);
							CustomData.customDialogDisplay(getActivity(), "Password changed successfully.");
							setEmpty();
							status=null;
							message=null;
							AppCompatActivity activity = (AppCompatActivity) getActivity();
							activity.getSupportActionBar().setTitle("Help");
							Fragment fragment=new Help();
							android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							// Added to the back stack so pressing back returns to this screen.
							fragmentManager.beginTransaction().replace(R.id.l_frame_layout,fragment, "help").addToBackStack(null).commit();	
						}
						else{
							CustomData.customDialogDisplay(getActivity(), "Error while changing the password.\n Please try later.");
							setEmpty();
							status=null;
							message=null;
						}
					}
				}catch(Exception err){
					err.printStackTrace();
				}
				// Outside the try so the flag is cleared even if a branch throws.
				ErrorInd = false;
				super.onPostExecute(result);
		}
	
	}
	/**
	 * Called after every server outcome so no password text stays on screen.
	 */
	private void setEmpty(){
		et_currentPassword.setText("");
		et_newPassword.setText("");
		et_reNewPassword.setText("");
	}
}
