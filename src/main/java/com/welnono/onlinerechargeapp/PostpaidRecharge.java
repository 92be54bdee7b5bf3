/*
 * Collects a phone number, amount, operator and circle for a postpaid recharge, checks them, and
 * submits them in one of two ways chosen by a stored setting. The "GPRS" setting sends a
 * URL-encoded form to a web service from an AsyncTask; any other value sends an SMS to a
 * configured server number. The spinner listeners turn the chosen operator and circle names into
 * codes, which both submission paths read. A contact picker can fill the number field, trimmed to
 * ten digits. The recharge button stays disabled from submission until the task's onPostExecute
 * runs.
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

/*
 * Controller for postpaid mobile recharge.
 */
public class PostpaidRecharge extends android.support.v4.app.Fragment {
    Button b_back = null;
    Button b_recharge = null;
    ImageButton ib_searchcontact;
    EditText ed_mobilenumber = null;
    EditText ed_amount = null;
    Spinner sp_selectcircle;
    Spinner sp_selectoperator;
    String strmessage = null;
    /**
     * Set by the background task from the server reply and shown by onPostExecute, which resets
     * both to null after a successful display.
     */
    String status = null;
    String message = null;
    String transaction_id = null;

    String response = null;
    RestFullServiceCaller objRestfull = null;

    private String Selected_Operator = null;
    /**
     * Code sent to the server for the chosen operator. It stays null until a spinner entry other
     * than position 0 is picked, and it keeps its last value when the spinner returns to 0.
     */
    private String operator_originalid = null;
    private String Selected_Circle = null;
    private String circle_originalid = null;
    private int Selected_OperatorPosition=0;
    private int Selected_CirclePosition=0;

    private String attr1 = null;
    private String attr2 = null;
    private String attr3 = null;
    private String attr4 = null;

    /* Contact list */
    static final int PICK_CONTACT=1;
    /**
     * Raw number text from the picked contact's first phone row, before non-digits are stripped.
     */
    private String contact_Number;

