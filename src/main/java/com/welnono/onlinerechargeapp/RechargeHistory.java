/*
 * Shows a recharge history list that can be filtered by status and date range, with each
 * successful recharge able to open a dispute screen. When the fragment's activity is created, it
 * binds the views and puts today's date in both date fields. It then fetches the status choices
 * for the spinner in the background. The date pickers and the spinner listener write the chosen
 * filters into fields, and the filter button starts a background request that reads those fields.
 * The parsed rows then go to an adapter that colours each status and starts the dispute fragment
 * for the chosen transaction.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.HistoryConstants;
import com.welnono.util.HistoryRechargeConstants;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the host activity for view lookup, the navigation drawer and the fragment container,
 * so it only works inside MainActivity's layout.
 */
public class RechargeHistory extends Fragment {
    public AlertDialog alertDialog;
    EditText et_fromDate, et_toDate;
    ImageButton ib_fromDate, ib_toDate, ib_pickFromDate, ib_pickToDate;
    ArrayList<HashMap<String, String>> payhislist;
    HistoryAdapter history_adapter;
    String method = null, methodStatus = null;
    RestFullServiceCaller objRestfull = null;
    ListView lv_rechargehistory;
    Spinner s_selecttype;
    /**
     * Static, so the chosen status id belongs to the class rather than to one fragment instance
     * and keeps its value when the fragment is recreated; it stays null until the spinner reports
     * a selection.
     */
    private static String s_SlectedStatus = null;
    private ArrayAdapter<HistoryConstants> status_adapter = null;
    private ArrayList<HistoryConstants> statuslist = null;
    private String strmessage = null;
    Button b_filter, b_reportdispute = null;
    String s_edit_rechargestatus = null;
    String s_fromDate = null;
    String s_toDate = null;
    private ArrayList<HistoryRechargeConstants> History_Array = null;

