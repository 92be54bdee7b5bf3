/*
 * Lists every sender belonging to the logged-in user and lets the user change a chosen sender's
 * transaction password. onCreate starts GetsenderData when a network is available. That task fills
 * allsenderconstants_Array from the service's JSON array, and its onPostExecute binds the list to
 * the ListView through AllSenderCustomAdapter. A row's button stores that sender's id in
 * s_currentSenderId and opens the password dialog. The dialog stores the typed value in s_TxnPass
 * and runs ChangeTxnPass, which reads both fields, posts them, and leaves status and message for
 * its onPostExecute to show.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.MT_All_SenderConstants;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MT_All_Senders extends AppCompatActivity{
    ListView lv_senderData;
    RestFullServiceCaller objRestfull;
    AllSenderCustomAdapter sender_adapter;
    /**
     * Both values are set on the UI thread before ChangeTxnPass starts and are read in its
     * doInBackground.
     */
    String s_TxnPass = null, s_currentSenderId = null;
    /**
     * Written by ChangeTxnPass in the background and read in its onPostExecute.
     */
    String status = null,message = null;

    /**
     * A new list is built on each GetsenderData run; it stays null if that task never runs.
     */
    private ArrayList<MT_All_SenderConstants> allsenderconstants_Array = null;
    String action = "all_sender_table";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mt_all_senders_listview);

        objRestfull = new RestFullServiceCaller();
        lv_senderData = (ListView) findViewById(R.id.lmt_all_senders_listviewSENDERLAYOUT);


        // Without a network no request is made, no adapter is set, and the list stays blank with
        // no message.
        if (GlobalConstant.isNetworkAvailable(getApplicationContext())){
            new GetsenderData().execute();
        }
    }

    private void openTxnChangeDialog(){

        LayoutInflater layoutInflater = LayoutInflater.from(MT_All_Senders.this);
        final View subView = layoutInflater.inflate(R.layout.mt_dialog_transfer, null);
        final EditText subEditText = (EditText)subView.findViewById(R.id.emt_dialog_transferTXNPASSet);

        AlertDialog.Builder builder = new AlertDialog.Builder(MT_All_Senders.this);
        builder.setMessage("Change Transaction Password");
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("Change", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input shows a toast and reopens the dialog, so the user is prompted again
                // until they enter text or cancel.
                if(subEditText.getText().toString().length() != 0){
                    s_TxnPass = subEditText.getText().toString();

                    // The new password is already stored in s_TxnPass before this check, even when
                    // the request is not started.
                    if (GlobalConstant.isNetworkAvailable(getApplicationContext())){
                        new ChangeTxnPass().execute();
                    }else {
                        Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(MT_All_Senders.this, "Enter new txn password.", Toast.LENGTH_SHORT).show();
                    openTxnChangeDialog();
                }
            }
        });

        // The empty handler only lets the dialog close, because AlertDialog dismisses itself when
        // one of its buttons is clicked.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * Binds each MT_All_SenderConstants entry to one row layout and keeps its own reference to the
     * list it was built with.
     */
    private class AllSenderCustomAdapter extends ArrayAdapter<MT_All_SenderConstants>
    {
        int layoutResourceId;
        Context context;
        ArrayList<MT_All_SenderConstants> data = new ArrayList<MT_All_SenderConstants>();

        public AllSenderCustomAdapter(Context context, int layoutResourceId,
                                      ArrayList<MT_All_SenderConstants> data) {
            super(context, layoutResourceId, data);

            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        /**
         * Inflation and view lookups happen only when convertView is null; recycled rows get their
         * cached UserHolder back from the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            UserHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new UserHolder();
                holder.tv_srno = (TextView) row.findViewById(R.id.tallsender_transaction_listSRNOtv);
                holder.tv_sendername = (TextView) row.findViewById(R.id.tallsender_transaction_listSENDEERNAMEtv);
                holder.tv_senderid = (TextView) row.findViewById(R.id.tallsender_transaction_listSENDERIDtv);
                holder.tv_sendermobile = (TextView) row.findViewById(R.id.tallsender_transaction_listSENDERMOBILEtv);
                holder.tv_dateofbirth = (TextView) row.findViewById(R.id.tallsender_transaction_listDATEOFBIRTHtv);
                holder.tv_city = (TextView) row.findViewById(R.id.tallsender_transaction_listCITYtv);
                holder.tv_state = (TextView) row.findViewById(R.id.tallsender_transaction_listSTATEtv);
                holder.bt_change_password = (Button) row.findViewById(R.id.ballsender_transaction_listCHANGEPASSbt);

                row.setTag(holder);

            } else {
                holder = (UserHolder) row.getTag();
            }

            // Every text field is set on each call because a recycled row may still show another
            // sender's values.
            final MT_All_SenderConstants senderData = data.get(position);
            holder.tv_srno.setText(senderData.getSrNo());
            holder.tv_sendername.setText(senderData.getSenderName());
            holder.tv_senderid.setText(senderData.getSenderID());
            holder.tv_sendermobile.setText(senderData.getSenderMobile());
            holder.tv_dateofbirth.setText(senderData.getDOB());
            holder.tv_city.setText(senderData.getCity());
            holder.tv_state.setText(senderData.getState());

            // The listener is replaced on each bind so its closure captures this position's
            // senderData, and a recycled button never keeps an old sender id.
            holder.bt_change_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is stored on the activity because ChangeTxnPass reads it from there
                    // rather than taking parameters.
                    s_currentSenderId = senderData.getSenderID();
                    openTxnChangeDialog();
                }
            });

            return row;

        }
        /**
         * Caches the views of one inflated row so getView avoids repeated findViewById calls on
         * recycled rows.
         */
        class UserHolder {

            TextView tv_srno, tv_sendername, tv_senderid, tv_sendermobile, tv_dateofbirth, tv_city, tv_state;
            Button bt_change_password, bt_cancel_password;
            EditText ed_change_Password;
            LinearLayout ll_changepassword_layout;



        }

    }

    //-------------------------------Change Transaction Password-------------------------------------
    private class ChangeTxnPass extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            CustomData.progressBar(MT_All_Senders.this,"Processing..." );
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Cleared first so a previous result cannot be reused; if an exception occurs before
            // status is set, it stays "" and onPostExecute shows the generic failure message.
            status = "";
            try
            {

                //------------------------Change Transaction Password--------------------------------
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("changeTransPwd", "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_All_Senders.this.getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_All_Senders.this.getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("trans_pwd", "UTF-8") + "=" + URLEncoder.encode(s_TxnPass, "UTF-8");
                data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "=" + URLEncoder.encode(s_currentSenderId, "UTF-8");

                String strResponse = objRestfull.URLCaller("https://transfer-host.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);

                // "response_code" is checked before "message", so a body containing both is
                // reported as an authentication error, with the same text stored in status and
                // message.
                if (strResponse.contains("response_code")) {
                    status = message = "Authentication Error";
                } else if (strResponse.contains("message")) {
                    try {
                        JSONObject jsonObj = new JSONObject(strResponse);
                        // A body such as {"status":"0","message":"..."} sets status to "0", which
                        // onPostExecute treats as the case that shows the server's message.
                        status = jsonObj.getString("status");
                        message = jsonObj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();

                // Only status "0" or the authentication marker shows the stored message; any other
                // value, such as "1" or "", shows "Couldn't change txn password."
                if(status.equals("0") || status.equals("Authentication Error")) {
                    CustomData.customDialogDisplay(MT_All_Senders.this, message);
                }
                else{
                    CustomData.customDialogDisplay(MT_All_Senders.this, "Couldn't change txn password.");
                }

            }
            catch(Exception e){}
            super.onPostExecute(result);
        }

    }


    private class GetsenderData extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            CustomData.progressBar(MT_All_Senders.this,"Loading..." );
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            // A fresh list on each run keeps a reload from appending duplicates; after an error or
            // an empty result the adapter receives an empty list.
            allsenderconstants_Array = new ArrayList<MT_All_SenderConstants>();
            try
            {
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(action, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_All_Senders.this.getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_All_Senders.this.getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                String strResponse = objRestfull.URLCaller("https://transfer-host.example/money-transfer/mtWebservice.php",  data, "");
                System.out.println("response is........."+strResponse);

                // Either "[]" or any body containing "message" is treated as having no senders,
                // and the toast is posted through runOnUiThread because doInBackground runs off
                // the UI thread.
                if(strResponse.equals("[]") || strResponse.contains("message"))
                {
                    try{
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No record found.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                else if (strResponse.contains("response_code")) {
                    // Throws on a malformed response before the dialog is shown
                    new JSONObject(strResponse);
                    // The dialog must be opened on the UI thread, and the list stays empty in this
                    // branch.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomData.customDialogDisplay(MT_All_Senders.this, "Authentication Error");
                        }
                    });
                }
                else{


                    //-------------Get JSONArray-------------------------------
                    JSONArray object_sendetData = new JSONArray(strResponse);
                    // Each array element becomes one row; optString returns "" for a missing key,
                    // so an absent field shows blank instead of throwing.
                    for(int i=0;i<object_sendetData.length();i++)
                    {
                        //---------------Get JSONObject---------------------------------------
                        JSONObject senderJson = object_sendetData.getJSONObject(i);
                        MT_All_SenderConstants senderData = new MT_All_SenderConstants(MT_All_Senders.this);
                        // Maps the JSON keys sl, name, sender_id, sendermobileno, senderdob,
                        // sendercity and senderstate onto the holder fields in that order.
                        senderData.setSrNo(senderJson.optString("sl"));
                        senderData.setSenderName(senderJson.optString("name"));
                        senderData.setSenderID(senderJson.optString("sender_id"));
                        senderData.setSenderMobile(senderJson.optString("sendermobileno"));
                        senderData.setDOB(senderJson.optString("senderdob"));
                        senderData.setCity(senderJson.optString("sendercity"));
                        senderData.setState(senderJson.optString("senderstate"));
                        allsenderconstants_Array.add(senderData);
                    }

                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();

                // The adapter is rebuilt even when the list is empty, so the ListView is replaced
                // by an empty one after a failure; rows are inflated with the application context.
                sender_adapter = new AllSenderCustomAdapter(getApplicationContext(),R.layout.mt_all_sender,allsenderconstants_Array);
                lv_senderData.setItemsCanFocus(false);
                lv_senderData.setAdapter(sender_adapter);

            }
            catch(Exception e){}
            // Any exception while binding is swallowed, so a failed bind leaves the previous
            // adapter, if any, on screen.
            super.onPostExecute(result);
        }
    }
}
