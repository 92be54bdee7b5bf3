/*
 * Lists an admin's recharge history for a chosen date range and can export it to a CSV file. The
 * two date buttons open pickers through one shared listener, which writes the chosen date into a
 * read-only field and into s_fromDate or s_toDate. The Filter button starts GetHistory, which
 * reads those strings, posts a form-encoded request, and parses the JSON reply into History_Array.
 * When GetHistory finishes, it binds that list to the ListView through HistoryAdapter. The Export
 * button writes whatever History_Array holds at that moment, so the file shows the most recent
 * load.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.HistoryRechargeConstants;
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

public class AdminRechargeHistory  extends Fragment{

	RestFullServiceCaller objRestfull;
	ListView lv_history;
	EditText et_fromDate, et_toDate;
	Button b_Filter;
	ImageButton ib_fromDate, ib_toDate,bExport;
	
	String s_fromDate, s_toDate,s_status;
	/**
	 * Sent as the status field of every history request; nothing in this class changes it.
	 */
	String s_SelectedStatus = "6";
	/**
	 * Today's date, taken when the fragment is built, is the starting selection for both date
	 * pickers.
	 */
	Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * Set by whichever date button was tapped, so the shared mDateSetListener knows which field to
	 * fill.
	 */
	String ClickedButton = null;
	
	/**
	 * Read once in onActivityCreated; the Filter button only loads history when it equals "GPRS".
	 */
	String Setting_sms_gprs;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.admin_recharge_history, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		objRestfull = new RestFullServiceCaller();
		// Views are looked up through the host activity, so this needs the layout from
		// onCreateView to be attached already.
		lv_history = (ListView)getActivity().findViewById(R.id.ladmin_recharge_history_HISTORYlv);
		et_fromDate = (EditText)getActivity().findViewById(R.id.eadmin_recharge_history_frDateet);
		et_toDate = (EditText)getActivity().findViewById(R.id.eadmin_recharge_history_toDateet);
		b_Filter = (Button)getActivity().findViewById(R.id.badmin_recharge_history_FILTERb);
		ib_fromDate = (ImageButton)getActivity().findViewById(R.id.iadmin_recharge_history_frDateib);
		ib_toDate = (ImageButton)getActivity().findViewById(R.id.iadmin_recharge_history_toDateib);
		bExport = (ImageButton)getActivity().findViewById(R.id.iadmin_recharge_historyEXPORTib);
		
		
		// A null key listener makes the date fields read-only, so dates can only come from the
		// pickers.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		// Both fields start as today in a two-digit day, two-digit month, four-digit year form.
		// The s_ copies are what the request actually sends.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate = et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate = et_toDate.getText().toString();
		
		// The preference is read only here, so a later change is not seen until this method runs
		// again.
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
		
		bExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {

					DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date = new Date();
					// The name carries only today's date, and FileWriter truncates an existing
					// file, so a second export on the same day replaces the first.
					String FileName = "Recharge_history_"+dateFormat.format(date)+".csv";
					String csv = "/mnt/sdcard/Download/"+FileName;

					List<String[]> data = new ArrayList<String[]>();
					// The header order must match the order of the getters in each data row below.
					data.add(new String[] { "Sr No", "Recharge ID", "mobile", "Operator","Amount","Your Cost","Status","Balance", "Date/Time" });
					new HistoryRechargeConstants(getActivity());
					// Adds one CSV row per loaded history entry, in list order.
					for (int i = 0; i <= History_Array.size()-1; i++) 
					{
						HistoryRechargeConstants s = History_Array.get(i);
						data.add(new String[] { s.getSrNo(), s.getRechargeID(), s.getRecMobNo(), s.getOptrName(),s.getRecAmount(),s.getYourCost(),s.getRecStatus(),s.getBalance(), s.getRec_date() });
					}

					// Try-with-resources closes and flushes the writer even if writeAll throws;
					// any failure, including the write, ends in the generic error dialog.
					try (CSVWriter writer = new CSVWriter(new FileWriter(csv))) {
						writer.writeAll(data); // data is adding to csv
					}
					CustomData.customDialogDisplay(getActivity(), "File Exported in sdcard/Download/"+FileName);

				} catch (Exception e) {
					CustomData.customDialogDisplay(getActivity(), "Could not export the file.");
				}
			}
		});



		//For FrDate
		ib_fromDate.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "fromDate";
				DatePickerDialog d = new DatePickerDialog(getActivity(), new mDateSetListener(), mYear,
						mMonth, mDay);
				// Capping the picker at the current time stops future days from being chosen.
				d.getDatePicker().setMaxDate(new Date().getTime());  
				d.show();

			}
		});
		
		
		//For ToDate
		ib_toDate.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "toDate";
				DatePickerDialog d = new DatePickerDialog(getActivity(), new mDateSetListener(), mYear,
						mMonth, mDay);
				d.getDatePicker().setMaxDate(new Date().getTime());  
				d.show();
			}
		});
		
		b_Filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Two gates apply in order: first the transport preference, then network
				// availability. Only when both pass does a request start.
				if(Setting_sms_gprs.equals("GPRS"))
				{
					if(GlobalConstant.isNetworkAvailable(getActivity())) 
					{
						new GetHistory().execute();
					}else
					{
						CustomData.customDialogDisplay(getActivity(), "No internet connection..");
					}
				}
				else
				{
					CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
				}
			}

		});
		
	}

	/**
	 * Null until the first GetHistory run. Each run replaces it with a new list that the adapter
	 * and the export both read.
	 */
	private ArrayList<HistoryRechargeConstants> History_Array = null;
	HistoryAdapter history_adapter;
	String method = "admin_recharge_history";
	//for getting recharge history
	private class GetHistory extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			// The progress dialog opened here is closed in onPostExecute.
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// A fresh list is created before the request, so a failed or empty response leaves an
			// empty list for the adapter rather than the previous results.
			History_Array = new ArrayList<HistoryRechargeConstants>();
			try 
			{  
				// Builds an application/x-www-form-urlencoded body with each key and value encoded
				// as UTF-8, for example
				// method=admin_recharge_history&user_id=…&status=6&applnType=android.
				String data  = URLEncoder.encode("method", "UTF-8")+"="+URLEncoder.encode(method,"UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId),"UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password),"UTF-8");
				data += "&" + URLEncoder.encode("from_date", "UTF-8") + "="+ URLEncoder.encode(s_fromDate,"UTF-8");
				data += "&" + URLEncoder.encode("to_date", "UTF-8") + "="+ URLEncoder.encode(s_toDate,"UTF-8");
				data += "&" + URLEncoder.encode("status", "UTF-8") + "="+ URLEncoder.encode(s_SelectedStatus,"UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android","UTF-8");
				// The caller's return values "Error" and the empty string are treated as signals;
				// anything else is parsed as JSON.
				String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");
				System.out.println("response is........."+strResponse);
				if(strResponse.equals("Error"))
				{
					// doInBackground runs off the UI thread, so dialogs and toasts are posted back
					// with runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
						}
					});
				}
				else if(strResponse.equals(""))
				{
					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Expects an object holding a "recharge_history" array. A parse error jumps to
					// the outer catch and keeps the entries added so far.
					JSONObject json = new JSONObject(strResponse);
					JSONArray object_allRecharges = json.getJSONArray("recharge_history");

					int length = object_allRecharges.length();
					for(int i=0;i<length;i++)
					{
						JSONObject allHistory = object_allRecharges.getJSONObject(i); 
						HistoryRechargeConstants robj = new HistoryRechargeConstants(getActivity());
						// The serial number comes from the array position and starts at 1, not
						// from the server.
						robj.setSrNo(String.valueOf(i+1));
						// optString yields an empty string when a key is missing, so an absent
						// field shows as blank instead of throwing.
						robj.setRechargeID(allHistory.optString("recharge_id"));
						robj.setRecMobNo(allHistory.optString("recharge_mobile_no"));
						robj.setOptrName(allHistory.optString("operator_name"));
						robj.setRecAmount(allHistory.optString("recharge_amount"));
						robj.setBalance(allHistory.optString("avail_bal"));
						robj.setRecdDate(allHistory.optString("insert_date"));
						robj.setYourCost(allHistory.optString("recharge_mycost"));
						
						String tempStatus = allHistory.optString("recharge_status");

						// Checks run in order and the first substring match wins. For example, "3"
						// becomes Pending, while a value with none of 0–4 is shown as received.
						if(tempStatus.contains("0"))
						{
							tempStatus="Success";
						}
						else if(tempStatus.contains("1"))
						{
							tempStatus="Failed";
						}
						else if(tempStatus.contains("2"))
						{
							tempStatus="Reversed";
						}
						else if(tempStatus.contains("3"))
						{
							tempStatus="Pending";
						}
						else if(tempStatus.contains("4"))
						{
							tempStatus="Autoretry";
						}
						robj.setRecStatus(tempStatus);
						History_Array.add(robj);
					}				
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// The result string is unused; onPostExecute reads History_Array directly.
			return "";
		}
		@Override
		protected void onPostExecute(String result) 
		{
			try 
			{
				CustomData.progressBarClose();
				// A new adapter is built on every load, and any exception while binding is
				// swallowed.
				history_adapter = new HistoryAdapter(getActivity(), R.layout.admin_history_list,History_Array);
				lv_history.setItemsCanFocus(false);
				lv_history.setAdapter(history_adapter);    
			}catch(Exception e)
			{

			}
			super.onPostExecute(result);
		}
	}

	private class HistoryAdapter extends ArrayAdapter<HistoryRechargeConstants> 
	{ 
		/**
		 * Kept so getView can inflate rows and index the same list passed to the superclass.
		 */
		int layoutResourceId;
        Context context;
        ArrayList<HistoryRechargeConstants> data = new ArrayList<HistoryRechargeConstants>();
        public HistoryAdapter(Context context, int layoutResourceId, ArrayList<HistoryRechargeConstants> data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one; the tag holds a UserHolder so findViewById
            // runs only once per new row.
            View row = convertView;
            UserHolder holder = null;
            if (row == null) 
            {
                // The cast holds because the fragment passes getActivity() as the context.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new UserHolder();
                holder.tv_SrNo = (TextView) row.findViewById(R.id.tadmin_history_listSRNOtv);
                holder.tv_RechargeID = (TextView) row.findViewById(R.id.tadmin_history_listRECHARGEIDtv);
                holder.tv_Operator = (TextView) row.findViewById(R.id.tadmin_history_listOPERATORtv);
                holder.tv_status= (TextView) row.findViewById(R.id.tadmin_history_listSTATUStv);
                holder.tv_mobile = (TextView) row.findViewById(R.id.tadmin_history_listMOBILEtv);
                holder.tv_amount = (TextView) row.findViewById(R.id.tadmin_history_listAMOUNTtv);
                holder.tv_date = (TextView) row.findViewById(R.id.tadmin_history_listDATETIMEtv);
                holder.tv_Balance = (TextView) row.findViewById(R.id.tadmin_history_listBALANCEtv);
                holder.tv_yourCost = (TextView) row.findViewById(R.id.tadmin_history_listYOURCOSTtv);
                row.setTag(holder);
            }
            else
            {
                holder = (UserHolder) row.getTag();
            }
            // position indexes the same list the ArrayAdapter was built with.
            HistoryRechargeConstants HistoryData = data.get(position);
            holder.tv_SrNo.setText(HistoryData.getSrNo());
            holder.tv_RechargeID.setText(HistoryData.getRechargeID());
            holder.tv_Operator.setText(HistoryData.getOptrName());
            holder.tv_status.setText(HistoryData.getRecStatus());
            holder.tv_mobile.setText(HistoryData.getRecMobNo());
            holder.tv_Balance.setText(HistoryData.getBalance());
            holder.tv_date.setText(HistoryData.getRec_date());
            holder.tv_amount.setText(HistoryData.getRecAmount());
            holder.tv_yourCost.setText(HistoryData.getYourCost());
            
            return row;
        }

        /**
         * Caches the nine row TextViews between recycles.
         */
        class UserHolder
        {
        	TextView tv_SrNo,tv_RechargeID,tv_mobile,tv_Operator,tv_amount,tv_yourCost,tv_status,tv_Balance,tv_date;
        }

    }
	
	
	/**
	 * One listener serves both pickers, and ClickedButton decides which field receives the date.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// These locals shadow the fields, so the fields keep the starting date and each picker
			// reopens on it. monthOfYear is zero-based, hence the +1 below. For example, day 7 and
			// monthOfYear 8 give "7-9-" followed by the year, with no zero padding, unlike the
			// initial dd-MM-yyyy text.
			int mYear = year;
			int mMonth = monthOfYear;
			int mDay = dayOfMonth;
			if (ClickedButton == "fromDate")
			{
				et_fromDate.setText(new StringBuilder()
						.append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
				s_fromDate = et_fromDate.getText().toString();
			}
			else if (ClickedButton == "toDate")
			{
				et_toDate.setText(new StringBuilder()
						.append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
				s_toDate = et_toDate.getText().toString();
			}
		}
	}
}
