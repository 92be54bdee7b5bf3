/*
 * Fragment form that registers a new child user through a remote web service. onActivityCreated
 * binds the views, disables submit and wires listeners. Watchers on the username and mobile fields
 * start background availability checks, and their results toggle an error label and the submit
 * button. The submit click validates the required fields in a fixed order before starting
 * GetResult. All three AsyncTasks build a URL-encoded body from captured input plus stored
 * credentials, post it and read a JSON reply, while shared fields carry values between the
 * background and UI steps.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AddNewUser extends Fragment
{
	EditText et_Username;
	EditText et_FullName;
	EditText et_Password;
	EditText et_Mobile;
	EditText et_Email;
	EditText et_Address;
	EditText et_City;
	EditText et_Pin;
	
	Button b_Submit;
	TextView tv_MobileAvailability;
	TextView tv_UsernameAvailability;
	
	/**
	 * Read once from shared preferences in onActivityCreated. Every network action below runs only
	 * when it equals "GPRS"; otherwise submit shows a toast and the watchers do nothing.
	 */
	private String Setting_sms_gprs;
	
	/**
	 * Snapshot of the form input. The click handler overwrites all eight before validation, and
	 * the watchers overwrite s_Username and s_Mobile just before their checks, so each background
	 * task reads the latest captured value.
	 */
	String s_Username = null;
	String s_FullName = null;
	String s_Password = null;
	String s_Mobile = null;
	String s_Email = "";
	String s_Address = null;
	String s_City = "";
	String s_Pin = null;
	
	/**
	 * Sent as the "method" parameter, which selects the server operation for the add request; the
	 * two check methods below play the same role for the availability requests.
	 */
	String method_newuser = "add_new_user";
	String strResponse = null;
	String strUsernameResponse = null;
	String strMobileResponse = null;
	
	/**
	 * Written by GetResult's background step, then shown and cleared by its onPostExecute. A
	 * status of exactly "Success" is the only value that clears the form.
	 */
	String status = null;
	String message = null;
	
	String method_check_username = "checkusername";
	String method_check_mobile = "checkmobile";
	
	/**
	 * Set on a transport or parsing failure in GetResult and reset at the end of its
	 * onPostExecute, so each submission starts without a stale error.
	 */
	private boolean ErrorInd = false;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.add_newuser, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs );
		
		//init EditText
		et_Username = (EditText)getActivity().findViewById(R.id.et_add_newuser_USERNAMEet);
		// Lookups go through the activity rather than the fragment's root view, so these ids must
		// be unique across the whole activity hierarchy.
		et_FullName = (EditText)getActivity().findViewById(R.id.et_add_newuser_FULLNAMEet);
		et_Password = (EditText)getActivity().findViewById(R.id.et_add_newuser_PASSWORDet);
		et_Mobile = (EditText)getActivity().findViewById(R.id.et_add_newuser_MOBILEet);
		et_Email = (EditText)getActivity().findViewById(R.id.et_add_newuser_EMAILet);
		et_Address = (EditText)getActivity().findViewById(R.id.et_add_newuser_ADDRESSet);
		et_City = (EditText)getActivity().findViewById(R.id.et_add_newuser_CITYet);
		et_Pin = (EditText)getActivity().findViewById(R.id.et_add_newuser_PINet);
		
		//init Button
		b_Submit = (Button)getActivity().findViewById(R.id.b_add_newuser_SUBMITb);
		
		//init TextView
		tv_MobileAvailability = (TextView)getActivity().findViewById(R.id.t_add_newuser_MOBILEAVAILABILITYtv);
		tv_UsernameAvailability = (TextView)getActivity().findViewById(R.id.t_add_newuser_USERNAMEAVAILABILITYtv);
		
		//Hide error textView
		tv_MobileAvailability.setVisibility(View.GONE);
		tv_UsernameAvailability.setVisibility(View.GONE);
		
		//lock submit button
		b_Submit.setEnabled(false);
		
		//editText setImeOption
		et_Username.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Every field gets the Done action rather than Next.
		et_FullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_Mobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_Email.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_City.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_Pin.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Submit stays disabled until one of the watchers below enables it. A click then captures
		// all fields and checks them in a fixed order, showing only the toast for the first
		// failure. Email and city are never checked and may be sent empty.
		b_Submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				s_Username = et_Username.getText().toString();
				s_FullName = et_FullName.getText().toString();
				s_Password = et_Password.getText().toString();
				s_Mobile = et_Mobile.getText().toString();
				s_Email = et_Email.getText().toString();
				s_Address = et_Address.getText().toString();
				s_City = et_City.getText().toString();
				s_Pin = et_Pin.getText().toString();
				
				if(Setting_sms_gprs.equals("GPRS"))
				{
					if(GlobalConstant.isNetworkAvailable(getActivity()))
					{
						if(s_FullName.length()!=0)
						{
							if(s_Username.length()!=0)
							{
								if(s_Username.length()>=4)
								{
									if(s_Password.length()!=0)
									{
										// Example: a 5-character password passes the non-empty
										// check but fails here, so the 6-to-20 toast appears and
										// nothing is sent.
										if(s_Password.length()>=6 && s_Password.length()<=20)
										{
											// Only the length is checked: the value must be
											// exactly 10 characters.
											if(s_Mobile.length()==10)
											{
												if(s_Address.length()!=0)
												{
													// Reached only after every earlier check passes, and
													// the pin must be exactly 6 characters long.
													if(s_Pin.length()==6)
													{
														new GetResult().execute();
													}
													else
													{
														Toast.makeText(getActivity(), "Enter a 6 digit pin.", Toast.LENGTH_SHORT).show();
													}
												}
												else
												{
													Toast.makeText(getActivity(), "Enter address.", Toast.LENGTH_SHORT).show();
												}
											}
											else
											{
												Toast.makeText(getActivity(), "Invalid length for a mobile number.", Toast.LENGTH_SHORT).show();
											}
											
										}
										else
										{
											Toast.makeText(getActivity(), "Password length should be 6 to 20 characters.", Toast.LENGTH_SHORT).show();
										}
										
									}
									else
									{
										Toast.makeText(getActivity(), "Enter password.", Toast.LENGTH_SHORT).show();
									}
									
								}
								else
								{
									Toast.makeText(getActivity(), "Username length should be atleast 4.", Toast.LENGTH_SHORT).show();
								}
								
							}
							else
							{
								Toast.makeText(getActivity(), "Enter username.", Toast.LENGTH_SHORT).show();
							}
							
						}
						else
						{
							Toast.makeText(getActivity(), "Enter full name.", Toast.LENGTH_SHORT).show();
						}
						
					}
					else
					{
						Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getActivity(), "Set GPRS mode.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		// Runs after each edit. In GPRS mode with a network, a username of 4 or more characters
		// starts a server availability check. A shorter one hides the error label and re-enables
		// submit, leaving the length rule to the click handler. Without a network nothing changes.
		et_Username.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String tempUsername = s.toString();
				
				if(Setting_sms_gprs.equals("GPRS"))
				{
					if(GlobalConstant.isNetworkAvailable(getActivity()))
					{
						if(tempUsername.length()>=4)
						{
							s_Username = et_Username.getText().toString();
							// A new task starts on every edit once the length is reached, so
							// several checks can be in flight and the one that finishes last
							// decides the label and button.
							new UsernameAvailability().execute();
						}
						else
						{
							tv_UsernameAvailability.setVisibility(View.GONE);
							b_Submit.setEnabled(true);
						}
						
					}
				}
				
			}
		});
		
		
		
		// Same pattern for the mobile field: only a 10-character value is checked against the
		// server. Both watchers and both checks write the same submit button, so whichever result
		// arrives last sets its enabled state.
		et_Mobile.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String tempMobile = s.toString();
				
				if(Setting_sms_gprs.equals("GPRS"))
				{
					if(GlobalConstant.isNetworkAvailable(getActivity()))
					{
						if(tempMobile.length()==10)
						{
							s_Mobile = et_Mobile.getText().toString();
							new MobileAvailability().execute();
						}
						else
						{
							tv_MobileAvailability.setVisibility(View.GONE);
							b_Submit.setEnabled(true);
						}
						
					}
				}
				
			}
		});
	}
	
	/**
	 * Clearing the fields fires the watchers above with empty text. In GPRS mode with a network,
	 * this hides both availability labels and enables submit.
	 */
	private void setEmpty()
	{
		et_Username.setText("");
		et_FullName.setText("");
		et_Password.setText("");
		et_Mobile.setText("");
		et_Email.setText("");
		et_Address.setText("");
		et_City.setText("");
		et_Pin.setText("");
	}
	
	/**
	 * Sends the add-user request. A progress dialog opens before the background step, which builds
	 * and posts the body and parses the reply into status and message. onPostExecute then closes
	 * the dialog and shows the outcome.
	 */
	private class GetResult extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			CustomData.progressBar(getActivity(), "Adding User...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			RestFullServiceCaller objRestfull  = new RestFullServiceCaller();
			
			try 
			{
				// The body is key=value pairs joined by &, each side URL-encoded as UTF-8. The
				// logged-in user's id, password and coparent id come from shared preferences,
				// followed by the captured child fields.
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method_newuser, "UTF-8");
				
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");
				
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.UserId), "UTF-8");
				
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.Password), "UTF-8");
				
				data += "&" + URLEncoder.encode("coparent_id", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.CoparentID), "UTF-8");
				
				data += "&" + URLEncoder.encode("child_name", "UTF-8") + "="
						+ URLEncoder.encode(s_FullName, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_username", "UTF-8") + "="
						+ URLEncoder.encode(s_Username, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_password", "UTF-8") + "="
						+ URLEncoder.encode(s_Password, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_mobile", "UTF-8") + "="
						+ URLEncoder.encode(s_Mobile, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_email", "UTF-8") + "="
						+ URLEncoder.encode(s_Email, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_address", "UTF-8") + "="
						+ URLEncoder.encode(s_Address, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_city", "UTF-8") + "="
						+ URLEncoder.encode(s_City, "UTF-8");
				
				data += "&" + URLEncoder.encode("child_pin", "UTF-8") + "="
						+ URLEncoder.encode(s_Pin, "UTF-8");
				
				strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data,
						"");
				
				System.out.println("response is........." + strResponse);
				
				
				// The literal "Error" is the caller's failure marker. Any other text is parsed as
				// JSON, and a parse failure sets ErrorInd in the catch below.
				if(strResponse.equals("Error"))
				{
					ErrorInd = true;
				}
				else
				{
					JSONObject jsonObject = new JSONObject(strResponse);
					
					// The presence of "response_code" anywhere in the raw text is treated as an
					// authentication failure, and its response_message is shown.
					if(strResponse.contains("response_code"))
					{
						status = "Authentication Error.";
						message = jsonObject.getString("response_message");
					}
					else if(strResponse.contains("message"))
					{
						// A reply with "message" must also carry "status"; otherwise getString
						// throws and the catch marks the request as failed.
						message = jsonObject.getString("message");
						status = jsonObject.getString("status");
					}
				}
				
				
			}
			catch (Exception e)
			{
				ErrorInd = true;
			}
			// The return value is unused; results travel through the shared fields instead.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				CustomData.progressBarClose();
				
				// On a non-error outcome the dialog shows message, which may be null if neither
				// key was present, and the form is cleared only once the server accepted the user.
				if(ErrorInd)
				{
					CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
				}
				else
				{
					CustomData.customDialogDisplay(getActivity(), message);
					
					if("Success".equals(status))
					{
						setEmpty();
					}
					
					// Cleared so that a later reply lacking both keys does not show this message
					// again.
					status = null;
					message = null;
				}
			} 
			catch (Exception e) 
			{
				
			}
			
			// Reset outside the try, so a failure while showing the dialog still leaves the flag
			// cleared for the next submission.
			ErrorInd = false;
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Checks the captured mobile number with the server. Unlike GetResult, it updates the UI from
	 * doInBackground through runOnUiThread, and its onPostExecute only calls the superclass.
	 */
	private class MobileAvailability extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method_check_mobile, "UTF-8");
				
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.UserId), "UTF-8");
				
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.Password), "UTF-8");
				
				data += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
						+ URLEncoder.encode(s_Mobile, "UTF-8");
				
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");

				RestFullServiceCaller objRestfull  = new RestFullServiceCaller();
				
				strMobileResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data,
						"");
				
				System.out.println("response is........." + strMobileResponse);
				
				// A reply that is not JSON or lacks "status" throws here and is only printed,
				// leaving the label and button as they were.
				JSONObject jsonObject = new JSONObject(strMobileResponse);
				final String mobileStatus = jsonObject.getString("status");
				
				System.out.println("message is..." + mobileStatus);
				
				//UI operation for mobile availability
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							
							// Status "Success" means the number is free, so the label is hidden
							// and submit enabled. Any other status shows the label and disables
							// submit.
							if(mobileStatus.equals("Success"))
							{
								tv_MobileAvailability.setVisibility(View.GONE);
								b_Submit.setEnabled(true);
							}
							else
							{
								tv_MobileAvailability.setVisibility(View.VISIBLE);
								b_Submit.setEnabled(false);
							}
						} catch (Exception e) {
							
							
						}
					}
				});
				
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * Mirror of MobileAvailability for the username. It uses the same body layout with a username
	 * parameter, and the same "Success" rule drives the username label and the shared submit
	 * button.
	 */
	private class UsernameAvailability extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method_check_username, "UTF-8");
				
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.UserId), "UTF-8");
				
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.Password), "UTF-8");
				
				data += "&" + URLEncoder.encode("username", "UTF-8") + "="
						+ URLEncoder.encode(s_Username, "UTF-8");
				
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");

				RestFullServiceCaller objRestfull  = new RestFullServiceCaller();
				
				strUsernameResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data,
						"");
				
				System.out.println("response is........." + strUsernameResponse);
				
				// Parse failures are printed and otherwise ignored here too, so the previous label
				// and button state stays.
				JSONObject jsonObject = new JSONObject(strUsernameResponse);
				final String usernameStatus = jsonObject.getString("status");
				
				System.out.println("message is..." + usernameStatus);
				
				//UI operation for username availability
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							
							if(usernameStatus.equals("Success"))
							{
								tv_UsernameAvailability.setVisibility(View.GONE);
								b_Submit.setEnabled(true);
							}
							else
							{
								tv_UsernameAvailability.setVisibility(View.VISIBLE);
								b_Submit.setEnabled(false);
							}
						} catch (Exception e) {
							
							
						}
					}
				});
				
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
		}
	}
	
}
