/*
 * A registration screen: on Submit it reads every form field, validates them in a fixed order and
 * shows a toast for the first failure. When all checks pass it runs GetResult, which posts the
 * form to the web service with method signup and shows the text it returns in a dialog. The s_
 * fields carry the values captured at click time into the background task.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

public class SignUp extends AppCompatActivity
{
    EditText et_Username;
    EditText et_FullName;
    EditText et_Password;
    EditText et_ConfirmPassword;
    EditText et_Mobile;
    EditText et_Email;
    EditText et_Address;
    EditText et_City;
    EditText et_Pin;
    CheckBox cb_Agree;
    TextView tv_TermsNcond;
    Button b_Submit;

    /**
     * These are overwritten from the form on every Submit click before GetResult can start, so
     * their initial values are never sent.
     */
    String s_Username=null;
    String s_FullName=null;
    String s_Password=null;
    String s_Mobile=null;
    String s_ConfirmPassword=null;
    String s_Email=null;
    String s_Address="";
    String s_City=null;
    String s_Pin="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup);

        et_Username=(EditText) findViewById(R.id.et_set_username);
        et_FullName=(EditText) findViewById(R.id.et_set_fullname);
        et_Password=(EditText) findViewById(R.id.et_set_password);
        et_ConfirmPassword=(EditText) findViewById(R.id.et_set_confirm_password);
        et_Mobile=(EditText) findViewById(R.id.et_set_mobile_no);
        et_Email=(EditText) findViewById(R.id.et_set_email_id);
        et_Address=(EditText) findViewById(R.id.et_set_address);
        et_City=(EditText) findViewById(R.id.et_set_city);
        et_Pin=(EditText) findViewById(R.id.et_set_pin);

        b_Submit=(Button) findViewById(R.id.b_submit);

        // Every field shows a Done action on the keyboard instead of moving on to the next field.
        et_Username.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_FullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_ConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Mobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_City.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Pin.setImeOptions(EditorInfo.IME_ACTION_DONE);

        b_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All fields are read first, so the validation below and the request use the same
                // snapshot of the form.
                s_Username=et_Username.getText().toString();
                s_FullName=et_FullName.getText().toString();
                s_Password=et_Password.getText().toString();
                s_ConfirmPassword=et_ConfirmPassword.getText().toString();
                s_Mobile=et_Mobile.getText().toString();
                s_Email=et_Email.getText().toString();
                s_Address=et_Address.getText().toString();
                s_City=et_City.getText().toString();
                s_Pin=et_Pin.getText().toString();

                // The checks are nested, so only the first failure's message appears. Email and
                // pin are never checked and may be sent empty.
                if(s_FullName.length()!=0)
                {
                    if(s_Username.length()!=0)
                    {
                        if(s_Password.length()!=0)
                        {
                            // The range is inclusive: 5 characters are rejected, 6 and 20 are
                            // accepted, and 21 is rejected. The empty case is caught just above,
                            // so an empty password shows "Enter password." instead of this length
                            // message.
                            if(s_Password.length()>=6 && s_Password.length()<=20)
                            {
                                if(s_ConfirmPassword.length()!=0)
                                {
                                    if(s_ConfirmPassword.equals(s_Password))
                                    {
                                        // Only the length is checked: exactly 10 characters, with
                                        // no test that they are digits.
                                        if(s_Mobile.length()==10)
                                        {
                                            if(s_Address.length()!=0)
                                            {
                                                if(s_City.length()!=0)
                                                {
                                                    // A fresh task is created for each valid submit,
                                                    // because an AsyncTask instance can be executed only
                                                    // once.
                                                    new GetResult().execute();
                                                } else Toast.makeText(getApplicationContext(),"Enter city.", Toast.LENGTH_SHORT).show();
                                            } else Toast.makeText(getApplicationContext(),"Enter address.", Toast.LENGTH_SHORT).show();
                                        } else Toast.makeText(getApplicationContext(),"Invalid length for a mobile number.",Toast.LENGTH_SHORT).show();
                                    } else Toast.makeText(getApplicationContext(),"Password mismatch.", Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(getApplicationContext(),"Re enter password.", Toast.LENGTH_SHORT).show();
                            } else Toast.makeText(getApplicationContext(),"Password length should be 6 to 20 characters.",Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(getApplicationContext(),"Enter password.",Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(getApplicationContext(),"Enter username.", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getApplicationContext(),"Enter full name.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a progress dialog while it runs, closes it when done and shows the reply in a dialog.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // The dialog opened here is closed in onPostExecute.
            CustomData.progressBar(SignUp.this,"Signing Up...");
            super.onPreExecute();
        }

        /**
         * Posts the form to the web service (method signup) and returns the text to show: the
         * reply's message, or the connection failure.
         */
        protected String doInBackground(String... urls) {
            try
            {
                // Each key and value is URL-encoded as UTF-8 and the pairs are joined with &, in
                // the order the form fields are listed.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("signup", "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(s_FullName, "UTF-8");
                data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(s_Username, "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(s_Password, "UTF-8");
                data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(s_Mobile, "UTF-8");
                data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(s_Email, "UTF-8");
                data += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(s_Address, "UTF-8");
                data += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(s_City, "UTF-8");
                data += "&" + URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode(s_Pin, "UTF-8");

                return CustomData.replyMessage(data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // After an exception the result is null, and that null is what onPostExecute passes to
            // the dialog.
            return null;
        }

        protected void onPostExecute(String result)
        {


            // Closing the progress dialog has its own try so that a failure there does not stop
            // the result dialog from being shown.
            try
            {
                CustomData.progressBarClose();
            }
            catch(Exception e){}
            CustomData.customDialogDisplay(SignUp.this, result);
            super.onPostExecute(result);
        }

    }

}
