/*
 * Shows a list of recharge records for a chosen date range and lets the user export the loaded
 * list to a CSV file. onActivityCreated binds the views, fills both date fields with today's date
 * and wires the buttons. The date pickers write into et_fromDate and et_toDate and into the
 * matching s_fromDate and s_toDate strings, which the filter button passes on to GetResult.
 * GetResult posts the request off the UI thread, rebuilds Recharges_Array from the JSON reply,
 * then binds it to the list through RechargesAdapter. The export button reads the same
 * Recharges_Array, so it writes whatever the last filter run loaded.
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
import android.support.v7.app.AppCompatActivity;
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
import com.welnono.util.AllRechargesConstatnts;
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

public class AllRecharges extends Fragment{
	ListView lv_allrecharges;
	EditText et_fromDate,et_toDate;
	ImageButton ib_fromDate,ib_toDate;
	Button b_Filter;
	RechargesAdapter recharge_adapter;
	ImageButton bExport;
	/**
	 * Rows from the most recent GetResult run; null until the first run, replaced by a fresh list
	 * at the start of every run, and shared by the list adapter and the CSV export.
	 */
	private ArrayList<AllRechargesConstatnts> Recharges_Array = null;
	/**
	 * Date strings sent as from_date and to_date; each one is set together with the text of its
	 * date field.
	 */
	String s_fromDate,s_toDate;
	/**
	 * Delivery setting read from shared preferences; the filter only sends a request when it
	 * contains "GPRS".
	 */
	String Setting_sms_gprs;
	String method="all_recharges";
	RestFullServiceCaller objRestfull;
	/**
	 * Today's year, month and day, captured once when the fragment object is built and used as the
	 * starting date of both pickers; mMonth is zero-based as Calendar returns it.
	 */
	Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DATE);
	/**
	 * Records which date button opened the picker, so mDateSetListener knows which field to
	 * update.
	 */
	String ClickedButton = null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.all_recharges, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		objRestfull  = new RestFullServiceCaller();
		// Read on each onActivityCreated call and checked later by the filter button.
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);	
		lv_allrecharges=(ListView) getActivity().findViewById(R.id.lall_recharges_RECHARGESlv);	
		et_fromDate=(EditText) getActivity().findViewById(R.id.eall_recharges_frDateet);
		et_toDate=(EditText) getActivity().findViewById(R.id.eall_recharges_toDateet);
		ib_fromDate = (ImageButton) getActivity().findViewById(R.id.iall_recharges_frDateib);
		ib_toDate = (ImageButton) getActivity().findViewById(R.id.iall_recharges_toDateib);
		b_Filter = (Button) getActivity().findViewById(R.id.ball_recharges_FILTERb);
		bExport=(ImageButton) getActivity().findViewById(R.id.iall_rechargesEXPORTib);
		// Removing the key listener stops keyboard input, so the dates can only be set through the
		// pickers.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);	
		// Both fields start at today in dd-MM-yyyy form, so a filter can run without opening a
		// picker.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate = et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate = et_toDate.getText().toString();
		bExport.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				try{
					DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date = new Date();
					// The name carries only the day, so a second export on the same day writes to
					// the same path, and FileWriter replaces the earlier contents.
					String FileName = "All_Recharges_"+ dateFormat.format(date)+".csv";
					String csv = "/mnt/sdcard/Download/"+FileName;
					List<String[]> data = new ArrayList<String[]>();
					// Header row; its 13 columns are in the same order as the getters used for
					// each data row below.
					data.add(new String[]{"Sr No", "Recharge ID","Operator", "Mobile", "Txn ID", "Status","API","Amount","User Type","User ID","Username","Reseller","Date/Time"});
					new AllRechargesConstatnts(getActivity());
					// Sr No comes from the row position assigned in GetResult. If no filter has
					// run yet, Recharges_Array is null, the loop throws, and the catch shows the
					// failure dialog.
					for (int i = 0; i <= Recharges_Array.size()-1; i++) {
						AllRechargesConstatnts s = Recharges_Array.get(i);
						data.add(new String[]{s.getSrNo(),s.getRechargeID(),s.getOperator(),s.getMobile(),s.getTxnID(),s.getStatus(),s.getAPI(),s.getAmount(),s.getUserType(),s.getUserid(),s.getUsername(),s.getReseller(),s.getDate()});
					}
					// try-with-resources closes the writer, flushing the rows to the file, before
					// the success dialog is shown.
					try (CSVWriter writer = new CSVWriter(new FileWriter(csv))) {
						writer.writeAll(data);
					}
					CustomData.customDialogDisplay(getActivity(), "File Exported in sdcard/Download/"+FileName);
				}catch(Exception e){
					// Any failure, from a null list to a write error, ends here with one generic
					// message.
					CustomData.customDialogDisplay(getActivity(), "Could not export the file.");
				}
			}
		});
		b_Filter.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				// Checks run in order: GPRS setting, then network, then from date, then to date;
				// the first one that fails shows its message and no request is sent.
				if(Setting_sms_gprs.contains("GPRS")){
					if(GlobalConstant.isNetworkAvailable(getActivity())){   	     
						if(s_fromDate !=null){
							if(s_toDate !=null){ new GetResult().execute();
							}else{
								Toast.makeText(getActivity(),
								"Enter the 'To Date' field.", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getActivity(),
							"Enter the 'From Date' field.", Toast.LENGTH_SHORT).show();
						}
					}else{
						CustomData.customDialogDisplay(getActivity(), "No internet connection..");
					}
				}else{
					CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
				}
			}
		});	
		ib_fromDate.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "fromDate";
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					new mDateSetListener(), mYear, mMonth, mDay);
				// The max date stops the user from picking a day after today.
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
		});
		ib_toDate.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "toDate";
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
					new mDateSetListener(), mYear, mMonth, mDay);
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
		});	
	}
	/**
	 * Handles the date chosen in either picker and writes it to the field named by ClickedButton.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener { 
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {   
			// These locals shadow the fields, so the fields keep today's date and each picker
			// opens on today rather than on the last choice.
			int mYear = year;
			int mMonth = monthOfYear;
			int mDay = dayOfMonth; 	 
			if (ClickedButton == "fromDate") {			   		
				// monthOfYear is zero-based, hence the + 1; parts are not zero-padded, so day 7
				// with monthOfYear 0 gives "7-1-" followed by the year.
				et_fromDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
				s_fromDate = et_fromDate.getText().toString();	
			} 
			else if (ClickedButton == "toDate") {			
				et_toDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
				s_toDate = et_toDate.getText().toString();	 
			}
		}
	} 
	/**
	 * Sets the toolbar title and marks the matching drawer item each time the fragment resumes;
	 * the host must be a MainActivity with a support action bar for these casts to succeed.
	 */
	public void onResume() {
		super.onResume();
		AppCompatActivity activity =  (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle("All Recharges");
		((MainActivity)getActivity()).navigationView.setCheckedItem(R.id.nav_all_recharges);
	}
	/**
	 * Binds each AllRechargesConstatnts entry to one row of the layout passed in, reusing row
	 * views through UserHolder.
	 */
	private class RechargesAdapter extends ArrayAdapter<AllRechargesConstatnts> {
		int layoutResourceId;
		Context context;
		ArrayList<AllRechargesConstatnts> data=new ArrayList<AllRechargesConstatnts>();
		/**
		 * The list passed here is the one the adapter shows and the one getView reads, so the
		 * field initializer above is replaced.
		 */
		public RechargesAdapter(Context context, int layoutResourceId,ArrayList<AllRechargesConstatnts> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View row = convertView;
			UserHolder holder = null;
			// A new row is inflated and its 13 TextViews are looked up once, then cached in the
			// tag; recycled rows reuse the cached holder.
			if (row == null) {
				// context must be an Activity for this cast; GetResult passes getActivity().
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new UserHolder();
				holder.tv_SrNo= (TextView) row.findViewById(R.id.tall_rechargesSRNOtv);
				holder.tv_RechargeID = (TextView) row.findViewById(R.id.tall_rechargesRECHARGEIDtv);
				holder.tv_Operator = (TextView) row.findViewById(R.id.tall_rechargesOPRtv);
				holder.tv_status = (TextView) row.findViewById(R.id.tall_rechargesSTATUStv);
				holder.tv_mobile = (TextView) row.findViewById(R.id.tall_rechargesMOBILEtv);
				holder.tv_TxnID = (TextView) row.findViewById(R.id.tall_rechargesTXNIDtv);
				holder.tv_api = (TextView) row.findViewById(R.id.tall_rechargesAPItv);
				holder.tv_amount = (TextView) row.findViewById(R.id.tall_rechargesAMOUNTtv);
				holder.tv_userType = (TextView) row.findViewById(R.id.tall_rechargesUSERTYPEtv);
				holder.tv_Userid = (TextView) row.findViewById(R.id.tall_rechargesUSERIDtv);
				holder.tv_Username = (TextView) row.findViewById(R.id.tall_rechargesUSERNAMEtv);
				holder.tv_Reseller = (TextView) row.findViewById(R.id.tall_rechargesRESELLERtv);
				holder.tv_date = (TextView) row.findViewById(R.id.tall_rechargesDATEtv);
				row.setTag(holder);
			} else {
				holder = (UserHolder) row.getTag();
			}
			// Every field is set on each call, so a recycled row never keeps text from its
			// previous position.
			AllRechargesConstatnts RechargeData = data.get(position);
			holder.tv_SrNo.setText(RechargeData.getSrNo());
			holder.tv_RechargeID.setText(RechargeData.getRechargeID());
			holder.tv_Operator.setText(RechargeData.getOperator());
			holder.tv_status.setText(RechargeData.getStatus());
			holder.tv_mobile.setText(RechargeData.getMobile());
			holder.tv_TxnID.setText(RechargeData.getTxnID());
			holder.tv_api.setText(RechargeData.getAPI());
			holder.tv_amount.setText(RechargeData.getAmount());
			holder.tv_userType.setText(RechargeData.getUserType());
			holder.tv_Userid.setText(RechargeData.getUserid());
			holder.tv_Username.setText(RechargeData.getUsername());
			holder.tv_Reseller.setText(RechargeData.getReseller());
			holder.tv_date.setText(RechargeData.getDate());
			return row;		
		}
		/**
		 * Caches the TextViews of one row so getView skips findViewById when a row is reused.
		 */
		class UserHolder {
			TextView tv_SrNo;
			TextView tv_RechargeID;
			TextView tv_Operator;
			TextView tv_status;
			TextView tv_mobile;
			TextView tv_TxnID;
			TextView tv_api;
			TextView tv_amount;
			TextView tv_userType;
			TextView tv_Userid;
			TextView tv_Username;
			TextView tv_Reseller;
			TextView tv_date;
		} 
	}
	/**
	 * Fetches the recharges for the chosen dates: shows a progress bar, calls the web service in
	 * the background, then binds the result to the list.
	 */
	private class GetResult extends AsyncTask<String, Void, String>{                    	
		protected void onPreExecute() {
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();
		} 	
		@Override
		protected String doInBackground(String... arg0) {
			// Stays empty; the rows reach the UI through Recharges_Array, not through this return
			// value.
			String response = "";
			// The list is replaced before the call, so on an error or empty reply the list view
			// ends up empty rather than showing the previous results.
			Recharges_Array = new ArrayList<AllRechargesConstatnts>();
			try {
				// Builds a form-encoded body with the method, the stored user id and password, the
				// date range and the app type, each key and value URL-encoded as UTF-8.
				String data  = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
				data  += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
				data  += "&" + URLEncoder.encode("from_date", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
				data  += "&" + URLEncoder.encode("to_date", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");
				data  += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				String requestURL="https://recharge.example/api/webservices.php"; 
				// The reply is compared against the literal "Error" and the empty string below;
				// any other text is parsed as JSON.
				String result = objRestfull.URLCaller(requestURL,data, "");
				System.out.println("response is........."+result);
				if(result.equals("Error")){
					// UI calls are posted to the main thread because doInBackground runs on a
					// worker thread.
					getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
						}
					});   			
				}else if(result.equals("")){
					try{
						getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {  				
								Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();		
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{  
					// The reply must be an object with an array under "all_recharges"; a missing
					// key or bad JSON throws into the catch below, keeping only the rows added
					// before the failure.
					JSONObject allRecharges_object = new JSONObject(result);
					JSONArray  object_allRecharges = allRecharges_object.getJSONArray("all_recharges");
					for(int i=0;i<object_allRecharges.length();i++){
						JSONObject allRecharges = object_allRecharges.getJSONObject(i);
						AllRechargesConstatnts robj=new AllRechargesConstatnts(getActivity());
						// Sr No is the 1-based position in the reply, while the server's sr_no
						// goes into the recharge ID; optString gives an empty string for missing
						// keys.
						robj.setSrNo(String.valueOf(i+1));
						robj.setRechargeID(allRecharges.optString("sr_no"));
						robj.setOperator(allRecharges.optString("operator_name"));
						robj.setAPI(allRecharges.optString("api"));
						robj.setStatus(allRecharges.optString("recharge_status"));
						robj.setMobile(allRecharges.optString("mobile"));
						robj.setTxnID(allRecharges.optString("trans_id"));
						robj.setAmount(allRecharges.optString("recharge_amount"));
						robj.setUserType(allRecharges.optString("usertype_name"));
						robj.setUserid(allRecharges.optString("member_id"));
						robj.setUsername(allRecharges.optString("member_uname"));
						robj.setReseller(allRecharges.optString("reseller"));
						robj.setDate(allRecharges.optString("date"));		
						Recharges_Array.add(robj);
					}
				}  			
			}
			catch (Exception e) {
				e.printStackTrace();
			}		 
			return response;		
		}
		@Override
		protected void onPostExecute(String result) {
			try{
			// Runs on the main thread: closes the progress bar opened in onPreExecute and sets a
			// new adapter over the freshly built list; any exception in this block is ignored.
			CustomData.progressBarClose();
			recharge_adapter=new RechargesAdapter(getActivity(), R.layout.all_recharges_list,Recharges_Array);
			lv_allrecharges.setItemsCanFocus(false);
    	    lv_allrecharges.setAdapter(recharge_adapter);	
			}catch (Exception e){
				
			}	   	  
			super.onPostExecute(result);
		}  
	}
}
