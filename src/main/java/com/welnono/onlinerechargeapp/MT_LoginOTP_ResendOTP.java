/*
 * Completes a login by one-time code and can request a fresh code. Send accepts only a 6-character
 * code. Send and Resend each require the GPRS setting and a network before starting their task.
 * LoginOTP posts login_with_otpvalidate with the stored user id, password and mobile number plus
 * the entered code. On status "0" it saves the card number, security key, sender id, KYC status
 * and KYC flag to shared preferences and opens MT_CustomerView. RESENDOTP posts resend_otp and
 * only reports the result. Both tasks pass results through the same activity fields (status,
 * message, ErrorInd), and each disables its own button until it finishes.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MT_LoginOTP_ResendOTP extends AppCompatActivity
{
    Button b_Send_LOGINOTP,b_ResendOTP;
    EditText ed_EnetrOTP;
    JSONObject jsonObject;
    String s_OTP= null;
    RestFullServiceCaller objRestfull = null;
    private String strmessage = null;
    /**
     * Starting as "" rather than null lets status.equals in onPostExecute run even when a reply
     * held neither response_code nor status.
     */
    String status = "";
    String message =  "";
    String card_no = "";
    String event_loginotp = "";
    /**
     * This field and the three below are filled only on status "0", and then written to
     * preferences by onPostExecute.
     */
    String security_key = "";
    String sender_id = "";
    String aproved_status= "";
    String kyc_flag ="";
    /**
     * Shared by both tasks: set true when a task's background step throws, and reset by that
     * task's onPostExecute.
     */
    private boolean ErrorInd = false;
    private String method = null;
    private String Setting_sms_gprs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_loginwithotp_resendotp);
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplication(), GlobalConstant.Setting_sms_gprs);
        objRestfull = new RestFullServiceCaller();
        b_Send_LOGINOTP = (Button)findViewById(R.id.bmt_loginwithotp_resendotp_OTPSENDbt);
        b_ResendOTP = (Button)findViewById(R.id.bmt_loginwithotp_resendotp_OTPRESENDbt);
        ed_EnetrOTP = (EditText)findViewById(R.id.ed_mt_loginwithotp_resendotp_ENTEROTP);

        b_Send_LOGINOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                s_OTP = ed_EnetrOTP.getText().toString();
                // Exactly six characters are required; shorter or longer input shows a toast and
                // sends nothing.
                if (s_OTP.length()==6)
                {
                    if (Setting_sms_gprs.equals("GPRS"))
                    {
                        if (GlobalConstant.isNetworkAvailable(getApplicationContext()))
                        {
                            new LoginOTP().execute();
                            // Stays disabled until LoginOTP's onPostExecute turns it back on.
                            b_Send_LOGINOTP.setEnabled(false);
                        }
                        else
                        {
                            CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Turn On InterNet Connection..");
                        }

                    }
                    else
                    {
                        CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Set GPRS Mode..");
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Enter Proper OTP.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resend does not read the code field, so it has no input check, only the mode and network
        // checks.
        b_ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getApplicationContext()))
                    {
                        new RESENDOTP().execute();
                        b_ResendOTP.setEnabled(false);
                    } else
                    {
                        CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Turn On InterNet Connection..");
                    }
                } else
                {
                    CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Set GPRS Mode..");
                }

            }
        });
    }
    /**
     * Validates the entered code with the service. Its empty return value is unused; results
     * travel through the activity's fields.
     */
    private class LoginOTP extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_LoginOTP_ResendOTP.this, "Processing...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                method = "login_with_otpvalidate";
                String data = URLEncoder.encode("action", "UTF-8") + "="
                        + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");
                // The code comes from s_OTP as read at click time. The mobile number is taken from
                // preferences under MT_MOBILENUMBER, not from a field on this screen.
                data += "&" + URLEncoder.encode("otp", "UTF-8") + "="
                        + URLEncoder.encode(s_OTP , "UTF-8");
                data += "&" + URLEncoder.encode("mobno", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_MOBILENUMBER), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data,"");

                // A reply that is not a JSON object throws here, and the catch sets ErrorInd =
                // true, which onPostExecute shows as the connection-failure dialog.
                JSONObject jsonObject = new JSONObject(strResponse);
                // a response_code in the reply means the stored credentials were rejected
                if (strResponse.contains("response_code"))
                {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                } else if (strResponse.contains("status"))
                {
                    status = jsonObject.getString("status");
                    if (status.equals("0"))
                    {
                        message = jsonObject.getString("message");
                        // Each getString throws if its key is missing, so a status "0" reply that
                        // lacks any one of these six keys is reported as a connection failure.
                        card_no = jsonObject.getString("cardno");
                        security_key = jsonObject.getString("securitykey");
                        sender_id = jsonObject.getString("sender_id");
                        aproved_status = jsonObject.getString("kyc_status");
                        kyc_flag = jsonObject.getString("kyc_flag");
                    }
                    if (status.equals("2"))
                    {
                        message = jsonObject.getString("message");
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                ErrorInd = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                if (ErrorInd)
                {
                    CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Server connection failed. Please try later.");
                }
                else if (status.equals("0"))
                {
                    // All five values are written under PREFS_NAME before startActivity opens
                    // MT_CustomerView.
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_CARD_NUMBER, card_no);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_SECURITYKEY, security_key);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_SENDER_ID, sender_id);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_APROVED_STATUS, aproved_status);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_KYC_FLAG, kyc_flag);

                    Intent win_MT_CustomerView = new Intent(MT_LoginOTP_ResendOTP.this, MT_CustomerView.class);
                    win_MT_CustomerView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Activity will become visible and create a new task
                    win_MT_CustomerView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(win_MT_CustomerView);
                    finish();
                    status = null;
                    MT_LoginOTP_ResendOTP.this.message = null;

                }
                else
                {
                    CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this,MT_LoginOTP_ResendOTP.this.message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, even when it threw, so the code field is cleared and Send
            // is re-enabled on every outcome.
            ed_EnetrOTP.setText("");
            ErrorInd =false;
            b_Send_LOGINOTP.setEnabled(true);
            super.onPostExecute(result);
        }
    }
    /**
     * Asks the service to send a new code to the stored mobile number. It writes the same status
     * and message fields as LoginOTP, and also stores event_loginotp.
     */
    private class RESENDOTP extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_LoginOTP_ResendOTP.this, "Processing...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // Same form body as the login request, but with action resend_otp and no otp
                // field.
                method = "resend_otp";
                String data = URLEncoder.encode("action", "UTF-8") + "="
                        + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("mobno", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_MOBILENUMBER), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data,"");
                System.out.println("response is........." + strResponse);

                JSONObject jsonObject = new JSONObject(strResponse);
                // a response_code in the reply means the stored credentials were rejected
                if (strResponse.contains("response_code"))
                {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                } else if (strResponse.contains("message"))
                {
                    message = jsonObject.getString("message");
                    status = jsonObject.getString("status");
                    event_loginotp = jsonObject.getString("event");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                ErrorInd = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                CustomData.progressBarClose();
                if (ErrorInd)
                {
                    CustomData.customDialogDisplay(MT_LoginOTP_ResendOTP.this, "Server connection failed. Please try later.");
                }
                else if (status.equals("0"))
                {

                    Toast.makeText(getApplicationContext(),"Check your mobile and enter otp.",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), MT_LoginOTP_ResendOTP.this.message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike LoginOTP, this leaves the entered code in place and resets only ErrorInd and
            // the Resend button.
            ErrorInd =false;
            b_ResendOTP.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
