/*
 * Lets a user ask for a password reset by mobile number. The send button checks for a network
 * connection first and then for a non-empty number, and only then starts ResetPassword. That task
 * builds a form body with method forgot_password, passes it to CustomData.replyMessage off the UI
 * thread, and shows the returned text in a dialog. The back button opens LoginActivity and
 * finishes this screen.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;

import java.net.URLEncoder;

public class ForgotPassword extends AppCompatActivity {

    EditText et_mobNo;
    Button b_back,b_send;
    String s_mobNo=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);

        et_mobNo=(EditText)findViewById(R.id.elayout_otp_MOBNOed);
        b_back=(Button)findViewById(R.id.blayout_otp_BACKbt);
        b_send=(Button)findViewById(R.id.blayout_otp_SENDbt);
        et_mobNo.setImeOptions(EditorInfo.IME_ACTION_DONE);

        b_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iback = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(iback);
                // Finishing removes this screen, so going back from the login screen does not
                // return here.
                finish();
            }
        });

        b_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_mobNo=et_mobNo.getText().toString();
                //CHECKING FOR INTERNET
                if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {

                    // Only an empty field is rejected; the number is sent as typed, with no length
                    // or digit check.
                    if(s_mobNo.length()==0){

                        Toast.makeText(getApplicationContext(),"Enter mobile number.",Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        new ResetPassword().execute();
                    }


                }
                else
                {
                    CustomData.customDialogDisplay(ForgotPassword.this, "No internet connection.");
                }

            }
        });


    }

    /**
     * Asks the web service (method forgot_password) for a new password for the account with the
     * mobile number, and shows the reply in a dialog.
     */
    private class ResetPassword extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            CustomData.progressBar(ForgotPassword.this,"Sending...");
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            try
            {
                // Fixed method and applnType values plus the typed number, each encoded as UTF-8
                // and joined with "&".
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("forgot_password", "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(s_mobNo, "UTF-8");

                return CustomData.replyMessage(data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Reached only after an exception, so onPostExecute then passes null to the dialog.
            return null;
        }

        protected void onPostExecute(String result)
        {
            try
            {
                // Any error while closing the progress bar is ignored so that the reply dialog
                // still appears.
                CustomData.progressBarClose();
            }
            catch(Exception e){}
            CustomData.customDialogDisplay(ForgotPassword.this, result);
            super.onPostExecute(result);
        }
    }
}
