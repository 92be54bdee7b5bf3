/*
 * Runs a prepaid mobile recharge screen: the user enters a 10-digit number, an operator, a circle
 * and an amount, and the recharge goes out either as a web-service POST on a background task or as
 * an SMS command, chosen by a stored SMS/GPRS setting. In GPRS mode, typing four or more digits
 * starts a lookup that sets both spinners from the number's series. Picking a contact fills the
 * number field, which feeds the same lookup through the text watcher. Spinner listeners turn the
 * selected names into the codes held in operator_originalid and circle_originalid, and both the
 * SMS text and the POST body read those codes. Fields written on the UI thread are read by the
 * background tasks.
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
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class PrepaidRecharge extends Fragment {

    Button b_recharge=null;
    EditText ed_mobilenumber=null,ed_amount=null;
    Spinner sp_selectoperator=null,sp_selectcircle=null;
    String strmessage=null;
    private String status=null,message=null,transaction_id=null,response=null;
    RestFullServiceCaller objRestfull=null;
    private String Selected_Operator=null,operator_originalid=null,Selected_Circle=null,circle_originalid=null;
    private int Selected_OperatorPosition=0,Selected_CirclePosition=0;
    ImageButton ib_searchcontact;
    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    static final int PICK_CONTACT=1;
    private String contact_Number;
    /**
     * These fields are static, so every instance of this fragment shares them. onActivityCreated
     * resets the four constant ones each time. The number and amount are written by the watcher or
     * the button and later read by the background tasks.
     */
    private static String method2=null,method1=null,recharge_type=null,s_contact_Numbermain=null,s_amount=null,s_apptype=null;
    JSONObject jsonObject;
    String strResponse=null;
    /**
     * Ids returned by the series lookup, parsed as spinner positions.
     */
    private String seriesCircleId=null,seriesOperatorId=null;

    String strResponse1=null;
    /**
     * Set by the recharge task when the response is the literal "Error" or any exception occurs,
     * then read and cleared in onPostExecute.
     */
    private boolean ErrorInd=false;
    /**
     * Read once in onActivityCreated. The value "GPRS" selects the network path, and any other
     * value selects the SMS path.
     */
    private String Setting_sms_gprs;
    /**
     * Preselection values taken from the fragment arguments and applied in onActivityCreated.
     */
    private int circleFromPlans=0,operatorFromPlans=0;
    private String amountFromPlans=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // getArguments() is null when the fragment was created without a Bundle. The resulting
            // exception lands in the catch, which falls back to position 0 and no amount. A
            // missing int key also yields 0.
            circleFromPlans = this.getArguments().getInt("circle");
            operatorFromPlans = this.getArguments().getInt("operator");
            amountFromPlans = this.getArguments().getString("amount");
        } catch (Exception e) {
            circleFromPlans =0;
            operatorFromPlans =0;
            amountFromPlans = null;
        }

        View rootView = inflater.inflate(R.layout.layout_prepaid,container,false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        objRestfull=new RestFullServiceCaller();

        // method1 names the recharge call and method2 names the operator/circle series lookup.
        method1="recharges";
        method2="getoptrcir";
        recharge_type="mobile";
        s_apptype="android";
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);


        // Views are found through the activity, not the fragment's own view, so this relies on the
        // inflated layout already being attached by the time onActivityCreated runs.
        b_recharge=(Button)getActivity().findViewById(R.id.blayout_prepaid_RECHARGEbt);
        ed_mobilenumber=(EditText)getActivity().findViewById(R.id.elayout_prepaid_MOBILENOed);
        ed_amount=(EditText)getActivity().findViewById(R.id.elayout_prepaid_AMOUNTet);
        ib_searchcontact=(ImageButton)getActivity().findViewById(R.id.ilayout_prepaid_IMPORTbt);

        sp_selectoperator=(Spinner)getActivity().findViewById(R.id.splayout_prepaid_OPERATORsp);
        sp_selectcircle=(Spinner)getActivity().findViewById(R.id.splayout_prepaid_CIRCLEsp);

        ed_mobilenumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // With no arguments, both spinners go to position 0, the placeholder, and setText(null)
        // leaves the amount empty. Any exception here is ignored, so the defaults stay.
        try {
            sp_selectoperator.setSelection(operatorFromPlans);
            sp_selectcircle.setSelection(circleFromPlans);
            ed_amount.setText(amountFromPlans);
        } catch (Exception e) {

        }
        ed_mobilenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit stores the text in the shared static number, which the lookup task
                // sends as "series".
                s_contact_Numbermain=editable.toString();
                if (Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        // From four digits on, each keystroke starts a new lookup; typing all ten
                        // digits launches seven tasks, for lengths 4 through 10. Clearing the
                        // field resets both spinners, and lengths 1 to 3 leave them unchanged.
                        // Nothing happens in SMS mode or when offline.
                        if (s_contact_Numbermain.length() >= 4) {
                            new GetOPTRCIR().execute();
                        } else if (s_contact_Numbermain.length() < 1) {
                            sp_selectoperator.setSelection(0);
                            sp_selectcircle.setSelection(0);
                        }
                    }
                }


            }
        });

        ib_searchcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system contact picker. The result comes back to onActivityResult under
                // PICK_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent,PICK_CONTACT);
            }
        });

        b_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                s_contact_Numbermain=ed_mobilenumber.getText().toString();
                s_amount=ed_amount.getText().toString();


                // Checks run in this order: length exactly 10, operator chosen, circle past the
                // placeholder, non-empty amount, and Util.wholeAmount above zero. Only the first
                // failing check shows its toast.
                if (s_contact_Numbermain.length()== 10) {
                    if (sp_selectoperator.getSelectedItemId() > 0) {
                        if (sp_selectcircle.getSelectedItemPosition() > 0) {
                            if (s_amount.length() > 0) {
                                if (Util.wholeAmount(s_amount) >0){
                                    if(Setting_sms_gprs.equals("GPRS")){
                                        if (GlobalConstant.isNetworkAvailable(getActivity())) {
                                            // The button is disabled before the task starts and
                                            // re-enabled in onPostExecute, so a second tap cannot
                                            // start another request while one is running.
                                            b_recharge.setEnabled(false);
                                            new RechargeGETPOSTResult().execute();
                                        } else {
                                            CustomData.customDialogDisplay(getActivity(), "No internet connection.");
                                        }
                                    }else {
                                        try {
                                            // The SMS text is the key, number, amount, operator
                                            // code and circle code joined by spaces. For example,
                                            // key K, number 9876543210, amount 50 and codes A and
                                            // B give "K 9876543210 50 A B". Validation has already
                                            // required non-placeholder selections, so the
                                            // listeners have set both codes.
                                            String phoneNumber = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
                                            String key=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
                                            String message=key+" "+s_contact_Numbermain+" "+s_amount+" "+operator_originalid+" "+circle_originalid;
                                            SmsManager smsManager = SmsManager.getDefault();

                                            smsManager.sendTextMessage(phoneNumber, null, String.valueOf(message), null, null);
                                            // The local message variable is reused for the
                                            // confirmation dialog. A send failure is only printed,
                                            // and no dialog appears.
                                            message="SMS sent successfully.\nWait for SMS confirmation.";
                                            CustomData.customDialogDisplay(getActivity(), message);
                                        }catch  (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }


                                }else{
                                    Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Select circle.", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(getActivity(), "Select operator.", Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    Toast.makeText(getActivity(), "Invalid length for mobile number.", Toast.LENGTH_SHORT).show();

                }


            }

        });

        sp_selectoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The selected name is matched case-insensitively in OperatorsName, and the code
                // at the same index in Operators1DigitCode is used. The two arrays must stay
                // parallel. indexOf uses an exact match, so a duplicated name maps to its first
                // occurrence. Position 0 leaves the previous code unchanged.
                Selected_Operator = sp_selectoperator.getSelectedItem().toString();
                Selected_OperatorPosition = position;

                if (Selected_OperatorPosition != 0) {
                    for (String element : GlobalConstant.OperatorsName) {

                        if (element.equalsIgnoreCase(Selected_Operator)) {
                            int foundAtIndex = Arrays.asList(GlobalConstant.OperatorsName).indexOf(element);
                            operator_originalid = GlobalConstant.Operators1DigitCode[foundAtIndex];
                        }
                    }

                    System.out.println("OPERATOR ID IS ..." + operator_originalid);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_selectcircle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Uses the same lookup as the operator listener, this time over the parallel
                // arrays CircleName and Circle1DigitCode.
                Selected_Circle = sp_selectcircle.getSelectedItem().toString();
                Selected_CirclePosition = position;

                if (Selected_CirclePosition != 0) {
                    for (String element : GlobalConstant.CircleName) {
                        if (element.equalsIgnoreCase(Selected_Circle)) {

                            int foundAtIndex = Arrays.asList(GlobalConstant.CircleName).indexOf(element);
                            circle_originalid = GlobalConstant.Circle1DigitCode[foundAtIndex];
                        }
                    }

                    System.out.println("CIRCLE ID IS ..." + circle_originalid);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the picked contact. Only when HAS_PHONE_NUMBER is "1" does it query
                    // phones by contact id, taking the first row's number.
                    Uri contactData = data.getData();
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getActivity().getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();


                            contact_Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // All non-digits are stripped first. For example, "+1 234 567 8901"
                            // becomes "12345678901", which is 11 digits, so subSequence(1,11)
                            // leaves "2345678901". Setting the field fires the text watcher, which
                            // starts the series lookup in GPRS mode.
                            s_contact_Numbermain=contact_Number.replaceAll("[^0-9]", "");

                            // Keep the last 10 digits, dropping a one- or two-digit prefix
                            if(s_contact_Numbermain.length()==10){
                                ed_mobilenumber.setText(s_contact_Numbermain.replaceAll("[^0-9]", ""));
                            }else if(s_contact_Numbermain.length()==11){
                                ed_mobilenumber.setText(s_contact_Numbermain.replaceAll("[^0-9]", "").subSequence(1,11));
                            }else if(s_contact_Numbermain.length()==12){
                                ed_mobilenumber.setText(s_contact_Numbermain.replaceAll("[^0-9]", "").subSequence(2,12));
                            }else {
                                // Any other length shows the digit count and clears the field.
                                Toast.makeText(getActivity(), "Invalid Length of mobile number."+s_contact_Numbermain.length(), Toast.LENGTH_SHORT).show();
                                ed_mobilenumber.setText("");
                            }


                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a MainActivity with a support action bar. The title and the checked
        // drawer item are set again on every resume.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("Prepaid Recharge");
        ((MainActivity)getActivity()).navigationView.setCheckedItem(R.id.nav_prepaid_recharge);
    }

    /**
     * Clears the form after a completed recharge. Emptying the number field also fires the
     * watcher, which resets the spinners when online in GPRS mode.
     */
    private void setEmpty(){
        sp_selectoperator.setSelection(0);
        sp_selectcircle.setSelection(0);
        ed_amount.setText("");
        ed_mobilenumber.setText("");
    }

    /**
     * Posts the lookup method with the number as "series" and reads data.operator_id and
     * data.circle_id. These ids are used directly as spinner positions, so the server's ids must
     * match the spinner order. Any network, JSON or parse exception is printed and ignored,
     * leaving the spinners as they were.
     */
    private  class GetOPTRCIR extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try{
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method2, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("series", "UTF-8") + "=" + URLEncoder.encode(s_contact_Numbermain, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");

                 strResponse=objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                jsonObject = new JSONObject(strResponse);

                String message = jsonObject.getString("response_message");
                System.out.println("message is..." + message);

                JSONObject dataReposnsonfirst = jsonObject.getJSONObject("data");

                seriesOperatorId = dataReposnsonfirst.getString("operator_id");
                seriesCircleId = dataReposnsonfirst.getString("circle_id");


                // The spinner update is posted to the UI thread because views cannot be touched
                // from doInBackground. If the field was emptied while the request ran, both
                // spinners go back to 0 instead.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (ed_mobilenumber.getText().toString().length() != 0) {
                                sp_selectoperator.setSelection(Integer.parseInt(seriesOperatorId));
                                sp_selectcircle.setSelection(Integer.parseInt(seriesCircleId));
                            } else {
                                sp_selectoperator.setSelection(0);
                                sp_selectcircle.setSelection(0);
                            }
                        } catch (Exception ex) {

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value is not used, and onPostExecute adds nothing to the lookup.
            return "";
        }
        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
        }
    }

    /**
     * Shows a progress dialog, then posts the recharge with the stored user id and password plus
     * the number, amount, type and both codes. The dialog is closed in onPostExecute.
     */
    private class RechargeGETPOSTResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Processing...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {

            try{
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode((Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId)), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode((Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password)), "UTF-8");
                data += "&" + URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(s_contact_Numbermain, "UTF-8");
                data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");

                    System.out.println("Operator ID is ......" + operator_originalid);
                    data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");

                    System.out.println("Circle ID is ......" + circle_originalid);
                    data += "&" + URLEncoder.encode("circle", "UTF-8") + "=" + URLEncoder.encode(circle_originalid, "UTF-8");


                // URLCaller returning the literal "Error" is treated as a connection failure.
                strResponse1=objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse1);

                if(strResponse1.equals("Error")){
                    ErrorInd=true;
                }else {


                    // The body is parsed before the checks below, so a non-JSON body throws and
                    // sets ErrorInd, even in the authentication case.
                    JSONObject jsonObject1 = new JSONObject(strResponse1);

                    // The raw text is searched, so "response_code" anywhere marks an
                    // authentication error. This check comes first, so a body that also has
                    // "message" still counts as an authentication error. Otherwise message and
                    // status are read, and a status containing PENDING is shown as "Processing".
                    if (strResponse1.contains("response_code")) {
                        message = "Authentication Error.";
                        status = "Authentication Error.";
                    } else if (strResponse1.contains("message")) {

                        message = jsonObject1.getString("message");
                        status = jsonObject1.getString("status");

                        if(status.contains("PENDING")) {
                            status="Processing";
                        }

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                ErrorInd=true;
            }

            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            try {

                    // On error, a generic failure is shown and the inputs are kept so the user can
                    // retry. On success, the status is shown, the form is cleared, and status and
                    // message are nulled for the next run.
                    CustomData.progressBarClose();
                if(ErrorInd){
                    CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
                }else {
                    CustomData.customDialogDisplay(getActivity(), status);
                    setEmpty();
                    status = null;
                    message = null;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These run even if the dialog code throws, so the flag is always cleared and the
            // button is always re-enabled.
            ErrorInd=false;
            b_recharge.setEnabled(true);
            super.onPostExecute(s);
        }
    }
}
