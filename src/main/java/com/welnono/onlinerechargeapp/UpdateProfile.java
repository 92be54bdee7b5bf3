/*
 * Shows the user's profile in a form, checks the edited values and posts them to the web service
 * as an update_profile request. onActivityCreated binds the views, prefills them from shared
 * preferences and wires the button. A click copies every field into the s_ strings and, only in
 * GPRS mode with a network and passing checks, starts GetResult. Its background step builds and
 * sends the request and leaves status, message and ErrorInd for onPostExecute. That method shows
 * either a failure or the server's reply, then resets that state and, on success, clears the
 * editable fields.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdateProfile extends Fragment {
    EditText et_FullName,et_Email,et_Address,et_City,et_Pin,et_Mobile;
    EditText et_Username,et_UserID;
    /**
     * Copied from the form on each click and read by the background task; of these, only the full
     * name, email, address, city and pin go into the request.
     */
    String s_Username = null, s_FullName = null, s_Mobile = null,s_Email="",s_Address = null,s_City="",s_Pin = null,s_UserID = null;
    Button b_Update;
    String method = "update_profile";
    String strResponse = null;
    /**
     * Taken from the server reply in doInBackground and joined into the success dialog by
     * onPostExecute.
     */
    String status = null,message = null;
    /**
     * Set when the server cannot be reached or its reply cannot be read; cleared once the failure
     * is shown.
     */
    private boolean ErrorInd = false;

    private String Setting_sms_gprs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.update_profile, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only assigned here, so the GPRS check in the click handler uses the mode saved when this
        // fragment's activity was created.
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Setting_sms_gprs);
        et_Username = (EditText)getActivity().findViewById(R.id.eupdate_profileUSERNAMEet);
        et_UserID = (EditText)getActivity().findViewById(R.id.eupdate_profileUSERIDet);
        et_FullName = (EditText)getActivity().findViewById(R.id.eupdate_profileFULLNAMEet);
        et_Mobile = (EditText)getActivity().findViewById(R.id.eupdate_profileMOBILEet);
        et_Email = (EditText)getActivity().findViewById(R.id.eupdate_profileEMAILIDet);
        et_Address = (EditText)getActivity().findViewById(R.id.eupdate_profileADDRESSet);
        et_City = (EditText)getActivity().findViewById(R.id.eupdate_profileCITYet);
        et_Pin = (EditText)getActivity().findViewById(R.id.eupdate_profilePINCODEet);
        b_Update = (Button)getActivity().findViewById(R.id.bupdate_profileUPDATEb);

        et_FullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_City.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Pin.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Any exception stops the remaining prefills and is ignored, leaving the later fields
        // untouched instead of ending the fragment.
        try{
            et_Username.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserName));
            et_UserID.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId));
            et_Mobile.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
            et_FullName.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
            et_Email.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
            et_Address.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
            et_City.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
            et_Pin.setText(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.MobileNumber));
        }catch (Exception ex){
        }
        b_Update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_Username = et_Username.getText().toString();
                s_UserID = et_UserID.getText().toString();
                s_FullName = et_FullName.getText().toString();
                s_Mobile = et_Mobile.getText().toString();
                s_Email = et_Email.getText().toString();
                s_Address = et_Address.getText().toString();
                s_City = et_City.getText().toString();
                s_Pin = et_Pin.getText().toString();

                // The checks nest so only the first failure is shown, in this order: mode,
                // network, full name, username present, username of at least 4 characters, mobile
                // of exactly 10 characters, address present, pin of exactly 6 characters. For
                // example, a 3-character username with every other field valid gets only the
                // username-length toast. Lengths are counted in characters, so digits are not
                // checked, and email and city are not checked at all.
                if(Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        if (s_FullName.length() != 0) {
                            if (s_Username.length() != 0) {
                                if (s_Username.length() >= 4) {
                                    if (s_Mobile.length() == 10) {
                                        if (s_Address.length() != 0) {
                                            if (s_Pin.length() == 6) {

                                                // A new task is made per click, since an AsyncTask
                                                // instance can be executed only once.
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
                }else{
                    Toast.makeText(getActivity(), "Set GPRS mode.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears the five editable profile fields; username, user ID and mobile keep their shown
     * values.
     */
    private void setEmpty(){
        et_FullName.setText("");
        et_Email.setText("");
        et_Address.setText("");
        et_City.setText("");
        et_Pin.setText("");
    }

    private class GetResult extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(),"Adding User...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request is built and sent here, on the background thread.
            // The status and message fields it sets are what onPostExecute shows.
            new Runnable() {
                @Override
                public void run() {
                    // A fresh caller is created for each request.
                    RestFullServiceCaller objRestfull = new RestFullServiceCaller();
                    try{
                        // Builds a form-encoded body in which every name and value is URL-encoded
                        // and pairs are joined with "&"; the user's own credentials come first,
                        // then the edited profile values.
                        String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                        data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                        data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                        data += "&" + URLEncoder.encode("coparent_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.CoparentID), "UTF-8");
                        data += "&" + URLEncoder.encode("child_name", "UTF-8") + "=" + URLEncoder.encode(s_FullName, "UTF-8");
                        data += "&" + URLEncoder.encode("child_email", "UTF-8") + "=" + URLEncoder.encode(s_Email, "UTF-8");
                        data += "&" + URLEncoder.encode("child_address", "UTF-8") + "=" + URLEncoder.encode(s_Address, "UTF-8");
                        data += "&" + URLEncoder.encode("child_city", "UTF-8") + "=" + URLEncoder.encode(s_City, "UTF-8");
                        data += "&" + URLEncoder.encode("child_pin", "UTF-8") + "=" + URLEncoder.encode(s_Pin, "UTF-8");
                        strResponse = objRestfull.URLCaller("https://topup-service.example/api/webservices.php", data, "");
                        System.out.println("response is........." + strResponse);
                        // URLCaller reports failure by returning the literal "Error" rather than
                        // throwing.
                        if (strResponse.equals("Error")) {
                            ErrorInd = true;
                        } else {
                            // Parsed before the key checks, so a reply that is not a JSON object
                            // throws and counts as a connection failure.
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // Substring tests on the raw text, with "response_code" checked first,
                            // so a reply holding both keys is shown as an authentication error
                            // with a null message.
                            if (strResponse.contains("response_code")) {
                                status = "Authentication Error.";
                            } else if (strResponse.contains("message")) {
                                message = jsonObject.getString("message");
                                status = jsonObject.getString("status");
                            }
                        }
                    }catch (Exception ex){
                        // Catches encoding, network, parse and missing-key failures alike, so each
                        // one is reported as the same connection failure.
                        ErrorInd = true;
                    }
                }
            }.run();
            // The return value is unused; results travel through the fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                // The flag is reset only in this branch, because on the success path it is already
                // false.
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                    ErrorInd = false;
                } else {
                    // With a reply that has neither key this shows "null\nnull". The form is
                    // cleared, and the fields are reset so the next reply is not mixed with this one.
                    CustomData.customDialogDisplay(getActivity(),status+"\n"+message);
                    setEmpty();
                    status = null;
                    message = null;
                }
            } catch (Exception ex) {
            }
            super.onPostExecute(result);
        }
    }
}
