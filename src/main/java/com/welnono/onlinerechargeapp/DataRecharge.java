/*
 * Runs a data-card recharge screen: the fragment inflates its layout, then in onActivityCreated
 * wires the number and amount fields, the operator and circle spinners, a contacts picker and the
 * recharge button. The spinner listeners turn the chosen names into codes through parallel name
 * and code arrays in GlobalConstant, and store them in fields. On a recharge tap the inputs are
 * checked in order and the request goes out either as a form POST on a background task or as one
 * SMS, chosen by the stored GPRS/SMS setting. The task reports through shared fields (status,
 * message, ErrorInd) that onPostExecute reads, shows and resets.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class DataRecharge extends Fragment {

    Button b_recharge=null;
    EditText ed_datacardnumber=null;
    EditText ed_amount=null;
    Spinner sp_selectoperator,sp_selectcircle;
    String strmessage=null;

    RestFullServiceCaller objRestfull=null;
    /**
     * Written by the background task's doInBackground and read by its onPostExecute on the UI
     * thread; onPostExecute nulls status and message after a successful run.
     */
    private String status=null,message=null,transaction_id=null,response=null;

    /**
     * Fixed request values set in onActivityCreated and read later by the background task when it
     * builds the POST body.
     */
    private static String method1=null,recharge_type=null,s_apptype=null;

    /**
     * operator_originalid and circle_originalid hold the codes picked by the spinner listeners,
     * and both the SMS text and the POST body use them.
     */
    private String s_datacardnumber=null,s_amount=null,Selected_Operator=null,operator_originalid=null,Setting_sms_gprs;
    private String Selected_Circle=null,circle_originalid=null;
    private int Selected_OperatorPosition=0,Selected_CirclePosition=0;

    ImageButton ib_searchdatarecharge;
    /**
     * Request code that onActivityResult matches to tell a contact-pick result from others.
     */
    static final int PICK_CONTACT=1;
    private String datacard_Number;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_datarecharge, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        objRestfull=new RestFullServiceCaller();

        recharge_type="datacard";
        method1="recharges";
        s_apptype="android";
        // The GPRS/SMS mode is read only here, so a later change to that preference is not seen
        // until this method runs again.
        Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

        // Views are looked up through the host activity, which finds them because the fragment's
        // own view from onCreateView is attached by the time onActivityCreated runs.
        b_recharge=(Button)getActivity().findViewById(R.id.blayout_datarecharge_RECHARGEbt);
        ed_datacardnumber=(EditText)getActivity().findViewById(R.id.elayout_datarecharge_DATACARDNOed);
        ed_amount=(EditText)getActivity().findViewById(R.id.elayout_datarecharge_AMOUNTet);

        sp_selectoperator=(Spinner)getActivity().findViewById(R.id.splayout_datarecharge_OPERATORsp);
        sp_selectcircle=(Spinner)getActivity().findViewById(R.id.splayout_datarecharge_CIRCLEsp);

        ib_searchdatarecharge=(ImageButton)getActivity().findViewById(R.id.iblayout_datarecharge_IMPORTbt);


        ed_datacardnumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);

        //PICK DATACARD NUMBER FROM CONTACTS
        ib_searchdatarecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Started from the fragment, so the picked contact comes back to this fragment's
                // onActivityResult under PICK_CONTACT.
                startActivityForResult(intent, PICK_CONTACT);

            }
        });

        //SEND DATACARD RECHARGE REQUEST
        b_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_datacardnumber=ed_datacardnumber.getText().toString();
                s_amount=ed_amount.getText().toString();

                //VALIDATE TEXT FIELDS
                if(s_datacardnumber.length()==10) {

                    // Position 0 on both spinners is taken as no choice made, so the user must
                    // pick a real entry first.
                    if(sp_selectoperator.getSelectedItemId()>0) {

                        if(sp_selectcircle.getSelectedItemPosition()>0) {

                            if(s_amount.length()>0) {

                                // Only positive whole amounts get past this check; other text, such
                                // as a number too large for an int, counts as 0.
                                if(Util.wholeAmount(s_amount)>0) {

                                    // Only the exact text "GPRS" selects the network path; any
                                    // other stored value sends an SMS.
                                    if(Setting_sms_gprs.equals("GPRS")) {

                                        //DATACARD RECHARGE IN GPRS MODE
                                        if (GlobalConstant.isNetworkAvailable(getActivity())) {

                                            // Disabled so a second tap cannot start another
                                            // request while one runs; onPostExecute enables it
                                            // again.
                                            b_recharge.setEnabled(false);
                                            new DataRecharge.RechargeGETPOSTResult().execute();
                                        } else {

                                            CustomData.customDialogDisplay(getActivity(), "No internet connection..");

                                        }
                                    }
                                    else
                                    {
                                        /* RECHARGING THROUGH SMS */

                                        try {

                                            String sms_server_number=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_SERVER_NUMBEr);
                                            String sms_server_key=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_KEY);

                                            // Space-separated body: key, number, amount, operator
                                            // code, circle code, for example "KEY 1234567890 50 OP
                                            // CI" for a 50 recharge.
                                            String sms = sms_server_key+" "+s_datacardnumber+" "+s_amount+" "+operator_originalid+" "+circle_originalid;

                                            SmsManager sm = SmsManager.getDefault();
                                            // No sent or delivery intents are passed, so the
                                            // dialog that follows only means the text was handed
                                            // to SmsManager.
                                            sm.sendTextMessage(sms_server_number, null, String.valueOf(sms), null, null);

                                            String smsconfirmation = "SMS sent successfully.\nWait for SMS confirmation.";
                                            CustomData.customDialogDisplay(getActivity(), smsconfirmation);
                                        }
                                        catch(Exception e)
                                        {
                                            // A failure here is only printed, and the user sees no
                                            // dialog.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getActivity(),"Enter a valid amount.",Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(),"Enter a valid amount.",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"Select circle.",Toast.LENGTH_SHORT).show();
                        }


                    }
                    else
                    {
                        Toast.makeText(getActivity(),"Select operator.",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"Invalid length for datacard number.",Toast.LENGTH_SHORT).show();
                }
            }
        });


        //SELECT OPERATOR
        sp_selectoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // The selected text is matched case-insensitively against
                // GlobalConstant.OperatorsName, and the code at the same index in
                // Operators1DigitCode is kept.
                Selected_Operator = sp_selectoperator.getSelectedItem().toString();
                Selected_OperatorPosition = pos;

                // Position 0 is skipped, and a name with no match is skipped too, so in both cases
                // operator_originalid keeps its earlier value.
                if (Selected_OperatorPosition != 0) {
                    for (String str : GlobalConstant.OperatorsName) {
                        if (str.equalsIgnoreCase(Selected_Operator)) {

                            //RETURNS THE OPERATOR INDEX
                            int operatorindex = Arrays.asList(GlobalConstant.OperatorsName).indexOf(str);
                            //STORE THE CODE CORRESPONDING TO THE OPERATOR NAME
                            operator_originalid = GlobalConstant.Operators1DigitCode[operatorindex];
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //SELECT CIRCLE
        sp_selectcircle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Same lookup as for the operator, using CircleName and the parallel
                // Circle1DigitCode array.
                Selected_Circle = sp_selectcircle.getSelectedItem().toString();
                Selected_CirclePosition = pos;

                if (Selected_CirclePosition != 0) {
                    for (String str : GlobalConstant.CircleName) {
                        if (str.equalsIgnoreCase(Selected_Circle)) {

                            //RETURNS THE CIRCLE INDEX
                            int circleindex = Arrays.asList(GlobalConstant.CircleName).indexOf(str);
                            //STORE THE CODE CORRESPONDING TO THE CIRCLE NAME
                            circle_originalid = GlobalConstant.Circle1DigitCode[circleindex];
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }



    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery leaves the cursor's lifecycle to the activity; only the first
                    // row of the picked contact is read.
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER comes back as the text "1" when the contact has at
                        // least one number; otherwise the field stays unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Phone rows are selected by the contact's _ID, and only the first row
                            // is used.
                            Cursor phones = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            // "data1" is the column that holds the phone number text in these
                            // phone rows.
                            datacard_Number = phones.getString(phones.getColumnIndex("data1"));

                            // Non-digits are removed first, so "+00 12345 67890" becomes
                            // "001234567890" (12 digits), and the branch below keeps "1234567890".
                            s_datacardnumber = datacard_Number.replaceAll("[^0-9]", "");

                            // Strip a leading country/trunk prefix to keep the last 10 digits
                            if (s_datacardnumber.length() == 10) {
                                ed_datacardnumber.setText(s_datacardnumber.replaceAll("[^0-9]", ""));
                            } else if (s_datacardnumber.length() == 11) {
                                ed_datacardnumber.setText(s_datacardnumber.replaceAll("[^0-9]", "").subSequence(1, 11));
                            } else if (s_datacardnumber.length() == 12) {
                                ed_datacardnumber.setText(s_datacardnumber.replaceAll("[^0-9]", "").subSequence(2, 12));
                            } else {
                                // The toast adds the digit count, for example 9 for a short
                                // number, and the field is cleared.
                                Toast.makeText(getActivity(), "Invalid length for data card number." + s_datacardnumber.length(), Toast.LENGTH_SHORT).show();
                                ed_datacardnumber.setText("");
                            }
                        }
                    }
                }
                break;
        }
    }
    private boolean ErrorInd=false;
    /**
     * Sends the recharge as a form POST off the UI thread; the String result is not used, and the
     * outcome reaches onPostExecute through status, message and ErrorInd.
     */
    private class RechargeGETPOSTResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shows a progress dialog that onPostExecute closes before it shows the reply.
            CustomData.progressBar(getActivity(), "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {

            try {
                String strResponse = "";

                // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&", in
                // the form "method=recharges&type=datacard&...".
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method1, "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8")
                        + "=" + URLEncoder.encode(recharge_type, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8")
                        + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("number", "UTF-8")
                        + "=" + URLEncoder.encode(s_datacardnumber, "UTF-8");
                data += "&" + URLEncoder.encode("amount", "UTF-8")
                        + "=" + URLEncoder.encode(s_amount, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8")
                        + "=" + URLEncoder.encode(s_apptype, "UTF-8");
                data += "&" + URLEncoder.encode("operator", "UTF-8")
                        + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
                data += "&" + URLEncoder.encode("circle", "UTF-8")
                        + "=" + URLEncoder.encode(circle_originalid, "UTF-8");

                // URLCaller sends the encoded body and returns the reply text, or the literal
                // "Error" that is checked below.
                strResponse = objRestfull.URLCaller("https://api-host.example/api/webservices.php", data, "");

                System.out.println("response is........."+strResponse);

                // The literal "Error" is the caller's failure marker and is checked before JSON
                // parsing, because that text is not valid JSON. Parse failures and other
                // exceptions are caught below and set ErrorInd as well.
                if(strResponse.equals("Error"))
                {
                    ErrorInd=true;
                }
                else
                {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // "response_code" is tested before "message", so a reply that holds both is
                    // still shown as an authentication error.
                    if(strResponse.contains("response_code"))
                    {
                        message="Authentication Error.";
                        status="Authentication Error.";
                    }
                    else if(strResponse.contains("message"))
                    {
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                ErrorInd=true;
            }
            // The return value is ignored by onPostExecute, which reads only the shared fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                CustomData.progressBarClose();
                // ErrorInd covers both the "Error" reply and any exception in doInBackground.
                if(ErrorInd)
                {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                }
                else
                {
                    CustomData.customDialogDisplay(getActivity(), status);
                    // The form is cleared only after a reply was shown; on failure the entered
                    // values stay so the user can retry.
                    setEmpty();
                    status = null;
                    message = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset here so the next task starts with no error flag, and the button is enabled
            // again whether the call worked or not.
            ErrorInd=false;
            b_recharge.setEnabled(true);
            super.onPostExecute(result);
        }
    }


    /**
     * Resets both spinners to the position-0 entry and empties both fields; the stored codes are
     * left as they are, but the checks in the recharge handler reject position 0 until a new pick
     * is made.
     */
    private void setEmpty(){

        sp_selectoperator.setSelection(0);
        sp_selectcircle.setSelection(0);

        ed_amount.setText("");
        ed_datacardnumber.setText("");


    }


}
