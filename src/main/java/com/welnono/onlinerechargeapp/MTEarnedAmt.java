/*
 * Shows a report of earned commission amounts for a chosen date range and lets the user export it
 * as a CSV file. onCreate fills both date fields with today's date, and the picker listener
 * rewrites whichever field was chosen. The Filter button runs GetAmtResult, which posts the dates
 * and stored credentials to the web service off the UI thread and fills Amount_Array from the JSON
 * reply. onPostExecute binds that list to the ListView through EarnedAmtAdapter, and the export
 * button writes the same list to disk. Amount_Array, s_fromDate, s_toDate and ClickedButton are
 * state shared between these handlers.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTEarnedAmt extends AppCompatActivity {

    /**
     * Read once when the activity is constructed, so mYear, mMonth and mDay hold the creation day
     * and are the date every picker dialog opens on, whatever was picked before.
     */
    Calendar c = Calendar.getInstance();

    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);

    EditText et_fromDate, et_toDate;

    Button b_Filter;

    ImageButton ib_fromDate, ib_toDate,bExport;
    TextView tvHeaderText;
    ListView lv_EarnedAmt;
    EarnedAmtAdapter earnedAmt_adapter;

    /**
     * Request values sent as fromdate and todate, kept in step with the text fields by onCreate
     * and mDateSetListener.
     */
    String s_fromDate, s_toDate;
    LinearLayout ll_totalCommission;

    RestFullServiceCaller objRestfull;

    /**
     * Set to "fromDate" or "toDate" just before a picker opens, so the shared listener knows which
     * field to fill.
     */
    String ClickedButton = null;

    /**
     * Stays null until the first GetAmtResult runs; each run replaces it with a fresh list that
     * the adapter and the export both read.
     */
    private ArrayList<MTEarnedAmtConstants> Amount_Array = null;
    String action = "tblearnedamount";

    String Setting_sms_gprs=null;

     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_transaction_report);

        objRestfull=new RestFullServiceCaller();
        lv_EarnedAmt =(ListView)findViewById(R.id.lmt_transaction_reportTRANSACTIONREPORTlv);

        et_fromDate =(EditText) findViewById(R.id.emt_transaction_report_frDateet);
        et_toDate =(EditText) findViewById(R.id.emt_transaction_report_toDateet);

        b_Filter =(Button) findViewById(R.id.bmt_transaction_report_FILTERb);

        ib_fromDate =(ImageButton)findViewById(R.id.imt_transaction_report_frDateib);
        ib_toDate =(ImageButton)findViewById(R.id.imt_transaction_report_toDateib);

        ll_totalCommission =(LinearLayout)findViewById(R.id.llmt_transaction_reportCOMMISSIONll);

        bExport =(ImageButton) findViewById(R.id.imt_transaction_reportEXPORTib);

        tvHeaderText =(TextView)findViewById(R.id.tmt_transaction_reportHEADERTEXTtv);
        ll_totalCommission.setVisibility(View.GONE);


        // Removing the key listener stops typing in the fields, so dates can only come from the
        // picker.
        et_fromDate.setKeyListener(null);
        et_toDate.setKeyListener(null);

        tvHeaderText.setText("Earned Amount");

        // The initial text is zero padded, while picker output is not.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();

        et_fromDate.setText( dateFormat.format(date));
        s_fromDate=et_fromDate.getText().toString();

        et_toDate.setText( dateFormat.format(date));
        s_toDate=et_toDate.getText().toString();

        Setting_sms_gprs=Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Setting_sms_gprs);

        // Writes a header row plus one row per loaded record, in the same column order as the list
        // items. If no filter has run yet, Amount_Array is null, the loop throws, and the catch
        // shows the failure dialog; an empty result exports only the header row.
        bExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                    Date date1 = new Date();
                    // The file name carries only the current day, so a second export on the same
                    // day writes over the first.
                    String FileName="Earned_Amount_"+dateFormat1.format(date1)+".csv";

                    String csv = "/mnt/sdcard/Download/" +FileName;
                    CSVWriter writer = new CSVWriter(new FileWriter(csv));

                    List<String[]> data = new ArrayList<String[]>();
                    data.add(new String[] { "Sr No", "Agent Name", "Topup ID", "Commission","Percentage","Balance","Date/Time" });

                    MTEarnedAmtConstants amtObj = new MTEarnedAmtConstants(getApplicationContext());

                    for (int r=0; r<= Amount_Array.size()-1; r++)
                    {
                        amtObj= Amount_Array.get(r);
                        data.add(new String[] { amtObj.getSrNo(),amtObj.getAgentName(), amtObj.getTopupID(), amtObj.getCommission(),amtObj.getPercentage(),amtObj.getBalance(),amtObj.getDateTime() });
                    }

                    // close() is what flushes the buffered rows to the file, so the success dialog
                    // is only shown after it returns.
                    writer.writeAll(data);

                    writer.close();
                    CustomData.customDialogDisplay(MTEarnedAmt.this,"File Exported in sdcard/Download/"+FileName);
                } catch(Exception ex) {
                    CustomData.customDialogDisplay(MTEarnedAmt.this,"Could not export the file.");
                }
            }
        });
        ib_toDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {

                ClickedButton="toDate";
                DatePickerDialog dialog = new DatePickerDialog(
                        MTEarnedAmt.this,
                        new mDateSetListener(), mYear, mMonth, mDay);

                // Caps the picker at the current moment so no future day can be chosen; both
                // buttons apply the same cap.
                dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());

                dialog.show();
            }
        });

        ib_fromDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {

                ClickedButton="fromDate";
                DatePickerDialog dialog = new DatePickerDialog(
                        MTEarnedAmt.this, new mDateSetListener(), mYear, mMonth, mDay);

                dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());

                dialog.show();
            }
        });

        // Checks connectivity first, then that both date strings are set, and only then starts the
        // background request; each press starts a new task.
        b_Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                    if (s_fromDate != null) {
                        if (s_toDate != null) {
                            new GetAmtResult().execute();//Returns the Earned Amount Rechargelist.
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter the 'To Date' field.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter the 'From Date' field.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CustomData.customDialogDisplay(MTEarnedAmt.this, "No internet connection..");
                }
             }
        });
    }


    /**
     * Binds MTEarnedAmtConstants records to rows of the given layout, reusing recycled rows
     * through a holder so findViewById runs once per inflated row.
     */
    private class EarnedAmtAdapter extends ArrayAdapter<MTEarnedAmtConstants> {
        Context context;
        int layoutResourceId;
        ArrayList<MTEarnedAmtConstants> data = new ArrayList<MTEarnedAmtConstants>();

        public EarnedAmtAdapter(Context context, int layoutResourceId,ArrayList<MTEarnedAmtConstants> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            UserHolder holder = null;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its views are cached in the tag; otherwise the cached holder is reused and only the
            // texts change.
            if(row == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new UserHolder();

                holder.tv_SrNo = (TextView)row.findViewById(R.id.tmt_earnedamountlistSRNOtv);
                holder.tv_AgentName = (TextView)row.findViewById(R.id.tmt_earnedamountlistAGENTNAMEtv);
                holder.tv_TopupID = (TextView)row.findViewById(R.id.tmt_earnedamountlistTOPUPIDtv);
                holder.tv_Balance = (TextView)row.findViewById(R.id.tmt_earnedamountlisttBALANCEtv);
                holder.tv_Percent = (TextView)row.findViewById(R.id.tmt_earnedamountlistPERCENTtv);
                holder.tv_Commission = (TextView)row.findViewById(R.id.tmt_earnedamountlistCOMMISSIONtv);
                holder.tv_dateTime = (TextView)row.findViewById(R.id.tmt_earnedamountlistDATEtv);

                row.setTag(holder);
            }
            else
            {
                holder = (UserHolder)row.getTag();
            }

            MTEarnedAmtConstants AmountData = data.get(position);

            holder.tv_SrNo.setText(AmountData.getSrNo());
            holder.tv_AgentName.setText(AmountData.getAgentName());
            holder.tv_TopupID.setText(AmountData.getTopupID());
            holder.tv_Commission.setText(AmountData.getCommission());
            holder.tv_Percent.setText(AmountData.getPercentage());
            holder.tv_Balance.setText(AmountData.getBalance());
            holder.tv_dateTime.setText(AmountData.getDateTime());

            return row;

        }

        class UserHolder
        {
            TextView tv_SrNo,tv_AgentName, tv_TopupID, tv_Commission,tv_Percent,tv_Balance,tv_dateTime;
        }
    }

    /**
     * Runs the report request: onPreExecute shows the progress dialog, doInBackground fetches and
     * parses on a worker thread, and onPostExecute closes the dialog and rebinds the list on the
     * UI thread.
     */
    private class GetAmtResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            //progress dialog display start
            CustomData.progressBar(MTEarnedAmt.this, "Loading...");
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {

            // Replacing the list before the request means a failed or empty reply leaves an empty
            // list, which onPostExecute then shows as a cleared report.
            Amount_Array = new ArrayList<MTEarnedAmtConstants>();

            try {

                // Builds an application/x-www-form-urlencoded body; each key and value is
                // URL-encoded, so separators such as & or = inside the stored credentials cannot
                // split a field.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(action, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("fromdate", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
                data += "&" + URLEncoder.encode("todate", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");

                String strResponse = objRestfull.URLCaller("https://rechargeportal.example/money-transfer/mtWebservice.php",data,"");
                System.out.println("response is........."+strResponse);


                // An empty JSON array or any reply containing "message" is treated as no data and
                // only toasts; the toast has to go through runOnUiThread because this runs on the
                // worker thread.
                if(strResponse.equals("[]") || strResponse.contains("message")){
                    //No Data Available
                    try {
                        runOnUiThread(new Runnable() {

                            public void run() {

                                Toast.makeText(getApplicationContext(), "No record found.", Toast.LENGTH_SHORT).show();
                            }

                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // A reply carrying response_code is parsed as an object only so that malformed
                    // text throws into the outer catch; a valid object shows the authentication
                    // error dialog.
                    if (strResponse.contains("response_code")) {
                        new JSONObject(strResponse);
                        runOnUiThread(new Runnable() {

                            public void run() {

                                CustomData.customDialogDisplay(MTEarnedAmt.this,"Authentication Error");
                            }

                        });
                    }
                    else {
                        //Parse the Response Data
                        JSONArray earnedAmtArray = new JSONArray(strResponse);

                        // optString returns an empty string for a missing key, so a record with
                        // absent fields still becomes a row with blank cells rather than failing
                        // the whole parse.
                        for (int i = 0; i < earnedAmtArray.length(); ++i) {

                            JSONObject earnedAmt = earnedAmtArray.getJSONObject(i);

                            MTEarnedAmtConstants robj = new MTEarnedAmtConstants(MTEarnedAmt.this);

                            robj.setSrNo(earnedAmt.optString("sl"));
                            robj.setAgentName(earnedAmt.optString("name"));
                            robj.setTopupID(earnedAmt.optString("topup_id"));
                            robj.setBalance(earnedAmt.optString("current_bal"));
                            robj.setCommission(earnedAmt.optString("com_amount"));
                            robj.setPercentage(earnedAmt.optString("percentage"));
                            robj.setDateTime(earnedAmt.optString("date"));

                            Amount_Array.add(robj);

                        } // end For Loop
                    }
                }
            }
            catch (Exception e) {
                // Any failure, including a JSON error midway through the loop, keeps whatever
                // records were added before it.
                e.printStackTrace();
            }

            return "";
        }

        protected void onPostExecute(String result) {

            try {
                //Progress Dialog Close
                CustomData.progressBarClose();

                // A new adapter is built on every run, so the list always shows the Amount_Array
                // of the latest finished request.
                earnedAmt_adapter = new EarnedAmtAdapter(getApplicationContext(), R.layout.mt_earnedamount_list, Amount_Array);
                lv_EarnedAmt.setItemsCanFocus(false);
                lv_EarnedAmt.setAdapter(earnedAmt_adapter);
                 }
             catch (Exception e) {
            }
            super.onPostExecute(result);
        }

    }

    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

            // Branches on the value set by the button that opened the dialog; if ClickedButton
            // matches neither value, both fields stay as they are.
            if(ClickedButton=="fromDate"){

                // Builds day-month-year without padding, so day 5 of month index 2 becomes "5-3-"
                // followed by the year, unlike the two-digit form from onCreate.
                et_fromDate.setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(dayOfMonth).append("-").append(monthOfYear+1).append("-").append(year));
                s_fromDate=et_fromDate.getText().toString();

            }else if(ClickedButton=="toDate"){

                et_toDate.setText(new StringBuilder()
                        // Month is 0 based so add 1
                        .append(dayOfMonth).append("-").append(monthOfYear+1).append("-").append(year));
                s_toDate=et_toDate.getText().toString();
            }
         }
    }
}
