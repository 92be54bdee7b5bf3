/*
 * A fragment that loads the signed-in user's members from a web service and lists each one's user
 * id, name and balance. onActivityCreated finds the ListView and starts GetMyMembers at once, with
 * no setting or network check. GetMyMembers builds a form body from stored credentials and, off
 * the UI thread, fills myCustomer_Array from the reply's "members" array. Its onPostExecute binds
 * that list through MyCustomerCustomAdapter. Server-error and no-member messages are posted from
 * the background thread with runOnUiThread.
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
import com.welnono.util.MyMembersConstants;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMembers extends Fragment {

    /**
     * Replaced with a new instance in onActivityCreated before the task starts.
     */
    RestFullServiceCaller objRestfull =new RestFullServiceCaller();

    String s_appType="android";

    ListView member_list;
    /**
     * Stays null until doInBackground assigns a new list on each run; onPostExecute hands that
     * list to the adapter.
     */
    private ArrayList<MyMembersConstants> myCustomer_Array = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_members, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        member_list = (ListView) getActivity().findViewById(R.id.lv_my_members_CUSTOMERLISTlv);
        objRestfull=new RestFullServiceCaller();
        // Runs on every onActivityCreated, so each time the fragment's activity is created the
        // list is fetched again.
        new GetMyMembers().execute();
    }

    /************************************************************  { CUSTOM ADAPTER } Start Here *******************************************************************/
    private class MyCustomerCustomAdapter extends ArrayAdapter<MyMembersConstants> {

        Context context;
        int layoutResourceId;
        ArrayList<MyMembersConstants> data = new ArrayList<MyMembersConstants>();

        /**
         * Keeps the same list given to the superclass; getView reads rows from it by position.
         */
        public MyCustomerCustomAdapter(Context context, int layoutResourceId, ArrayList<MyMembersConstants> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            UserHolder holder = null;

            // A row is inflated and its three TextViews cached in a UserHolder tag only when no
            // recycled view is given. Otherwise the cached holder is reused, and all three texts
            // are overwritten below.
            if (row == null) {
                // The context must be an Activity for this cast, as onPostExecute does with
                // getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new UserHolder();
                holder.tv_userid = (TextView) row.findViewById(R.id.t_my_members_USERIDtv);
                holder.tv_username = (TextView) row.findViewById(R.id.t_my_members_USENAMEtv);
                holder.tv_balance = (TextView) row.findViewById(R.id.t_my_members_BALANCEtv);
                row.setTag(holder);
            } else {
                holder = (UserHolder) row.getTag();
            }

            MyMembersConstants memberdata = data.get(position);
            holder.tv_userid.setText(memberdata.getUserID());
            holder.tv_username.setText(memberdata.getUsername());
            // The balance string is shown after a fixed prefix, so "250" appears as "Rs. 250", and
            // an empty balance as "Rs. ".
            holder.tv_balance.setText("Rs. " + memberdata.getBalance());


            return row;

        }

        class UserHolder {
            private TextView tv_userid;
            private TextView tv_username;
            private TextView tv_balance;

        }
    }
    /************************************************************ { CUSTOM ADAPTER } Ends Here *******************************************************************/

    /****************************************************{ Background, preExec and postExec } Start Here**************************************************/

    private class GetMyMembers extends AsyncTask<String, Void, String>
    {
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();
            }

            protected String doInBackground(String... paramArrayOfString) {
            // Reset before each request, so reloading does not add the same members twice.
            myCustomer_Array = new ArrayList<>();

            try {

                String method = "my_members";
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_appType, "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-api.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                // The exact string "Error" means the call failed; any other reply must be a JSON
                // object, or parsing throws and is caught below with no rows.
                if (strResponse.equals("Error"))
                {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                }
                else
                {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // getString also returns a JSON array as its text, so only an empty string
                    // value counts as no members. An empty array "[]" takes the else branch and
                    // gives zero rows with no toast. A missing "members" key throws.
                    if (jsonObject.getString("members").equals(""))
                    {
                        try
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run()
                                {
                                    Toast.makeText(getActivity(), "No customer found.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        int i;
                        JSONArray jsonarray_obj = jsonObject.getJSONArray("members");
                        i=0;
                        // The inner try means a bad element stops the loop but keeps the members
                        // already added, and the list is still shown.
                        try
                        {
                            for (i = 0; i < jsonarray_obj.length(); i++)
                            {
                                JSONObject my_customers = jsonarray_obj.getJSONObject(i);
                                MyMembersConstants cobj = new MyMembersConstants(getActivity());

                                // optString gives an empty string for a missing key, so an absent
                                // field shows as blank.
                                cobj.setUserID(my_customers.optString("member_userid"));
                                cobj.setUsername(my_customers.optString("member_uname"));
                                cobj.setBalance(my_customers.optString("member_balance"));
                                myCustomer_Array.add(cobj);
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }catch (Exception e)
            {
                e.printStackTrace();

            }
            return "";
        }

        protected void onPostExecute(String paramString)
        {
            try
            {
                CustomData.progressBarClose();
                // Built with the current list even after an error, so the screen shows whatever
                // rows were parsed, possibly none.
                MyCustomerCustomAdapter member_Adapter = new MyCustomerCustomAdapter(getActivity(), R.layout.my_members_list, MyMembers.this.myCustomer_Array);
                MyMembers.this.member_list.setItemsCanFocus(false);
                MyMembers.this.member_list.setAdapter(member_Adapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(paramString);
        }
    }
    /****************************************************{ Background, preExec and postExec } Ends Here**************************************************/

}
