/*
 * Collects a money-transfer beneficiary's name, mobile number, bank details and state, validates
 * them on submit, and posts them with a card number, user ID and password from shared preferences
 * to a transfer web service from a background task. Spinner listeners keep the chosen state in a
 * field that the request reads. The JSON reply sets message, status, event and benID;
 * onPostExecute toasts the message and, when the event is addbeneotp or the status is 1, saves the
 * mobile number and beneficiary ID to preferences and opens MT_BenOTP. The submit button stays
 * disabled while a request runs.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MTAddBenificiary extends AppCompatActivity {

    Spinner sp_REGISTERWITH;
    Spinner sp_STATELIST;

    EditText ed_BENNAME;
    EditText ed_MOBILENO;
    EditText ed_BANKNAME;
    EditText ed_ACCNO;
    EditText ed_BRANCHNAME;
    EditText ed_BANKADDRESS;
    EditText ed_CITY;
    EditText ed_PINCODE;
    EditText ed_COUNTRY;
    EditText ed_IFSC;

    /**
     * Updated by the register-with spinner; the request itself sends the fixed text imps/neft.
     */
    String Selected_RegWith = "imps/neft";
    /**
     * Set by the state spinner's listener; the submit check that the spinner is not at position 0
     * makes sure a real state was picked before the request encodes this value.
     */
    String Selected_State;

    Button b_SUBMIT;

    /**
     * Snapshot of the form taken on each submit; the background task reads these rather than the
     * views.
     */
    String s_BENNAME;
    String s_MOBILENO;
    String s_BANKNAME;
    String s_ACCNO;
    String s_BRANCHNAME;
    String s_BANKADDRESS;
    String s_CITY;
    String s_PINCODE;
    String s_COUNTRY;
    String s_IFSC;

    RestFullServiceCaller objRestfull = null;

    /**
     * Reply fields shared between the background task and onPostExecute; they start as empty
     * strings so the equals checks there work even when a reply did not set them.
     */
    String status = "";
    String message = "";
    String event = "";
    String benID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_add_benificiary);
        objRestfull = new RestFullServiceCaller();
        sp_REGISTERWITH = (Spinner) findViewById(R.id.spmt_add_benificiaryREGISTERWITHsp);
        sp_STATELIST = (Spinner) findViewById(R.id.spmt_add_benificiarySTATELIOSTsp);

        ed_BENNAME = (EditText) findViewById(R.id.emt_add_benificiaryBENNAMEet);
        ed_MOBILENO = (EditText) findViewById(R.id.emt_add_benificiaryMOBNOet);
        ed_BANKNAME = (EditText) findViewById(R.id.emt_add_benificiaryBANKNAMEet);
        ed_ACCNO = (EditText) findViewById(R.id.emt_add_benificiaryACCNOet);
        ed_BRANCHNAME = (EditText) findViewById(R.id.emt_add_benificiaryBRANCHNAMEet);
        ed_BANKADDRESS = (EditText) findViewById(R.id.emt_add_benificiaryBANKADDRESSet);
        ed_CITY = (EditText) findViewById(R.id.emt_add_benificiaryCITYet);
        ed_PINCODE = (EditText) findViewById(R.id.emt_add_benificiaryPINCODEet);
        ed_COUNTRY = (EditText) findViewById(R.id.emt_add_benificiaryCOUNTRYet);
        ed_IFSC = (EditText) findViewById(R.id.emt_add_benificiaryIFSCCODEet);

        b_SUBMIT = (Button) findViewById(R.id.bmt_add_benificiarySUBMITbt);

        b_SUBMIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_BENNAME = ed_BENNAME.getText().toString();
                s_MOBILENO = ed_MOBILENO.getText().toString();
                s_BANKNAME = ed_BANKNAME.getText().toString();
                s_ACCNO = ed_ACCNO.getText().toString();
                s_BRANCHNAME = ed_BRANCHNAME.getText().toString();
                s_BANKADDRESS = ed_BANKADDRESS.getText().toString();
                s_CITY = ed_CITY.getText().toString();
                s_PINCODE = ed_PINCODE.getText().toString();
                s_COUNTRY = ed_COUNTRY.getText().toString();
                s_IFSC = ed_IFSC.getText().toString();

                // Checks run in a fixed order and stop at the first failure with a toast: name
                // non-empty, mobile exactly 10 characters, bank name, account number, branch,
                // address and city non-empty, pin code exactly 6 characters, a state other than
                // the first entry, IFSC non-empty, then connectivity. For example a 9-character
                // mobile number stops at the second check whatever else is filled. Country is sent
                // as typed.
                if (!s_BENNAME.equals("")) {
                    if (s_MOBILENO.length() == 10) {
                        if (s_BANKNAME.length() != 0) {
                            if (s_ACCNO.length() != 0) {
                                if (s_BRANCHNAME.length() != 0) {
                                    if (s_BANKADDRESS.length() != 0) {
                                        if (s_CITY.length() != 0) {
                                            if (s_PINCODE.length() == 6) {
                                                // Position 0 of the state list counts as no
                                                // selection.
                                                if (sp_STATELIST.getSelectedItemPosition() != 0) {
                                                    if (s_IFSC.length() != 0) {
                                                        if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                                                            // Disabled before the task starts so repeated taps
                                                            // cannot send a second request; onPostExecute
                                                            // re-enables it.
                                                            b_SUBMIT.setEnabled(false);
                                                            new GetResult().execute();
                                                        } else {
                                                            CustomData.customDialogDisplay(MTAddBenificiary.this, "No internet connection.");
                                                        }
                                                    } else {
                                                        Toast.makeText(MTAddBenificiary.this, "Enter IFSC code.", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(MTAddBenificiary.this, "Select a state.", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(MTAddBenificiary.this, "Invalid length for pin code number.", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(MTAddBenificiary.this, "Enter city name.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MTAddBenificiary.this, "Enter bank address.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(MTAddBenificiary.this, "Enter branch name.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MTAddBenificiary.this, "Enter account number.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MTAddBenificiary.this, "Enter Bank name.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MTAddBenificiary.this, "Invalid length for mobile number.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MTAddBenificiary.this, "Enter benificiary name.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        sp_STATELIST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text of the selected item, which is what the request sends
                // as beneficiarystate.
                Selected_State = sp_STATELIST.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_REGISTERWITH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Selected_RegWith = sp_REGISTERWITH.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Resets the form after a successful submit: every text field but country is cleared, the
     * state spinner returns to its first entry, and status and message go back to empty.
     */
    public void setEmpty() {
        ed_BENNAME.setText("");
        ed_MOBILENO.setText("");
        ed_BANKNAME.setText("");
        ed_ACCNO.setText("");
        ed_BRANCHNAME.setText("");
        ed_BANKADDRESS.setText("");
        ed_CITY.setText("");
        ed_PINCODE.setText("");
        ed_IFSC.setText("");
        sp_STATELIST.setSelection(0);
        status = "";
        message = "";
    }

    /**
     * doInBackground sends the request and fills the reply fields; onPostExecute runs on the UI
     * thread and decides from them whether to move on.
     */
    private class GetResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTAddBenificiary.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("beneficiaryadd", "UTF-8");
                // registerwith is sent as imps/neft regardless of Selected_RegWith.
                data += "&" + URLEncoder.encode("registerwith", "UTF-8") + "=" + URLEncoder.encode("imps/neft", "UTF-8");
                data += "&" + URLEncoder.encode("beneficiaryname", "UTF-8") + "=" + URLEncoder.encode(s_BENNAME, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarymobnonumber", "UTF-8") + "=" + URLEncoder.encode(s_MOBILENO, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarypincode", "UTF-8") + "=" + URLEncoder.encode(s_PINCODE, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarystate", "UTF-8") + "=" + URLEncoder.encode(Selected_State, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarycountry", "UTF-8") + "=" + URLEncoder.encode(s_COUNTRY, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarybankname", "UTF-8") + "=" + URLEncoder.encode(s_BANKNAME, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiaryaccountno", "UTF-8") + "=" + URLEncoder.encode(s_ACCNO, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarybranchname", "UTF-8") + "=" + URLEncoder.encode(s_BRANCHNAME, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarybankaddress", "UTF-8") + "=" + URLEncoder.encode(s_BANKADDRESS, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiarycity", "UTF-8") + "=" + URLEncoder.encode(s_CITY, "UTF-8");
                data += "&" + URLEncoder.encode("beneficiaryifsccode", "UTF-8") + "=" + URLEncoder.encode(s_IFSC, "UTF-8");
                // Card number, user ID and password are read from shared preferences rather than
                // the form.
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                // The logged copy masks the password value with asterisks.
                System.out.println("data is........." + data.replaceAll("password=[^&]*", "password=****"));
                String strResponse = objRestfull.URLCaller("https://transfer.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);

                // Parsing comes before the key checks, so a reply that is not JSON throws and ends
                // in the catch with the failure message.
                JSONObject jsonObject = new JSONObject(strResponse);
                // These are substring tests on the raw reply text: any reply containing
                // response_code is treated as an authentication error with fixed texts, whatever
                // else it holds.
                if (strResponse.contains("response_code")) {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                } else {
                    // A reply with message must also carry status, event and beneid, because
                    // getString throws on a missing key and the catch then sets the failure
                    // message. Example: {"status":"1","message":"OTP
                    // sent","event":"addbeneotp","beneid":"42"} sets all four and leads to the OTP
                    // screen. If neither substring appears, message and status keep their earlier
                    // values.
                    if (strResponse.contains("message")) {
                        message = jsonObject.getString("message");
                        status = jsonObject.getString("status");
                        event = jsonObject.getString("event");
                        benID = jsonObject.getString("beneid");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "Server connection failed. Please try later.";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Closing the progress bar, the toast and navigation share one try, so an exception
            // anywhere skips the rest; the button is re-enabled after the try either way.
            try {
                CustomData.progressBarClose();
                Toast.makeText(MTAddBenificiary.this, message, Toast.LENGTH_SHORT).show();
                // Either condition alone is enough, so a reply with status 0 but event addbeneotp
                // still proceeds.
                if (event.equals("addbeneotp") || status.equals("1")) {
                    // The mobile number and beneficiary ID are stored under the MT keys in the
                    // PREFS_NAME preferences for later reads.
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_MOBILENUMBER, s_MOBILENO);
                    Util.setSharedPrefrenceValue(getApplicationContext(), GlobalConstant.PREFS_NAME, GlobalConstant.MT_BENID, benID);
                    Intent i = new Intent(MTAddBenificiary.this, MT_BenOTP.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // setEmpty() still clears the form after finish() because finish only
                    // schedules the activity's destruction.
                    finish();
                    setEmpty();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            b_SUBMIT.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
