/*
 * Shows a portrait, full-screen splash with a logo and a title, then after a fixed delay opens
 * either the main screen or the login screen. The title starts from a saved welcome text or a
 * default, and a stored coparent ID sets the flag that decides whether the logo animates. At the
 * same time a background task posts the stored user ID and password to the web service, saves the
 * returned company name as the welcome text and the about-us text, and refreshes the title. The
 * routing timer does not wait for that task.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	SplashActivity splash = null;
	/**
	 * Delay in milliseconds (3000) before routing away from the splash, counted from the end of
	 * onCreate.
	 */
	private static int Splash_Screen_Timer = 3000;
	private String Status_login = null;
	private static String method = null;
	RestFullServiceCaller objRestfull = null;
	private String response = null;
	ImageView iv;
	private TextSwitcher mSwitcher;
	private String company = null;
	private String welcome = null;
	private String aboutus = null;
	private String Setting_sms_gprs;
	private TextView tv_appname = null;

	/**
	 * Set true only for coparent IDs "4", "1", "225", "228" and "592"; its only effect is whether
	 * StartAnimations slides the logo in.
	 */
	Boolean CDRMIdentifier = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws when the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_splashscreen);

		tv_appname = (TextView) this.findViewById(R.id.tv_app_name);
		iv = (ImageView) findViewById(R.id.logo);

		// The saved welcome text is the company name a previous run's fetch stored, so a first
		// launch shows the default title.
		if (Util.getSharedPrefrenceValue(
				getApplicationContext(), GlobalConstant.WelcomeText) != null) {
			tv_appname.setText(Util.getSharedPrefrenceValue(
					getApplicationContext(), GlobalConstant.WelcomeText));
		} else {
			tv_appname.setText("TopUpApp");
		}
		// When no CoparentID is stored, equals on a null value throws NullPointerException, and
		// the catch gives the same result as an unknown ID.
		try {
			String tempCoparentID = Util.getSharedPrefrenceValue(this,
					GlobalConstant.CoparentID);
			if (tempCoparentID.equals("4")) {
				CDRMIdentifier = true;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			} else if (tempCoparentID.equals("1")) {
				CDRMIdentifier = true;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			} else if (tempCoparentID.equals("225")) {
				CDRMIdentifier = true;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			} else if (tempCoparentID.equals("228")) {
				CDRMIdentifier = true;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			} else if (tempCoparentID.equals("592")) {
				CDRMIdentifier = true;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			} else {
				CDRMIdentifier = false;
				iv.setBackgroundResource(R.drawable.happyrecharge);
			}
		} catch (Exception e) {
			CDRMIdentifier = false;
			iv.setBackgroundResource(R.drawable.happyrecharge);
		}

		method = "resellerdata";
		objRestfull = new RestFullServiceCaller();
		// Runs in parallel with the timer below; routing happens after 3000 ms whether or not this
		// task has finished.
		new GETPOSTResult().execute();
		Setting_sms_gprs = Util.getSharedPrefrenceValue(
				getApplicationContext(), GlobalConstant.Setting_sms_gprs);
		// The constants are on the left of equals, so preference values that are not set compare
		// false instead of throwing; the warning only appears for a logged-in user on the GPRS
		// setting.
		if ("Yes".equals(Util.getSharedPrefrenceValue(getApplicationContext(),
				GlobalConstant.Login_Status))
				&& "GPRS".equals(Setting_sms_gprs)) {
			if (!(GlobalConstant.isNetworkAvailable(getApplicationContext()))) {
				Toast.makeText(getApplicationContext(),
						"Turn On INTERNET Connection!!", Toast.LENGTH_LONG)
						.show();
			}
		}

		StartAnimations();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Both UserName and Password must be stored to skip login; finish() removes the
				// splash so Back does not return to it.
				if (!(Util.getSharedPrefrenceValue(getApplicationContext(),
						GlobalConstant.UserName) == null)
						&& !(Util.getSharedPrefrenceValue(
								getApplicationContext(),
								GlobalConstant.Password) == null)) {
					Intent winMainscreen = new Intent(SplashActivity.this,
							MainActivity.class);
					winMainscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					winMainscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(winMainscreen);
					SplashActivity.this.finish();
				} else {
					Intent winLoginscreen = new Intent(SplashActivity.this,
							LoginActivity.class);
					winLoginscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					winLoginscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(winLoginscreen);
					SplashActivity.this.finish();
				}
			}

		}, Splash_Screen_Timer);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The app name always slides in with translate_bottom, and the logo gets translate only when
	 * CDRMIdentifier is true; reset and clearAnimation make each animation start from its first
	 * frame.
	 */
	private void StartAnimations() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		if (CDRMIdentifier) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate);
			anim.reset();
			iv.clearAnimation();
			iv.startAnimation(anim);
		}

		anim = AnimationUtils.loadAnimation(this, R.anim.translate_bottom);
		anim.reset();
		tv_appname.clearAnimation();
		tv_appname.startAnimation(anim);
	}

	private class GETPOSTResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Builds a form-urlencoded body, encoding each key and value as UTF-8 so that '&'
				// or '=' inside a value cannot split a pair.
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(
								getApplicationContext(),
								GlobalConstant.UserId), "UTF-8");
				data += "&"
						+ URLEncoder.encode("password", "UTF-8")
						+ "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(
								getApplicationContext(),
								GlobalConstant.Password), "UTF-8");

				String strResponse = objRestfull.URLCaller(
						"https://api.topup-portal.example/api/webservices.php", data, "");

				System.out.println("response is........." + strResponse);

				// A reply of exactly "Error" counts as a connection failure; the dialog goes
				// through runOnUiThread because doInBackground runs off the UI thread.
				if (strResponse.equals("Error")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CustomData
									.customDialogDisplay(SplashActivity.this,
											"Server Connection Failed Please Try Later!!");
						}
					});
				} else {
					// getString throws JSONException if any of the three keys is missing; the
					// outer catch then leaves the fields null and WelcomeText unchanged.
					JSONObject jsonObject = new JSONObject(strResponse);
					company = jsonObject.getString("company");
					welcome = jsonObject.getString("welcome");
					aboutus = jsonObject.getString("aboutus");
					// The company value, not welcome, is what becomes the saved title text.
					Util.setSharedPrefrenceValue(
							getApplicationContext(),
							GlobalConstant.PREFS_NAME,
							GlobalConstant.WelcomeText,
							company);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// onPostExecute runs on the UI thread; aboutus is stored whatever it holds, which
				// is still null after a failed or "Error" fetch.
				Util.setSharedPrefrenceValue(
						getApplicationContext(),
						GlobalConstant.PREFS_NAME,
						GlobalConstant.AboutUs,
						aboutus);
				// If WelcomeText is not set, calling equals on null throws NullPointerException,
				// which is caught below and leaves the title set in onCreate.
				if (!Util.getSharedPrefrenceValue(getApplicationContext(),
						GlobalConstant.WelcomeText).equals(null)) {
					tv_appname.setText(Util.getSharedPrefrenceValue(
							getApplicationContext(),
							GlobalConstant.WelcomeText));
				} else {
					tv_appname.setText("TopUpApp");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

}
