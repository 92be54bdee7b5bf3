/*
 * A screen that takes the six-character code the user types and sends it to a money-transfer web
 * service, together with the stored user id, password, transaction id and card number. The verify
 * button's listener checks the code length, the stored "GPRS" setting and network availability,
 * then starts SendOTP and disables the button. SendOTP builds a form-encoded body on a background
 * thread and parses the reply into the activity's status and message fields. Its onPostExecute
 * reads those fields and either opens MTLogin2 and finishes this screen, or shows a dialog. It
 * then clears the input and enables the button again.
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

public class MT_OTP extends AppCompatActivity {

    /**
     * Read once in onCreate from shared preferences; only the exact value "GPRS" lets the click
     * handler go on to the network check.
     */
    private String Setting_sms_gprs;
    Button bt_verify;
    EditText ed_verifyotp;
    /**
     * Captured by the click listener just before SendOTP starts, and read later by doInBackground,
     * so it must be set before execute is called.
     */
    private String s_varifyotp="";

    RestFullServiceCaller objRestfull=null;
    private String method="";
    private String strmessage="";

    JSONObject jsonObject;
    /**
     * Written by doInBackground and read by onPostExecute; the value "0" selects the success path
     * that opens the login screen.
     */
    String status="";
    String message="";

    /**
     * Set when building the request, calling the service or parsing the reply throws;
     * onPostExecute then shows the connection-failure dialog instead of the message, and resets
     * this flag to false.
     */
    private boolean ErrorInd=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_varification_otp);

/**************Retrieving the Setting value from SharedPrefrence****************************************/

        Setting_sms_gprs=Util.getSharedPrefrenceValue(getApplication(), GlobalConstant.Setting_sms_gprs);
        objRestfull=new RestFullServiceCaller();

        ed_verifyotp=(EditText)findViewById(R.id.emt_varification_otp_OTPet);
        bt_verify=(Button)findViewById(R.id.bmt_varification_otp_VARIFYbt);


        bt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                s_varifyotp = ed_verifyotp.getText().toString();

                // Only exactly six characters pass, whatever they are. For example "12345" or
                // "1234567" shows the toast and sends nothing.
                if(s_varifyotp.length()==6) {

                    if (Setting_sms_gprs.equals("GPRS")) {

                        if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {

                            new SendOTP().execute();
                            // Disabled right after the task starts so a second tap cannot start a
                            // parallel request; onPostExecute enables it again whatever the
                            // outcome.
                            bt_verify.setEnabled(false);

                        } else {

                            CustomData.customDialogDisplay(MT_OTP.this, "Turn On Internet Connection..");
                        }
                    } else {
                        CustomData.customDialogDisplay(MT_OTP.this, "Set GPRS Mode..");
                    }

                }else
                {
                    Toast.makeText(getApplicationContext(),"Enter Valid OTP.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        }




    /*****************Sending OTP to the web service****************************************************************************/

    private class SendOTP extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

            CustomData.progressBar(MT_OTP.this, "Processing...");
            super.onPreExecute();

        }


        @Override
        protected String doInBackground(String... arg0) {

            try {

                method="provide_otp_reg";
                // Each key and value is UTF-8 URL-encoded and joined with "&" into a form body,
                // e.g. "action=provide_otp_reg&userid=...&otp=123456&...".
                String data  = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(s_varifyotp, "UTF-8");
                // The transaction id and card number must already be in shared preferences under
                // these keys, or the request carries whatever the util returns for a missing key.
                data += "&" + URLEncoder.encode("transid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_REGISTER_Transaction_ID), "UTF-8");
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                String strResponse=objRestfull.URLCaller("https://mt-api.example/money-transfer/mtWebservice.php",data,"");

                System.out.println("response is........."+strResponse);
                // Parsed before the key checks, so a reply that is not JSON throws and sets
                // ErrorInd.
                JSONObject jsonObject=new JSONObject(strResponse);
                // A reply containing the text "response_code" anywhere is taken as an
                // authentication failure, and wins over "status" if both appear. Status then is
                // not "0", so this message is shown in a dialog.
                if(strResponse.contains("response_code"))
                {
                    message="Password changed. Login again.";
                    status="Authentication Error.";
                }
                else
                if(strResponse.contains("status"))
                {
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                }


            }catch (Exception e)
            {
                e.printStackTrace();
                ErrorInd=true;
            }return "";
        }
        @Override
        protected void onPostExecute(String result) {

            try
            {
                CustomData.progressBarClose();

                // Checked in this order: a failure flag first, then status "0" for success, and
                // any other status shows the server's message.
                if(ErrorInd)
                {
                    CustomData.customDialogDisplay(MT_OTP.this,"Server connection failed. Please try later.");
                }
                else if(status.equals("0"))
                {

                    Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_SHORT).show();
                    /*************** Open Login Page  **********************************/

                    Intent i = new Intent(MT_OTP.this, MTLogin2.class);//go back to login activity
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // prevents the user from returning to same activity
                    // NEW_TASK goes with CLEAR_TOP so the login activity is started with the
                    // existing stack above it cleared.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
                else
                {
                    CustomData.customDialogDisplay(MT_OTP.this,message);

                }

                // Cleared after each result has been shown, so a stored message is not shown
                // again.
                status=null;
                message=null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Placed outside the try, so the input is cleared, the flag reset and the button
            // enabled even if the display code throws.
            ed_verifyotp.setText("");
            ErrorInd=false;
            bt_verify.setEnabled(true);

            super.onPostExecute(result);
        }
    }

}
