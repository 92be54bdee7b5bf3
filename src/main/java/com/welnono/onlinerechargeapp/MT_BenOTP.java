/*
 * Runs the screen where a user confirms a new money-transfer beneficiary with a six-digit OTP, or
 * asks the server to send a new one. The Send button starts the BenOTP task and the Resend button
 * starts the RESENDOTP task. Each task posts a URL-encoded form to the same endpoint through
 * objRestfull.URLCaller. Each one passes its outcome from doInBackground to onPostExecute through
 * the activity fields status, message and ErrorInd, so these fields are written on a worker thread
 * and read back on the UI thread. A status of "0" from the OTP check opens the beneficiary list
 * and closes this screen.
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

/**
 * Holds the OTP field, its two buttons and the result fields that both inner tasks share.
 */
public class MT_BenOTP extends AppCompatActivity {
    private String Setting_sms_gprs;
    Button b_ResendOTP;
    Button b_SendOTP;
    /**
     * The Send click handler sets this on the UI thread before starting BenOTP, and
     * BenOTP.doInBackground reads it as the "otp" form value.
     */
    String s_OTP = null;
    RestFullServiceCaller objRestfull = null;
    private String strmessage = null;
    EditText ed_EnetrOTP;
    /**
     * Both tasks write status and message, and onPostExecute treats status "0" as success.
     */
    String status = null;
    String message = null;
    JSONObject jsonObject;
    String card_no = null;
    /**
     * This is set when URLCaller returns "Error", and in RESENDOTP on any exception as well. Each
     * onPostExecute resets it to false, so the next run starts clear.
     */
    private boolean ErrorInd = false;
    private String method = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_ben_otp);

        Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplication(), GlobalConstant.Setting_sms_gprs);
        objRestfull = new RestFullServiceCaller();
        b_SendOTP = (Button) findViewById(R.id.b_mt_ben_otp_OTPSENDbt);
        b_ResendOTP = (Button) findViewById(R.id.b_mt_ben_otp_OTPRESENDbt);
        ed_EnetrOTP = (EditText) findViewById(R.id.ed_mt_ben_otp_ENTEROTP);
        b_SendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_OTP = ed_EnetrOTP.getText().toString();
                // Only the length is checked, not the characters: "12ab56" is sent, while "12345"
                // shows the toast and starts no task.
                if (s_OTP.length() == 6) {
                    if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                        new BenOTP().execute();
                        // The button stays disabled until BenOTP.onPostExecute enables it again,
                        // so repeated taps cannot start overlapping verifications.
                        b_SendOTP.setEnabled(false);
                    } else {
                        CustomData.customDialogDisplay(MT_BenOTP.this, "Turn On InterNet Connection..");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter Proper OTP.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        b_ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                    // RESENDOTP.onPostExecute enables the Resend button again.
                    new RESENDOTP().execute();
                    b_ResendOTP.setEnabled(false);
                } else {
                    CustomData.customDialogDisplay(MT_BenOTP.this, "Turn On InterNet Connection..");
                }
            }
        });
    }

    private class BenOTP extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_BenOTP.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Clearing status here means a response that matches none of the branches below
                // reaches onPostExecute with status null. message is not cleared and keeps its
                // last value.
                status = null;
                method = "benRegisterOTP";
                // Each name and value is encoded separately with UTF-8 URL encoding, so a value
                // containing "&" or "=" becomes "%26" or "%3D" and cannot split the name=value
                // pairs joined by "&".
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                // The beneficiary id and the card number (next lines) come from values stored
                // earlier through Util, not from this screen.
                data += "&" + URLEncoder.encode("benid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_BENID), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(s_OTP, "UTF-8");
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);
                // "Error" marks a connection failure. Any response containing "response_code" is
                // treated as an authentication failure. This check runs before the "status" check,
                // so it wins even when both keys are present.
                if (strResponse.equals("Error")) {
                    ErrorInd = true;
                } else if (strResponse.contains("response_code")) {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                } else if (strResponse.contains("status")) {
                    // This local object hides the jsonObject field, so the field is never filled.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // getString throws when a key is missing. If "status" is present but "message"
                    // is not, status is set and message keeps its previous value.
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                if (ErrorInd) {
                    CustomData.customDialogDisplay(MT_BenOTP.this, "Server connection failed. Please try later.");
                } else {
                    // A status of "0" means success. If neither key was found, status is null
                    // here, and the exception handler below swallows the resulting exception.
                    if (status.equals("0")) {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                        Intent win_MT_ViewBenificiary = new Intent(MT_BenOTP.this, MTViewBenificiary.class);
                        // With CLEAR_TOP, any activities above an existing MTViewBenificiary in
                        // the task are removed, and that instance is brought forward instead of
                        // being stacked again.
                        win_MT_ViewBenificiary.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        win_MT_ViewBenificiary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(win_MT_ViewBenificiary);
                        // finish() removes the OTP screen, so Back from the beneficiary list does
                        // not return to it.
                        finish();
                        status = null;
                        message = null;
                    } else {
                        CustomData.customDialogDisplay(MT_BenOTP.this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The entered OTP is cleared after every attempt, whether it passed, failed or threw.
            ed_EnetrOTP.setText("");
            ErrorInd = false;
            b_SendOTP.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Requests a fresh OTP for the pending beneficiary. It follows the same flow as BenOTP but
     * handles errors differently.
     */
    private class RESENDOTP extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_BenOTP.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // This request sends only action, userid, password, applnType and cardno; unlike
                // BenOTP it has no benid or otp.
                method = "resend_otp_addBenef";
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);
                if (strResponse.equals("Error")) {
                    ErrorInd = true;
                } else {
                    // Parsing happens before the key checks. A body that is not JSON throws here
                    // and is reported through ErrorInd.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (strResponse.contains("response_code")) {
                        message = "Password changed. Login again.";
                        status = "Authentication Error.";
                    } else if (strResponse.contains("message")) {
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike BenOTP, any exception here (encoding, transport or JSON) is reported as a
                // connection failure.
                ErrorInd = true;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                if (ErrorInd) {
                    CustomData.customDialogDisplay(MT_BenOTP.this, "Server connection failed. Please try later.");
                } else {
                    // The server message is shown for every result that is not an error. Status
                    // "0" adds a second toast telling the user to check their phone.
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    if (status.equals("0")) {
                        Toast.makeText(getApplicationContext(), "Check your mobile and enter otp.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ErrorInd = false;
            // The Resend button is enabled again even after a failure, so the user can retry.
            b_ResendOTP.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
