/*
 * Shows a form for registering a new customer under the signed-in account and sends it to a web
 * service. onActivityCreated finds the views, starts with the submit button disabled, and attaches
 * three listeners. Watchers on the username and mobile fields start background availability checks
 * that show or hide a hint and enable or disable submit. The submit click checks the fields in a
 * fixed order and starts GetResult. The form values live in the s_ fields, which the background
 * tasks read, and GetResult passes status, message and ErrorInd from its worker step to
 * onPostExecute.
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

public class AddCustomer extends Fragment {

    Button b_Submit;
    EditText  et_Username, et_FullName, et_Password, et_Mobile, et_Email, et_Address, et_City, et_Pin;
    TextView tv_MobileAvailability, tv_UsernameAvailability;
    /**
     * Filled from the edit texts on the UI thread: all of them on submit, username and mobile also
     * by their watchers. The background tasks read these fields, not the views.
     */
    String s_Username = null, s_FullName = null, s_Password = null, s_Mobile = null, s_Email = "", s_Address = null, s_City = "", s_Pin = null;
    /**
     * Read from shared preferences once in onActivityCreated. Every network action runs only when
     * it equals "GPRS", so changing the preference takes effect only when the fragment is created
     * again.
     */
    private String Setting_sms_gprs;

    String method_newuser = "add_new_user";
    /**
     * status and message are set in GetResult's worker step and consumed in its onPostExecute. The
     * availability tasks declare their own local strResponse, so they never overwrite this field.
     */
    String strResponse = null, strUsernameResponse = null, strMobileResponse = null, status = null, message = null;
    /**
     * Sent as the value of the "method" parameter to pick the server operation.
     */
    String method_check_username ="checkusername", method_check_mobile ="checkmobile";
    /**
     * Set when the add-user call returns the literal "Error" or a reply that cannot be read.
     * onPostExecute reads it and then resets it to false, so one failed call does not affect the next.
     */
    private boolean ErrorInd = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.addcustomer, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

        // Views are looked up through the activity, which works here because onActivityCreated
        // runs after onCreateView has attached the inflated layout.
        et_Username = (EditText) getActivity().findViewById(R.id.et_add_customer_USERNAMEet);
        et_FullName = (EditText) getActivity().findViewById(R.id.et_add_customer_FULLNAMEet);
        et_Password = (EditText) getActivity().findViewById(R.id.et_add_customer_PASSWORDet);
        et_Mobile = (EditText) getActivity().findViewById(R.id.et_add_customer_MOBILEet);
        et_Email = (EditText) getActivity().findViewById(R.id.et_add_customer_EMAILet);
        et_Address = (EditText) getActivity().findViewById(R.id.et_add_customer_ADDRESSet);
        et_City = (EditText) getActivity().findViewById(R.id.et_add_customer_CITYet);
        et_Pin = (EditText) getActivity().findViewById(R.id.et_add_customer_PINet);
        b_Submit = (Button) getActivity().findViewById(R.id.b_add_customer_SUBMITb);

        tv_MobileAvailability = (TextView) getActivity().findViewById(R.id.t_add_customer_MOBILEAVAILABILITYtv);
        tv_UsernameAvailability = (TextView) getActivity().findViewById(R.id.t_add_customer_USERNAMEAVAILABILITYtv);
        // Both hints stay hidden until an availability check reports a value that is not free.
        tv_MobileAvailability.setVisibility(View.GONE);
        tv_UsernameAvailability.setVisibility(View.GONE);

        // Submit is enabled later by a check whose status is "Success", or by a watcher when its
        // field is shorter than its check length. For example, typing "ab" as username enables it.
        b_Submit.setEnabled(false);

        et_Username.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_FullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Mobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_City.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Pin.setImeOptions(EditorInfo.IME_ACTION_DONE);

        b_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are taken at click time, so an edit made after the last availability
                // check is still the one submitted.
                s_Username = et_Username.getText().toString();
                s_FullName = et_FullName.getText().toString();
                s_Password = et_Password.getText().toString();
                s_Mobile = et_Mobile.getText().toString();
                s_Email = et_Email.getText().toString();
                s_Address = et_Address.getText().toString();
                s_City = et_City.getText().toString();
                s_Pin = et_Pin.getText().toString();

                // Checks run in order: mode, network, full name, username present, username at
                // least 4, password present, password 6 to 20, mobile exactly 10, address, pin
                // exactly 6. The first failure shows its toast and stops. Email and city are not
                // checked and may be empty. Mobile and pin are checked by length only. For
                // example, username "abc" with all else valid shows the username-length toast.
                if(Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        if (s_FullName.length() != 0) {
                            if (s_Username.length() != 0) {
                                if(s_Username.length()>=4){
                                    if (s_Password.length() != 0) {
                                        if (s_Password.length()>=6 && s_Password.length()<=20) {
                                            if (s_Mobile.length() == 10) {
                                                if (s_Address.length() != 0) {
                                                    if (s_Pin.length() == 6) {
                                                        // A new task is made for each valid click because an
                                                        // AsyncTask instance can run only once.
                                                        new GetResult().execute();
                                                    } else {
                                                        Toast.makeText(getActivity(), "Enter a 6 digit pin.", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), "Enter address.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), "Invalid length for a mobile number.", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), "Password length should be 6 to 20 characters.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Enter password.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else{
                                    Toast.makeText(getActivity(), "Username length should be atleast 4.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Enter username.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Enter full name.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Set GPRS mode.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_Username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads the text after each edit. Typing "abcdef" starts checks for
                // "abcd", "abcde" and "abcdef", and each reply sets the button again.
                String tempUsername = "";
                tempUsername = s.toString();

                if (Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        if(tempUsername.length()>=4) {
                            s_Username = et_Username.getText().toString();
                            new UsernameAvailability().execute();
                        }
                        else{
                            tv_UsernameAvailability.setVisibility(View.GONE);
                            // Below four characters no check runs and submit is enabled. The click
                            // validation then rejects the short username.
                            b_Submit.setEnabled(true);
                        }
                    }
                }

            }
        });

        et_Mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempMobile = "";
                tempMobile = s.toString();

                // Both this check and the username check write the same button, so its state
                // reflects whichever reply was handled last.
                if (Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        // Only a length of exactly 10 starts the check. Any other length hides the
                        // hint and enables submit.
                        if(tempMobile.length()==10) {
                            s_Mobile = et_Mobile.getText().toString();
                            new MobileAvailability().execute();
                        }
                        else{
                            tv_MobileAvailability.setVisibility(View.GONE);
                            b_Submit.setEnabled(true);
                        }
                    }
                }

            }
        });
    }

    /**
     * Sends the add-user request with the stored account credentials and the form values, then
     * parses the reply into status and message for onPostExecute.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed at the start of onPostExecute.
            CustomData.progressBar(getActivity(), "Adding User...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            RestFullServiceCaller objRestfull = new RestFullServiceCaller();
            try {
                // Each key and value is URL-encoded as UTF-8 and joined with "&" as form data. The
                // user id, password and coparent id come from shared preferences, and email and
                // city may be empty strings.
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method_newuser, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8")
                        + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("coparent_id", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.CoparentID), "UTF-8");
                data += "&" + URLEncoder.encode("child_name", "UTF-8")
                        + "=" + URLEncoder.encode(s_FullName, "UTF-8");
                data += "&" + URLEncoder.encode("child_username", "UTF-8")
                        + "=" + URLEncoder.encode(s_Username, "UTF-8");
                data += "&" + URLEncoder.encode("child_password", "UTF-8")
                        + "=" + URLEncoder.encode(s_Password, "UTF-8");
                data += "&" + URLEncoder.encode("child_mobile", "UTF-8")
                        + "=" + URLEncoder.encode(s_Mobile, "UTF-8");
                data += "&" + URLEncoder.encode("child_email", "UTF-8")
                        + "=" + URLEncoder.encode(s_Email, "UTF-8");
                data += "&" + URLEncoder.encode("child_address", "UTF-8")
                        + "=" + URLEncoder.encode(s_Address, "UTF-8");
                data += "&" + URLEncoder.encode("child_city", "UTF-8")
                        + "=" + URLEncoder.encode(s_City, "UTF-8");
                data += "&" + URLEncoder.encode("child_pin", "UTF-8")
                        + "=" + URLEncoder.encode(s_Pin, "UTF-8");

                // The code treats the literal reply "Error" as a failed call.
                strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                if (strResponse.equals("Error")) {
                    ErrorInd = true;
                } else {
                    // Parsing happens before the key checks, so a reply that is not JSON throws
                    // and the catch sets ErrorInd.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // Any reply containing "response_code" is treated as an authentication
                    // failure, and its response_message is shown.
                    if (strResponse.contains("response_code")) {
                        status = "Authentication Error.";
                        message = jsonObject.getString("response_message");
                    } else if (strResponse.contains("message")) {
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                }
            } catch (Exception e) {
                ErrorInd = true;
            }
            // The return value is unused because results travel through the fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any exception while closing the progress dialog or showing the dialog is
                // swallowed, and ErrorInd is still reset below.
                CustomData.progressBarClose();
                // A failed call shows the connection-failed dialog. Every other outcome shows the
                // reply's message, and the form is cleared once the customer is added.
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                } else {
                    CustomData.customDialogDisplay(getActivity(), message);
                    // Comparing from the literal handles a null status without throwing.
                    if ("Success".equals(status)) {
                        setEmpty();
                    }
                    // Cleared so that a later reply with neither key cannot show this reply's text
                    // again.
                    status = null;
                    message = null;
                }
            } catch (Exception e) {
            }
            ErrorInd = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Clearing username and mobile fires their watchers with empty text. In GPRS mode with a
     * network, this hides both hints and enables submit.
     */
    private void setEmpty() {
        et_Username.setText("");
        et_FullName.setText("");
        et_Password.setText("");
        et_Mobile.setText("");
        et_Email.setText("");
        et_Address.setText("");
        et_City.setText("");
        et_Pin.setText("");
    }

    // Asks the server whether the mobile number is still free and toggles the hint and submit button
    private class MobileAvailability extends AsyncTask<String, Void, String> {
        /**
         * Runs the mobile check off the UI thread. The result is applied through runOnUiThread,
         * and onPostExecute does nothing extra.
         */
        @Override
        protected String doInBackground(String... args) {
            RestFullServiceCaller objRestfull = new RestFullServiceCaller();
            try {

                // The request carries the check-mobile method, the stored credentials and the
                // current s_Mobile.
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method_check_mobile, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("mobile", "UTF-8")
                        + "=" + URLEncoder.encode(s_Mobile, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8")
                        + "=" + URLEncoder.encode("android", "UTF-8");

                // This local shadows the field, so the add-user reply stays untouched.
                String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                // A missing "status" key or a reply that is not JSON throws, and the catch leaves
                // the hint and button as they were.
                JSONObject jsonObject = new JSONObject(strResponse);
                final String mobileStatus = jsonObject.getString("status");

                System.out.println("message is..." + mobileStatus);
                // View changes must happen on the UI thread, while doInBackground runs on a worker
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // "Success" means the number is free: hide the hint and enable submit.
                            // Any other status shows the hint and disables submit.
                            if(mobileStatus.equals("Success")) {
                                tv_MobileAvailability.setVisibility(View.GONE);
                                b_Submit.setEnabled(true);
                            }
                            else {
                                tv_MobileAvailability.setVisibility(View.VISIBLE);
                                b_Submit.setEnabled(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
        }
    }

    // Asks the server whether the username is still free and toggles the hint and submit button
    private class UsernameAvailability extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // Works the same way as the mobile check, but uses the check-username method and
            // s_Username.
            RestFullServiceCaller objRestfull = new RestFullServiceCaller();
            try {
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method_check_username, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("username", "UTF-8")
                        + "=" + URLEncoder.encode(s_Username, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8")
                        + "=" + URLEncoder.encode("android", "UTF-8");

                // This local shadows the field, so it cannot replace GetResult's reply.
                String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                // The same failure rule holds: a bad reply or a missing "status" throws, and the
                // UI keeps its current state.
                JSONObject jsonObject = new JSONObject(strResponse);
                final String usernameStatus = jsonObject.getString("status");

                System.out.println("message is..." + usernameStatus);
                // The UI update is posted to the main thread from the worker step, not done in
                // onPostExecute.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Exactly "Success" counts as free. Anything else marks the username
                            // taken and blocks submit until a later check or watcher enables it.
                            if(usernameStatus.equals("Success")) {
                                tv_UsernameAvailability.setVisibility(View.GONE);
                                b_Submit.setEnabled(true);
                            }
                            else {
                                tv_UsernameAvailability.setVisibility(View.VISIBLE);
                                b_Submit.setEnabled(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
        }
    }
}
