/*
 * Shows a sender transaction report for a chosen date range: the user picks from and to dates,
 * Filter fetches matching records from a web service, and the rows appear in a list that can be
 * exported to a CSV file. The date pickers write into read-only fields and into the s_fromDate and
 * s_toDate strings. GetSenderResult sends those strings, along with credentials from shared
 * preferences, to the service. It rebuilds Sender_Array on a background thread and then binds it
 * to a new SenderAdapter on the UI thread. The export button reads the same Sender_Array, so it
 * reflects the last completed filter.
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

public class MTSenderTransactions extends AppCompatActivity {

	ListView lv_transactions;
	SenderAdapter sender_adapter;
	EditText et_fromDate,et_toDate;
	Button b_Filter;
	ImageButton bExport,ib_fromDate,ib_toDate;
	TextView tvHeaderText;
	RestFullServiceCaller objRestfull;
	LinearLayout ll_totalCommission;
	
	/**
	 * These values are captured once, when the activity is constructed, so each date picker opens
	 * on that day rather than on a date picked earlier.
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
	String s_fromDate,s_toDate;
	
	/**
	 * Null until the first filter completes. Each filter replaces it with a new list, which both
	 * the adapter and the CSV export read.
	 */
	private ArrayList<MTSenderConstants> Sender_Array = null;
	/**
	 * Sent as the action parameter of every request.
	 */
	String method = "senderTrasTable";
	/**
	 * Read once in onCreate. Filter only calls the service when this stored setting contains
	 * "GPRS".
	 */
	String Setting_sms_gprs = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_transaction_report);
		objRestfull = new RestFullServiceCaller();
		
		lv_transactions = (ListView) findViewById(R.id.lmt_transaction_reportTRANSACTIONREPORTlv);
		et_fromDate = (EditText) findViewById(R.id.emt_transaction_report_frDateet);
		et_toDate = (EditText) findViewById(R.id.emt_transaction_report_toDateet);
		b_Filter = (Button) findViewById(R.id.bmt_transaction_report_FILTERb);
		ib_fromDate = (ImageButton) findViewById(R.id.imt_transaction_report_frDateib);
		ib_toDate = (ImageButton) findViewById(R.id.imt_transaction_report_toDateib);
		ll_totalCommission = (LinearLayout) findViewById(R.id.llmt_transaction_reportCOMMISSIONll);
		bExport = (ImageButton) findViewById(R.id.imt_transaction_reportEXPORTib);
		tvHeaderText = (TextView) findViewById(R.id.tmt_transaction_reportHEADERTEXTtv);
		ll_totalCommission.setVisibility(View.GONE);
		
		// Removing the key listeners keeps the date fields from being typed into, so they only
		// change through the date pickers.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		
		tvHeaderText.setText("Sender Transactions");
		
		// Both fields start at today in zero-padded dd-MM-yyyy form. The s_ strings are copied
		// from them, so a filter run without picking any date queries today alone.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate = et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate = et_toDate.getText().toString();
		
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Setting_sms_gprs);
		
		//Export Data to csv
		bExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{		    		
		    		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date = new Date();
		    		// The name holds only the day, e.g. "Sender_Transactions_" plus dd-MM-yyyy
		    		// plus ".csv". A second export on the same day replaces the earlier file,
		    		// since FileWriter truncates an existing file.
		    		String FileName = "Sender_Transactions_" + dateFormat.format(date) + ".csv";
		    		String csv =  "/mnt/sdcard/Download/" + FileName;
		    		CSVWriter writer = new CSVWriter(new FileWriter(csv));		    		
		    		
		    		List<String[]> data = new ArrayList<String[]>();
			    	// Header row with 18 columns, in the same order as the 18 values written for
			    	// each record below. The two must change together or the columns shift.
			    	data.add(new String[] { "Sr No","Trans ID","Date/Time","Sender Name","Mobile","Benificiary Name","Ben Mobile","IFSC Code","Acc No","MMID","Trans Amount","Service Charge","Remarks","Acc type","Status Type","Trans Status","Marchant Trans ID","IMPS Ref No." });
			    	MTSenderConstants objConstants = new MTSenderConstants(getApplicationContext()); 
			    	// If no filter has completed, Sender_Array is null and this loop throws, which
			    	// the catch turns into the failure dialog. An empty list writes only the
			    	// header row.
			    	for (int i = 0; i <= Sender_Array.size()-1; i++) {
						objConstants = Sender_Array.get(i);
						data.add(new String[] { objConstants.getSrNo(),objConstants.getTxnID(),objConstants.getDateTime(),objConstants.getSenderName(),objConstants.getMobile(),objConstants.getbenName(),objConstants.getbenMobile(),objConstants.getIfscCode(),objConstants.getAccNo(),objConstants.getMMID(),objConstants.getTransAmt(),objConstants.getServiceCharge(),objConstants.getRemarks(),objConstants.getAcctype(),objConstants.getStatusType(),objConstants.getTransStatus(),objConstants.getMarchantTransID(),objConstants.getImpsRefNo() });
					}
			    	// close flushes the rows to the file, and the success dialog only appears
			    	// after both calls return.
			    	writer.writeAll(data);
			    	writer.close();		    	
			    	CustomData.customDialogDisplay(MTSenderTransactions.this, "File Exported in sdcard/Download/" + FileName);
				}catch(Exception e){
					// Any failure lands here with the same generic message: no list yet, an
					// unwritable path, or a write error.
					CustomData.customDialogDisplay(MTSenderTransactions.this, "Could not export the file.");
				}		    	
			}
		});
		
		ib_toDate.setOnClickListener(new View.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View view) {
				ClickedButton = "toDate";
				// The picker opens on the stored mYear/mMonth/mDay, and the chosen date comes back
				// through mDateSetListener.
				DatePickerDialog dlg = new DatePickerDialog(MTSenderTransactions.this, new mDateSetListener(), mYear, mMonth, mDay);
				// Capping the picker at the current time prevents future dates from being chosen
				// for either end of the range.
				dlg.getDatePicker().setMaxDate(new Date().getTime());
				dlg.show();
			}
		});
		
		ib_fromDate.setOnClickListener(new View.OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View view) {
				ClickedButton = "fromDate";
				DatePickerDialog dlg = new DatePickerDialog(MTSenderTransactions.this, new mDateSetListener(), mYear, mMonth, mDay);
				dlg.getDatePicker().setMaxDate(new Date().getTime());
				dlg.show();
			}
		});
		
		b_Filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: the data setting, then the network, then the from date,
				// then the to date. A new GetSenderResult starts only when all of them pass.
				if (Setting_sms_gprs.contains("GPRS")) {
					if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
						if (s_fromDate!=null) {
							if (s_toDate!=null) {
								new GetSenderResult().execute();
							} else {
								Toast.makeText(getApplicationContext(), "Enter the 'To Date' field.", Toast.LENGTH_SHORT).show();
							}
						}//end of if from date null
						else {
							Toast.makeText(getApplicationContext(), "Enter the 'From Date' field.", Toast.LENGTH_SHORT).show();
						}
					}//end of if network is null
					else {
						CustomData.customDialogDisplay(MTSenderTransactions.this, "No internet connection..");
					}
				} else {
					CustomData.customDialogDisplay(MTSenderTransactions.this, "Set default method as GPRS.");
				}
			}
		});
	}	

	//get the value from DatePicker into EditText
	class mDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. Values are not zero-padded, so day 5 of
			// month index 2 yields "5-3-" plus the year, unlike the zero-padded defaults. Either
			// form is sent to the server unchanged.
			if (ClickedButton == "fromDate") {
				et_fromDate.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear+1).append("-").append(year));
				s_fromDate = et_fromDate.getText().toString();
			} else if (ClickedButton == "toDate") {
				et_toDate.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear+1).append("-").append(year));
				s_toDate = et_toDate.getText().toString();
			}
		}
	}


	/**
	 * Loads records for the selected range in three steps: a progress dialog before, the network
	 * call and parsing on a background thread, and list binding afterwards.
	 */
	private class GetSenderResult extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before doInBackground starts, and closed in onPostExecute.
			CustomData.progressBar(MTSenderTransactions.this, "Loading...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// A new list on each run means an empty or failed response leaves an empty list rather
			// than the previous results.
			Sender_Array = new ArrayList<MTSenderConstants>();
			try {
				// Builds a form-encoded body. Each name and value is URL-encoded so characters
				// such as & or = in the password or dates cannot split the pairs.
				String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("datefrom", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
				data += "&" + URLEncoder.encode("dateto", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");

				// A blocking call, which is allowed here because doInBackground runs off the UI
				// thread. The returned string is classified below.
				String strResponse = objRestfull.URLCaller("https://moneytransfer.example/money-transfer/mtWebservice.php", data, "");
				System.out.println("response is........." + strResponse);
				// Order matters here. An empty array, or any text containing "message", counts as
				// no records, and this is checked before "response_code", which is treated as an
				// authentication error. Anything else must parse as a JSON array; otherwise the
				// outer catch ends the task with the empty list.
				if (strResponse.equals("[]") || strResponse.contains("message")) {
					try
		            {
						// Toasts and dialogs must be shown on the UI thread, so they are posted
						// with runOnUiThread from this background method.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "No record found.", Toast.LENGTH_SHORT).show();
							}
						});
						
		            }catch(Exception e) {
		            	e.printStackTrace();
		            }
					
				} else if (strResponse.contains("response_code")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomData.customDialogDisplay(MTSenderTransactions.this, "Authentication Error");	
						}
					});
				} else {
					JSONArray jsonArray = new JSONArray(strResponse);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject transData = jsonArray.getJSONObject(i);
						MTSenderConstants robj = new MTSenderConstants(getApplicationContext());
						// optString returns an empty string for a missing key, so absent fields
						// show as blank instead of throwing. Key names must match the server's
						// exactly, including the casing of "acc_Type" and "Merch_trans_id".
						robj.setSrNo(transData.optString("sr_no"));
						robj.setTxnID(transData.optString("trans_id"));
						robj.setDateTime(transData.optString("datetime"));
						robj.setSenderName(transData.optString("sender"));
						robj.setMobile(transData.optString("mobile"));
						robj.setbenName(transData.optString("ben_name"));
						robj.setbenMobile(transData.optString("ben_mobile"));
						robj.setIfscCode(transData.optString("ifsccode"));
						robj.setAccNo(transData.optString("accountno"));
						robj.setMMID(transData.optString("mmid"));
						robj.setTransAmt(transData.optString("trans_amt"));
						robj.setServiceCharge(transData.optString("service_charge"));
						robj.setRemarks(transData.optString("remarks"));
						robj.setAcctype(transData.optString("acc_Type"));
						robj.setStatusType(transData.optString("status_type"));
						robj.setTransStatus(transData.optString("trans_status"));
						robj.setMarchantTransID(transData.optString("Merch_trans_id"));
						robj.setTransImpsRefNo(transData.optString("imps_ref_no"));
						Sender_Array.add(robj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute reads Sender_Array directly.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A new adapter is always built from Sender_Array, even when it is empty, which
				// clears the rows of an earlier filter. Any exception here is swallowed, so the
				// list can be left unchanged without notice.
				CustomData.progressBarClose();
				sender_adapter = new SenderAdapter(getApplicationContext(), R.layout.sender_transaction_list, Sender_Array);
				lv_transactions.setItemsCanFocus(false);
				lv_transactions.setAdapter(sender_adapter);
			} catch (Exception e) { }
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Renders each record into a sender_transaction_list row, reusing recycled rows through a
	 * cached holder.
	 */
	private class SenderAdapter extends ArrayAdapter<MTSenderConstants>{
	    Context context;
	    int layoutResourceId;    
	    ArrayList<MTSenderConstants> data = new ArrayList<MTSenderConstants>();
	    
	    public SenderAdapter(Context context, int layoutResourceId, ArrayList<MTSenderConstants> data) {
	            super(context, layoutResourceId, data);
	            this.layoutResourceId = layoutResourceId;
	            this.context = context;
	            // The same list is passed to super, so positions handed to getView index into this
	            // field directly.
	            this.data = data;

	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View row = convertView;
	            UserHolder holder = null;
	            
	            // A new row is inflated, and its 18 TextViews are looked up once and kept in the
	            // row's tag. A recycled row reuses that holder and skips the findViewById calls.
	            if(row == null)
	            {
	                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                row = inflater.inflate(layoutResourceId, parent, false);
	                
	                holder = new UserHolder();
					holder.tv_SrNo = (TextView) row.findViewById(R.id.tsender_transaction_listSRNOtv);
					holder.tv_SenderName = (TextView) row.findViewById(R.id.tsender_transaction_listSENDERNAMEtv);
					holder.tv_TxnID = (TextView) row.findViewById(R.id.tsender_transaction_listTXNIDtv);
					holder.tv_mobile = (TextView) row.findViewById(R.id.tsender_transaction_listMOBILEtv);
					holder.tv_benName = (TextView) row.findViewById(R.id.tsender_transaction_listBENNAMEtv);
					holder.tv_benMobile = (TextView) row.findViewById(R.id.tsender_transaction_listBENMOBILEtv);
					holder.tv_ifscCode = (TextView) row.findViewById(R.id.tsender_transaction_listIFSCtv);
					holder.tv_accNo = (TextView) row.findViewById(R.id.tsender_transaction_listACCNOtv);
					holder.tv_mmid = (TextView) row.findViewById(R.id.tsender_transaction_listMMIDtv);
					holder.tv_transAmt = (TextView) row.findViewById(R.id.tsender_transaction_listTRANSAMTtv);
					holder.tv_serviceCharge = (TextView) row.findViewById(R.id.tsender_transaction_listSERVICECHARGEtv);
					holder.tv_Remarks = (TextView) row.findViewById(R.id.tsender_transaction_listREMARKStv);
					holder.tv_acctype = (TextView) row.findViewById(R.id.tsender_transaction_listACCTYPEtv);
					holder.tv_statusType = (TextView) row.findViewById(R.id.tsender_transaction_listSTATUSTYPEtv);
					holder.tv_transStatus = (TextView) row.findViewById(R.id.tsender_transaction_listTRANSSTATUStv);
					holder.tv_marchantTransID = (TextView) row.findViewById(R.id.tsender_transaction_listMARCHANTTRANSIDtv);
					holder.tv_impsRefNo = (TextView) row.findViewById(R.id.tsender_transaction_listIMPSREFNOtv);
					holder.tv_datetime = (TextView) row.findViewById(R.id.tsender_transaction_listDATETIMEtv);
		        	row.setTag(holder);
	            }
	            else
	            {
	                holder = (UserHolder)row.getTag();
	            }

	            // Every field is set on each call, because a recycled row still shows the text of
	            // the record it last displayed.
	            MTSenderConstants SenderData = data.get(position);
	            holder.tv_SrNo.setText(SenderData.getSrNo());
	            holder.tv_SenderName.setText(SenderData.getSenderName());
	            holder.tv_TxnID.setText(SenderData.getTxnID());	            
	            holder.tv_mobile.setText(SenderData.getMobile());
	            holder.tv_benName.setText(SenderData.getbenName());
	            holder.tv_benMobile.setText(SenderData.getbenMobile());
	            holder.tv_ifscCode.setText(SenderData.getIfscCode());
	            holder.tv_accNo.setText(SenderData.getAccNo());
	            holder.tv_mmid.setText(SenderData.getMMID());
	            holder.tv_transAmt.setText(SenderData.getTransAmt());
	            holder.tv_serviceCharge.setText(SenderData.getServiceCharge());
	            holder.tv_Remarks.setText(SenderData.getRemarks());
	            holder.tv_acctype.setText(SenderData.getAcctype());
	            holder.tv_statusType.setText(SenderData.getStatusType());
	            holder.tv_transStatus.setText(SenderData.getTransStatus());
	            holder.tv_marchantTransID.setText(SenderData.getMarchantTransID());
	            holder.tv_impsRefNo.setText(SenderData.getImpsRefNo());
	            holder.tv_datetime.setText(SenderData.getDateTime());
	            
	            return row;
	    }
	    
	    /**
	     * Holds one row's TextViews, so the lookups happen only when the row is first inflated.
	     */
	    class UserHolder
	    {
	    	TextView tv_SrNo, tv_TxnID, tv_SenderName, tv_mobile, tv_benName, tv_benMobile, tv_ifscCode;
			TextView tv_accNo, tv_mmid, tv_transAmt, tv_serviceCharge, tv_Remarks, tv_acctype, tv_statusType;
			TextView tv_transStatus, tv_marchantTransID, tv_impsRefNo, tv_datetime;
	    }
	}
}