    /**
     * Read once when the fragment object is built; both picker dialogs open on this day, month and
     * year.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    String ClickedButton = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here; the child views are looked up through the activity in
        // onActivityCreated, after this layout has been attached.
        View rootView = inflater.inflate(R.layout.layout_historylist, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found with getActivity().findViewById, which searches the whole activity
        // hierarchy, so these ids must be unique across the host layout.
        lv_rechargehistory = (ListView) getActivity().findViewById(R.id.llayout_historyList_DISPLAYRESULTlv);
        s_selecttype = (Spinner) getActivity().findViewById(R.id.slayout_historyList_SELECTTYPEsp);
        et_fromDate = (EditText) getActivity().findViewById(R.id.elayout_historyListfrDateet);
        et_toDate = (EditText) getActivity().findViewById(R.id.elayout_historyListtoDateet);
        ib_fromDate = (ImageButton) getActivity().findViewById(R.id.ilayout_historyListfrDateib);
        ib_toDate = (ImageButton) getActivity().findViewById(R.id.ilayout_historyListtoDateib);
        b_filter = (Button) getActivity().findViewById(R.id.blayout_historyListFILTERb);




        et_toDate.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_fromDate.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // With no key listener the date fields cannot be typed into, so their text only ever comes
        // from the default below or from the date picker.
        et_fromDate.setKeyListener(null);
        et_toDate.setKeyListener(null);

        // Both ends of the range start as today in dd-MM-yyyy form, and the s_ strings are copied
        // from the fields because the request reads those strings, not the EditTexts.
        java.text.DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        java.util.Date date = new java.util.Date();
        et_fromDate.setText(dateFormat.format(date));
        s_fromDate = et_fromDate.getText().toString();
        et_toDate.setText(dateFormat.format(date));
        s_toDate = et_toDate.getText().toString();
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        objRestfull = new RestFullServiceCaller();
        // Service method names sent as the "method" form parameter: the first by the history
        // request, the second by the status list request.
        method = "reptrecharge";
        methodStatus = "rechargestatus";
        ib_fromDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {
                ClickedButton = "fromDate";
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        new mDateSetListener(), mYear, mMonth, mDay);

                // Caps the picker at the current moment so a future date cannot be chosen for
                // either end of the range.
                dialog.getDatePicker().setMaxDate(new Date().getTime());

                dialog.show();
            }
        });
        ib_toDate.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {

                ClickedButton = "toDate";
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        new mDateSetListener(), mYear, mMonth, mDay);
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.show();

            }
        });

        // Each click starts a new GetResult that reads whatever status and dates are stored at
        // that moment; nothing prevents several requests from running at once.
        b_filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GlobalConstant.isNetworkAvailable(getActivity())) {
                    new GetResult().execute();
                } else {
                    CustomData.customDialogDisplay(getActivity(), "No internet connection.");
                }

            }
        });

        s_selecttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The spinner holds HistoryConstants objects, so the selected item's id, not its
                // label, becomes the status filter sent with the next request.
                HistoryConstants statusSelected = (HistoryConstants) parent.getItemAtPosition(position);
                System.out.println("ID is:" + statusSelected.getStatusId());
                s_SlectedStatus = statusSelected.getStatusId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The status spinner is filled only once, here; if the network is down at this point the
        // spinner stays empty until the fragment is created again.
        if (GlobalConstant.isNetworkAvailable(getActivity())) {
            new GetResultSpinner().execute();
        } else {
            CustomData.customDialogDisplay(getActivity(), "No internet connection.");
        }
    }

    public void onResume() {
        super.onResume();
        // Casts the host to MainActivity to mark the history entry in its navigation drawer
        // whenever this screen comes back into view.
        MainActivity mActivity = ((MainActivity) getActivity());
        mActivity.navigationView.setCheckedItem(R.id.nav_recharge_history);
    }

    /**
     * Writes the picked date into whichever field ClickedButton names. The month is shifted from
     * the picker's zero-based index, and no zero padding is added, so day 5 with monthOfYear 2
     * gives text starting "5-3-". This differs from the padded dd-MM-yyyy default.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            int mYear = year;
            int mMonth = monthOfYear;
            int mDay = dayOfMonth;
            if (ClickedButton == "fromDate") {
                et_fromDate.setText(new StringBuilder()
                        .append(mDay).append("-").append(mMonth + 1).append("-")
                        .append(mYear));
                s_fromDate = et_fromDate.getText().toString();
            } else if (ClickedButton == "toDate") {
                et_toDate.setText(new StringBuilder()
                        .append(mDay).append("-").append(mMonth + 1).append("-")
                        .append(mYear));
                s_toDate = et_toDate.getText().toString();
            }
        }
    }

    /**
     * Keeps its own reference to the list it was built with, and getView reads rows from that list
     * by position.
     */
    private class HistoryAdapter extends ArrayAdapter<HistoryRechargeConstants> {
        int layoutResourceId;
        Context context;
        ArrayList<HistoryRechargeConstants> data = new ArrayList<HistoryRechargeConstants>();

