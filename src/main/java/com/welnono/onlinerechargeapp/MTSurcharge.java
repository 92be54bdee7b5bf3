/*
 * Shows and edits money-transfer surcharges for the logged-in user. It loads current values from a
 * web service when the screen opens and posts one changed value when a set button is pressed.
 * onCreate binds the views, shows or hides the distributor and retailer rows based on the stored
 * user id, and starts GetSurcharge. Each set button copies its row's text into fields and then
 * starts SetSurcharge. Both background tasks share the activity's status, message and surcharge
 * fields: doInBackground writes them off the main thread, and onPostExecute reads them to fill the
 * views or choose a dialog.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MTSurcharge extends AppCompatActivity {
    /**
     * Each row has three fields: a base surcharge, an agent value and a total. onCreate makes the
     * base and total read-only, so only the middle agent value is typed by the user and sent to
     * the server.
     */
    EditText ed_SURCHARGE, ed_RESELLERSURCHARGE, ed_TOTALSURCHARGE;
    EditText ed_DISTSURCHARGE, ed_DISTRIBUTORSURCHARGE, ed_DISTTOTALSURCHARGE;
    EditText ed_RETSURCHARGE, ed_RETAILERSURCHARGE, ed_RETTOTALSURCHARGE;

    TextView tvResellerHeader;

    Button b_RESSET, b_DISTSET, b_RETSET;

    LinearLayout ll_DistLayout, ll_RetLayout;

    RestFullServiceCaller objRestfull;

    /**
     * These are shared between the tasks and the UI thread. method holds the action name of the
     * latest request, and status and message hold the latest outcome that onPostExecute branches
     * on.
     */
    String method = "";
    String status = "";
    String message = "";
    String surcharge = "";
    String agent_surcharge = "";
    String total_surcharge = "";

    /**
     * These are filled only for the four listed user ids, one triple per row. All three base
     * values are read from the same surcharge key, so the rows always show an identical base.
     */
    String surchargeRes = "";
    String agent_surchargeRes = "";
    String total_surchargeRes = "";
    String surchargeDist = "";
    String agent_surchargeDist = "";
    String total_surchargeDist = "";
    String surchargeRet = "";
    String agent_surchargeRet = "";
    String total_surchargeRet = "";

    String agentComm = "";

    String userID = null;

    /**
     * A set button assigns both just before SetSurcharge starts. buttonPressed is the utype code
     * sent with the request: "5" for the reseller row, "3" for distributor and "4" for retailer.
     * surchargeVAL is that row's typed value.
     */
    String buttonPressed = null;
    String surchargeVAL = null;

    /**
     * These are snapshots of each row's field text at click time. SetSurcharge builds its request
     * and does its total arithmetic from these, not from the live fields.
     */
    String s_SURCHARGE;
    String s_RESELLERSURCHARGE;
    String s_TOTALSURCHARGE;

    String s_DISTSURCHARGE;
    String s_DISTRIBUTORSURCHARGE;
    String s_DISTTOTALSURCHARGE;
    String s_RETSURCHARGE;
    String s_RETAILERSURCHARGE;
    String s_RETTOTALSURCHARGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_surcharge);

        // The stored user id is read once here and compared as a string in every branch of this
        // class. A null value would throw at the first equals call.
        userID = Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId);

        // A single caller instance is shared by both tasks for all requests made from this screen.
        objRestfull = new RestFullServiceCaller();

        ed_SURCHARGE =(EditText)findViewById(R.id.emt_surchargeRESSURCHARGEet);
        ed_RESELLERSURCHARGE =(EditText)findViewById(R.id.emt_surchargeRESELLERSURCHRGEet);
        ed_TOTALSURCHARGE =(EditText)findViewById(R.id.emt_surchargeRESTOTALSURCHARGEet);

        ed_DISTSURCHARGE =(EditText)findViewById(R.id.emt_surchargeDISTSURCHARGEet);
        ed_DISTRIBUTORSURCHARGE =(EditText)findViewById(R.id.emt_surchargeDISTRIBUTORSURCHRGEet);
        ed_DISTTOTALSURCHARGE =(EditText)findViewById(R.id.emt_surchargeDISTTOTALSURCHARGEet);

        ed_RETSURCHARGE =(EditText)findViewById(R.id.emt_surchargeRETSURCHARGEet);
        ed_RETAILERSURCHARGE =(EditText)findViewById(R.id.emt_surchargeRETAILERSURCHRGEet);
        ed_RETTOTALSURCHARGE =(EditText)findViewById(R.id.emt_surchargeRETTOTALSURCHARGEet);

        tvResellerHeader = (TextView) findViewById(R.id.tmt_surchargeRESELLERHEADERtv);

        b_RESSET = (Button) findViewById(R.id.bmt_surchargeRESSETbt);
        b_DISTSET = (Button) findViewById(R.id.bmt_surchargeDISTSETbt);
        b_RETSET = (Button) findViewById(R.id.bmt_surchargeRETSETbt);

        ll_DistLayout = (LinearLayout) findViewById(R.id.llmt_surchargeDISTLAYOUTll);
        ll_RetLayout = (LinearLayout) findViewById(R.id.llmt_surchargeRETLAYOUTll);

        // Removing the key listener blocks typing in the base and total fields while they can
        // still display text set from code.
        ed_SURCHARGE.setKeyListener(null);
        ed_TOTALSURCHARGE.setKeyListener(null);
        ed_DISTSURCHARGE.setKeyListener(null);
        ed_DISTTOTALSURCHARGE.setKeyListener(null);
        ed_RETSURCHARGE.setKeyListener(null);
        ed_RETTOTALSURCHARGE.setKeyListener(null);

        // These user ids also manage distributor and retailer surcharges.
        if(userID.equals("4") || userID.equals("225") || userID.equals("228") || userID.equals("592")){
            ll_DistLayout.setVisibility(View.VISIBLE);
            ll_RetLayout.setVisibility(View.VISIBLE);
            tvResellerHeader.setVisibility(View.VISIBLE);
        }else{
            ll_DistLayout.setVisibility(View.GONE);
            ll_RetLayout.setVisibility(View.GONE);

            tvResellerHeader.setVisibility(View.INVISIBLE);
        }

        // Without a network the fetch is skipped without any message, and all fields stay empty
        // until the screen is reopened.
        if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
            new GetSurcharge().execute();  //To fetch Surcharge.
        }

        b_RESSET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_SURCHARGE = ed_SURCHARGE.getText().toString();
                s_RESELLERSURCHARGE = ed_RESELLERSURCHARGE.getText().toString() ;
                s_TOTALSURCHARGE = ed_TOTALSURCHARGE.getText().toString();

                // Only an empty field is rejected here. The text is not parsed as a number before
                // it is sent; parsing happens only after the response arrives.
                if(s_RESELLERSURCHARGE.length()!=0){
                    if (GlobalConstant.isNetworkAvailable(getApplication())){
                        // Code "5" tags the reseller row for the server, and in
                        // SetSurcharge.onPostExecute it selects the reseller total for
                        // recomputation.
                        buttonPressed = "5";
                        surchargeVAL = s_RESELLERSURCHARGE ;
                        new SetSurcharge().execute();  //To Update Surcharge.
                    }
                    else{
                        CustomData.customDialogDisplay(MTSurcharge.this, "No internet connection.");
                    }
                }
                else{
                    CustomData.customDialogDisplay(MTSurcharge.this, "Enter Surcharge.");
                }
            }
        });

        // Same flow as the reseller button, but with the distributor row's fields and utype "3".
        b_DISTSET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_DISTSURCHARGE = ed_DISTSURCHARGE.getText().toString();
                s_DISTRIBUTORSURCHARGE = ed_DISTRIBUTORSURCHARGE.getText().toString();
                s_DISTTOTALSURCHARGE = ed_DISTTOTALSURCHARGE.getText().toString();

                if(s_DISTRIBUTORSURCHARGE.length()!=0){
                    if (GlobalConstant.isNetworkAvailable(getApplication())){
                        buttonPressed = "3";
                        surchargeVAL = s_DISTRIBUTORSURCHARGE  ;
                        new SetSurcharge().execute();  //To Update Surcharge.
                    }
                    else{
                        CustomData.customDialogDisplay(MTSurcharge.this, "No internet connection.");
                    }
                }
                else{
                    CustomData.customDialogDisplay(MTSurcharge.this, "Enter Surcharge.");
                }
            }
        });

        // Same flow as the reseller button, but with the retailer row's fields and utype "4".
        b_RETSET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_RETSURCHARGE = ed_RETSURCHARGE.getText().toString();
                s_RETAILERSURCHARGE = ed_RETAILERSURCHARGE.getText().toString();
                s_RETTOTALSURCHARGE = ed_RETTOTALSURCHARGE.getText().toString();


                if(s_RETAILERSURCHARGE.length()!=0){
                    if (GlobalConstant.isNetworkAvailable(getApplication())){
                        buttonPressed = "4";
                        surchargeVAL = s_RETAILERSURCHARGE  ;
                        new SetSurcharge().execute();  //To Update Surcharge.
                    }
                    else{
                        CustomData.customDialogDisplay(MTSurcharge.this, "No internet connection.");
                    }
                }
                else{
                    CustomData.customDialogDisplay(MTSurcharge.this, "Enter Surcharge.");
                }
            }
        });
    }

    /**
     * Loads the current values. onPreExecute opens the progress dialog on the UI thread.
     * doInBackground posts the fetch action and stores parsed values in activity fields.
     * onPostExecute closes the dialog and copies those fields into the EditTexts. The returned
     * string carries nothing; the data travels through fields.
     */
    private class GetSurcharge extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTSurcharge.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                method = "fetch_maincomm";
                // The body is form-encoded. Every key and value goes through URLEncoder, so an &
                // or = inside the stored password cannot split a parameter.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);

                // Any response containing the text response_code is treated as an authentication
                // failure and no JSON is parsed. The surcharge fields then keep their earlier
                // values, which are empty on first load.
                if (strResponse.contains("response_code")) {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                    final Runnable r = new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(MTSurcharge.this, status);
                        }

                    };
                }
                else{
                    // getString throws if a key is missing. The catch below then leaves the
                    // remaining fields at their earlier values, so a response missing one key can
                    // show a partial update.
                    JSONObject jsonObject = new JSONObject(strResponse);

                    if(userID.equals("4") || userID.equals("225") || userID.equals("228") || userID.equals("592")) {
                        surchargeRes = jsonObject.getString("surcharge") ;
                        agent_surchargeRes = jsonObject.getString("agent_surcharge_res") ;
                        total_surchargeRes = jsonObject.getString("tot_surcharge_res") ;

                        surchargeDist = jsonObject.getString("surcharge") ;
                        agent_surchargeDist = jsonObject.getString("agent_surcharge_dist") ;
                        total_surchargeDist = jsonObject.getString("tot_surcharge_dist") ;

                        surchargeRet = jsonObject.getString("surcharge") ;
                        agent_surchargeRet = jsonObject.getString("agent_surcharge_ret") ;
                        total_surchargeRet = jsonObject.getString("tot_surcharge_ret") ;
                    }
                    else{
                        surcharge = jsonObject.getString("surcharge") ;
                        agent_surcharge = jsonObject.getString("agent_surcharge") ;
                        total_surcharge = jsonObject.getString("tot_surcharge") ;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                // This mirrors the branch in doInBackground, so the fields shown are the ones that
                // were written. The distributor and retailer fields are filled only for ids whose
                // layouts were made visible.
                if(userID.equals("4") || userID.equals("225") || userID.equals("228") || userID.equals("592")) {
                    ed_SURCHARGE.setText(surchargeRes);
                    ed_RESELLERSURCHARGE.setText(agent_surchargeRes);
                    ed_TOTALSURCHARGE.setText(total_surchargeRes);

                    ed_DISTSURCHARGE.setText(surchargeDist);
                    ed_DISTRIBUTORSURCHARGE.setText(agent_surchargeDist);
                    ed_DISTTOTALSURCHARGE.setText(total_surchargeDist);

                    ed_RETSURCHARGE.setText(surchargeRet);
                    ed_RETAILERSURCHARGE.setText(agent_surchargeRet);
                    ed_RETTOTALSURCHARGE.setText(total_surchargeRet);
                }
                else{
                    ed_SURCHARGE.setText(surcharge);
                    ed_RESELLERSURCHARGE.setText(agent_surcharge);
                    ed_TOTALSURCHARGE.setText(total_surcharge);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends one changed value and reports the outcome. It relies on the click handler having set
     * buttonPressed, surchargeVAL and the matching snapshot fields before execute. The progress
     * dialog opens before the request and closes in onPostExecute whether or not the request
     * worked.
     */
    private class SetSurcharge extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MTSurcharge.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // status is cleared first so that a value left by an earlier run cannot reach
                // onPostExecute if this request fails before assigning it.
                status = "";
                String data;

                // The four listed ids post the row-specific action with val and utype. All other
                // users post update_mt_comm with the reseller snapshot as usercomm, because the
                // reseller row is the only one they can see.
                if(userID.equals("4") || userID.equals("225") || userID.equals("228") || userID.equals("592")) {
                    method = "mainchild_surcharge";
                    data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                    data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                    data += "&" + URLEncoder.encode("val", "UTF-8") + "=" + URLEncoder.encode(surchargeVAL, "UTF-8");
                    data += "&" + URLEncoder.encode("utype", "UTF-8") + "=" + URLEncoder.encode(buttonPressed, "UTF-8");
                }
                else{
                    method = "update_mt_comm";
                    data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                    data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                    data += "&" + URLEncoder.encode("usercomm", "UTF-8") + "=" + URLEncoder.encode(s_RESELLERSURCHARGE, "UTF-8");
                }

                String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);

                // Same authentication check as the fetch. status becomes a text that matches
                // neither "1" nor "0", so onPostExecute shows the failure dialog.
                if (strResponse.contains("response_code")) {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                }
                else{
                    // A response without "status" leaves status "", which falls through to the
                    // failure dialog.
                    if(strResponse.contains("status")) {
                        // The JSON is parsed only after the substring check, so a plain-text reply
                        // without that word never reaches the parser.
                        JSONObject jsonObject = new JSONObject(strResponse);
                        status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            agentComm = jsonObject.getString("agent_comm");
                        }
                        if (status.equals("0")) {
                            message = jsonObject.getString("message");
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            try{
                CustomData.progressBarClose();
                if(status.equals("1")){
                    // The total is recomputed locally from the click-time snapshots, not read from
                    // the response. For example, an agent value of 2.5 and a base of 10 give 12.5.
                    // Whole numbers still show a decimal: 2 and 10 give "12.0".
                    ed_TOTALSURCHARGE.setText(String.valueOf(Double.parseDouble(s_RESELLERSURCHARGE) + Double.parseDouble(s_SURCHARGE)));
                    CustomData.customDialogDisplay(MTSurcharge.this, "Surcharge has been updated successfully.");
                }else if(status.equals("0")){
                    // buttonPressed chooses which row's total is recomputed, each from that row's
                    // own snapshots. A code outside the three cases updates no field but still
                    // shows the dialog.
                    switch (buttonPressed){
                        case "3":
                            ed_DISTTOTALSURCHARGE.setText(String.valueOf(Double.parseDouble(s_DISTRIBUTORSURCHARGE) + Double.parseDouble(s_DISTSURCHARGE)));
                            break;
                        case "4":
                            ed_RETTOTALSURCHARGE.setText(String.valueOf(Double.parseDouble(s_RETAILERSURCHARGE) + Double.parseDouble(s_RETSURCHARGE)));
                            break;
                        case "5":
                            ed_TOTALSURCHARGE.setText(String.valueOf(Double.parseDouble(s_RESELLERSURCHARGE) + Double.parseDouble(s_SURCHARGE)));
                            break;
                    }
                    CustomData.customDialogDisplay(MTSurcharge.this, "Surcharge has been updated successfully.");
                }
                else{
                    // Reached when status is empty, holds the authentication text, or holds any
                    // value other than "1" or "0".
                    CustomData.customDialogDisplay(MTSurcharge.this, "Couldn't change the Surcharge..");
                }
            }catch (Exception e){
                // A NumberFormatException from the total arithmetic lands here before the dialog
                // call, so the user sees no message and the total field keeps its old text.
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