    String strResponse1=null;
    /**
     * These are static, so they are shared by every instance of this fragment. They are written in
     * onActivityCreated and the click handler, and the background task reads them.
     */
    private static String method1 = null;
    private static String recharge_type = null;
    private static String s_contact_Numbermain = null;
    private static String s_amount = null;
    private static String s_apptype = null;
    /**
     * Read once when the activity is created. The exact text "GPRS" selects the network path, and
     * every other value selects SMS.
     */
    private String Setting_sms_gprs;
    /**
     * Set by doInBackground on any failure and cleared at the end of onPostExecute, so one failed
     * request does not mark the next one.
     */
    private boolean ErrorInd = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it. onActivityCreated finds the widgets through
        // the activity, which works only once this view has joined the activity's hierarchy.
        View rootView = inflater.inflate(R.layout.layout_postpaid, container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        objRestfull = new RestFullServiceCaller();
        method1 = "recharges";
        recharge_type = "postpaid";
        s_apptype = "android";
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

        // These lookups go through the activity, not rootView, so the IDs must be unique in the
        // activity's layout.
        b_recharge = (Button) getActivity().findViewById(R.id.blayout_postpaid_RECHARGEbt);
        ed_mobilenumber = (EditText) getActivity().findViewById(R.id.elayout_postpaid_MOBILENOed);
        ed_amount = (EditText) getActivity().findViewById(R.id.elayout_postpaid_AMOUNTet);
        ib_searchcontact = (ImageButton) getActivity().findViewById(R.id.iblayout_postpaid_IMPORTbt);
        sp_selectoperator = (Spinner) getActivity().findViewById(R.id.splayout_postpaid_OPERATORsp);
        sp_selectcircle = (Spinner) getActivity().findViewById(R.id.splayout_postpaid_CIRCLEsp);

        ed_mobilenumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ib_searchcontact.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with request code PICK_CONTACT.
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        b_recharge.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first one that fails shows its toast: the number
                // must be longer than 6 characters, then an operator and a circle must be chosen,
                // then the amount must be non-empty and positive. For example, "98765" (5
                // characters) stops at the length check.
                s_contact_Numbermain = ed_mobilenumber.getText().toString();
                s_amount = ed_amount.getText().toString();

                /******** Mobile number length check ******/
                if ((s_contact_Numbermain.length() > 6) == true) {
                    // Index 0 of both spinners acts as an unselected placeholder, which matches
                    // the listeners skipping position 0.
                    if (sp_selectoperator.getSelectedItemId() > 0) {
                        if (sp_selectcircle.getSelectedItemPosition() > 0) {
                            if (s_amount.length() > 0) {
                                // The amount must be a whole number above zero, so "0", "12.5" or a
                                // number too large for an int is rejected with the same toast as
                                // an empty field.
                                if (Util.wholeAmount(s_amount) > 0) {
                                    if(Setting_sms_gprs.equals("GPRS")) {
                                        if (GlobalConstant.isNetworkAvailable(getActivity())) {
                                            // Disabled so a second tap cannot start a parallel
                                            // request; onPostExecute enables it again.
                                            b_recharge.setEnabled(false);
                                            new RechargeGETPOSTResult().execute();
                                        } else {
                                            CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                                        }
                                    } else {
                                        try {
                                            String smsserver_number = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
                                            String smsserver_key = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
                                            // Fields are separated by single spaces, e.g. "<key>
                                            // 9876543210 500 <operator code> <circle code>".
                                            String sms_default = smsserver_key + " " + s_contact_Numbermain +" "+s_amount+" " +operator_originalid+" "+circle_originalid;
                                            SmsManager sm = SmsManager.getDefault();
                                            // No sent or delivery intents are passed, so the
                                            // success dialog appears once the send call returns,
                                            // not when the message is delivered. Any exception is
                                            // only printed.
                                            sm.sendTextMessage(smsserver_number, null, String.valueOf(sms_default), null, null);
                                            String message ="SMS Sent successfully.\nWait for SMS confirmation.";
                                            CustomData.customDialogDisplay(getActivity(), message);

                                        } catch (Exception e) {e.printStackTrace();}
                                    }
                                } else {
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
                } else {
                    Toast.makeText(getActivity(), "Invalid length for mobile/landline number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /******** Operator spinner ***************/
        sp_selectoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Operator = sp_selectoperator.getSelectedItem().toString();
                Selected_OperatorPosition = position;

                if(Selected_OperatorPosition!= 0) {
                    // Names are matched case-insensitively. Because s is the array element itself,
                    // indexOf gives the index of the first element equal to it, and that index
                    // picks the code from the parallel array. If several names match, the last
                    // match wins.
                    for (String s: GlobalConstant.OperatorsName) {
                        if(s.equalsIgnoreCase(Selected_Operator)) {
                            int arrayPosition = Arrays.asList(GlobalConstant.OperatorsName).indexOf(s);
                            operator_originalid = GlobalConstant.Operators1DigitCode[arrayPosition];
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        /******** Operator spinner ***************/

        /******** Circle Spinner ***************/
        sp_selectcircle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Circle = sp_selectcircle.getSelectedItem().toString();
                Selected_CirclePosition = position;

                // Same lookup as for the operator, using CircleName and Circle1DigitCode, which
                // must share order and length.
                if(Selected_CirclePosition!= 0) {
                    for (String s: GlobalConstant.CircleName) {
                        if(s.equalsIgnoreCase(Selected_Circle)) {
                            int arrayPosition = Arrays.asList(GlobalConstant.CircleName).indexOf(s);
                            circle_originalid = GlobalConstant.Circle1DigitCode[arrayPosition];
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        /******** Circle Spinner ***************/
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The cursor is managed by the activity, which handles its lifecycle.
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);

                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // The provider reports HAS_PHONE_NUMBER as "1" when the contact has at
                        // least one number. Other contacts leave the field unchanged.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Only the first phone row of this contact is used. "data1" is the
                            // column that holds the number for phone rows.
                            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            contact_Number = phones.getString(phones.getColumnIndex("data1"));
                            System.out.println("number is:" + contact_Number);
                            // Non-digits are removed, so "+91 98765-43210" becomes "919876543210"
                            // (12 digits). The branches below then keep the last ten digits: 10
                            // digits are kept as they are, 11 drop one leading digit, and 12 drop
                            // two. Any other length shows the length and clears the field.
                            s_contact_Numbermain = contact_Number.replaceAll("[^0-9]", "");

                            if (s_contact_Numbermain.length() == 10) {
                                ed_mobilenumber.setText(s_contact_Numbermain.replaceAll("[^0-9]", ""));
                            } else if (s_contact_Numbermain.length() == 11) {
                                ed_mobilenumber.setText((s_contact_Numbermain.replaceAll("[^0-9]", "").subSequence(1, 11)));
                            } else if (s_contact_Numbermain.length() == 12) {
                                ed_mobilenumber.setText((s_contact_Numbermain.replaceAll("[^0-9]", "").subSequence(2, 12)));
                            } else {
                                Toast.makeText(getActivity(), "Invalid length for mobile number." + s_contact_Numbermain.length(), Toast.LENGTH_SHORT).show();
                                ed_mobilenumber.setText("");
                            }
                        }
                    }
                }
                break;
        }
    }

    /********************** on Recharge click event method  ******************************/
    private class RechargeGETPOSTResult extends AsyncTask<String , Void ,String> {
        @Override
        protected void onPreExecute() {
            // A progress dialog is shown before the background work starts; onPostExecute closes
            // it.
            CustomData.progressBar(getActivity(), "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Builds a form string of key=value pairs joined by "&", with each key and value
                // URL-encoded as UTF-8. The credentials come from shared preferences, and the
                // operator and circle codes come from the spinner lookups.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(s_contact_Numbermain, "UTF-8");
                data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
                data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
                data += "&" + URLEncoder.encode("circle", "UTF-8") + "=" + URLEncoder.encode(circle_originalid, "UTF-8");

                // URLCaller returns the text "Error" to signal a failure; the check below tests
                // for it.
                String strResponse1 = objRestfull.URLCaller("https://topup.service.example/api/webservices.php", data, "");
                System.out.println("response is........."+strResponse1);

                // If the body is not valid JSON, the JSONObject constructor throws and the catch
                // sets ErrorInd. The tests are plain substring checks, so a body that contains
                // "response_code" is treated as an authentication error even if it also has
                // "message". In that case status and message both hold the same fixed text.
                if (strResponse1.equals("Error")) {
                    ErrorInd = true;
                } else {
                    JSONObject jsonObject = new JSONObject(strResponse1);
                    if (strResponse1.contains("response_code")) {
                        status = message = "Authentication Error.";
                    } else if (strResponse1.contains("message")) {
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
                ErrorInd = true;
            }
            // The result is passed through the fields, not through this return value.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                try {
                    if (!strResponse1.equals(null)) {
                        JSONObject jsonObject = new JSONObject(strResponse1);
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                    }
                } catch (Exception e) {
                }
                // ErrorInd chooses between a fixed failure dialog and the server's message. Only
                // the success branch clears the form.
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                } else {
                    CustomData.customDialogDisplay(getActivity(), message);
                    setEmpty();
                    status = null;
                    message = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block whatever its outcome, so the flag is reset and the button
            // comes back even if showing the dialog threw.
            ErrorInd = false;
            b_recharge.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Setting the spinners to position 0 brings back their placeholders. The listeners skip
     * position 0, so the operator and circle codes keep their old values until a new pick, while
     * the submit check blocks position 0.
     */
    private void setEmpty() {
        sp_selectoperator.setSelection(0);
        sp_selectcircle.setSelection(0);
        ed_amount.setText("");
        ed_mobilenumber.setText("");
    }
}
