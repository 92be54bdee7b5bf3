/*
 * Lists the logged-in user's customers. Once the host activity is created, the fragment starts a
 * background task that posts the stored user id and password to the web service. The task turns
 * the "viewcustomer" JSON array into one string map per customer and binds those maps to a list
 * view in reverse order. The task's phases share the fragment's customerlist and method fields:
 * doInBackground fills the list, and onPostExecute reads it and closes the progress bar opened in
 * onPreExecute. Server failures and empty results are reported through a dialog or a toast instead
 * of the list.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ViewCustomer extends Fragment {

    /**
     * Member Variables
     */
    Button bExport;
    TextView t_displayuserid,t_displaybalance,t_displayusername,t_displaymobile,t_displayname,t_displayemail;
    /**
     * Request method name sent as the "method" parameter; it is set in onActivityCreated before
     * the task starts, so the background thread reads it already assigned.
     */
    String method=null;
    ListView lv_customers;
    RestFullServiceCaller objRestfull=null;
    /**
     * Shared between the task's phases: recreated at the start of each doInBackground and read in
     * onPostExecute, so a run that fails before parsing leaves it empty and the list view
     * untouched.
     */
    ArrayList<HashMap<String, String>> customerlist;
    Spinner s_selecttype;
    private ArrayAdapter<String> status_adapter = null;
    private static String s_SlectedStatus = null;
    private ArrayList<String> statuslist=null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_customerlist, container, false);
        return rootView;
    }

    /**
     * Runs after onCreateView, so the inflated layout is already in the activity's view hierarchy
     * when views are looked up through getActivity().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Intialize Rest full service call
        objRestfull=new RestFullServiceCaller();
        method="viewCustomer";

        //Initialize List View
        lv_customers=  (ListView) getActivity().findViewById(R.id.lview_customerDISPLAYRESULTlv);


        t_displayuserid=(TextView)getActivity().findViewById(R.id.tuserid);
        t_displaybalance=(TextView)getActivity().findViewById(R.id.tbalance);
        t_displayusername=(TextView)getActivity().findViewById(R.id.tusername);
        t_displaymobile=(TextView)getActivity().findViewById(R.id.tmobile);
        t_displayname=(TextView)getActivity().findViewById(R.id.tname);
        t_displayemail=(TextView)getActivity().findViewById(R.id.temail);

        //Start background Process
        new GetResult().execute();

    }

    /**
     * Sub class call http service and populate data on View
     */
    private class GetResult extends AsyncTask<String, Void, String>{

        /**
         * Show Progress bar
         */
        @Override
        protected void onPreExecute(){
            // Opens the progress indicator before any network work; onPostExecute closes it
            // whatever happened in doInBackground.
            CustomData.progressBar(getActivity(),"Loading...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Called to initiate the background activity
            customerlist = new ArrayList<>();
            try {

                // URL-encoded request method and other request parameters
                // which are posted to the server.
                String data= URLEncoder.encode("method", "UTF-8")+ "=" + URLEncoder.encode(method, "UTF-8");
                // Each name and value is URL-encoded in UTF-8 and joined with = and &, so a user
                // id "a b" goes out as user_id=a+b and the body reads
                // method=viewCustomer&applnType=android&user_id=...&password=....
                data+= "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data+= "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                data+= "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                // Post the request to the web service
                String strResponse = objRestfull.URLCaller("https://service.example/api/webservices.php",data,"");

                // URLCaller returns the literal "Error" for any connection or read exception,
                // including HTTP error statuses that make getInputStream throw, so that sentinel
                // is checked before parsing.
                if(strResponse.equals("Error"))
                {
                    // doInBackground runs off the main thread, so the dialog is posted to the UI
                    // thread; the method still returns normally and onPostExecute finds an empty
                    // list.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
                        }});
                }
                else
                {
                    // A parse failure or missing key jumps to the outer catch, so no rows are
                    // bound and only the progress bar is closed.
                    JSONObject jsonObject=new JSONObject(strResponse);

                    // Response from server will contain the JSON Object
                    String response_data = jsonObject.getString("viewcustomer");
                    System.out.println(response_data);


                   //Check wether server response is blank or not
                    if(response_data.equals(""))
                    {
                        // getString returns the value as text whatever its type, so an
                        // empty-string "viewcustomer" value means no records; a real array is read
                        // again with getJSONArray below.
                        try {
                            // Called when records are not found from server.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(getActivity(), "No records found.", Toast.LENGTH_SHORT).show();
                                }});

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Getting JSONArray object from json object f the data
                        JSONArray object_customerdata = jsonObject.getJSONArray("viewcustomer");

                        // Looping through All json array
                        for (int i = 0; i <object_customerdata.length(); i++)
                        {
                            //Get json from Json  array
                            JSONObject customer = object_customerdata.getJSONObject(i);

                            // Putting data in MAp key-> value pair
                            HashMap<String, String> map = new HashMap<>();

                            //Key value pair
                            map.put("user_id", customer.getString("userid"));
                            // The server's "userid" is stored under "user_id" and the other five
                            // fields under their own names; these keys must match the from-array
                            // given to SimpleAdapter. A record missing any field throws and ends
                            // the loop, keeping the records added before it.
                            map.put("balance", customer.getString("balance"));
                            map.put("username", customer.getString("username"));
                            map.put("mobile",customer.getString("mobile"));
                            map.put("name",customer.getString("name"));
                            map.put("email",customer.getString("email"));

                            //Insert map key value pair to list
                            customerlist.add(map);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /***
         * After completing background task Dismiss the progress dialog
         ***/
        @Override
        protected void onPostExecute(String result) {

            // Binding is skipped when the list is empty, so the view keeps whatever adapter it
            // had. Closing the progress bar sits in its own try, so a binding failure does not
            // leave the indicator open.
            try {
                //Bind the received data to the list view
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        /**
                         * Updating parsed JSON data into ListView
                         * */
                        if(! customerlist.isEmpty())
                        {
                            // Reverses the server order in place, so records received as A, B, C
                            // are shown C, B, A.
                            Collections.reverse(customerlist);

                            // Each row inflates list_customer and fills the six views by position:
                            // "user_id" into tuserid, "balance" into tbalance, and so on through
                            // "email" into temail.
                            ListAdapter adapter= new SimpleAdapter(getActivity(),customerlist,R.layout.list_customer,
                                    new String[] {"user_id","balance","username","mobile","name","email"},
                                    new int[] {R.id.tuserid,R.id.tbalance,R.id.tusername,R.id.tmobile,R.id.tname,R.id.temail});
                            lv_customers.setAdapter(adapter);
                        }

                    }});
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Close progress bar
            try
            {
                CustomData.progressBarClose();
            }
            catch (Exception e)
            {
                // nothing to do

            }

            super.onPostExecute(result);
        }

    }
}
