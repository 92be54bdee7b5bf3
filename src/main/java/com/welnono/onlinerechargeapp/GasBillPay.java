/*
 * Takes a gas bill payment from a fragment form and sends it either as a form-encoded POST through
 * RestFullServiceCaller or as a text message, depending on the saved SMS/GPRS preference. The
 * spinner listener stores the picked agency's code in operator_originalid. The pay button checks
 * the fields in a fixed order and then either starts PAYBILLGETPOSTResult or sends the SMS. The
 * task reads the entered values from the fragment's fields and fills message, status and ErrorInd
 * in the background; onPostExecute then shows the outcome, clears the form and re-enables the
 * button. Views are looked up in onActivityCreated, so every click path depends on that having run
 * first.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class GasBillPay extends Fragment {
    Button b_paybill = null;
    EditText ed_accountnumber = null, ed_amount = null;
    String strmessage = null;
    Spinner sp_selectagency;
    RestFullServiceCaller objRestfull = null;
    /**
     * operator_originalid is the code sent as the operator parameter and at the end of the SMS; it
     * changes only when a non-first spinner entry matches a name in GlobalConstant.OperatorsName,
     * and otherwise keeps its last value or stays null.
     */
    private String Selected_Operator = null, operator_originalid = null;
    private int Selected_OperatorPosition = 0;
    /**
     * These are static, so all instances of this class share them; onActivityCreated sets them
     * before any task can read them.
     */
    private static String recharge_type = null, method1 = null, s_apptype = null;
    private String s_accnumber, s_amount;
    /**
     * The only place message and status are written is the background task, and the only place
     * they are read is onPostExecute; Setting_sms_gprs is read once per onActivityCreated.
     */
    private String message = null, status = null, Setting_sms_gprs;
    /**
     * ErrorInd is set to true on any failed call and reset to false at the end of onPostExecute,
     * so each payment starts with a clear flag.
     */
    private boolean ErrorInd = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.layout_gas, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        objRestfull = new RestFullServiceCaller();
        recharge_type = "gas";
        method1 = "recharges";
        s_apptype = "android";
        // The preference is read here only, so a change made elsewhere applies only after this
        // fragment's activity is created again.
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
        // The views are found through the activity rather than rootView, which works because by
        // onActivityCreated this fragment's layout is already attached.
        b_paybill = (Button) getActivity().findViewById(R.id.blayout_gas_RECHARGEbt);
        ed_accountnumber = (EditText) getActivity().findViewById(R.id.elayout_gas_ACCOUNTet);
        ed_amount = (EditText) getActivity().findViewById(R.id.elayout_gas_AMOUNTet);
        sp_selectagency = (Spinner) getActivity().findViewById(R.id.splayout_gas_AGENCYsp);

        ed_accountnumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);


        sp_selectagency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Operator = sp_selectagency.getSelectedItem().toString();
                Selected_OperatorPosition = position;
                // Position 0 is treated as the prompt entry and leaves operator_originalid
                // unchanged.
                if (Selected_OperatorPosition != 0) {
                    // Look up the code of the selected operator
                    for (String OP : GlobalConstant.OperatorsName) {
                        if (OP.equalsIgnoreCase(Selected_Operator)) {
                            // indexOf searches the same array with exact equality, so index is
                            // OP's own position. Operators1DigitCode must list its codes in the
                            // same order as OperatorsName and be at least as long. For example, a
                            // match on the third name gives index 2 and the code
                            // Operators1DigitCode[2]. The loop does not stop, so a later
                            // case-insensitive match overwrites the code.
                            int index = Arrays.asList(GlobalConstant.OperatorsName).indexOf(OP);
                            operator_originalid = GlobalConstant.Operators1DigitCode[index];
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        b_paybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_accnumber = ed_accountnumber.getText().toString();
                s_amount = ed_amount.getText().toString();
                // The fields are checked as agency, account, amount, and the first one that fails
                // shows its toast; an item id of 0 or below is refused as no agency.
                if (sp_selectagency.getSelectedItemId() > 0) {
                    if (s_accnumber.length() > 0) {
                        if (s_amount.length() > 0) {
                            // Text that is not a whole number, such as "12.5", counts as 0 and
                            // gets the invalid amount toast.
                            if (Util.wholeAmount(s_amount) > 0) {
                                // Only the exact text "GPRS" takes the network path; any other
                                // stored value sends an SMS.
                                if (Setting_sms_gprs.equals("GPRS")) {
                                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                                        // The button is disabled before the task starts, so
                                        // repeated taps cannot launch parallel requests;
                                        // onPostExecute enables it again.
                                        b_paybill.setEnabled(false);
                                        new PAYBILLGETPOSTResult().execute();
                                    } else {
                                        CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                                    }
                                } else {
                                    try {
                                        String number = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
                                        String key = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
                                        // The words are separated by single spaces: account
                                        // "12345", amount "500" and code "7" give the key followed
                                        // by " 12345 500 7".
                                        String sms = key + " " + s_accnumber + " " + s_amount + " " + operator_originalid;
                                        SmsManager sm = SmsManager.getDefault();
                                        // No sent or delivery intents are passed, so the dialog
                                        // only confirms that SmsManager accepted the message; if
                                        // the send throws, the exception is printed and no dialog
                                        // is shown.
                                        sm.sendTextMessage(number, null, String.valueOf(sms), null, null);
                                        String message = "SMS sent successfully.\nWait for SMS confirmation.";
                                        CustomData.customDialogDisplay(getActivity(), message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Enter consumer number.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Select gas agency.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class PAYBILLGETPOSTResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... args) {
            try {
                // The body is application/x-www-form-urlencoded, and each key and value is encoded
                // separately, so an & or = typed into a field stays inside its value.
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method1, "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "="
                        + URLEncoder.encode(recharge_type, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("account_no", "UTF-8") + "="
                        + URLEncoder.encode(s_accnumber, "UTF-8");
                data += "&" + URLEncoder.encode("amount", "UTF-8") + "="
                        + URLEncoder.encode(s_amount, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode(s_apptype, "UTF-8");
                data += "&" + URLEncoder.encode("operator", "UTF-8") + "="
                        + URLEncoder.encode(operator_originalid, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");
                System.out.println("response is........." + strResponse);
                // The literal "Error" from URLCaller marks a failed call; any other text is parsed
                // as JSON.
                if (strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorInd = true;
                        }
                    });

                } else {
                    // Parsing happens first, so text that is not JSON throws into the catch and
                    // sets ErrorInd. The two checks below search the raw text, so a key name
                    // anywhere in it chooses the branch. "response_code" is checked before
                    // "message". If neither appears, status keeps its earlier value, which is null
                    // after a completed run.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (strResponse.contains("response_code")) {
                        message = "Authentication Error.";
                        status = "Authentication Error.";
                    } else {
                        if (strResponse.contains("message")) {
                            message = jsonObject.getString("message");
                            status = jsonObject.getString("status");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorInd = true;
            }
            // The return value is not used; the results reach onPostExecute through the fields.
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                CustomData.progressBarClose();
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                } else {
                    // Only status is shown to the user; message is cleared without being
                    // displayed.
                    CustomData.customDialogDisplay(getActivity(), status);
                    // The form is cleared on every non-error result, including the authentication
                    // text, but it is kept after a failure so the user can retry without retyping.
                    setEmpty();
                    message = null;
                    status = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag reset and the re-enabled button run after either branch and after any
            // caught exception.
            ErrorInd = false;
            b_paybill.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * setSelection(0) returns the spinner to the entry the click handler refuses, so the next
     * payment needs a fresh agency pick. operator_originalid keeps its old value until that pick
     * is made.
     */
    private void setEmpty() {
        sp_selectagency.setSelection(0);
        ed_amount.setText("");
        ed_accountnumber.setText("");
    }
}
