/*
 * A fragment that loads the signed-in user's commission table from a web service and shows it as a
 * list. onActivityCreated finds the views, hides the plan heading, and starts GetResult only when
 * the stored setting is "GPRS" and a network is available. GetResult builds a form body from
 * stored credentials and, off the UI thread, parses the reply's "my_commission" array into
 * MyCommissionConstants rows in the shared MyCommission_Array. Its onPostExecute wraps that list
 * in MyCommissionAdapter, sets it on the ListView and shows the heading. Error and empty replies
 * are reported through runOnUiThread, and an empty adapter is still set afterwards.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommission extends Fragment {

    RestFullServiceCaller objRestfull;

    String Setting_sms_gprs;
    /**
     * Sent as the "method" form parameter, which selects the commission listing on the service.
     */
    String method="my_commission";

    ListView lv_myCommission;

    MyCommissionAdapter my_commission_adapter;
    /**
     * Replaced with a new list at the start of each doInBackground; onPostExecute passes the
     * current list to a new adapter.
     */
    private ArrayList<MyCommissionConstants> MyCommission_Array=new ArrayList<>();

    TextView tv_CommissionPlan;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_commission, container, false);

        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        objRestfull=new RestFullServiceCaller();

        // Looked up through the activity, which works because onActivityCreated runs after
        // onCreateView has inflated and attached this fragment's layout.
        lv_myCommission=(ListView)getActivity().findViewById(R.id.lmy_commissionMYCOMMISSIONlv);
        tv_CommissionPlan=(TextView)getActivity().findViewById(R.id.tmy_commissionCOMMISSIONPLANtv);
        // Kept hidden until onPostExecute has set the adapter.
        tv_CommissionPlan.setVisibility(View.GONE);

        Setting_sms_gprs= Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

        // Any value other than "GPRS" shows a dialog and starts no load, so the list never gets an
        // adapter.
        if(Setting_sms_gprs.equals("GPRS")) {

            if (GlobalConstant.isNetworkAvailable(getActivity()))
                    {
                        new GetResult().execute();
                    }
            else
            {CustomData.customDialogDisplay(getActivity(),"No internet connection..");}
        }
        else
        {CustomData.customDialogDisplay(getActivity(),"Set default method as GPRS.");}
    }


    /************************************************************************************{  ADAPTER } Start Here*********************/

    private class MyCommissionAdapter extends ArrayAdapter<MyCommissionConstants> {

        Context context;
        int layoutResourceId;
        ArrayList<MyCommissionConstants> data = new ArrayList<>();

        /**
         * Keeps its own reference to the same list given to the superclass; getView reads rows
         * from this reference by position.
         */
        public MyCommissionAdapter(Context context, int layoutResourceId, ArrayList<MyCommissionConstants> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its TextViews cached in a UserHolder tag
            // only when convertView is null, otherwise the cached holder is reused. Every field
            // below is therefore set on each call, which overwrites the values of the row that was
            // recycled.
            View row = convertView;
            UserHolder holder = null;

            if (row == null) {
                // The context is cast to Activity, so the adapter must be built with an activity,
                // as onPostExecute does with getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new UserHolder();

                // The row layout's ids are named for a member list, but they hold commission
                // fields; for example the commission goes into the view with id ...MEMBERNAMEtv,
                // and the surcharge into ...MEMBERUNAMEtv.
                holder.tv_SrNo = (TextView) row.findViewById(R.id.tcdrm_members_listSRNOtv);
                holder.tv_Operator= (TextView) row.findViewById(R.id.tcdrm_members_listMEMBERIDtv);
                holder.tv_OperatorID= (TextView) row.findViewById(R.id.tcdrm_members_listBALANCEtv);
                holder.tv_Commission = (TextView) row.findViewById(R.id.tcdrm_members_listMEMBERNAMEtv);
                holder.tv_Surcharge = (TextView) row.findViewById(R.id.tcdrm_members_listMEMBERUNAMEtv);
                holder.tv_Service = (TextView) row.findViewById(R.id.tcdrm_members_listUSERTYPEtv);
                holder.tv_ShortCode= (TextView) row.findViewById(R.id.tcdrm_members_listDOMAINtv);

                row.setTag(holder);
            } else {
                holder = (UserHolder) row.getTag();
            }

            MyCommissionConstants MyCommissionData = data.get(position);
            holder.tv_SrNo.setText(MyCommissionData.getSrNo());
            holder.tv_Operator.setText(MyCommissionData.getOperator());
            holder.tv_OperatorID.setText(MyCommissionData.getOperatorID());
            holder.tv_Commission.setText(MyCommissionData.getCommission());
            holder.tv_Surcharge.setText(MyCommissionData.getSurcharge());
            holder.tv_Service.setText(MyCommissionData.getService());
            holder.tv_ShortCode.setText(MyCommissionData.getShortCode());

            return row;

        }

        class UserHolder {
            TextView tv_SrNo, tv_Operator, tv_OperatorID, tv_Commission, tv_Surcharge, tv_Service, tv_ShortCode;
        }
    }
    /************************************************************************************{  ADAPTER } ends Here*********************/

    /**************************************************************{  Background Working } Start Here********************************************/

    private class GetResult extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // A new list on each run keeps repeated loads from adding the same rows twice.
            MyCommission_Array = new ArrayList<>();

            try
            {
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-api.example/api/webservices.php", data, "");
                System.out.println("response is........." + strResponse);

                // The exact string "Error" is treated as a connection failure and an empty reply
                // as no records. doInBackground runs off the UI thread, so each message is posted
                // with runOnUiThread.
                if (strResponse.equals("Error")) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                } else if (strResponse.equals("")) {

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

                    // Fetch JSON
                    JSONArray object_myCommission;
                    // Any other reply must be a JSON object with a "my_commission" array. Bad JSON
                    // or a missing key throws, is caught below, and keeps any rows already added.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    object_myCommission = jsonObject.getJSONArray("my_commission");

                    for (int i = 0; i < object_myCommission.length(); i++) {
                        JSONObject myCommission = object_myCommission.getJSONObject(i);
                        MyCommissionConstants robj = new MyCommissionConstants(getActivity());

                        // The serial number comes from the array index, starting at 1, so the
                        // first entry shows "1". It is not read from the reply.
                        robj.setSrNo(String.valueOf(i+1));
                        // optString returns an empty string for a missing key, so an absent field
                        // shows as blank instead of stopping the loop.
                        robj.setOperator(myCommission.optString("operator"));
                        robj.setOperatorID(myCommission.optString("operator_id"));
                        robj.setCommission(myCommission.optString("commission_percent"));
                        robj.setService(myCommission.optString("service"));
                        robj.setShortCode(myCommission.optString("short_code"));
                        robj.setSurcharge(myCommission.optString("surcharge"));

                        MyCommission_Array.add(robj);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            try
                {
                    CustomData.progressBarClose();
                        // Built even when the list is empty, so the error and empty cases show an
                        // empty list. The heading is then made visible in every case where no
                        // exception occurs.
                        my_commission_adapter = new MyCommissionAdapter(getActivity(), R.layout.my_commission_list, MyCommission_Array);
                        lv_myCommission.setItemsCanFocus(true);
                        lv_myCommission.setAdapter(my_commission_adapter);

                        tv_CommissionPlan.setText("Commission Plan : ");
                        tv_CommissionPlan.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                super.onPostExecute(s);

        }
    }
    /**************************************************************{ Background Working } ends Here********************************************/


}
