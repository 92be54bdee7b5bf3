/*
 * Shows a filterable list of CDRM members fetched from a web service, with summary totals and CSV
 * export. On start the fragment loads branches; picking a branch loads member types, picking a
 * type loads member statuses, and the filter button then requests the member list for the chosen
 * type and status. Each load is an AsyncTask that posts URL-encoded form data with the stored user
 * id and password. It parses the JSON reply on a worker thread into fragment fields, then binds
 * those fields to spinners, the list and the total labels in onPostExecute. Every network action
 * first requires the saved setting to equal "GPRS" and a network to be available.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.CDRMmembersConstants;
import com.welnono.util.Util;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/********** Contains module to show list of CDRM members*/
public class CDRMmembers extends Fragment {

    /**
     * Each spinner adapter is rebuilt from its list whenever the matching load task finishes, so
     * it never outlives one server reply.
     */
    private ArrayAdapter<MemberTypeConstants> memberType_adapter = null;
    private ArrayAdapter<BranchConstants> branch_adapter = null;
    private ArrayAdapter<MemberStatusConstants> memberStatus_adapter = null;
    /**
     * These lists are replaced with new empty lists at the start of each matching doInBackground,
     * not cleared, so an adapter built earlier keeps the old list object.
     */
    ArrayList<BranchConstants> branchList;
    ArrayList<MemberTypeConstants> memberTypeList;
    ArrayList<MemberStatusConstants> memberStatusList;

    /**
     * Replaced by GetResult on every run and shared by the list adapter and the CSV export.
     * Because it starts empty, exporting before any filter writes a file holding only the header
     * row.
     */
    private ArrayList<CDRMmembersConstants> Members_Array = new ArrayList<>();
    MembersAdapter member_adapter;
    ListView lv_cdrmMembers;
    EditText et_Search;
    RestFullServiceCaller objRestfull;
    Spinner sp_branches, sp_memberTtype, sp_memberStatus;
    Button b_filter;
    /**
     * Read once when the fragment's activity is created; a change to the setting is not seen until
     * the fragment is recreated.
     */
    String Setting_sms_gprs;
    /**
     * "0" means nothing picked yet. The filter button refuses to run while the member type is
     * still "0", which stays the case if the type list comes back empty and the spinner never
     * reports a selection.
     */
    String s_SelectedMemberType="0", s_SelectedBranch="0", s_SelectedMemberStatus="0";
    /**
     * Each of these is sent as the "method" form field to choose which server operation answers
     * the request.
     */
    String method="cdrm_members";
    String methodMemberType="member_types";
    String methodBranches="cdrm_branches";
    String methodMemberStatus="member_status";
    ImageButton bExport;
    /**
     * Totals are held as already formatted strings. GetResult.doInBackground writes them and
     * onPostExecute shows them; the error paths reset them to "0".
     */
    String s_Totalparent = "0";
    String s_TotalnumChild = "0";
    String s_TotalchildBal = "0";
    String s_TotalBal = "0";
    TextView tv_TotalParentBal;
    TextView tv_TotalNumChilds;
    TextView tv_TotalChildsBal;
    TextView tv_TotalWalletBal;
    LinearLayout ll_Totalbalance, ll_totalbal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the widgets are looked up later in onActivityCreated through
        // the activity, once this view is attached to it.
        View rootView = inflater.inflate(R.layout.cdrm_members, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //****Initialize at start
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs); // Fetch Settings to perform accordingly
        // One caller instance is reused by all four load tasks.
        objRestfull = new RestFullServiceCaller();

