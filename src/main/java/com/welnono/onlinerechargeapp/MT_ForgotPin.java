/*
 * Lets a user request a PIN reset for a 10-character mobile number. The Send button checks the
 * length, the stored SMS/GPRS setting and network availability, then starts ForgotPIN. ForgotPIN
 * posts a URL-encoded forgotpin request, carrying the stored user id and password, to the
 * money-transfer web service. Its background step fills the activity fields message, status and
 * ErrorInd, which onPostExecute reads back on the UI thread to show the outcome; on status "0" it
 * returns to MTLogin2. The button stays disabled while the task runs.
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

public class MT_ForgotPin extends AppCompatActivity
{
    Button bt_SEND;
    EditText ed_MOBILENO;
    JSONObject jsonObject;
    /**
     * Holds the number as read at click time; doInBackground reads this field later, so it must be
     * set before the task starts.
     */
    String s_MOBILENO= null;
    RestFullServiceCaller objRestfull = null;
    private String strmessage = null;
    String status = null;
    String message =null;
    String card_no=null;
    String event_loginotp =null;
    /**
     * Set only when the service call returns the literal text "Error"; onPostExecute checks it and
     * then resets it for the next attempt.
     */
    private boolean ErrorInd = false;
    private String method = null;
    private String Setting_sms_gprs;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_forgot_pin);
        // Read once at creation, so a change to this setting made elsewhere is not seen until the
        // activity is created again.
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplication(), GlobalConstant.Setting_sms_gprs);
        objRestfull = new RestFullServiceCaller();
        bt_SEND = (Button)findViewById(R.id.bmt_login2_FORGOTPINSENDbt);
        ed_MOBILENO = (EditText)findViewById(R.id.emt_forgotpin_MOBILENOet);
        bt_SEND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                s_MOBILENO = ed_MOBILENO.getText().toString();
                // Only the character count is checked, not that every character is a digit.
                if (s_MOBILENO.length() == 10)
                {
                    if (Setting_sms_gprs.equals("GPRS"))
                    {
                        if (GlobalConstant.isNetworkAvailable(getApplicationContext()))
                        {
                            new ForgotPIN().execute();
                            // The button stays disabled until onPostExecute re-enables it, so
                            // repeated taps cannot start parallel requests.
                            bt_SEND.setEnabled(false);
                        }
                        else
                        {
                            CustomData.customDialogDisplay(MT_ForgotPin.this, "Turn On InterNet Connection..");
                        }
                    }
                    else
                    {
                        CustomData.customDialogDisplay(MT_ForgotPin.this, "Set GPRS Mode..");
                    }
                } else
                {
                    Toast.makeText(getApplicationContext(), "Invalid Length Of Mobile Number.", Toast.LENGTH_SHORT).show();
                }
            }
            });
        }
    /**
     * Runs the forgot-PIN request off the UI thread. Results reach the UI through the outer
     * activity's fields, not through the returned string, which is always empty.
     */
    private class ForgotPIN extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_ForgotPin.this, "Processing...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                method = "forgotpin";
                // Each key and value is UTF-8 URL-encoded and joined with & into a form body, e.g.
                // action=forgotpin&userid=...&password=...&applnType=android&mobno=....
                String data = URLEncoder.encode("action", "UTF-8") + "="
                        + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("mobno", "UTF-8") + "="
                        + URLEncoder.encode(s_MOBILENO, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........."+strResponse);
                // Any other reply is parsed as JSON. A parse failure goes to the catch, which
                // leaves ErrorInd false.
                if (strResponse.equals("Error"))
                {
                    ErrorInd = true;
                }
                else {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // a response_code in the reply means the stored credentials were rejected
                    if (strResponse.contains("response_code"))
                    {
                        message = "Password changed. Login again.";
                        status = "Authentication Error.";
                    } else if (strResponse.contains("message"))
                    {
                        // getString throws if the key is absent, which skips the rest of this
                        // block and goes to the catch.
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();
                if (ErrorInd)
                {
                    CustomData.customDialogDisplay(MT_ForgotPin.this, "Server connection failed. Please try later.");
                }
                else
                {
                    // The "" + prefix turns a null message into the text "null" instead of
                    // throwing.
                    Toast.makeText(getApplicationContext(), "" + MT_ForgotPin.this.message, Toast.LENGTH_SHORT).show();
                    // Only status "0" leaves this screen; any other status keeps the user here to
                    // try again.
                    if (status.equals("0"))
                    {
                        // go back to the MTLogin2 activity
                        Intent win_mtlogin2 = new Intent(MT_ForgotPin.this, MTLogin2.class);
                        // CLEAR_TOP removes the activities above an existing MTLogin2 instance, so
                        // the user lands on that instance rather than on a new copy stacked above
                        // this screen.
                        win_mtlogin2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Activity will become visible and create a new task
                        win_mtlogin2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(win_mtlogin2);
                        finish();
                        status = null;
                        MT_ForgotPin.this.message = null;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // These resets come after the try block, so they run even when it threw, and the
            // screen is ready for another attempt on every outcome.
            ed_MOBILENO.setText("");
            ErrorInd = false;
            bt_SEND.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
