/*
 * Shows a fixed six-entry agent menu and either opens another screen or checks the wallet balance,
 * depending on the tapped entry. The first five entries each start a separate activity. The sixth
 * runs a background task that posts the stored user id and password to the wallet service and
 * shows the result in a dialog. The task and the activity share ErrorInd and tempMessage:
 * doInBackground writes them, and onPostExecute reads them and then resets them. The progress bar
 * opened in onPreExecute is closed in onPostExecute.
 */
package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MT_AgentView extends AppCompatActivity {

    private ListView listView;
    TextView tv_display;
    Boolean ErrorInd = false;
    String tempMessage = "";
    /**
     * The order of these labels must match the case numbers in the click switch below, so
     * reordering or inserting an entry means renumbering the cases too.
     */
    String[] Agent_Array = { "Sender Login", "Surcharge", "Transactional Reports",
            "Earned Amount", "All Senders", "Wallet Balance"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mt_agent_view);

        ListView listView = (ListView) findViewById(R.id.lmt_agent_viewAGENVIEWlv);

        tv_display = (TextView) findViewById(R.id.tmt_agentcustomer_viewAGENVIEWtv);
        tv_display.setText("My Menu");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MT_AgentView.this,
                android.R.layout.simple_list_item_1, android.R.id.text1, Agent_Array);

        // Assign adapter to ListView
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The position is the index into Agent_Array, so tapping "All Senders" gives 4 and
                // opens MT_All_Senders, while "Wallet Balance" gives 5 and starts a request
                // instead of navigating.
                switch (position) {
                    case 0:
                        Intent win_MT_MTLogin2 = new Intent(MT_AgentView.this, MTLogin2.class);
                        startActivity(win_MT_MTLogin2);
                        break;
                    case 1:
                        Intent win_MT_Surcharge = new Intent(MT_AgentView.this, MTSurcharge.class);
                        startActivity(win_MT_Surcharge);
                        break;
                    case 2:
                        Intent win_MT_Reports = new Intent(MT_AgentView.this, MTTransactionReports.class);
                        startActivity(win_MT_Reports);
                        break;
                    case 3:
                        Intent win_MT_EarnedAMT = new Intent(MT_AgentView.this, MTEarnedAmt.class);
                        startActivity(win_MT_EarnedAMT);
                        break;
                    case 4:
                        Intent win_MT_AllSenders = new Intent(MT_AgentView.this, MT_All_Senders.class);
                        startActivity(win_MT_AllSenders);
                        break;
                    case 5:
                        // A new task object is built on each tap because an AsyncTask instance can
                        // be executed only once.
                        new getCheckBalanceResult().execute();
                        break;

                }
            }
        });
    }

    //--------------------------------------------Check Balance----------------------------------
    private class getCheckBalanceResult extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            CustomData.progressBar(MT_AgentView.this, "Checking Balance...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try
            {
                //-------------Check Balance Data----------------
                String method = "checkwallet";
                RestFullServiceCaller objRestfull = new RestFullServiceCaller();


                // Builds a form-urlencoded body, with each key and value encoded as UTF-8 and the
                // pairs joined by "&", e.g.
                // method=checkwallet&applnType=android&user_id=...&password=...
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_AgentView.this.getApplicationContext(),
                        GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(MT_AgentView.this.getApplicationContext(),
                        GlobalConstant.Password), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://wallet-host.example/api/webservices.php", data,"");
                System.out.println("response is........."+strResponse);

                // The literal "Error" is treated as a failed call; setting ErrorInd makes
                // onPostExecute skip the dialog.
                if(strResponse.equals("Error")) {
                    ErrorInd = true;

                } else {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // Any response containing "response_code" counts as an authentication failure,
                    // and it is checked first, so a body holding both that key and wallet_bal
                    // still reports the error.
                    if (strResponse.contains("response_code")) {
                        tempMessage = "Authentication Error.";
                    } else if (strResponse.contains("wallet_bal")) {
                        // A wallet_bal of "150.00" yields the message "Your Balance is Rs.
                        // 150.00".
                        tempMessage = jsonObject.getString("wallet_bal");
                        tempMessage = "Your Balance is Rs. " + tempMessage;

                    }
                }

            }
            catch(Exception e)
            {
                // Encoding, network and JSON exceptions are only printed, and ErrorInd is left as
                // it was, so onPostExecute still opens the dialog with whatever tempMessage holds.
                e.printStackTrace();
            }

            // The return value is not used; the outcome travels through ErrorInd and tempMessage.
            return "";
        }
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();
                if(!ErrorInd) {
                    CustomData.customDialogDisplay(MT_AgentView.this, tempMessage);
                    tempMessage = null;
                }
            }
            catch(Exception e){}
            // Resets the flag outside the try so the next tap starts from the no-error state even
            // if the dialog code threw.
            ErrorInd = false;
            super.onPostExecute(result);
        }
    }
}