        public HistoryAdapter(Context context, int layoutResourceId, ArrayList<HistoryRechargeConstants> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            UserHolder holder = null;

            // A new row is inflated and its child views are cached in a holder only when no
            // recycled row is offered; a recycled row reuses the holder stored in its tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.b_Dispute = (Button) row.findViewById(R.id.bhistory_recharge_REPORTDISPUTEbt);
                holder.mobNo = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYMOBILENOtv);
                holder.amont = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYRECHARGEAMOUNTtv);
                holder.oprType = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYOPERATORTYPEtv);
                holder.transactionID = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYTRANSACTIONIDtv);
                holder.oprRef = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYOPREFtv);
                holder.recDate = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYDATEtv);
                holder.recStatus = (TextView) row.findViewById(R.id.thistory_recharge_DISPLAYSTATUStv);
                holder.tvBalance = (TextView) row.findViewById(R.id.thistory_recharge_BALANCEtv);


                row.setTag(holder);
            } else {
                holder = (UserHolder) row.getTag();
            }

            final HistoryRechargeConstants HistoryData = data.get(position);

            holder.mobNo.setText(HistoryData.getRecMobNo());
            holder.oprType.setText(HistoryData.getOptrName());
            holder.amont.setText(HistoryData.getRecAmount());
            holder.transactionID.setText(HistoryData.getTransId());
            holder.oprRef.setText(HistoryData.getoptrrefNo());
            holder.recDate.setText(HistoryData.getRec_date());

            holder.recStatus.setText(HistoryData.getRecStatus());
            holder.tvBalance.setText(HistoryData.getBalance());
            // Every branch sets both the colour and the dispute button's visibility, because a
            // recycled row may still carry the settings of a different status. Only "Success"
            // shows the button, and any unlisted label falls to the default colour.
            switch (HistoryData.getRecStatus()) {
                case "Success":
                    holder.recStatus.setBackgroundColor(Color.parseColor("#A5D6A7"));
                    holder.b_Dispute.setVisibility(View.VISIBLE);
                    break;
                case "Failed":
                    holder.recStatus.setBackgroundColor(Color.parseColor("#F4511E"));
                    holder.b_Dispute.setVisibility(View.GONE);
                    break;
                case "Reversed":
                    holder.recStatus.setBackgroundColor(Color.parseColor("#03A9F4"));
                    holder.b_Dispute.setVisibility(View.GONE);
                    break;
                case "Pending":
                    holder.recStatus.setBackgroundColor(Color.parseColor("#FFCC80"));
                    holder.b_Dispute.setVisibility(View.GONE);
                    break;
                default:
                    holder.recStatus.setBackgroundColor(Color.parseColor("#FF5722"));
                    holder.b_Dispute.setVisibility(View.GONE);
                    break;
            }
            // The listener is replaced on every bind so a recycled button always refers to this
            // position's transaction. Its id is passed as "trans_id" in the new fragment's
            // arguments, and the fragment swap is added to the back stack so Back returns to the
            // list.
            holder.b_Dispute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("trans_id", HistoryData.getTransId());
                    Fragment fragobj = new ReportDispute();
                    fragobj.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.l_frame_layout, fragobj, "reportdispute")
                            .addToBackStack(null)
                            .commit();

                }
            });

            return row;
        }

        /**
         * Caches the row's child views so that binding a recycled row does not repeat the
         * findViewById lookups.
         */
        class UserHolder {
            Button b_Dispute;
            TextView mobNo;
            TextView amont;
            TextView oprType;
            TextView transactionID;
            TextView oprRef;
            TextView recDate;
            TextView recStatus;
            TextView tvBalance;

        }


    }

    /**
     * Runs the filtered history request: the progress dialog opens on the UI thread, the network
     * call and parsing run in the background, and the list is rebuilt when it finishes.
     */
    private class GetResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            // The result list is replaced on every run, so an error, an empty reply or a parse
            // failure leaves it empty, and the list view is then cleared instead of keeping older
            // rows.
            History_Array = new ArrayList<HistoryRechargeConstants>();
            payhislist = new ArrayList<HashMap<String, String>>();


            try {
                // Builds an application/x-www-form-urlencoded body in which each key and value is
                // UTF-8 URL-encoded and pairs are joined with "&". It includes the stored user id
                // and password from shared preferences and the current status and date filters.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(s_SlectedStatus, "UTF-8");
                data += "&" + URLEncoder.encode("from_date", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
                data += "&" + URLEncoder.encode("to_date", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");
                System.out.println("response is........." + strResponse);
                // "Error" is treated as the caller's failure marker. Dialogs and toasts must be
                // posted with runOnUiThread because doInBackground runs off the main thread.
                if (strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                } else if (strResponse.equals("") || strResponse.contains("No Record Found")) {
                    try {

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Expects an object with a "recharge_history" array. Most fields use
                    // optString, so a missing key becomes an empty string, but recharge_status
                    // uses getString and a missing status throws. The outer catch then stops
                    // parsing and keeps the rows added so far.
                    JSONObject object_rechargedata = new JSONObject(strResponse);
                    JSONArray jArr = object_rechargedata.getJSONArray("recharge_history");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject rechargehistory = jArr.getJSONObject(i);
                        HistoryRechargeConstants robj = new HistoryRechargeConstants(getActivity());
                        robj.setRecMobNo(rechargehistory.optString("recharge_mobile_no"));
                        robj.setRecAmount(rechargehistory.optString("recharge_amount"));
                        robj.setOptrName(rechargehistory.optString("operator_name"));
                        robj.setTransId(rechargehistory.optString("trans_id"));
                        robj.setoptrrefNo(rechargehistory.optString("operator_ref"));
                        robj.setRecdDate(rechargehistory.optString("insert_date"));
                        robj.setBalance(rechargehistory.optString("avail_bal"));
                        // Map the server's numeric status code to a display label
                        s_edit_rechargestatus = rechargehistory.getString("recharge_status");
                        // The checks run in order from 0 to 4 and the first match wins. A status
                        // containing none of these digits is passed on unchanged and gets the
                        // adapter's default colour.
                        if (s_edit_rechargestatus.contains("0"))
                            s_edit_rechargestatus = "Success";
                        else if (s_edit_rechargestatus.contains("1"))
                            s_edit_rechargestatus = "Failed";
                        else if (s_edit_rechargestatus.contains("2"))
                            s_edit_rechargestatus = "Reversed";
                        else if (s_edit_rechargestatus.contains("3"))
                            s_edit_rechargestatus = "Pending";
                        else if (s_edit_rechargestatus.contains("4"))
                            s_edit_rechargestatus = "Autoretry";

                        robj.setRecStatus(s_edit_rechargestatus);

                        History_Array.add(robj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The return value carries nothing; results are handed over through the History_Array
            // field, which onPostExecute reads on the UI thread.
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                CustomData.progressBarClose();
                // A new adapter is created on each run instead of updating the old one, so the
                // list always shows exactly the rows from this request.
                history_adapter = new HistoryAdapter(getActivity(), R.layout.history_recharge, History_Array);

                lv_rechargehistory.setItemsCanFocus(false);
                lv_rechargehistory.setAdapter(history_adapter);
            } catch (Exception e) {

            }
            super.onPostExecute(result);

        }
    }

    /**
     * Loads the selectable statuses once for the spinner, using the same progress dialog and error
     * handling pattern as the history request.
     */
    private class GetResultSpinner extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            // If the reply is an error or cannot be parsed, this list stays empty and the spinner
            // gets an adapter with no items.
            statuslist = new ArrayList<HistoryConstants>();

            try {
                // This request sends only the method name and no user credentials.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodStatus, "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");
                if (strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                } else {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    System.out.println("JSON Responce....." + jsonObject);
                    try {
                        // Each element of "recharge_status" supplies a display name and an id;
                        // only the id is later sent as the filter.
                        JSONArray jArr = jsonObject.getJSONArray("recharge_status");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject optobj_data = jArr.getJSONObject(i);
                            HistoryConstants sobj = new HistoryConstants(getActivity());
                            sobj.setStatusName(optobj_data.optString("name"));
                            sobj.setStatusId(optobj_data.optString("id"));
                            statuslist.add(sobj);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                CustomData.progressBarClose();
                // ArrayAdapter labels each entry with the item's toString(), so what the spinner
                // shows depends on HistoryConstants' toString.
                status_adapter = new ArrayAdapter<HistoryConstants>(getActivity(), android.R.layout.simple_spinner_dropdown_item, statuslist);
                s_selecttype.setAdapter(status_adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

}
