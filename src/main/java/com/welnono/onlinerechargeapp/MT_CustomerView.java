/*
 * Shows the money-transfer customer menu and sends each tapped entry to another screen, a
 * wallet-balance request or a logout prompt. The menu is chosen by the stored KYC flag: "2" shows
 * six entries without "Upload KYC", and any other value, including null, shows all seven. The
 * WalletBal task posts the stored user id, password and sender id, then puts its result into
 * walleteBal, which onPostExecute shows in a dialog. Back is blocked, so Logout is the way out: it
 * clears the stored money-transfer values and finishes the activity.
 */
package com.welnono.onlinerechargeapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MT_CustomerView extends AppCompatActivity {
    private ListView listView;
    RestFullServiceCaller objRestfull;
    TextView tv_display;
    /**
     * Holds the dialog text for the last balance request and is never reset. If a later response
     * contains neither key, the previous text is shown again.
     */
    String walleteBal = "";
    String status = "";
    /**
     * The order of both arrays must match the switch cases in the click handler. The only
     * difference between them is the last entry, "Upload KYC" at position 6.
     */
    String Menu_WithUploadKYC[] = {"Add Beneficiary", "View Beneficiary", "Topup", "Sender Transactions",
            "My Wallet", "Logout", "Upload KYC"};
    String Menu_WithoutUploadKYC[] = {"Add Beneficiary", "View Beneficiary", "Topup", "Sender Transactions",
            "My Wallet", "Logout"};
    String KYC_flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_agent_view);

        objRestfull = new RestFullServiceCaller();
        ListView listView = (ListView) findViewById(R.id.lmt_agent_viewAGENVIEWlv);
        tv_display = (TextView) findViewById(R.id.tmt_agentcustomer_viewAGENVIEWtv);
        tv_display.setText("Customer Menu");

        KYC_flag = Util.getSharedPrefrenceValue(getApplication(), GlobalConstant.MT_KYC_FLAG);

        // Checking for null before equals lets a missing flag fall through to the full seven-entry
        // menu.
        if (KYC_flag != null) {
            if (KYC_flag.equals("2")) {
                ArrayAdapter adapter =
                        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, Menu_WithoutUploadKYC);
                listView.setAdapter(adapter);
            } else {
                ArrayAdapter adapter =
                        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, Menu_WithUploadKYC);
                listView.setAdapter(adapter);
            }
        } else {
            ArrayAdapter adapter =
                    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, Menu_WithUploadKYC);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions follow the array order. Case 6 can only be reached when Menu_WithUploadKYC
                // is shown.
                switch (position) {
                    case 0:
                        Intent win_MT_AddBEN = new Intent(MT_CustomerView.this, MTAddBenificiary.class);
                        startActivity(win_MT_AddBEN);
                        break;
                    case 1:
                        Intent win_MT_ViewBen = new Intent(MT_CustomerView.this, MTViewBenificiary.class);
                        startActivity(win_MT_ViewBen);
                        break;
                    case 2:
                        Intent win_MT_TopUp = new Intent(MT_CustomerView.this, MTTopup.class);
                        startActivity(win_MT_TopUp);
                        break;
                    case 3:
                        Intent win_MT_SenderTransactions = new Intent(MT_CustomerView.this, MTSenderTransactions.class);
                        startActivity(win_MT_SenderTransactions);
                        break;
                    case 4:
                        // Unlike the other entries, this one opens no screen; it fetches the
                        // balance and shows it in a dialog.
                        new WalletBal().execute();
                        break;
                    case 5:
                        LogoutPrompt();
                        break;
                    case 6:
                        Intent win_MTupgradeKYC = new Intent(MT_CustomerView.this, MT_UpgradeKYC.class);
                        startActivity(win_MTupgradeKYC);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen.
        Toast.makeText(this, "Back press is not allowed here. Logout to exit.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation before logging out. Only the "Logout" button clears anything; "Cancel"
     * just closes the dialog.
     */
    private void LogoutPrompt() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setMessage("Are you sure you want to logout?");
        alertDialog.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each money-transfer key is set to null. The UserId and Password keys that
                // WalletBal sends are not touched here.
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_REGISTER_Transaction_ID, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_CARD_NUMBER, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_MOBILENUMBER, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_BENID, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_SECURITYKEY, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_SENDER_ID, null);
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_APROVED_STATUS, null);
                // Clearing the KYC flag makes the next visit to this menu show the full
                // seven-entry list.
                Util.setSharedPrefrenceValue(MT_CustomerView.this, GlobalConstant.PREFS_NAME, GlobalConstant.MT_KYC_FLAG, null);
                // This finish() is the only way the screen closes, because onBackPressed never
                // calls super.
                finish();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the sender wallet balance and always shows walleteBal in a dialog, even when it is
     * still empty.
     */
    private class WalletBal extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            CustomData.progressBar(MT_CustomerView.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The form body carries action=sender_wallet_bal, the stored user id and password,
                // sender_id and applnType, and each name and value is URL-encoded in UTF-8.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("sender_wallet_bal", "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_SENDER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                String strResponse = objRestfull.URLCaller("https://mt-service.example/money-transfer/mtWebservice.php", data, "");
                System.out.println("response is........." + strResponse);
                // "response_code" is checked before "senderbalance", so a response containing both
                // keys is reported as an authentication error.
                if (strResponse.contains("response_code")) {
                    walleteBal = "Authentication Error";
                } else if (strResponse.contains("senderbalance")) {

                    JSONObject jsonObj = null;
                    // A parse failure is caught here, so walleteBal keeps its earlier text.
                    try {
                        jsonObj = new JSONObject(strResponse);
                        walleteBal = jsonObj.getString("senderbalance");
                        // A response of {"senderbalance":"150.00"} produces "Your wallet balance
                        // is : 150.00".
                        walleteBal = "Your wallet balance is : " + walleteBal;
                    } catch (Exception e) {
                        e.printStackTrace();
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
                // Any exception while closing the progress indicator or showing the dialog is
                // ignored, so super.onPostExecute still runs.
                CustomData.customDialogDisplay(MT_CustomerView.this, walleteBal);
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

}