        lv_cdrmMembers = (ListView)getActivity().findViewById(R.id.lcdrm_members_MEMBERLISTlv);
        tv_TotalParentBal = (TextView)getActivity().findViewById(R.id.tcdrm_membersTOTALparent);
        tv_TotalNumChilds = (TextView)getActivity().findViewById(R.id.tcdrm_membersTOTALchild);
        tv_TotalChildsBal = (TextView)getActivity().findViewById(R.id.tcdrm_membersTOTALchildbalance);
        tv_TotalWalletBal = (TextView)getActivity().findViewById(R.id.tcdrm_membersTOTALWALLETBALed);
        bExport = (ImageButton)getActivity().findViewById(R.id.icdrm_membersEXPORTib);
        ll_Totalbalance = (LinearLayout)getActivity().findViewById(R.id.lcdrm_membersTOTALWALLETBALll);
        ll_totalbal = (LinearLayout)getActivity().findViewById(R.id.lcdrm_membersTOTALWALLET);
        sp_memberTtype = (Spinner)getActivity().findViewById(R.id.scdrm_membersMEMBERTYPEsp);
        sp_branches = (Spinner)getActivity().findViewById(R.id.scdrm_membersBRANCHsp);
        b_filter = (Button)getActivity().findViewById(R.id.bcdrm_membersFILTERbt);
        sp_memberStatus = (Spinner)getActivity().findViewById(R.id.scdrm_membersMEMBERSTATUSsp);

        // The total labels stay hidden until the first GetResult completes and fills them.
        tv_TotalParentBal.setVisibility(View.GONE);
        tv_TotalNumChilds.setVisibility(View.GONE);
        tv_TotalChildsBal.setVisibility(View.GONE);
        tv_TotalWalletBal.setVisibility(View.GONE);

