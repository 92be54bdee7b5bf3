/*
 * Takes an insurance premium payment (provider, policy number, date of birth and amount) and sends
 * it as a form-encoded POST through RestFullServiceCaller or as a text message, depending on the
 * saved SMS/GPRS preference. A calendar button opens a date picker whose mDateSetListener writes
 * the chosen date into the DOB field. The spinner listener stores the picked provider's code in
 * operator_originalid. The pay button checks all fields in order and then starts
 * PAYBILLGETPOSTResult or sends the SMS. The task reads the fragment's fields, fills message,
 * status and ErrorInd in the background, and onPostExecute reports, clears the form and re-enables
 * the button.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class InsuranceBillPay extends Fragment {
    Button b_paybill = null;
    EditText ed_policynumber = null, ed_dateofbirth = null, ed_amount = null;
    String strmessage = null;
    Spinner sp_selectpolicy;
    RestFullServiceCaller objRestfull = null;
    /**
     * operator_originalid is set only when a non-first spinner entry matches a name in
     * GlobalConstant.OperatorsName; until then it keeps its previous value or stays null, and that
     * value is sent as the operator.
     */
    private String Selected_Operator = null, operator_originalid = null;
    private int Selected_OperatorPosition = 0;
    /**
     * These are static, so all instances of this class share them; onActivityCreated assigns them
     * before any task reads them.
     */
    private static String recharge_type = null, method1 = null, s_apptype = null;
    private static String method = null;
    /**
     * selected_dob is the DOB field's text taken at the click, sent as is; it is never parsed as a
     * date.
     */
    String selected_dob = null;
    ImageButton ib_Calender;
    private String s_policyno, s_amount, Setting_sms_gprs;
    private String message = null, status = null;
    /**
     * The Calendar is read when this fragment object is constructed, so its year, month and day
     * seed the picker with that day's date.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    /**
     * ErrorInd is set to true on any failed call and reset to false at the end of onPostExecute,
     * so each payment starts with a clear flag.
     */
    private boolean ErrorInd = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_insurance, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preference is read once here; only the exact value "GPRS" later selects the network
        // path.
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
        objRestfull = new RestFullServiceCaller();
        recharge_type = "insurance";
        method1 = "recharges";
        s_apptype = "android";
        // The views are found through the activity, which works because this fragment's layout is
        // attached by onActivityCreated.
        b_paybill = (Button) getActivity().findViewById(R.id.blayout_insurance_RECHARGEbt);
        ed_policynumber = (EditText) getActivity().findViewById(R.id.elayout_insurance_POLICYNOet);
        ed_amount = (EditText) getActivity().findViewById(R.id.elayout_einsurance_AMOUNTet);
        sp_selectpolicy = (Spinner) getActivity().findViewById(R.id.splayout_insurance_OPERATORsp);
        ed_dateofbirth = (EditText) getActivity().findViewById(R.id.elayout_einsurance_DOBet);
        ib_Calender = (ImageButton) getActivity().findViewById(R.id.ilayout_insurance_CALENDERib);
        ed_policynumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_dateofbirth.setImeOptions(EditorInfo.IME_ACTION_DONE);

        sp_selectpolicy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_Operator = sp_selectpolicy.getSelectedItem().toString();
                Selected_OperatorPosition = position;
                // Position 0 is treated as the prompt entry and leaves the stored code untouched.
                if (Selected_OperatorPosition != 0) {
                    // Look up the code of the selected operator
                    for (String OP : GlobalConstant.OperatorsName) {
                        if (OP.equalsIgnoreCase(Selected_Operator)) {
                            // indexOf with exact equality on the same array returns OP's own
                            // position, so Operators1DigitCode must follow the same order as
                            // OperatorsName; a match on the second name, for instance, gives index
                            // 1. The loop keeps running, so a later case-insensitive match
                            // replaces the code.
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

        ib_Calender.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(View v) {
                System.out.println("the selected " + mDay);
                // mYear, mMonth and mDay are the fields set at construction; the listener does
                // not update them.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new mDateSetListener(), mYear, mMonth, mDay);
                dialog.setTitle("Select DOB");
                //after current date selection should not be allowed
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }
        });
        b_paybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_policyno = ed_policynumber.getText().toString();
                s_amount = ed_amount.getText().toString();
                // The date of birth is only checked for being non-empty, so any typed text passes
                // and is sent unchanged.
                selected_dob = ed_dateofbirth.getText().toString();
                // The fields are checked as provider, policy, date of birth, amount, and the first
                // failure shows its toast; an item id of 0 or below counts as no provider.
                if (sp_selectpolicy.getSelectedItemId() > 0) {
                    if (s_policyno.length() > 0) {
                        if (selected_dob.length() > 0) {
                            if (s_amount.length() > 0) {
                                // Non-numeric or very large amount text counts as 0 and gets the
                                // invalid amount toast.
                                if (Util.wholeAmount(s_amount) > 0) {
                                    if (Setting_sms_gprs.equals("GPRS")) {
                                        if (GlobalConstant.isNetworkAvailable(getActivity())) {
                                            b_paybill.setEnabled(false);
                                            // The button is disabled first, so a second tap cannot
                                            // start a parallel request before onPostExecute
                                            // enables it again.
                                            new PAYBILLGETPOSTResult().execute();
                                        } else {
                                            CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                                        }
                                    } else {
                                        try {
                                            String number = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
                                            String key = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
                                            // The SMS carries the key, policy number, amount and
                                            // code separated by spaces; the date of birth is not
                                            // included, so the SMS path sends less than the POST.
                                            String sms = key + " " + s_policyno + " " + s_amount + " " + operator_originalid;
                                            SmsManager sm = SmsManager.getDefault();
                                            // No sent or delivery intents are given, so the
                                            // confirmation only means SmsManager accepted the
                                            // text; if sending throws, the error is printed and no
                                            // dialog appears.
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
                            Toast.makeText(getActivity(), "Select date of birth.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Enter policy number.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Select insurance provider.", Toast.LENGTH_SHORT).show();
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
                // Each key and value is URL-encoded separately into form pairs, so separators
                // typed by the user stay inside their values; the policy number goes under the key
                // "number".
                String data = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method1, "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "="
                        + URLEncoder.encode(recharge_type, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("amount", "UTF-8") + "="
                        + URLEncoder.encode(s_amount, "UTF-8");
                data += "&" + URLEncoder.encode("number", "UTF-8") + "="
                        + URLEncoder.encode(s_policyno, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode(s_apptype, "UTF-8");
                data += "&" + URLEncoder.encode("operator", "UTF-8") + "="
                        + URLEncoder.encode(operator_originalid, "UTF-8");
                // The date goes as shown in the field, for example "5-3-1990" when it was picked
                // with the dialog.
                data += "&" + URLEncoder.encode("dob", "UTF-8") + "="
                        + URLEncoder.encode(selected_dob, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");
                System.out.println("response is........." + strResponse);
                // The literal "Error" from URLCaller marks failure; here the flag is set directly
                // on the background thread before onPostExecute reads it.
                if (strResponse.equals("Error")) {

                    ErrorInd = true;


                } else {
                    // Text that is not JSON throws here and sets ErrorInd through the catch. The
                    // branches below search the raw response text, with "response_code" taking
                    // priority. If neither key appears, status stays as it was, null after a
                    // completed run.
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
            // The result string is not used; outcomes travel to onPostExecute through the fields.
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                CustomData.progressBarClose();
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                } else {
                    // Only status is displayed; message is cleared without being shown.
                    CustomData.customDialogDisplay(getActivity(), status);
                    // The form is cleared only when no error occurred, so after a failed
                    // connection the entered data stays for a retry.
                    setEmpty();
                    status = null;
                    message = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag reset and the re-enabled button happen on every path, including after a
            // caught exception.
            ErrorInd = false;
            b_paybill.setEnabled(true);
            super.onPostExecute(result);
        }
    }

    /**
     * Selecting entry 0 puts the spinner back on the entry the click handler refuses, forcing a
     * new provider choice; operator_originalid keeps its old value until then.
     */
    private void setEmpty() {
        sp_selectpolicy.setSelection(0);
        ed_amount.setText("");
        ed_dateofbirth.setText("");
        ed_policynumber.setText("");
    }

    /**
     * Writes the picked date of birth into the DOB field as day-month-year.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            df.format(c.getTime());
            // monthOfYear counts from zero, hence the + 1. The parts are not zero-padded, so 5
            // March 1990 arrives as monthOfYear 2 and is written "5-3-1990".
            ed_dateofbirth.setText((new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year)));
        }
    }
}
