/*
 * Runs the mobile top-up screen for a money-transfer card. The screen loads the card's face value,
 * top-up limit and current value from a web service. The user enters an amount, and the screen
 * fetches a surcharge percentage for it, asks for confirmation, and then submits the top-up.
 * onCreate starts GetValues in lookup mode. The Confirm button validates the amount and starts
 * GetSurchargeOnAmt, whose onPostExecute opens the confirmation dialog. That dialog's Top Up
 * button sets flagAsynchTopupLimit and runs GetValues again, this time as the top-up request. The
 * tasks pass results through activity fields: status, message, s_TOPUPAMT and sSurcharge.
 */
package com.welnono.onlinerechargeapp;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MTTopup extends AppCompatActivity {

    /**
     * Only ed_TOPUPAMT takes user input; onCreate disables the other three boxes, which show
     * server values.
     */
    EditText ed_FACEVALUE, ed_TOPUPLIMIT, ed_CURRENTVALUE, ed_TOPUPAMT;
    Button b_CONFIRM;

    /**
     * Snapshot of the four boxes, taken on each Confirm tap. s_TOPUPAMT is then read by the
     * surcharge request, the confirmation text and the top-up request, so all three use the amount
     * as it was at tap time.
     */
    String s_FACEVALUE, s_TOPUPLIMIT, s_CURRENTVALUE, s_TOPUPAMT;
    /**
     * Both AsyncTasks write these fields and both read them in onPostExecute. GetSurchargeOnAmt
     * clears them when it starts, so its result comes from its own reply only.
     */
    String message = "", status = "";

    /**
     * Filled by the limit lookup only when its status is "1", then copied into the disabled boxes.
     * sSurcharge holds the percentage from the last surcharge reply that had status "1".
     */
    String sFaceValue = "", sCurrentValue = "", sTopupValue = "", sur_amount = null, total_sur = null, comm_type = null, sSurcharge = null;
    /**
     * Set from a top-up reply with status "0" and joined into PopupString for the success dialog.
     */
    String sPopupTopUpTxnID = "", sPopupSurcharge = "", sPopupTopupValue = "" ,sPopupPrevValue = "", sPopupCurrentValue = "",
            sPopupExpirydate = "";
    String PopupString = null;

    /**
     * Chooses what GetValues sends: false is the limit lookup and true is the top-up. The dialog's
     * Top Up button sets it to true and nothing in this class sets it back, so any later GetValues
     * run from this activity submits a top-up.
     */
    boolean flagAsynchTopupLimit = false;

    //web services
    RestFullServiceCaller objRestfull;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_topup);

        objRestfull = new RestFullServiceCaller();

        ed_FACEVALUE = (EditText) findViewById(R.id.emt_topupFACEVALUEet);
        ed_TOPUPLIMIT = (EditText) findViewById(R.id.emt_topupTOPUPLIMITet);
        ed_CURRENTVALUE = (EditText) findViewById(R.id.emt_topupCURRENTVALUEet);
        ed_TOPUPAMT = (EditText) findViewById(R.id.emt_topupAMTet);

        b_CONFIRM = (Button) findViewById(R.id.bmt_topupCONFIRMbt);

        ed_FACEVALUE.setEnabled(false);
        ed_CURRENTVALUE.setEnabled(false);
        ed_TOPUPLIMIT.setEnabled(false);

        flagAsynchTopupLimit = false;

        //fill the details of face value, current value..
        if (GlobalConstant.isNetworkAvailable(getApplicationContext()))
            new GetValues().execute();
        else
            CustomData.customDialogDisplay(this, "No internet connection.");

        //topup confirmation
        b_CONFIRM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                s_FACEVALUE = ed_FACEVALUE.getText().toString();
                s_TOPUPLIMIT = ed_TOPUPLIMIT.getText().toString();
                s_CURRENTVALUE = ed_CURRENTVALUE.getText().toString();
                s_TOPUPAMT = ed_TOPUPAMT.getText().toString();

                // The toast shows only when all three value boxes are empty; if any one of them
                // has text, this check passes.
                if(s_FACEVALUE.equals("") && s_TOPUPLIMIT.equals("") && s_CURRENTVALUE.equals(""))
                    Toast.makeText(MTTopup.this, "Face Value, Topup limit & Current Value " +
                            "can't be empty.", Toast.LENGTH_SHORT).show();
                else if (s_TOPUPAMT.length() == 0)
                    Toast.makeText(MTTopup.this, "Enter topup amount.", Toast.LENGTH_SHORT).show();
                else {
                    // The minimum accepted amount is 100.
                    if (Double.parseDouble(s_TOPUPAMT) >= 100) {
                        // Reached only for amounts of at least 100; for example, 100 passes and
                        // 99.5 gets the toast. Double.parseDouble throws NumberFormatException for
                        // text that is not a number.
                        if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
                            new GetSurchargeOnAmt().execute();
                        else
                            CustomData.customDialogDisplay(MTTopup.this, "No internet connection.");
                    } else
                        Toast.makeText(MTTopup.this, "Minimum topup amount is Rs. 100.",
                                Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //to get surcharge
    private class GetSurchargeOnAmt extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTTopup.this, "Loading...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                message = "";
                status = "";
                // Each key and value is URL-encoded as UTF-8 and joined as key=value pairs
                // separated by &, so a stored value containing & or = cannot break a pair.
                String data =
                        URLEncoder.encode("action", "UTF-8") + "="
                                + URLEncoder.encode("surcharge", "UTF-8");

                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");

                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8")
                        + "=" + URLEncoder.encode("android", "UTF-8");

                data += "&" + URLEncoder.encode("topupamount", "UTF-8")
                        + "=" + URLEncoder.encode(s_TOPUPAMT, "UTF-8");

                // Any exception from here to the parsing below is caught and printed, and status
                // stays empty, so onPostExecute shows nothing.
                String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");

                System.out.println("response is........." + strResponse);

                // A plain substring test on the raw reply text: any reply containing
                // "response_code" counts as an authentication error and is never parsed as JSON.
                if(strResponse.contains("response_code")) {
                    message = "Authentication Error.";
                }
                else {
                    JSONObject jObj = new JSONObject(strResponse);

                    //checking the status
                    status = jObj.getString("status");
                    // sSurcharge is replaced only on status "1"; on any other status it keeps its
                    // previous value, but the dialog opens only for "1".
                    if (status.equals("1")) { //status = 1
                        sSurcharge = jObj.getString("surcharge");
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Closes the progress opened in onPreExecute before any dialog is shown.
                CustomData.progressBarClose();

                // Any other status, including the empty one left after an exception, changes
                // nothing on screen.
                if (status.equals("1")){
                    if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
                        TopupConfirmPopup();
                    else
                        CustomData.customDialogDisplay(MTTopup.this, "No internet connection.");
                }
                else if(message.equals("Authentication Error.")) {
                    CustomData.customDialogDisplay(MTTopup.this, message);
                }
            }
            catch(Exception e){
            }
            super.onPostExecute(result);
        }

        //Topup confirmation dialog
        private void TopupConfirmPopup() {

            // Reuses the transfer dialog layout; its password box is filled with the summary and
            // then hidden, so only the dialog message shows the figures.
            View subView = LayoutInflater.from(MTTopup.this).inflate(R.layout.mt_dialog_transfer, null);
            final EditText subEditText = (EditText) subView.findViewById(R.id.emt_dialog_transferTXNPASSet);
            subEditText.setText(GetSurchargeTotal(sSurcharge, s_TOPUPAMT));
            subEditText.setEnabled(false);
            subEditText.setGravity(Gravity.LEFT);
            subEditText.setTextSize(13);
            subEditText.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(MTTopup.this);
            // Not cancelable, so the dialog closes only through Top Up or Cancel.
            builder.setCancelable(false);
            builder.setTitle("Top Up confirmation");
            builder.setMessage(GetSurchargeTotal(sSurcharge, s_TOPUPAMT));
            builder.setView(subView);

            builder.create();
            // Starts GetValues in top-up mode with s_TOPUPAMT and sSurcharge as they are at this
            // moment.
            builder.setPositiveButton("Top Up", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                        flagAsynchTopupLimit = true;
                        new GetValues().execute();
                    }
                    else
                        Toast.makeText(getApplicationContext(), "No internet connection.",
                                Toast.LENGTH_LONG).show();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }

        /**
         * Treats the surcharge as a percentage of the amount. For example, amount "500" and
         * surcharge "2" give 500 * 2 / 100 = 10.0 as the fee and 510.0 as the total.
         */
        public String GetSurchargeTotal(String s_surcharge, String sAmt) {

            // A null or non-numeric argument throws here. The only caller runs inside
            // onPostExecute's empty catch, so the confirmation dialog would then not appear.
            Double dSurcharge = Double.parseDouble(s_surcharge);
            Double dAmt = Double.parseDouble(sAmt);
            Double dTot = (dAmt * dSurcharge) / 100;

            //concatinate the values
            String concatinated = "Top Up amount \t: " + sAmt + "/-\n";
            // dTot is printed through Double's string form, so a whole fee shows as "10.0", not
            // "10".
            concatinated += "Surcharge Fee \t: " + dTot + "/-" + " (" + s_surcharge + "%)" +"\n";
            concatinated += "Total \t\t\t\t\t: " + String.valueOf( dAmt + dTot) + "/-";

            return concatinated;
        }

    }

    //to get values for current value, face value..
    private class GetValues extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTTopup.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // While the flag is false this task sends the limit lookup; otherwise it sends the
                // top-up.
                if (!flagAsynchTopupLimit) {

                    String data =
                            URLEncoder.encode("action", "UTF-8") + "="
                                    + URLEncoder.encode("checktopuplimit", "UTF-8");

                    data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.UserId), "UTF-8");

                    data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.Password), "UTF-8");

                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                            + URLEncoder.encode("android", "UTF-8");

                    data += "&" + URLEncoder.encode("cardno", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                    String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");
                    System.out.println("response is........." + strResponse);

                    //check the response code
                    if(strResponse.contains("response_code")) {
                        // The status is set to text that matches neither "1" nor "0"/"2", so
                        // onPostExecute shows nothing for this case.
                        message = "Password changed. Login again.";
                        status = "Authentication Error.";
                    }

                    else if (strResponse.contains("status")) {

                        JSONObject jsonObject = new JSONObject(strResponse);

                        //conver the values
                        status = jsonObject.getString("status");

                        if (status.equals("1")) {
                            sCurrentValue = jsonObject.getString("currentvalue");
                            sTopupValue = jsonObject.getString("topupvalue");
                            sFaceValue = jsonObject.getString("facevalue");
                        }
                    }

                }
                //for topup
                else {

                    // The top-up request sends the card, the stored credentials and sender data,
                    // the confirmed amount and the surcharge percentage.
                    String data =
                            URLEncoder.encode("action", "UTF-8") + "="
                                    + URLEncoder.encode("topup_v2", "UTF-8");

                    data += "&" + URLEncoder.encode("cardno", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                    data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.UserId), "UTF-8");

                    data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.Password), "UTF-8");

                    data += "&" + URLEncoder.encode("total", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_SENDER_ID), "UTF-8");

                    data += "&" + URLEncoder.encode("mobile", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_MOBILENUMBER), "UTF-8");

                    data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_SENDER_ID), "UTF-8");

                    data += "&" + URLEncoder.encode("securitykey", "UTF-8") + "="
                            + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                            GlobalConstant.MT_SECURITYKEY), "UTF-8");

                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                            + URLEncoder.encode("android", "UTF-8");

                    data += "&" + URLEncoder.encode("total", "UTF-8") + "="
                            + URLEncoder.encode(s_TOPUPAMT, "UTF-8");

                    data += "&" + URLEncoder.encode("surcharge", "UTF-8") + "="
                            + URLEncoder.encode(sSurcharge, "UTF-8");

                    String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");
                    System.out.println("response is........." + strResponse);

                    // The reply is parsed before the response_code test, so a reply that is not
                    // JSON throws here and is caught, leaving status unchanged.
                    JSONObject jsonObject = new JSONObject(strResponse);

                    //check the response code
                    if(strResponse.contains("response_code"))
                    {
                        message = "Password changed. Login again.";
                        status = "Authentication Error.";
                    }
                    else if(strResponse.contains("status")) {

                        status = jsonObject.getString("status");

                        // In the top-up reply "0" means success, unlike the "1" that means success
                        // in the lookup and surcharge replies.
                        if(status.equals("0")) {
                            sPopupTopUpTxnID = jsonObject.getString("topuptransid");
                            sPopupSurcharge = jsonObject.getString("surcharge");
                            sPopupTopupValue = jsonObject.getString("topupvalue");
                            sPopupPrevValue = jsonObject.getString("prevalue");
                            sPopupCurrentValue = jsonObject.getString("currentvalue");
                            sPopupExpirydate = jsonObject.getString("expirydate");

                            PopupString = "Success" + "\n" + "Transaction ID : " + sPopupTopUpTxnID + "\n" + "Surcharge : " +
                                    sPopupSurcharge + "\n" + "Topup Amount : " + sPopupTopupValue + "\n" + "Previous Amount : " +
                                    sPopupPrevValue + "\n" + "Current Amount : " + sPopupCurrentValue + "\n" + "Expiry Date : " +
                                    sPopupExpirydate;
                        }

                        // Status "2" carries a server message, which onPostExecute shows as it is.
                        if(status.equals("2"))
                            message = jsonObject.getString("message");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                //if asynchronous callis false
                if(!flagAsynchTopupLimit) {
                    // In lookup mode only a "1" reply fills the boxes; any other status leaves
                    // them as they were.
                    if (status.equals("1")) {
                        ed_CURRENTVALUE.setText(sCurrentValue);
                        ed_FACEVALUE.setText(sFaceValue);
                        ed_TOPUPLIMIT.setText(sTopupValue);
                    }
                }
                //else when it is true
                else {
                    //if success
                    if (status.equals("0")) {
                        CustomData.customDialogDisplay(MTTopup.this, PopupString);
                        // Clearing the amount after success or a server message means a new amount
                        // must be entered before another Confirm.
                        ed_TOPUPAMT.setText("");
                    }
                    if(status.equals("2")) {
                        CustomData.customDialogDisplay(MTTopup.this, message);
                        ed_TOPUPAMT.setText("");
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

}
