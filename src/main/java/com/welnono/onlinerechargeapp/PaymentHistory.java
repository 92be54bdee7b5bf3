/*
 * Shows a user's payment history, filtered by All, Credit or Debit. Picking an entry in the
 * spinner starts a background task that posts the stored credentials and the filter to a web
 * service. The task parses the "payment" array into one map per record and binds the list to the
 * ListView in reverse order. The listener and the task share state through fields, so each new
 * selection replaces the list and re-queries.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistory extends Fragment {

    Spinner s_selecttype;
    TextView t_displayuserid, t_displaytransactionid, t_displaydate, t_displayamount, t_displaytype;
    Button bExport;
    ListView lv_payhistory;
    String method = null;
    ArrayList<HashMap<String, String>> payhislist;
    RestFullServiceCaller objRestfull = null;
    private ArrayAdapter<String> status_adapter = null;
    private ArrayList<String> statuslist = null;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the chosen spinner id
     * as text ("0", "1" or "2") and is read by GetResult as the type parameter.
     */
    private static String s_SlectedStatus = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. Its widgets are looked up
        // later through getActivity() in onActivityCreated, once the fragment view is in the
        // activity's hierarchy.
        View rootView = inflater.inflate(R.layout.payment_history_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        objRestfull = new RestFullServiceCaller();
        method = "reptpayment";

        s_selecttype = (Spinner) getActivity().findViewById(R.id.spayment_history_listSELECTTYPEsp);
        lv_payhistory = (ListView) getActivity().findViewById(R.id.lpayment_history_listDISPLAYRESULTlv);

        t_displaytransactionid = (TextView) getActivity().findViewById(R.id.thistory_payment_DISPLAY_TRANSACTIONID);
        t_displayuserid = (TextView) getActivity().findViewById(R.id.thistory_payment_DISPLAY_USERID);
        t_displaydate = (TextView) getActivity().findViewById(R.id.thistory_payment_DISPLAY_DATE);
        t_displayamount = (TextView) getActivity().findViewById(R.id.thistory_payment_DISPLAY_AMOUNT);
        t_displaytype = (TextView) getActivity().findViewById(R.id.thistory_payment_DISPLAY_TYPE);

        //SET VALUES IN SPINNER
        statuslist = new ArrayList<String>();

        // The order of these entries matters, because each entry's position becomes the type code
        // sent to the server.
        statuslist.add(0, "All");
        statuslist.add(1, "Credit");
        statuslist.add(2, "Debit");
        status_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, statuslist);
        s_selecttype.setAdapter(status_adapter);

        // A Spinner normally reports its initial selection as well, so this listener also drives
        // the first "All" load, not only user changes.
        s_selecttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // An ArrayAdapter reports an item's position as its id, so choosing "Debit" gives
                // 2, which is sent as "2".
                long selected_itemid = s_selecttype.getSelectedItemId();
                s_SlectedStatus = String.valueOf(selected_itemid);

                // Without a network, only a dialog is shown and the list keeps whatever rows it
                // already displayed.
                if (GlobalConstant.isNetworkAvailable(getActivity())) {
                    new GetResult().execute();
                } else {
                    CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Runs in three steps: show a progress dialog, fetch and parse on a background thread, then
     * bind the results and close the dialog.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A fresh list is built on every run. If the response is empty or fails, the list
            // stays empty and onPostExecute leaves the previous adapter in place.
            payhislist = new ArrayList<>();
            try {
                // Builds a form-encoded body such as
                // method=reptpayment&applnType=android&user_id=...&password=...&type=1, encoding
                // each key and value separately.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(s_SlectedStatus, "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php", data, "");
                System.out.println("response is ....." + strResponse);

                // The caller signals failure with the literal "Error". This method runs off the UI
                // thread, so the dialog has to be posted through runOnUiThread.
                if (strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });

                } else {

                    JSONObject jsonObject = new JSONObject(strResponse);
                    // An empty string under "payment" means no records. Any other value is read as
                    // an array of payment objects.
                    if (jsonObject.getString("payment").equals("")) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "No records found.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {

                        JSONArray object_paymentdata = jsonObject.getJSONArray("payment");
                        for (int i = 0; i < object_paymentdata.length(); i++) {
                            JSONObject paymenthistory = object_paymentdata.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
                            // These map keys must match the "from" keys given to the SimpleAdapter
                            // in onPostExecute.
                            map.put("user_id", paymenthistory.getString("uid"));
                            map.put("transaction_id", paymenthistory.getString("payment_id"));
                            map.put("date", paymenthistory.getString("insert_date"));
                            map.put("amount", paymenthistory.getString("payment_amount"));
                            map.put("paymenttype", paymenthistory.getString("payment_type"));
                            payhislist.add(map);
                        }
                    }
                }

            } catch (Exception e) {
                // Encoding, network and JSON errors all end here. Records parsed before a failure
                // stay in payhislist and are still shown.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty result skips rebinding, so rows from an earlier selection stay
                        // visible.
                        if (!payhislist.isEmpty()) {
                            // The server order is reversed for display: records A, B, C appear as
                            // C, B, A.
                            Collections.reverse(payhislist);
                            // Each "from" key is paired by index with a TextView id in the row
                            // layout, for example "amount" with the amount field.
                            ListAdapter adapter = new SimpleAdapter(getActivity(), payhislist,
                                    R.layout.history_payment, new String[]{"user_id", "transaction_id", "date", "amount", "paymenttype"}, new int[]{R.id.thistory_payment_DISPLAY_USERID,
                                    R.id.thistory_payment_DISPLAY_TRANSACTIONID, R.id.thistory_payment_DISPLAY_DATE, R.id.thistory_payment_DISPLAY_AMOUNT, R.id.thistory_payment_DISPLAY_TYPE});

                            lv_payhistory.setAdapter(adapter);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Closes the progress dialog opened in onPreExecute, even when nothing was bound.
                // Errors from closing it are ignored.
                CustomData.progressBarClose();
            } catch (Exception e) {
            }

            super.onPostExecute(result);
        }

    }

}
