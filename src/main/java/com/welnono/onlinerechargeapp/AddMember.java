/*
 * Fragment that collects a new member's details, checks username and mobile availability while
 * they are typed, and posts the member to a remote web service. onActivityCreated binds the views
 * and wires the listeners. The username and mobile watchers start availability tasks, which enable
 * or disable the submit button. The submit click validates field lengths and then starts
 * GetResult. Field values are copied into the s_ strings on the UI thread and read later by the
 * background tasks, while ErrorInd, status and message carry GetResult's outcome from its worker
 * thread to onPostExecute.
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

public class AddMember extends Fragment
{
    //all the variables used in add_member layout
    EditText et_Username,et_FullName,et_Password,et_Mobile,et_Email,et_Address,et_City,et_Pin;
    /**
     * Starts disabled and is switched on and off by the text watchers and the availability tasks,
     * so its state follows whichever of them ran last.
     */
    Button b_Submit;
    TextView tv_MobileAvailability,tv_UsernameAvailability;
    /**
     * Operation mode, read once from shared preferences in onActivityCreated and compared with
     * "GPRS" by the click handler and both watchers; it must be non-null by then, because equals
     * is called on it.
     */
    private String Setting_sms_gprs;
    //data to be sent to server
    String s_Username=null,s_FullName=null,s_Password=null,s_Mobile=null,s_Email="",s_Address=null,s_City="",s_Pin=null;
    /**
     * The method names go in each request's "method" parameter; the str...Response fields keep the
     * last raw reply of each call, and status and message hold GetResult's parsed reply until
     * onPostExecute shows and clears them.
     */
    String method_newuser="add_member",strResponse=null,strUsernameResponse=null,strMobileResponse=null,status=null,message=null,
    method_check_username="checkusername",method_check_mobile="checkmobile";
    /**
     * Set on the worker thread when the add request fails or the reply is "Error", then read in
     * onPostExecute and reset there so the next submission starts clear.
     */
    private boolean ErrorInd = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.add_member, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Views are looked up through the activity, which finds them because this fragment's view,
        // made in onCreateView, is already in the activity's hierarchy when this runs.
        super.onActivityCreated(savedInstanceState);
        // Read only here, so a later change to the preference has no effect on this fragment until
        // it is created again.
        Setting_sms_gprs =Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

        //object initialization
        et_Username= (EditText)getActivity().findViewById(R.id.et_add_member_USERNAMEet);
        et_FullName= (EditText) getActivity().findViewById(R.id.et_add_member_FULLNAMEet);
        et_Password= (EditText) getActivity().findViewById(R.id.et_add_member_PASSWORDet);
        et_Mobile= (EditText) getActivity().findViewById(R.id.et_add_member_MOBILEet);
        et_Email= (EditText) getActivity().findViewById(R.id.et_add_member_EMAILet);
        et_Address= (EditText) getActivity().findViewById(R.id.et_add_member_ADDRESSet);
        et_City= (EditText) getActivity().findViewById(R.id.et_add_member_CITYet);
        et_Pin= (EditText) getActivity().findViewById(R.id.et_add_member_PINet);
        b_Submit=(Button)getActivity().findViewById(R.id.b_add_member_SUBMITb);
        tv_MobileAvailability= (TextView) getActivity().findViewById(R.id.t_add_member_MOBILEAVAILABILITYtv);
        tv_UsernameAvailability=(TextView) getActivity().findViewById(R.id.t_add_member_USERNAMEAVAILABILITYtv);
        //visibility disabling
        tv_MobileAvailability.setVisibility(View.GONE);
        tv_UsernameAvailability.setVisibility(View.GONE);
        // Submit stays disabled until a watcher or an availability check enables it, so a fresh
        // form cannot be sent before the username or mobile field is edited.
        b_Submit.setEnabled(false);
        //done keyboard button
        et_Username.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_FullName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Mobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Email.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_City.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_Pin.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // All fields are read again on each click, so the request carries the form as it is at
        // submit time, not as it was at the last availability check.
        b_Submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //taking updated data from fields
                s_Username=et_Username.getText().toString();
                s_FullName=et_FullName.getText().toString();
                s_Password=et_Password.getText().toString();
                s_Mobile=et_Mobile.getText().toString();
                s_Email=et_Email.getText().toString();
                s_Address=et_Address.getText().toString();
                s_City=et_City.getText().toString();
                s_Pin=et_Pin.getText().toString();
                //checking the operation mode
                if (Setting_sms_gprs.equals("GPRS"))
                {
                    //checking network connection
                    if (GlobalConstant.isNetworkAvailable(getActivity()))
                    {
                        //all the data are validated based on their length
                        if(s_FullName.length()!=0)
                        {
                            // Checks run in a fixed order and stop at the first failure with one
                            // toast; with full name "Ann" and username "abc", this empty check
                            // passes and the next one rejects the 3 characters.
                            if (s_Username.length()!=0)
                            {
                                if (s_Username.length()>=4)
                                {
                                    if (s_Password.length()!=0)
                                    {
                                        // Password must be 6 to 20 characters inclusive, so 6
                                        // passes and 21 fails; only lengths are checked here,
                                        // never which characters are used.
                                        if (s_Password.length()>=6 && s_Password.length()<=20)
                                        {
                                            // Mobile must be exactly 10 characters and the pin
                                            // exactly 6, while email and city have no check at
                                            // all.
                                            if (s_Mobile.length()==10)
                                            {
                                                if (s_Address.length()!=0)
                                                {
                                                    // Reached only when every check has passed;
                                                    // GetResult reads the s_ fields copied above, so
                                                    // they must be set before execute is called.
                                                    if (s_Pin.length()==6)
                                                    {
                                                        //calling the server
                                                        new GetResult().execute();
                                                    }
                                                    else
                                                    {
                                                        Toast.makeText(getActivity(),"Enter a 6 digit pin.",Toast.LENGTH_SHORT).show();
                                                    }
                                                } else
                                                {
                                                    Toast.makeText(getActivity(), "Enter address.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            else
                                            {
                                                Toast.makeText(getActivity(),"Invalid length for a mobile number.",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(getActivity(),"Password length should be 6 to 20 characters.",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(),"Enter password.",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getActivity(),"Username length should be atleast 4.",Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(),"Enter username.",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"Enter full name.",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"No internet connection.",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"Set GPRS mode.",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //username field listener
        et_Username.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including the setText("") in setEmpty, so clearing the
                // form takes the short-text branch below.
                String tempUsername=s.toString();
                if (Setting_sms_gprs.equals("GPRS"))
                {
                    if (GlobalConstant.isNetworkAvailable(getActivity()))
                    {
                        // Each edit that leaves four or more characters starts a new
                        // UsernameAvailability task; several can run at once, and whichever
                        // finishes last decides the label and button.
                        if(tempUsername.length()>=4)
                        {
                            // Set here so the task sends the current text; the submit click
                            // assigns it again before GetResult runs.
                            s_Username = et_Username.getText().toString();
                            new UsernameAvailability().execute();
                        }
                        else
                        {
                            // Below four characters no server check is made: the label is hidden
                            // and submit enabled, which leaves the length rule to the validation
                            // in the submit click.
                            tv_UsernameAvailability.setVisibility(View.GONE);
                            b_Submit.setEnabled(true);
                        }
                    }
                }
            }
        });
        //mobile field listener
        et_Mobile.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                String tempMobile=s.toString();
                if (Setting_sms_gprs.equals("GPRS"))
                {
                    if (GlobalConstant.isNetworkAvailable(getActivity()))
                    {
                        // Only a value of exactly 10 characters is checked; an eleventh character
                        // takes the else branch, which hides the label and enables submit, and the
                        // submit validation then rejects the length.
                        if (tempMobile.length()==10)
                        {
                            s_Mobile = et_Mobile.getText().toString();
                            new MobileAvailability().execute();
                        } else
                        {
                            tv_MobileAvailability.setVisibility(View.GONE);
                            b_Submit.setEnabled(true);
                        }
                    }
                }
            }
        });
    }
    //taking http response
    private class GetResult extends AsyncTask<String, Void, String>
    {
        /**
         * Runs on the UI thread before doInBackground, so the progress indicator is shown before
         * the request starts; onPostExecute closes it.
         */
        @Override
        protected void onPreExecute()
        {
            //setting progress
            CustomData.progressBar(getActivity(), "Adding Member...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params)
        {
            // The Runnable's run() is called directly rather than posted, so the request and the
            // parsing both happen on this task's worker thread and are finished before the empty
            // result is returned.
            new Runnable()
            {
                @Override
                public void run()
                {
                    RestFullServiceCaller objRestfull = new RestFullServiceCaller();
                    try
                    {
                        //data forming for server with method names and values
                        String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method_newuser, "UTF-8");
                        // Each key and value is URL-encoded and joined as key=value pairs
                        // separated by &, making a form-encoded body; the caller's user id,
                        // password and coparent id come from shared preferences.
                        data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_Username, "UTF-8");
                        data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                        data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                        data += "&" + URLEncoder.encode("coparent_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.CoparentID), "UTF-8");
                        data += "&" + URLEncoder.encode("child_name", "UTF-8") + "=" + URLEncoder.encode(s_FullName, "UTF-8");
                        data += "&" + URLEncoder.encode("child_username", "UTF-8") + "=" + URLEncoder.encode(s_Username, "UTF-8");
                        data += "&" + URLEncoder.encode("child_password", "UTF-8") + "=" + URLEncoder.encode(s_Password, "UTF-8");
                        data += "&" + URLEncoder.encode("child_mobile", "UTF-8") + "=" + URLEncoder.encode(s_Mobile, "UTF-8");
                        data += "&" + URLEncoder.encode("child_email", "UTF-8") + "=" + URLEncoder.encode(s_Email, "UTF-8");
                        data += "&" + URLEncoder.encode("child_address", "UTF-8") + "=" + URLEncoder.encode(s_Address, "UTF-8");
                        data += "&" + URLEncoder.encode("child_city", "UTF-8") + "=" + URLEncoder.encode(s_City, "UTF-8");
                        data += "&" + URLEncoder.encode("child_pin", "UTF-8") + "=" + URLEncoder.encode(s_Pin, "UTF-8");

                        // Both availability checks and the add request post to this same endpoint,
                        // and only the method parameter tells them apart.
                        strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");
                        System.out.println("response is........." + strResponse);
                        //response checking
                        if (strResponse.equals("Error"))
                        {
                            ErrorInd = true;
                        } else
                        {
                            JSONObject jsonObject = new JSONObject(strResponse);
                            // Keys are found by substring search on the raw text, and
                            // "response_code" is tested first; a reply such as
                            // {"response_code":"1","response_message":"Invalid"} gives status
                            // "Login Error" and message "Invalid". If neither substring appears,
                            // status and message keep whatever they held before.
                            if (strResponse.contains("response_code"))
                            {
                                status = "Login Error";
                                message = jsonObject.getString("response_message");
                            } else if (strResponse.contains("message"))
                            {
                                message = jsonObject.getString("message");
                                status = jsonObject.getString("status");
                            }
                        }
                    } catch (Exception e)
                    {
                        // Any failure here, whether from encoding, the network call, JSON parsing
                        // or a missing key, is reduced to this flag, and the details are not kept.
                        ErrorInd = true;
                    }
                }
            }.run();
            // The return value carries nothing; onPostExecute relies on ErrorInd, status and
            // message instead.
            return "";
        }
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                //closing progress
                CustomData.progressBarClose();
                // A flagged failure shows a fixed message; otherwise the dialog shows status and
                // message on two lines, such as "Success" followed by the server's message text.
                if (ErrorInd)
                {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                }
                else
                {
                    CustomData.customDialogDisplay(getActivity(), status + "\n" + message);
                    //setting fields empty once the member is added
                    if ("Success".equals(status))
                    {
                        setEmpty();
                    }
                    // Cleared so that a later reply matching neither key does not show this run's
                    // text again.
                    status = null;
                    message = null;
                }
            } catch (Exception e)
            {
            }
            // Reset outside the try so the flag is cleared even when showing the dialog throws,
            // since the empty catch above would hide that.
            ErrorInd = false;
            super.onPostExecute(result);
        }
    }
    //checking for mobile availability
    private class MobileAvailability extends AsyncTask<String, Void, String>
    {
        /**
         * Sends the current s_Mobile with applnType "android" and reads only the reply's "status";
         * the view changes are posted with runOnUiThread because they cannot be made from this
         * worker thread.
         */
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                //data forming for server with method names and values
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method_check_mobile, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(s_Mobile, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                RestFullServiceCaller objRestfull = new RestFullServiceCaller();

                strMobileResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");
                System.out.println("response is........." + strMobileResponse);

                // A reply without a "status" key, or one that is not JSON, throws here; the stack
                // trace is printed and the label and button stay as they were.
                JSONObject jsonObject = new JSONObject(strMobileResponse);
                final String mobileStatus = jsonObject.getString("status");
                System.out.println("message is..." + mobileStatus);
                getActivity().runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    //response checking
                                    if (mobileStatus.equals("Success"))
                                    {
                                        //mobile available
                                        tv_MobileAvailability.setVisibility(View.GONE);
                                        // "Success" means the number is free, so the label is
                                        // hidden and submit enabled; any other status shows the
                                        // label and disables submit until a later edit or check
                                        // enables it.
                                        b_Submit.setEnabled(true);
                                    }
                                    else
                                    {
                                        //mobile unavailable
                                        tv_MobileAvailability.setVisibility(View.VISIBLE);
                                        b_Submit.setEnabled(false);
                                    }
                                } catch (Exception e1)
                                {
                                }
                            }
                        }
                );
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Adds nothing, because all UI work was already posted from doInBackground.
         */
        @Override
        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
        }
    }
    //checking for username availability
    private class UsernameAvailability extends AsyncTask<String, Void, String>
    {
        /**
         * Follows the same steps as the mobile check, but sends s_Username as "username" with
         * method_check_username.
         */
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                //data forming for server with method names and values
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method_check_username, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(s_Username, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                RestFullServiceCaller objRestfull = new RestFullServiceCaller();
                strUsernameResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");
                System.out.println("response is........." + strUsernameResponse);
                JSONObject jsonObject = new JSONObject(strUsernameResponse);
                final String usernameStatus = jsonObject.getString("status");
                System.out.println("message is..." + usernameStatus);

                getActivity().runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    //response checking
                                    if (usernameStatus.equals("Success"))
                                    {
                                        //username available
                                        tv_UsernameAvailability.setVisibility(View.GONE);
                                        // As with the mobile check, only a "Success" status
                                        // enables submit; any other status shows the label and
                                        // disables the button.
                                        b_Submit.setEnabled(true);
                                    }
                                    else
                                    {
                                        //username unavailable
                                        tv_UsernameAvailability.setVisibility(View.VISIBLE);
                                        b_Submit.setEnabled(false);
                                    }
                                } catch (Exception e1)
                                {
                                }
                            }
                        }
                );
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
        }
    }
    //setting fields empty
    private void setEmpty()
    {
        // Called only after a "Success" reply; each setText fires the username and mobile watchers
        // with empty text, so both labels end up hidden and submit enabled.
        et_Username.setText("");
        et_FullName.setText("");
        et_Password.setText("");
        et_Mobile.setText("");
        et_Email.setText("");
        et_Address.setText("");
        et_City.setText("");
        et_Pin.setText("");
    }
}
