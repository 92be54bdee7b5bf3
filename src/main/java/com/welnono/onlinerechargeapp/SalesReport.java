/*
 * A screen fragment that asks a web service for sales totals over a date range and shows amount
 * and transaction count per category plus a grand total. onActivityCreated binds the views, hides
 * the results panel, defaults both dates to today and reads the saved connection mode. The date
 * icons open pickers whose shared listener writes the chosen date into the field named by
 * ClickedButton. The filter button starts GetSales only when the mode is "GPRS", the network is up
 * and both dates are set. GetSales posts the request off the main thread, stores the parsed
 * strings in the s_ fields, and onPostExecute copies those fields into the text views.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SalesReport extends Fragment {

    LinearLayout ll_Contents;
    EditText et_fromDate;
    EditText et_toDate;
    ImageButton ib_fromDate;
    ImageButton ib_toDate;

    TextView tvMobAmt;
    TextView tvMobTrans;
    TextView tvDTHAmt;
    TextView tvDTHTrans;
    TextView tvDataAmt;
    TextView tvDataTrans;
    TextView tvGasAmt;
    TextView tvGasTrans;
    TextView tvElectricityAmt;
    TextView tvElectricityTrans;
    TextView tvInsuranceAmt;
    TextView tvInsuranceTrans;
    TextView tvPostpaidAmt;
    TextView tvPostpaidTrans;
    TextView tvTotalAmt;
    TextView tvTotalTrans;

    Button b_filter;

    /**
     * Raw values from the reply's sales_report object. GetSales.doInBackground writes them on a
     * background thread and onPostExecute reads them on the main thread. A reply that doesn't
     * parse leaves the previous values in place.
     */
    String s_MobAmt;
    String s_MobTrans;
    String s_DTHAmt;
    String s_DTHTrans;
    String s_DataAmt;
    String s_DataTrans;
    String s_GasAmt;
    String s_GasTrans;
    String s_ElectricityAmt;
    String s_ElectricityTrans;
    String s_InsuranceAmt;
    String s_InsuranceTrans;
    String s_PostpaidAmt;
    String s_PostpaidTrans;
    String s_TotalAmt;
    String s_TotalTrans;

    /**
     * Text of the two date fields, sent as from_date and to_date. onActivityCreated sets both to
     * today and mDateSetListener updates them.
     */
    String s_fromDate;
    String s_toDate;
    RestFullServiceCaller objRestfull;

    /**
     * These are computed once, when the fragment instance is created, and every date picker opens
     * at this date.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    /**
     * Names the date field that the next onDateSet call writes into. Each icon's click handler
     * sets it just before showing its dialog.
     */
    String ClickedButton=null;

    /**
     * Sent as the "method" form parameter so the service knows which operation is requested.
     */
    String method="sales_report";
    /**
     * Read once in onActivityCreated from shared preferences. A later change to the setting isn't
     * seen until onActivityCreated runs again.
     */
    String Setting_sms_gprs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment framework adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.sales_reports, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity rather than rootView, which only works once the
        // fragment's view is in the activity's hierarchy; that is why the binding happens here and
        // not in onCreateView.
        et_fromDate=(EditText)getActivity().findViewById(R.id.esales_reports_frDateet);
        et_toDate=(EditText)getActivity().findViewById(R.id.esales_reports_toDateet);
        ib_fromDate=(ImageButton)getActivity().findViewById(R.id.isales_reports_frDateib);
        ib_toDate=(ImageButton)getActivity().findViewById(R.id.isales_reports_toDateib);

        tvMobAmt=(TextView)getActivity().findViewById(R.id.tsales_reportMOBAMTtv);
        tvMobTrans=(TextView)getActivity().findViewById(R.id.tsales_reportMOBTRANStv);
        tvDTHAmt=(TextView)getActivity().findViewById(R.id.tsales_reportDTHAMTtv);
        tvDTHTrans=(TextView)getActivity().findViewById(R.id.tsales_reportDTHTRANStv);
        tvDataAmt=(TextView)getActivity().findViewById(R.id.tsales_reportDATAAMTtv);
        tvDataTrans=(TextView)getActivity().findViewById(R.id.tsales_reportDATATRANStv);
        tvGasAmt=(TextView)getActivity().findViewById(R.id.tsales_reportGASAMTtv);
        tvGasTrans=(TextView)getActivity().findViewById(R.id.tsales_reportGASTRANStv);
        tvElectricityAmt=(TextView)getActivity().findViewById(R.id.tsales_reportELECTRICITYAMTtv);
        tvElectricityTrans=(TextView)getActivity().findViewById(R.id.tsales_reportELECTRICITYTRANStv);
        tvInsuranceAmt=(TextView)getActivity().findViewById(R.id.tsales_reportINSURANCEAMTtv);
        tvInsuranceTrans=(TextView)getActivity().findViewById(R.id.tsales_reportINSURANCETRANStv);
        tvPostpaidAmt=(TextView)getActivity().findViewById(R.id.tsales_reportPOSTPAIDAMTtv);
        tvPostpaidTrans=(TextView)getActivity().findViewById(R.id.tsales_reportPOSTPAIDTRANStv);
        tvTotalAmt=(TextView)getActivity().findViewById(R.id.tsales_reportTOTALAMTtv);
        tvTotalTrans=(TextView)getActivity().findViewById(R.id.tsales_reportTOTALTRANStv);

        b_filter=(Button)getActivity().findViewById(R.id.bsales_reportFILTERb);
        ll_Contents=(LinearLayout)getActivity().findViewById(R.id.lsales_reportLINEARALYOUTll);
        // The panel stays hidden until a reply containing a sales_report object has been parsed.
        ll_Contents.setVisibility(View.INVISIBLE);

        // Removing the key listener stops keyboard input, so the dates can only be changed through
        // the pickers.
        et_fromDate.setKeyListener(null);
        et_toDate.setKeyListener(null);

        // Both dates default to today in dd-MM-yyyy, so the filter can be pressed without opening
        // a picker.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        et_fromDate.setText(dateFormat.format(date));
        s_fromDate=et_fromDate.getText().toString();

        et_toDate.setText(dateFormat.format(date));
        s_toDate=et_toDate.getText().toString();

        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
        objRestfull=new RestFullServiceCaller();

        b_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The checks run in this order: connection mode, then network, then from date,
                // then to date. Each failure shows its own message and sends nothing.
                if (Setting_sms_gprs.equals("GPRS"))
                {
                    if(GlobalConstant.isNetworkAvailable(getActivity()))
                    {
                        if(s_fromDate != null) {
                            if(s_toDate != null) { new GetSales().execute(); }
                            else Toast.makeText(getActivity(),"Enter the 'To Date' field.",Toast.LENGTH_SHORT).show();}
                        else Toast.makeText(getActivity(),"Enter the 'From Date' field.",Toast.LENGTH_SHORT).show();
                    } else CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                } else CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
            }
        });

        ib_fromDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                // This must be set before the dialog is shown so that the shared listener writes
                // into the from field.
                ClickedButton="fromDate";
                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        new mDateSetListener(),
                        mYear, mMonth, mDay);
                // Capping the picker at the current time keeps future dates from being chosen.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }

        });
        ib_toDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                // This is set before the dialog opens so that the shared listener writes into the
                // to field.
                ClickedButton="toDate";
                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        new mDateSetListener(),
                        mYear, mMonth, mDay);
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();
            }

        });
    }



    /**
     * One request cycle: it shows a progress dialog, posts the query in the background, then fills
     * the text views. A new instance is created for every filter click.
     */
    private class GetSales extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // The dialog opened here is closed at the start of onPostExecute.
            CustomData.progressBar(getActivity(),"Loading...");
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            try
            {
                // The body is form-encoded: each key and value is URL-encoded as UTF-8 and the
                // pairs are joined with &. The user id and password come from shared preferences.
                String parameters = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                parameters += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                parameters += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                parameters += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                parameters += "&" + URLEncoder.encode("from_date", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
                parameters += "&" + URLEncoder.encode("to_date", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");
                // This blocking network call is allowed here only because doInBackground runs off
                // the main thread.
                String response = objRestfull.URLCaller("https://service.example/api/webservices.php", parameters, "");
                System.out.println("response is........."+response);

                // The reply is classified by substring, in order: "Error" first, then "status",
                // then "sales_report". A reply containing "Error" is treated as a failure even if
                // it also holds report data. If none of the three match, the panel's visibility is
                // left as it was.
                if(response.contains("Error"))
                {
                    // Views can only be changed on the main thread, so the dialog and the
                    // visibility change are posted with runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                            ll_Contents.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                else if(response.contains("status"))
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run()
                            {
                                Toast.makeText(getActivity(), "No record found.",Toast.LENGTH_SHORT).show();
                                ll_Contents.setVisibility(View.INVISIBLE);
                            }
                        });

                    } catch (Exception e) { e.printStackTrace(); }

                } else if(response.contains("sales_report"))
                {
                    // Only the nested object is read. getString throws if a key is missing; the
                    // outer catch then stops parsing, so fields after the missing key keep their
                    // old values and the panel is not shown.
                    JSONObject salesReport=new JSONObject(response).getJSONObject("sales_report");

                    s_MobAmt=salesReport.getString("mobile_amt");
                    s_MobTrans=salesReport.getString("mob_trans");

                    s_DTHAmt=salesReport.getString("dth_amt");
                    s_DTHTrans=salesReport.getString("dth_trans");

                    s_DataAmt=salesReport.getString("data_amt");
                    s_DataTrans=salesReport.getString("data_trans");

                    s_PostpaidAmt=salesReport.getString("postpay_amt");
                    s_PostpaidTrans=salesReport.getString("postpay_trans");

                    s_ElectricityAmt=salesReport.getString("elec_amt");
                    s_ElectricityTrans=salesReport.getString("elec_trans");

                    s_GasAmt=salesReport.getString("gas_amt");
                    s_GasTrans=salesReport.getString("gas_trans");

                    s_InsuranceAmt=salesReport.getString("insure_amt");
                    s_InsuranceTrans=salesReport.getString("insure_trans");

                    s_TotalAmt=salesReport.getString("total_amt");
                    // The grand transaction count comes from the key total_count, not a *_trans
                    // key like the others.
                    s_TotalTrans=salesReport.getString("total_count");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // By this point every s_ field is assigned. onPostExecute fills the
                            // views after this panel is made visible.
                            ll_Contents.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } catch (Exception e) { e.printStackTrace(); }
            // The return value is not used; onPostExecute reads the s_ fields instead.
            return "";
        }

        /**
         * This runs on the main thread after every doInBackground, including failures. The views
         * always receive whatever the fields hold, but the panel is only visible after a
         * successful parse.
         */
        protected void onPostExecute(String result) {

            try
            {
                // The progress dialog is closed first, inside the try, so an exception from a
                // later line cannot leave it open.
                CustomData.progressBarClose();
                // Amount views get a fixed prefix character and a space before the value, while
                // count views show the raw string.
                tvMobAmt.setText("\u20b9 " + s_MobAmt);
                tvMobTrans.setText(s_MobTrans);

                tvDTHAmt.setText("\u20b9 " + s_DTHAmt);
                tvDTHTrans.setText(s_DTHTrans);

                tvDataAmt.setText("\u20b9 " + s_DataAmt);
                tvDataTrans.setText(s_DataTrans);

                tvPostpaidAmt.setText("\u20b9 " + s_PostpaidAmt);
                tvPostpaidTrans.setText(s_PostpaidTrans);

                tvElectricityAmt.setText("\u20b9 " + s_ElectricityAmt);
                tvElectricityTrans.setText(s_ElectricityTrans);

                tvGasAmt.setText("\u20b9 " + s_GasAmt);
                tvGasTrans.setText(s_GasTrans);

                tvInsuranceAmt.setText("\u20b9 " + s_InsuranceAmt);
                tvInsuranceTrans.setText(s_InsuranceTrans);

                tvTotalAmt.setText("\u20b9 " + s_TotalAmt);
                tvTotalTrans.setText(s_TotalTrans);
            }
            catch(Exception e){}
            super.onPostExecute(result);
        }

    }


    /**
     * One listener class serves both pickers and picks its target field from ClickedButton.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int yr, int month, int day) {
            int mYear = yr;
            int mMonth = month;
            int mDay = day;

            if(ClickedButton=="fromDate")
            {
                // DatePicker months count from 0, hence mMonth + 1. No zero padding is added, so
                // day 5 with month index 2 gives "5-3-" followed by the year, where the default
                // format would give "05-03-".
                et_fromDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
                s_fromDate=et_fromDate.getText().toString();
            }

            else if(ClickedButton=="toDate")
            {
                et_toDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
                s_toDate=et_toDate.getText().toString();
            }
        }
    }

}
