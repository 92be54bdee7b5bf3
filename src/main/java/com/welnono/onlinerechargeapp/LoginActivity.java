/*
 * Signs a user in: the login button checks connectivity and that username, user ID and password
 * are filled, then starts a background task that posts them as a form-encoded request to a web
 * service. The task parses the JSON reply into activity fields. Back on the UI thread, the exact
 * success message makes it store the user's details in shared preferences and open MainActivity in
 * place of this screen, while any other message is shown in a dialog. Two links open the sign-up
 * and forgot-password screens, and the back key needs two presses within three seconds to leave.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
	EditText ed_password = null;
	EditText ed_username = null;
	Button b_login = null;
	RestFullServiceCaller objRestfull = null;
	/**
	 * The s_ fields carry values across threads: the click handler fills the entered ones before
	 * the task starts, doInBackground fills the ones read from the reply, and onPostExecute saves
	 * them.
	 */
	private String s_username = null;
	private String s_password = null;
	private String s_Entereduserid = null;
	private String method = "login";
	/**
	 * Holds the server's response_message or a fixed failure text; onPostExecute compares it with
	 * the exact string "Login Success." to choose the outcome.
	 */
	private String strmessage = null;
	private String s_userid = null;
	private String s_userpin = null;
	private String s_usermobnumber = null;
	private String s_usertype = "";
	private String s_coparentid = "";
	EditText ed_userid;
	CheckBox cb_showpassword;
	JSONObject jsonObject;
	TextView tv_registereHere;
	TextView tv_forgotpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		b_login = (Button) findViewById(R.id.blogin_LOGINbt);
		ed_password = (EditText) findViewById(R.id.elogin_PASSWORDed);
		ed_username = (EditText) findViewById(R.id.elogin_USERNAMEed);
		ed_userid = (EditText) findViewById(R.id.elogin_USERIDed);

		b_login = (Button) findViewById(R.id.blogin_LOGINbt);
		cb_showpassword=(CheckBox) findViewById(R.id.clogin_SHOWPASSWORDcb);
		tv_registereHere = (TextView) findViewById(R.id.tlogin_NEWUSERtv);
		tv_forgotpassword = (TextView) findViewById(R.id.tlogin_FORGOTPASSWORDtv);

		// Each field's keyboard shows a Done action rather than moving to the next field.
		ed_username.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_userid.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Keeps the soft keyboard from appearing on its own when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		objRestfull = new RestFullServiceCaller();

		tv_forgotpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent forgotPw = new Intent(getApplicationContext(), ForgotPassword.class);
				startActivity(forgotPw);
			}
		});

		cb_showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The input type is the text class plus a password variation; adding works because
				// class and variation use separate bits, so the sum equals their bitwise OR. Only
				// the variation differs between branches, switching the field between plain and
				// masked characters.
				if(isChecked) {
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		tv_registereHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nxt = new Intent(getApplicationContext(), SignUp.class);
				startActivity(nxt);
			}
		});

		b_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are copied into fields because the background task reads them from there
				// rather than from its parameters.
				s_username = ed_username.getText().toString();
				s_password = ed_password.getText().toString();
				s_Entereduserid = ed_userid.getText().toString();

				// Connectivity is tested first, then username, user ID and password in that order;
				// only the first problem is reported, and the request is sent only when all three
				// are non-empty.
				if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
					if (s_username.length() == 0) {
						Toast.makeText(getApplicationContext(), "Enter username.", Toast.LENGTH_SHORT).show();
					} else {
						if (s_Entereduserid.length() == 0) {
							Toast.makeText(getApplicationContext(), "Enter user ID.", Toast.LENGTH_SHORT).show();
						} else {
							if (s_password.length() == 0) {
								Toast.makeText(getApplicationContext(), "Enter password.", Toast.LENGTH_SHORT).show();
							} else {
								new GetResult().execute();
							}
						}
					}
				} else {
					CustomData.customDialogDisplay(LoginActivity.this, "No internet connection..");
				}
			}
		});
	}

	/**
	 * onPreExecute shows a progress indicator, doInBackground does the network call and parsing
	 * off the UI thread, and onPostExecute acts on strmessage on the UI thread.
	 */
	private class GetResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			CustomData.progressBar(LoginActivity.this, "Logging in...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Cleared so a message left from an earlier attempt is not taken as this one's result.
			strmessage = null;
			try {
				// Builds a form-urlencoded body; each name and value is UTF-8 percent-encoded so
				// an & or = inside a value cannot split a field, e.g. a password a&b is sent as
				// password=a%26b.
				String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(s_username, "UTF-8");
				data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(s_Entereduserid, "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(s_password, "UTF-8");
				data += "&" + URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

				// The logged copy replaces the password value, up to the next &, with asterisks.
				System.out.println("data is........." + data.replaceAll("password=[^&]*", "password=****"));
				String strResponse = objRestfull.URLCaller("https://api.example/api/webservices.php", data, "");
				System.out.println("response is........." + strResponse);

				// The caller signals failure with the literal string "Error"; this runs off the UI
				// thread, so the dialog is posted through runOnUiThread.
				if (strResponse.equals("Error")) {
					runOnUiThread(new Runnable() {
						public void run() {
							CustomData.customDialogDisplay(LoginActivity.this, "Server connection failed. Please try later.");
						}
					});
				} else {
					// A reply that is not valid JSON or lacks response_message throws here and
					// reaches the outer catch.
					jsonObject = new JSONObject(strResponse);
					strmessage = jsonObject.getString("response_message");
					System.out.println("Response message is..... " + strmessage);

					// Only the exact success text leads to reading user_data; this inner catch
					// logs a missing member field without replacing strmessage with the failure
					// text.
					try {
						if (strmessage.equals("Login Success.")) {
							JSONObject object = jsonObject.getJSONObject("user_data");
							s_userid = object.getString("member_id");
							s_userpin = object.getString("member_pin");
							s_usermobnumber = object.getString("member_mobile");
							s_usertype = object.getString("usertype_name");
							s_coparentid = object.getString("coparent_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				strmessage = "Server connection failed. Please try later.";
			}
			// The return value is unused; results travel through the activity fields.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Closing the progress bar has its own try so a failure there still lets the result be
			// handled.
			try {
				CustomData.progressBarClose();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (strmessage.equals("Login Success.")) {
					Toast.makeText(getApplicationContext(), "Login successfull.", Toast.LENGTH_SHORT).show();

					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.UserName, s_username);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.UserId, s_userid);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.CoparentID, s_coparentid);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.Password, s_password);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.PinNumber, s_userpin);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.UserType, s_usertype);
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MobileNumber, s_usermobnumber);
					// Besides the reply's values, the sms/gprs setting is set to GPRS and the
					// login status flag to Yes.
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.Setting_sms_gprs, "GPRS");
					Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.Login_Status, "Yes");

					Intent i = new Intent(LoginActivity.this, MainActivity.class);
					// CLEAR_TOP with NEW_TASK starts MainActivity, and finish() removes this
					// screen so back does not return to the login form.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				} else {
					CustomData.customDialogDisplay(LoginActivity.this, strmessage);
					// Only the password is cleared after a failed login; username and user ID stay
					// for the next try.
					ed_password.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			b_login.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Set by the first back press and reset by a delayed runnable, so only a second press inside
	 * the window exits.
	 */
	private Boolean exit = false;
	@Override
	public void onBackPressed() {
		if (exit) {
			finish();
		} else {
			Toast.makeText(this, "Press again to exit application", Toast.LENGTH_SHORT).show();
			exit = true;
			// After 3 * 1000 = 3000 ms the flag clears, so a second press at 2 s exits while one
			// at 4 s shows the hint again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);
		}
	}
}
