/*
 * Takes a transfer amount and remarks for a beneficiary whose id, account number, IFSC and
 * transfer type arrive as intent extras, asks for a transaction password, then posts a
 * form-encoded transfer request and reports the result. Control runs from the Transfer button's
 * checks to openDialog and then to PayMoney on a background thread. When the server answers status
 * "1", a 90-second countdown ends by starting QueryTransactionStatus for the same transaction.
 * Both tasks write the shared fields status, message, sTxnID and ErrorInd in doInBackground and
 * read them in onPostExecute, so results travel through those fields, not through the tasks'
 * return values. setEmpty clears the form and those fields once an outcome is shown.
 */
package com.welnono.onlinerechargeapp;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Screen that validates input, confirms with a password and runs the transfer and status-query
 * tasks in sequence.
 */
public class MTPay extends AppCompatActivity{

    /**
     * One caller instance is shared by both background tasks to post their requests.
     */
    RestFullServiceCaller objRestfull;
    Button bTransfer, bCancel;
    EditText edAmount, edRemarks;
    /**
     * The four beneficiary values stay null when the intent has no extras; sTxnID, message and
     * status start empty so the equals checks in onPostExecute never run on null.
     */
    String sBenID, sAccNo, sIFSC, sTransType, sAmount, sRemarks, transPass, sTxnID = "", message = "", status = "";
    /**
     * Set in doInBackground when the server replies exactly "Error" or any exception occurs, and
     * reset to false at the end of every onPostExecute.
     */
    boolean ErrorInd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_pay);

        objRestfull = new RestFullServiceCaller();

        edAmount = (EditText) findViewById(R.id.emt_payAMOUNTet);
        edRemarks = (EditText) findViewById(R.id.emt_payREMARKSet);
        bTransfer = (Button) findViewById(R.id.bmt_payTRANSFERbt);
        bCancel = (Button) findViewById(R.id.bmt_payCANCELbt);


        // Any exception while reading the extras is ignored and the beneficiary fields keep
        // whatever values they had.
        try
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                sBenID = extras.getString("benid");
                sAccNo = extras.getString("accNo");
                sIFSC = extras.getString("ifsc");
                sTransType = extras.getString("transType");
                System.out.println("TransType........................"+sTransType);
            }
        }
        catch(Exception e){}

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sAmount = edAmount.getText().toString();
                sRemarks = edRemarks.getText().toString();
                // Checks run in this order: amount present, amount at least 100, remarks present;
                // only when all pass does the password dialog open. For example "99.5" gives the
                // minimum-amount toast and "100" passes.
                if(sAmount.length() != 0){
                    if(Double.parseDouble(sAmount) >= 100){
                        if (sRemarks.length() != 0){
                            openDialog();
                        }
                        else{
                            Toast.makeText(MTPay.this, "Enter Remarks.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(MTPay.this, "Minimum transfer amount is Rs. 100.", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(MTPay.this, "Enter Amount.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds a new password dialog on each call. An empty password shows a toast and calls this
     * method again, so the dialog returns until a password is entered or Cancel is pressed.
     */
    private void openDialog() {
        View subView = LayoutInflater.from(this).inflate(R.layout.mt_dialog_transfer, null);
        final EditText subEditText = (EditText) subView.findViewById(R.id.emt_dialog_transferTXNPASSet);

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Enter transaction password");
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("Submit",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(subEditText.getText().toString().length() != 0){
                    // The password is kept in transPass before the network check, and PayMoney
                    // reads it from there.
                    transPass = subEditText.getText().toString();
                    if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                        new PayMoney().execute();
                    }
                    else {
                        CustomData.customDialogDisplay(MTPay.this,
                                "No internet connection");
                    }
                }
                else{
                    Toast.makeText(MTPay.this, "Enter transaction password.", Toast.LENGTH_SHORT).show();
                    openDialog();
                }
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Sends the transfer request, then acts on the parsed status: "0" and "2" are final, "1"
     * starts the wait before a status query.
     */
    private class PayMoney extends AsyncTask<String, Void, String>
    {
        /**
         * The progress indicator opened here is closed first thing in onPostExecute.
         */
        protected void onPreExecute() {
            CustomData.progressBar(MTPay.this, "Loading...");
            super.onPreExecute();
        }
        protected String doInBackground(String... params)
        {
            try
            {
                // The body is built as name=value pairs joined by "&", with each name and value
                // URL-encoded as UTF-8. Login, card, security-key and sender values come from
                // shared preferences, and the beneficiary and form values come from this
                // activity's fields.
                String data = URLEncoder.encode("action", "UTF-8")
                        + "=" + URLEncoder.encode("transfer_amt", "UTF-8");

                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");

                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");

                data += "&" + URLEncoder.encode("ben_id", "UTF-8") + "="
                        + URLEncoder.encode(sBenID, "UTF-8");

                data += "&" + URLEncoder.encode("trans_amt", "UTF-8") + "="
                        + URLEncoder.encode(sAmount, "UTF-8");

                // The service charge is always sent as "0".
                data += "&" + URLEncoder.encode("service_charge", "UTF-8") + "="
                        + URLEncoder.encode("0", "UTF-8");

                data += "&" + URLEncoder.encode("transtype", "UTF-8") + "="
                        + URLEncoder.encode(sTransType, "UTF-8");

                // The account number is sent under the transtypeDesc name, and the IFSC goes
                // separately under ifsccode.
                data += "&" + URLEncoder.encode("transtypeDesc", "UTF-8") + "="
                        + URLEncoder.encode(sAccNo, "UTF-8");

                data += "&" + URLEncoder.encode("ifsccode", "UTF-8") + "="
                        + URLEncoder.encode(sIFSC, "UTF-8");

                data += "&" + URLEncoder.encode("remarks", "UTF-8") + "="
                        + URLEncoder.encode(sRemarks, "UTF-8");

                data += "&" + URLEncoder.encode("trans_password", "UTF-8") + "="
                        + URLEncoder.encode(transPass, "UTF-8");

                data += "&" + URLEncoder.encode("securitykey", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.MT_SECURITYKEY), "UTF-8");

                data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.MT_SENDER_ID), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://moneyservice.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);
                // The response is sorted by substring: text containing "status" is parsed as JSON,
                // otherwise "response_code" means an authentication error, otherwise an exact
                // "Error" sets ErrorInd. Any other text changes no field.
                if (strResponse.contains("status"))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(strResponse);
                        status = jsonObj.getString("status");
                        // For status "0" the transaction id gets a "Txn ID : " prefix when
                        // non-empty, so "A12" becomes "Txn ID : A12". The message is read as well.
                        if(status.equals("0")){
                            sTxnID = jsonObj.getString("trans_id");
                            if(!sTxnID.equals("")){
                                sTxnID = "Txn ID : "+sTxnID;
                            }
                            message = jsonObj.getString("message");
                        }
                        // A pending status "1" keeps only the id, which QueryTransactionStatus
                        // later sends back to the server.
                        if(status.equals("1")){
                            sTxnID = jsonObj.getString("trans_id");
                            if(!sTxnID.equals("")){
                                sTxnID = "Txn ID : "+sTxnID;
                            }
                        }
                        if(status.equals("2")){
                            // This checks the raw response text, not the parsed keys. If "message"
                            // appears anywhere, only the message is taken; otherwise only the id
                            // is.
                            if(strResponse.contains("message")){
                                message = jsonObj.getString("message");
                            }
                            else{
                                sTxnID = jsonObj.getString("trans_id");
                                if(!sTxnID.equals("")){
                                    sTxnID = "Txn ID : "+sTxnID;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A missing key stops parsing part way through, so status may already hold
                        // the new value while message or sTxnID keep older ones.
                        e.printStackTrace();
                    }
                }
                else
                if (strResponse.contains("response_code"))
                {
                    // doInBackground runs off the main thread, so the dialog is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            CustomData.customDialogDisplay(MTPay.this,"Authentication Error");
                        }
                    });
                }
                else
                if (strResponse.equals("Error"))
                {
                    ErrorInd = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An encoding failure, a null field value passed to URLEncoder.encode, or a failed
                // call all end here and are reported as a connection failure.
                ErrorInd = true;
            }
            // The return value carries nothing; onPostExecute reads the shared fields instead.
            return "";
        }

        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();
                // ErrorInd takes priority over any status. If status matches none of "0", "1" or
                // "2", for example when it is still empty, no dialog is shown.
                if(ErrorInd){
                    CustomData.customDialogDisplay(MTPay.this,"Server connection failed. Please try later.");
                }
                else if(status.equals("0")){
                    CustomData.customDialogDisplay(MTPay.this,message+"\n"+sTxnID);
                    // Only final outcomes clear the form; status "1" leaves sTxnID in place
                    // because the follow-up query needs it.
                    setEmpty();
                }
                else if(status.equals("1")){
                    // Pending transaction: count down 90 seconds, then query its status
                    final AlertDialog alertDialog = new AlertDialog.Builder(MTPay.this).create();
                    // The countdown dialog cannot be cancelled, so the user waits out the full
                    // interval.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Please wait for while...");
                    alertDialog.setMessage("90 Sec");
                    alertDialog.show();

                    // The timer runs 90000 ms with 1000 ms ticks. Each tick shows the whole
                    // seconds left, so 45500 ms displays "45 Sec". When it finishes, the dialog
                    // closes and the status query starts.
                    new CountDownTimer(90000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            alertDialog.setMessage((millisUntilFinished / 1000)+" Sec");
                        }

                        public void onFinish() {
                            alertDialog.dismiss();
                            new QueryTransactionStatus().execute();
                        }
                    }.start();
                }
                else if(status.equals("2")){
                    CustomData.customDialogDisplay(MTPay.this,message+"\n"+sTxnID);
                    setEmpty();
                }
            }
            catch (Exception e)
            {}
            // The flag is reset even if the try block threw, so the next task starts with a clean
            // error state.
            ErrorInd = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server for the current state of the pending transaction held in sTxnID and shows
     * the final result.
     */
    private class QueryTransactionStatus extends AsyncTask<String, Void, String>
    {

        protected void onPreExecute()
        {
            CustomData.progressBar(MTPay.this, "Loading...");
            super.onPreExecute();
        }
        protected String doInBackground(String... params)
        {

            try
            {
                String data = URLEncoder.encode("action", "UTF-8")
                        + "=" + URLEncoder.encode("transactionquery", "UTF-8");

                data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android", "UTF-8");

                // The display prefix added by PayMoney is removed to get back the raw id, so "Txn
                // ID : A12" is sent as "A12".
                data += "&" + URLEncoder.encode("transactionid", "UTF-8") + "="
                        + URLEncoder.encode(sTxnID.replace("Txn ID : ", ""), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://moneyservice.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);
                if (strResponse.contains("status"))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(strResponse);
                        // Both branches read the same "message" key. A status other than "0" is
                        // shown the same way.
                        status = jsonObj.getString("status");
                        if(status.equals("0")){
                            message = jsonObj.getString("message");
                        }
                        else{
                            message = jsonObj.getString("message");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (strResponse.contains("response_code"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            CustomData.customDialogDisplay(MTPay.this,"Authentication Error");
                        }
                    });

                }
                else if (strResponse.equals("Error"))
                {
                    ErrorInd = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErrorInd = true;
            }
            return "";
        }

        protected void onPostExecute(String result) {
            try
            {
                CustomData.progressBarClose();
                if(ErrorInd){
                    // The transaction line is still shown on failure so the user keeps the id for
                    // later reference.
                    CustomData.customDialogDisplay(MTPay.this,"Server connection failed. Please try later.\n"+sTxnID);
                }
                else if(status.equals("0")){
                    CustomData.customDialogDisplay(MTPay.this,message+"\n"+sTxnID);
                }
                else{
                    CustomData.customDialogDisplay(MTPay.this,message+"\n"+sTxnID);
                }
                // The form and shared fields are cleared after every shown outcome. If an
                // exception is thrown earlier in the try, this step is skipped.
                setEmpty();
            }
            catch (Exception e)
            {}
            ErrorInd = false;
            super.onPostExecute(result);
        }
    }
    /**
     * Clears both inputs and the shared result fields. Resetting status to empty keeps a later
     * onPostExecute from acting on an old status.
     */
    void setEmpty(){
        edAmount.setText("");
        edRemarks.setText("");
        message = "";
        status = "";
        sTxnID = "";
    }
}