        // Checks run in a fixed order: transport setting, then network, then member type, then
        // status. Only the first failing check is reported.
        b_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        if(!s_SelectedMemberType.equals("0")) {
                            // A status id of "5" is rejected with the prompt to select a member
                            // status, the same as an unset type is rejected above.
                            if(!s_SelectedMemberStatus.equals("5")) {
                                new GetResult().execute();
                            }
                            else
                            {
                                CustomData.customDialogDisplay(getActivity(), "Select Member Status.");
                            }
                        }
                        else
                        {
                            CustomData.customDialogDisplay(getActivity(), "Select Member Type.");
                        }
                    } else {
                        CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                    }
                }
                else
                {
                    CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
                }
            }
        });

        // The spinners form a chain: each branch selection starts GetMemberType, whose result
        // fills the type spinner, whose selection in turn starts GetMemberStatus.
        sp_branches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is a BranchConstants from branch_adapter. Its id is stored, but only
                // the type and status ids are sent in the member request.
                BranchConstants branch = (BranchConstants)parent.getItemAtPosition(position);
                s_SelectedBranch = branch.getBranchId();

                if(Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        new GetMemberType().execute();
                    } else {
                        CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                    }
                }
                else
                {
                    CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A new type selection reloads the status list. The previously stored status id is kept
        // until the status spinner reports its own selection.
        sp_memberTtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MemberTypeConstants typeSelected = (MemberTypeConstants)parent.getItemAtPosition(position);
                s_SelectedMemberType = typeSelected.getMemberTypeId();

                if(Setting_sms_gprs.equals("GPRS")) {
                    if (GlobalConstant.isNetworkAvailable(getActivity())) {
                        new GetMemberStatus().execute();
                    } else {
                        CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                    }
                }
                else
                {
                    CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only records the chosen status id; no request is made until the filter button is
        // pressed.
        sp_memberStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MemberStatusConstants statusSelected = (MemberStatusConstants)parent.getItemAtPosition(position);
                s_SelectedMemberStatus = statusSelected.getMemberStatusId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Writes the rows currently in Members_Array, that is, the result of the last completed
        // filter, to a CSV file in the download folder. Any failure, such as the file not being
        // writable, is caught and shown as a single generic dialog.
        bExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = new Date();

                    // The name carries the day as dd-MM-yyyy, so a second export on the same day
                    // overwrites the first; FileWriter is opened without append.
                    String FileName = "CDRM_members_"+dateFormat.format(date)+".csv";

                    String csv = "/mnt/sdcard/Download/"+FileName;

                    ///******** Creating CSV File
                    CSVWriter writer = new CSVWriter(new FileWriter(csv));

                    List<String[]> data = new ArrayList<String[]>();

                    // The header order must match the order of the getters used for each row
                    // below.
                    data.add(new String[] {"Sr No", "Member ID", "Member Name", "Username", "Parent Balance", "Total Childs", "Child Balance", "Total Balance", "User Type", "Domain"});

                    CDRMmembersConstants robj = new CDRMmembersConstants(getActivity());

                    // Column values come straight from the stored strings, so balances appear
                    // exactly as shown in the list, including a parent balance of "0" that was
                    // substituted for null.
                    for(int i = 0; i<=Members_Array.size()-1; i++)
                    {
                        CDRMmembersConstants s = Members_Array.get(i);

                        data.add(new String[] {s.getSrNo(), s.getMemberID(), s.getMemberName(), s.getMemberUname(), s.getBalance(),
                                s.getTotalChilds(), s.getChildBal(), s.getTotalBal(), s.getUserType(), s.getDomain()});
                    }
                    writer.writeAll(data); // data is adding to csv

                    // Closing flushes the buffered rows; the success dialog is only reached if
                    // writing and closing both succeed.
                    writer.close();

                    CustomData.customDialogDisplay(getActivity(), "File Exported in Device storage/Download/"+FileName);
                }
                catch(Exception e)
                {
                    CustomData.customDialogDisplay(getActivity(), "Could not export the file.");
                }
            }
        });

        // Starts the load chain on first creation by fetching branches; without the GPRS setting
        // or a network, nothing is loaded and the spinners stay empty.
        if(Setting_sms_gprs.equals("GPRS")) {
            if (GlobalConstant.isNetworkAvailable(getActivity())) {
                new GetBranch().execute();
            } else {
                CustomData.customDialogDisplay(getActivity(), "No internet connection..");
            }
        }
        else
        {
            CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is an AppCompatActivity with a support action bar, and is MainActivity
        // for the navigation highlight below; another host would fail these casts.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("CDRM Members");

        ((MainActivity)getActivity()).navigationView.setCheckedItem(R.id.nav_cdrm_members);
    }

    /**
     * Binds each CDRMmembersConstants to one row of the cdrm_members_list layout. The list passed
     * in is the same object ArrayAdapter reads, so data and the superclass see the same rows.
     */
    private class MembersAdapter extends ArrayAdapter<CDRMmembersConstants> {
        int layoutResourceId;             //layout file where each row of list exists.
        Context context;
        ArrayList<CDRMmembersConstants> data = new ArrayList<>();

        public MembersAdapter(Context context, int layoutResourceId, ArrayList<CDRMmembersConstants> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard row recycling: a new row is inflated and its TextViews are found only when
            // no recycled view is given. Otherwise the holder saved in the view's tag is reused,
            // and every field is overwritten below so no stale text remains.
            View row = convertView;
            UserHolder holder;
            if (row == null) {
                // The context must be an Activity for this cast; the fragment passes
                // getActivity().
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.tv_SrNo = (TextView) row.findViewById(R.id.tcdrm_members_listSRNOtv);   //initialization of widget
                holder.tv_MemberID = (TextView) row.findViewById(R.id.tcdrm_members_listMEMBERIDtv);
                holder.tv_Balance = (TextView)row.findViewById(R.id.tcdrm_members_listBALANCEtv);
                holder.tv_MemberName = (TextView)row.findViewById(R.id.tcdrm_members_listMEMBERNAMEtv);
                holder.tv_MemberUname = (TextView)row.findViewById(R.id.tcdrm_members_listMEMBERUNAMEtv);
                holder.tv_userType = (TextView)row.findViewById(R.id.tcdrm_members_listUSERTYPEtv);
                holder.tv_domain = (TextView)row.findViewById(R.id.tcdrm_members_listDOMAINtv);
                holder.tv_TotalChilds = (TextView)row.findViewById(R.id.tcdrm_members_listTOTALCHILDStv);
                holder.tv_childBal = (TextView)row.findViewById(R.id.tcdrm_members_listCHILDBALtv);
                holder.tv_totalBal = (TextView)row.findViewById(R.id.tcdrm_members_listTOTALBALANCEtv);

                row.setTag(holder);
            } else {
                holder = (UserHolder) row.getTag();
            }

            // Position indexes the shared list, so its order, by server order with SrNo 1..n, is
            // the display order.
            CDRMmembersConstants MembersData = data.get(position);

            holder.tv_SrNo.setText(MembersData.getSrNo());
            holder.tv_MemberID.setText(MembersData.getMemberID());
            holder.tv_Balance.setText(MembersData.getBalance());
            holder.tv_MemberName.setText(MembersData.getMemberName());
            holder.tv_MemberUname.setText(MembersData.getMemberUname());
            holder.tv_userType.setText(MembersData.getUserType());
            holder.tv_domain.setText(MembersData.getDomain());
            holder.tv_TotalChilds.setText(MembersData.getTotalChilds());
            holder.tv_childBal.setText(MembersData.getChildBal());
            holder.tv_totalBal.setText(MembersData.getTotalBal());

            return row;
        }

        /**
         * Caches the row's ten TextViews so findViewById runs once per inflated row, not on each
         * bind.
         */
        class UserHolder{
            TextView tv_SrNo;       //register all the widget here
            TextView tv_MemberID;
            TextView tv_Balance;
            TextView tv_MemberName;
            TextView tv_MemberUname;
            TextView tv_userType;
            TextView tv_domain;
            TextView tv_TotalChilds;
            TextView tv_childBal;
            TextView tv_totalBal;
        }
    }

    /**
     * Loads member statuses for the status spinner; it is started whenever a member type is
     * selected.
     */
    private class GetMemberStatus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list is made before the request, so a failed or empty reply leaves the
            // spinner with no items and the stored status id unchanged.
            memberStatusList = new ArrayList<MemberStatusConstants>();
            try {

                // Body example: method=member_status&user_id=<id>&password=<pw>, with each key and
                // value URL-encoded as UTF-8.
                String data  = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(methodMemberStatus, "UTF-8");

                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-host.example/api/webservices.php", data,"");

                System.out.println("response is........."+strResponse);

                // URLCaller signals a failed connection with the literal string "Error". The
                // dialog is posted with runOnUiThread because this method runs on a worker thread.
                if(strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                }
                else
                {
                    JSONObject jsonObject  = new JSONObject(strResponse);

                    System.out.println("JSON Responce....."+jsonObject);

                    try {
                        // A missing "member_status" key or a bad entry is caught here, and rows
                        // added before the failure are kept.
                        JSONArray object_operatordata = jsonObject.getJSONArray("member_status");

                        for (int i = 0; i < object_operatordata.length(); i++) {
                            JSONObject optobj_data = object_operatordata.getJSONObject(i);

                            MemberStatusConstants sobj = new MemberStatusConstants(getActivity());

                            sobj.setMemberStatusName(optobj_data.optString("MemberStatus_name"));
                            sobj.setMemberStatusId(optobj_data.optString("MemberStatus_id"));

                            memberStatusList.add(sobj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            // The return value is unused; the results travel through memberStatusList instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                // Spinner labels come from each item's toString, as with any plain ArrayAdapter.
                // Exceptions here, for example after the fragment is detached, are swallowed.
                memberStatus_adapter = new ArrayAdapter<MemberStatusConstants>(getActivity(), android.R.layout.simple_spinner_dropdown_item, memberStatusList);
                sp_memberStatus.setAdapter(memberStatus_adapter);
            }
            catch (Exception e)
            {

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the branch list; it is run once from onActivityCreated and begins the spinner chain.
     */
    private class GetBranch extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            branchList = new ArrayList<BranchConstants>();
            try {
                String data  = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(methodBranches, "UTF-8");

                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-host.example/api/webservices.php", data,"");

                System.out.println("response is........."+strResponse);

                if(strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                }
                else
                {
                    JSONObject jsonObject  = new JSONObject(strResponse);

                    System.out.println("JSON Responce....."+jsonObject);

                    try {
                        // Entries are read from the "branches" array using branch_name and
                        // branch_id; missing fields become empty strings through optString.
                        JSONArray object_operatordata = jsonObject.getJSONArray("branches");

                        for (int i = 0; i < object_operatordata.length(); i++) {
                            JSONObject optobj_data = object_operatordata.getJSONObject(i);

                            BranchConstants sobj = new BranchConstants(getActivity());

                            sobj.setBranchName(optobj_data.optString("branch_name"));
                            sobj.setBranchId(optobj_data.optString("branch_id"));

                            branchList.add(sobj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                // Setting the adapter gives the spinner a selection, and the branch listener then
                // starts GetMemberType.
                branch_adapter = new ArrayAdapter<BranchConstants>(getActivity(), android.R.layout.simple_spinner_dropdown_item, branchList);
                sp_branches.setAdapter(branch_adapter);
            }
            catch (Exception e)
            {

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads member types for the type spinner; it is started on each branch selection, though the
     * request carries no branch id.
     */
    private class GetMemberType extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            memberTypeList = new ArrayList<MemberTypeConstants>();
            try {
                String data  = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(methodMemberType, "UTF-8");

                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-host.example/api/webservices.php", data,"");

                System.out.println("response is........."+strResponse);

                if(strResponse.equals("Error")) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                }
                else
                {
                    JSONObject jsonObject  = new JSONObject(strResponse);

                    System.out.println("JSON Responce....."+jsonObject);

                    try {
                        JSONArray object_operatordata = jsonObject.getJSONArray("member_types");

                        for (int i = 0; i < object_operatordata.length(); i++) {
                            JSONObject optobj_data = object_operatordata.getJSONObject(i);

                            MemberTypeConstants sobj = new MemberTypeConstants(getActivity());

                            // Fields come from member_type_name and member_type_id; an absent id
                            // becomes an empty string, not "0", so the filter would accept it.
                            sobj.setMemberTypeName(optobj_data.optString("member_type_name"));
                            sobj.setMemberTypeId(optobj_data.optString("member_type_id"));

                            memberTypeList.add(sobj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                // The type spinner's selection listener then starts GetMemberStatus with the first
                // listed type.
                memberType_adapter = new ArrayAdapter<MemberTypeConstants>(getActivity(), android.R.layout.simple_spinner_dropdown_item, memberTypeList);
                sp_memberTtype.setAdapter(memberType_adapter);
            }
            catch (Exception e)
            {

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the member list and the four totals for the selected type and status, and then fills
     * the list and total labels.
     */
    private class GetResult extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // A new list is used for each run; the adapter is only switched to it in
            // onPostExecute, so the list view shows old rows until then.
            Members_Array = new ArrayList<CDRMmembersConstants>();
            try {
                String data  = URLEncoder.encode("method", "UTF-8")
                        + "=" + URLEncoder.encode(method, "UTF-8");

                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="
                        + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android" , "UTF-8");

                // The ids sent are the last ones stored by the type and status spinner listeners.
                data += "&" + URLEncoder.encode("member_type_id", "UTF-8") + "="
                        + URLEncoder.encode(s_SelectedMemberType , "UTF-8");

                data += "&" + URLEncoder.encode("status", "UTF-8") + "="
                        + URLEncoder.encode(s_SelectedMemberStatus , "UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
                        + URLEncoder.encode("android" , "UTF-8");

                String strResponse = objRestfull.URLCaller("https://service-host.example/api/webservices.php", data,"");

                System.out.println("response is........."+strResponse);

                // Replies are sorted in order: the "Error" sentinel, any text containing
                // "response_message" (treated as a login failure), an empty reply (no records),
                // and otherwise JSON with totals and members.
                if(strResponse.equals("Error")) {
                    s_Totalparent = "0";
                    s_TotalnumChild = "0";
                    s_TotalchildBal = "0";
                    s_TotalBal = "0";
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                        }
                    });
                }

                else if(strResponse.contains("response_message"))
                {
                    // This check is a plain substring test, so any reply containing that word is
                    // reported as a login error and is never parsed.
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            CustomData.customDialogDisplay(getActivity(), "Login Error.");

                            s_Totalparent = "0";
                            s_TotalnumChild = "0";
                            s_TotalchildBal = "0";
                            s_TotalBal = "0";
                        }
                    });
                }
                else if(strResponse.equals(""))
                {
                    // Totals are zeroed so the labels show "0" and the list is empty, since
                    // Members_Array was reset above.
                    s_Totalparent = "0";
                    s_TotalnumChild = "0";
                    s_TotalchildBal = "0";
                    s_TotalBal = "0";
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The totals are parsed first. If any of them is missing or not numeric, the
                    // exception skips the member loop, leaving the list empty.
                    JSONObject jsonObject  = new JSONObject(strResponse);

                    double dTotalBal = Double.parseDouble(jsonObject.getString("total_bal"));
                    // "##.##" keeps at most two decimals with no grouping: 1234.567 becomes
                    // "1234.57" and 12.5 becomes "12.5". The decimal mark follows the default
                    // locale.
                    s_TotalBal = String.valueOf(new DecimalFormat("##.##").format(dTotalBal));

                    double dTotalParentBal = Double.parseDouble(jsonObject.getString("total_parent_bal"));
                    s_Totalparent = String.valueOf(new DecimalFormat("##.##").format(dTotalParentBal));

                    double dTotalChilds = Double.parseDouble(jsonObject.getString("total_childs"));
                    // A count goes through the same format, so "12" becomes 12.0, which prints as
                    // "12".
                    s_TotalnumChild = String.valueOf(new DecimalFormat("##.##").format(dTotalChilds));

                    double dTotalChildBal = Double.parseDouble(jsonObject.getString("total_child_balance"));
                    s_TotalchildBal = String.valueOf(new DecimalFormat("##.##").format(dTotalChildBal));

                    JSONArray object_members = jsonObject.getJSONArray("cdrm_members");

                    for (int i = 0; i < object_members.length(); i++) {
                        JSONObject cdrmMembers = object_members.getJSONObject(i);

                        CDRMmembersConstants robj = new CDRMmembersConstants(getActivity());


                        // Serial numbers are 1-based in server order: the third entry gets "3".
                        robj.setSrNo(String.valueOf(i+1));
                        robj.setMemberID(cdrmMembers.optString("member_id"));
                        robj.setMemberName(cdrmMembers.optString("member_name"));
                        robj.setMemberUname(cdrmMembers.optString("member_uname"));
                        robj.setUserType(cdrmMembers.optString("usertype"));
                        robj.setDomain(cdrmMembers.optString("domain"));
                        robj.setTotalChilds(cdrmMembers.optString("total_childs"));
                        robj.setChildBal(cdrmMembers.optString("child_bal"));
                        robj.setTotalBal(cdrmMembers.optString("total_bal"));

                        // optString yields the text "null" for a JSON null, which is replaced so
                        // the column shows "0"; any value containing "null" is treated the same
                        // way.
                        String tempBal = cdrmMembers.optString("parent_bal");
                        if(tempBal.contains("null"))
                        {
                            tempBal = "0";
                        }
                        robj.setBalance(tempBal);

                        Members_Array.add(robj);
                    }
                }
            } catch (Exception e) {
                // Only the wallet total is reset here, so the other totals may keep values from
                // this reply or from an earlier run, and members added before the failure stay in
                // the list.
                e.printStackTrace();
                s_TotalBal = "0";

            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();

                // A new adapter is built on each run around the newly filled Members_Array, the
                // same list the export reads.
                member_adapter = new MembersAdapter(getActivity(), R.layout.cdrm_members_list, Members_Array);
                lv_cdrmMembers.setItemsCanFocus(true);
                lv_cdrmMembers.setAdapter(member_adapter);

                tv_TotalParentBal.setText(Html.fromHtml("Total Parent Balance: <b>\u20b9 "+s_Totalparent+"</b> "));
                tv_TotalParentBal.setVisibility(View.VISIBLE);

                tv_TotalNumChilds.setText(Html.fromHtml("Total Number Of Child: <b>"+s_TotalnumChild+"</b> "));
                tv_TotalNumChilds.setVisibility(View.VISIBLE);

                tv_TotalChildsBal.setText(Html.fromHtml("Total Childs Balance: <b>\u20b9 "+s_TotalchildBal+"</b> "));
                tv_TotalChildsBal.setVisibility(View.VISIBLE);

                tv_TotalWalletBal.setText(Html.fromHtml("Wallet Total: <b>\u20b9 "+s_TotalBal+"</b> "));
                tv_TotalWalletBal.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {

            }
            super.onPostExecute(result);
        }
    }
}
