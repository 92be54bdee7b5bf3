/*
 * Signs a money-transfer user in by mobile number, using either a 4-digit PIN or a one-time
 * password, and a spinner swaps between the PIN and OTP input sections. Each login button checks
 * the input lengths, requires the stored connection mode to be "GPRS" and a network to be
 * available, then disables itself and runs an AsyncTask. That task posts a form-encoded request to
 * the same web service. The tasks write the parsed reply into shared activity fields on the
 * background thread, and onPostExecute reads those fields on the UI thread. It then stores session
 * values in shared preferences and starts the next screen, or shows a dialog. Two text links open
 * the registration and forgot-PIN screens.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MTLogin2 extends AppCompatActivity {

    EditText ed_mobileNo=null;
    EditText ed_PIN=null;
    EditText ed_OTP=null;
    String s_mobileNo=null;
    String s_PIN=null;
    /**
     * Action name sent as the "action" form field; each task sets it just before it builds its
     * request body.
     */
    private String method=null;
    RestFullServiceCaller objRestfull=null;
    private String strmessage=null;
    /**
     * Holds the last reply's status ("0", "1", "2") or the local marker "Authentication Error.".
     * It is written in doInBackground and read in onPostExecute, and both tasks share it.
     */
    String status="";
    Button b_LoginPin,b_loginOtp;
    TextView tv_newuser;
    Spinner sp_LOGINTYPE;
    TextView tv_forgot_pin;
    LinearLayout ll_PIN;
    LinearLayout ll_OTP,ll_LOGIN_OTP;
    JSONObject jsonObject;
    String message="";
    String card_no="";
    /**
     * Holds the reply's "event" value when status is "1"; "loginotp" and "partialregotp" decide
     * which screen follows.
     */
    String event_loginotp="";
    String security_key="";
    String sender_id="";
    String sender_mobile="";
    String txn_id="";
    String aproved_status="";
    String kyc_flag="";
    /**
     * Connection mode read from preferences in onCreate; both login buttons go on only when it
     * equals "GPRS".
     */
    private String Setting_sms_gprs;
    private boolean ErrorInd=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_lgoin2);

        // Read once here, so a mode change made elsewhere is only seen when this activity is
        // created again.
        Setting_sms_gprs=Util.getSharedPrefrenceValue(getApplication(),GlobalConstant.Setting_sms_gprs);
        objRestfull=new RestFullServiceCaller();
        ll_PIN=(LinearLayout)findViewById(R.id.lmt_login2_PINLAYOUTll);
        ll_OTP=(LinearLayout)findViewById(R.id.lmt_login2_OTPLAYOUTll);
        b_loginOtp=(Button)findViewById(R.id.bmt_login2_OTPLOGINbt);
        b_LoginPin=(Button)findViewById(R.id.bmt_login2_PINLOGINbt);
        ed_mobileNo=(EditText)findViewById(R.id.emt_login2_MOBILENOet);
        ed_PIN =(EditText)findViewById(R.id.emt_login2_PINed);
        ed_OTP =(EditText)findViewById(R.id.emt_login2_OTPet);
        tv_newuser =(TextView)findViewById(R.id.tmt_login2_NEWUSERtv);
        sp_LOGINTYPE=(Spinner)findViewById(R.id.smt_login2_MTTYPESP);
        tv_forgot_pin=(TextView)findViewById(R.id.tmt_login2_FORGOTPINtv);
        ll_LOGIN_OTP=(LinearLayout) findViewById(R.id.lmt_login2_OTPLOGINLAYOUTll);


        ed_mobileNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_PIN.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_OTP.setImeOptions(EditorInfo.IME_ACTION_DONE);

        sp_LOGINTYPE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 1 means OTP login; any other position, including the initial position 0
                // reported when the spinner is first laid out, shows the PIN section instead.
                if(sp_LOGINTYPE.getSelectedItemPosition() == 1){
                    ll_PIN.setVisibility(View.GONE);
                    ll_LOGIN_OTP.setVisibility(View.VISIBLE);
                }else{
                    ll_PIN.setVisibility(View.VISIBLE);
                    ll_LOGIN_OTP.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        b_loginOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_mobileNo=ed_mobileNo.getText().toString();
                // Only the length is checked: exactly 10 characters proceed, while 9 or 11 show a
                // toast and send nothing.
                if(s_mobileNo.length()==10) {
                    if(Setting_sms_gprs.equals("GPRS")) {
                        if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                            new GETLoginOTP().execute();
                            // The button stays disabled until onPostExecute enables it again, so a
                            // second tap can't start another request that writes the same shared
                            // fields.
                            b_loginOtp.setEnabled(false);
                        } else {
                            CustomData.customDialogDisplay(MTLogin2.this,"Turn On InterNet Connection..");
                        }
                    }
                    else
                    {
                        CustomData.customDialogDisplay(MTLogin2.this,"Set GPRS Mode..");
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Invalid Length Of Mobile Number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        b_LoginPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_mobileNo=ed_mobileNo.getText().toString();
                s_PIN = ed_PIN.getText().toString();
                if(s_mobileNo.length()==10) {
                    // The PIN must be exactly 4 characters; this check runs after the mobile
                    // check, so a bad mobile number is reported first.
                    if (s_PIN.length() == 4) {
                        if(Setting_sms_gprs.equals("GPRS")) {
                            if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                                new LoginPIN().execute();
                                b_LoginPin.setEnabled(false);
                            } else {
                                CustomData.customDialogDisplay(MTLogin2.this,"Turn On InterNet Connection..");
                            }
                        }
                        else
                        {
                            CustomData.customDialogDisplay(MTLogin2.this,"Set GPRS Mode..");
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Invalid Length Of PIN.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Invalid Length Of Mobile Number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_newuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent win_register = new Intent(MTLogin2.this,KYC_NONKYC_REGISTRATION.class);
                startActivity(win_register);
            }
        });

        tv_forgot_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent win_forgotpin = new Intent(MTLogin2.this,MT_ForgotPin.class);
                startActivity(win_forgotpin);
            }
        });
    }

    /**
     * Requests an OTP login for s_mobileNo and routes to the OTP entry screen or the
     * partial-registration OTP screen, depending on the reply's event.
     */
    private class GETLoginOTP extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute() {
            // The progress dialog opens on the UI thread before the request and is closed first
            // thing in onPostExecute.
            CustomData.progressBar(MTLogin2.this,"Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                method = "login_with_otp";
                // Builds an x-www-form-urlencoded body in which each key and value is UTF-8
                // URL-encoded and joined with "&", e.g.
                // action=login_with_otp&userid=…&password=…&applnType=android&mobno=9876543210.
                // The user id and password come from preferences, not from this screen.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("mobno", "UTF-8") + "=" + URLEncoder.encode(s_mobileNo, "UTF-8");

                // Runs on the background thread; the reply text is parsed as a JSON object below.
                String strResponse = objRestfull.URLCaller("https://moneyapi.example/money-transfer/mtWebservice.php", data, "");

                // Parsing happens before the key checks, so a reply that isn't JSON throws here
                // and lands in the catch, and status and message keep the values they had.
                JSONObject jsonObject = new JSONObject(strResponse);
                // These are substring tests on the raw text, so "response_code" anywhere in the
                // reply wins over the "status" field. The non-numeric marker then falls into the
                // dialog branch of onPostExecute.
                if (strResponse.contains("response_code"))
                {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                }
                else if (strResponse.contains("status")) {

                    status = jsonObject.getString("status");
                    // With status "1", the "partialregotp" event keeps the transaction id and card
                    // number for the registration OTP screen; any other event keeps the server
                    // message, which is shown as a toast for "loginotp".
                    if (status.equals("1")) {
                        event_loginotp = jsonObject.getString("event");
                        if (event_loginotp.equals("partialregotp")) {
                            txn_id = jsonObject.getString("transactionid");
                            card_no = jsonObject.getString("cardno");
                        } 
                        else
                        {
                            message = jsonObject.getString("message");
                        }
                    }
                    if (status.equals("2")) {
                        message = jsonObject.getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; results reach onPostExecute through the activity fields.
            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            try
            {
                CustomData.progressBarClose();
                // Any status other than "1" ends in a dialog showing message. With status "1" but
                // an event other than the two below, nothing happens and the user stays on this
                // screen.
                if (status.equals("1"))
                {
                    if (event_loginotp.equals("loginotp"))
                    {
                        Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_SHORT).show();
                        // The mobile number is stored so the OTP entry screen can read it.
                        Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME,GlobalConstant.MT_MOBILENUMBER,s_mobileNo);
                        Intent win_MT_LoginOTP_ResendOTP = new Intent(MTLogin2.this, MT_LoginOTP_ResendOTP.class);
                        // The flags plus finish() leave this login screen off the back stack, so
                        // Back does not return to it.
                        win_MT_LoginOTP_ResendOTP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        win_MT_LoginOTP_ResendOTP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(win_MT_LoginOTP_ResendOTP);
                        finish();
                    }
                    else if (event_loginotp.equals("partialregotp"))
                    {
                        Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME,GlobalConstant.MT_REGISTER_Transaction_ID,txn_id);
                        Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME,GlobalConstant.MT_CARD_NUMBER,card_no);
                        Intent i = new Intent(MTLogin2.this, MT_OTP.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
                else
                {
                    CustomData.customDialogDisplay(MTLogin2.this,message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs after the try whether or not navigation or an exception happened, so the field
            // is always emptied and the button always enabled again.
            ed_mobileNo.setText("");
            ErrorInd=false;
            b_loginOtp.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the same request as GETLoginOTP plus the PIN as pin_pw. Status "0" here means a
     * completed login and leads to the customer screen.
     */
    private class LoginPIN extends AsyncTask<String,Void,String>
    {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTLogin2.this,"Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                method = "login_with_pin";
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("mobno", "UTF-8") + "=" + URLEncoder.encode(s_mobileNo, "UTF-8");
                data += "&" + URLEncoder.encode("pin_pw", "UTF-8") + "=" + URLEncoder.encode(s_PIN, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://moneyapi.example/money-transfer/mtWebservice.php", data, "");

                JSONObject jsonObject = new JSONObject(strResponse);
                if (strResponse.contains("response_code"))
                {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                }
                else if (strResponse.contains("status")) {

                    status = jsonObject.getString("status");
                    // Status "0" carries six session values. getString throws if a key is absent,
                    // so a missing key skips the rest, and those fields keep earlier values.
                    if (status.equals("0")) {
                        message = jsonObject.getString("message");
                        card_no = jsonObject.getString("cardno");
                        security_key = jsonObject.getString("securitykey");
                        sender_id = jsonObject.getString("sender_id");
                        aproved_status = jsonObject.getString("kyc_status");
                        kyc_flag = jsonObject.getString("kyc_flag");

                    }
                    if (status.equals("1")) {
                        event_loginotp = jsonObject.getString("event");
                        if (event_loginotp.equals("partialregotp")) {
                            txn_id = jsonObject.getString("transactionid");
                            card_no = jsonObject.getString("cardno");
                        }
                        // The server asks for OTP login instead. Selecting position 1 makes the
                        // spinner listener show the OTP section. The change and the dialog are
                        // posted with runOnUiThread because this code runs off the UI thread.
                        if (event_loginotp.equals("loginotp")) {
                            runOnUiThread(new Runnable(){
                                public void run() {

                                    sp_LOGINTYPE.setSelection(1);
                                    CustomData.customDialogDisplay(MTLogin2.this, "Please Login with OTP.");
                                }
                            });
                        }
                    }
                    if (status.equals("2")) {
                        message = jsonObject.getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result)
        {
            try
            {
                CustomData.progressBarClose();
                // This case is decided by the event alone. It stores the transaction id and card
                // number for MT_OTP and closes this screen.
                if (event_loginotp.equals("partialregotp")){

                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME,GlobalConstant.MT_REGISTER_Transaction_ID,txn_id);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME,GlobalConstant.MT_CARD_NUMBER,card_no);
                    Intent i = new Intent(MTLogin2.this, MT_OTP.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }

                // On success, the six values are stored under their MT_ keys for later screens,
                // then the customer view opens and this screen finishes.
                if (status.equals("0"))
                {
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_CARD_NUMBER, card_no);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_SECURITYKEY, security_key);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_SENDER_ID, sender_id);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_MOBILENUMBER, s_mobileNo);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_APROVED_STATUS, aproved_status);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_KYC_FLAG, kyc_flag);

                    Intent win_MT_CustomerView = new Intent(MTLogin2.this, MT_CustomerView.class);
                    win_MT_CustomerView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    win_MT_CustomerView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(win_MT_CustomerView);
                    finish();
                }
                // Status "1" with event "loginotp" matches no branch here, because its dialog was
                // already posted from doInBackground.
                if (status.equals("2") || status.equals("Authentication Error."))
                {
                    CustomData.customDialogDisplay(MTLogin2.this,message);

                }
                // Cleared so this reply's status and message don't carry into the next login
                // attempt.
                status=null;
                message=null;
            }//end try
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // Both inputs are cleared and the button enabled again after every reply, including
            // failures, so the PIN is not left on screen.
            ed_mobileNo.setText("");
            ed_PIN.setText("");
            b_LoginPin.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
