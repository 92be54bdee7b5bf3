/*
 * Shows a money-transfer transaction report for a chosen date range, fetched from a remote
 * service, lists it on screen, and can export it as a CSV file. onCreate sets both dates to today
 * and wires the buttons. The two picker buttons share one listener that rewrites the date fields.
 * Filter checks the network and starts GetTransactionReports, which posts the stored credentials
 * and dates, parses the JSON reply into Transaction_Array and binds it to a TransactionAdapter.
 * Export reads the same Transaction_Array, so it only has rows after a filter has finished.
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
import android.view.View.OnClickListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTTransactionReports extends AppCompatActivity {
	ListView lv_TRANSACTIONREPORT;
	TransactionAdapter transaction_adapter;
	RestFullServiceCaller objRestfull;

	EditText et_fromDate, et_toDate;
	ImageButton ib_fromDate, ib_toDate,bExport;
	String s_fromDate, s_toDate;
	LinearLayout ll_totalCommission;
	TextView tv_totalCommission, tv_yourCost, tv_yourTotalCost,tvHeaderText;
	Button b_Filter;

	/**
	 * These are read once when the activity is built, so mYear, mMonth and mDay hold today's date
	 * and every picker opens there; mMonth is zero-based, as Calendar returns it.
	 */
	Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	/**
	 * Set by the date button just before its picker opens, so the shared mDateSetListener knows
	 * which field to fill; it is compared by reference against the same string literals.
	 */
	String ClickedButton = null;
	/**
	 * Filled by GetTransactionReports and read by the adapter and the CSV export; it is null until
	 * the first filter runs, and each run replaces it with a new list.
	 */
	private ArrayList<MTTransactionConstants> Transaction_Array = null;
	/**
	 * Sent as the action parameter of every report request.
	 */
	String method = "tblAgentTrans";

	String Setting_sms_gprs = null;
	String totalCommission = "0", yourCost = "0", yourTotalCost = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.mt_transaction_report);

		objRestfull = new RestFullServiceCaller();
		lv_TRANSACTIONREPORT = (ListView) findViewById(R.id.lmt_transaction_reportTRANSACTIONREPORTlv);
		et_fromDate = (EditText) findViewById(R.id.emt_transaction_report_frDateet);
		et_toDate = (EditText) findViewById(R.id.emt_transaction_report_toDateet);

		b_Filter = (Button) findViewById(R.id.bmt_transaction_report_FILTERb);

		ib_fromDate = (ImageButton) findViewById(R.id.imt_transaction_report_frDateib);
		ib_toDate = (ImageButton) findViewById(R.id.imt_transaction_report_toDateib);
		ll_totalCommission = (LinearLayout) findViewById(R.id.llmt_transaction_reportCOMMISSIONll);
		tv_totalCommission = (TextView) findViewById(R.id.tmt_transaction_reportTOTALCOMMISSIONtv);
		tv_yourCost = (TextView) findViewById(R.id.tmt_transaction_reportYOURCOSTtv);
		tv_yourTotalCost = (TextView) findViewById(R.id.tmt_transaction_reportYOURTOTALCOSTtv);
		bExport=(ImageButton)findViewById(R.id.imt_transaction_reportEXPORTib);
		tvHeaderText=(TextView)findViewById(R.id.tmt_transaction_reportHEADERTEXTtv);

		ll_totalCommission.setVisibility(View.GONE);
		// With no key listener the date fields cannot be typed into, so dates come only from the
		// pickers or the defaults below.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		tvHeaderText.setText("Transaction Report");
		// Both dates default to today with two-digit day and month; the strings are copied because
		// the request reads s_fromDate and s_toDate, not the views.
		java.text.DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate = et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate = et_toDate.getText().toString();

		Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplicationContext(),
				GlobalConstant.Setting_sms_gprs);

		bExport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					java.text.DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date = new Date();
					// Only today's date is in the name, so a second export on the same day uses
					// the same path and FileWriter overwrites the earlier file.
					String FileName="Transaction_Report_" + dateFormat.format(date) +".csv";
					String csv = "/mnt/sdcard/Download/"+FileName;
					CSVWriter writer = new CSVWriter(new FileWriter(csv));
					List<String[]> data = new ArrayList<String[]>();
					// The header columns follow the same order as the values added for each row
					// below and as the row fields in TransactionAdapter.
					data.add(new String[] { "Sr No", "Sender Name", "Txn ID",
							"Amount", "Surcharge", "Total Cost", "Your Cost",
							"Commission", "Previous Amt", "Available Amt",
							"Status", "Date/Time" });
					MTTransactionConstants objTransaction = new MTTransactionConstants(
							getApplicationContext());
					// Before any filter has run, Transaction_Array is null, so size() throws and
					// the catch shows the failure dialog.
					for (int i = 0; i <= Transaction_Array.size() - 1; i++) {
						objTransaction = Transaction_Array.get(i);
						data.add(new String[] { objTransaction.getSrNo(),
								objTransaction.getSenderName(),
								objTransaction.getTxnID(), objTransaction.getAmt(),
								objTransaction.getSurcharge(),
								objTransaction.getTotalCost(),
								objTransaction.getYourCost(),
								objTransaction.getCommssion(),
								objTransaction.getPrevAmt(),
								objTransaction.getAvailAmt(),
								objTransaction.getStatus(),
								objTransaction.getDateTime() });
					}

					writer.writeAll(data);
					// Closing the writer flushes the buffered rows to the file before the success
					// message is shown.
					writer.close();
					CustomData.customDialogDisplay(MTTransactionReports.this,"File Exported in sdcard/Download/"+FileName);
				}
				catch (Exception e){
					CustomData.customDialogDisplay(MTTransactionReports.this,"Could not export the file.");
				}
			}
		});

		ib_toDate.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "toDate";
				DatePickerDialog dialog = new DatePickerDialog(
						MTTransactionReports.this, new mDateSetListener(), mYear,
						mMonth, mDay);
				// The upper bound stops either date from being set in the future.
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
		});

		ib_fromDate.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "fromDate";
				DatePickerDialog dialog = new DatePickerDialog(
						MTTransactionReports.this, new mDateSetListener(), mYear,
						mMonth, mDay);
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
		});

		b_Filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
					if (s_fromDate != null) {
						if (s_toDate != null) {
							// Each tap starts a new task, which reads the current s_fromDate and
							// s_toDate when it builds its request.
							new GetTransactionReports().execute();

						} else {
							Toast.makeText(getApplicationContext(),
									"Enter the 'To Date' field.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Enter the 'From Date' field.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					CustomData.customDialogDisplay(MTTransactionReports.this,"No internet connection..");
				}

			}
		});

	}

	/**
	 * Shared by both date buttons; ClickedButton decides whether the picked date goes to the from
	 * field or the to field.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// Only the text changes; the picker keeps opening at the initial date
			if (ClickedButton == "fromDate") {
				// This builds d-M-yyyy without zero padding: dayOfMonth 5 and monthOfYear 2 give
				// "5-3-" plus the year, since DatePicker months start at 0. The defaults from
				// onCreate are padded, so the server can receive either form.
				et_fromDate.setText(new StringBuilder().append(dayOfMonth).append("-")
						.append(monthOfYear + 1).append("-").append(year));

				s_fromDate = et_fromDate.getText().toString();
			} else if (ClickedButton == "toDate") {
				et_toDate.setText(new StringBuilder().append(dayOfMonth).append("-")
						.append(monthOfYear + 1).append("-").append(year));
				s_toDate = et_toDate.getText().toString();
			}
		}
	}

	/**
	 * Fetches the report off the UI thread between a loading indicator opened in onPreExecute and
	 * the list binding in onPostExecute.
	 */
	private class GetTransactionReports extends
			AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

			CustomData.progressBar(MTTransactionReports.this, "Loading...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A new list is created before the request, so a no-record reply, a login error or any
			// exception leaves an empty list for onPostExecute to show.
			Transaction_Array = new ArrayList<MTTransactionConstants>();
			try {

				// The body is key=value pairs joined by ampersands, each part URL-encoded as UTF-8
				// so spaces or separators in the stored credentials or dates cannot split a pair.
				String data = URLEncoder.encode("action", "UTF-8") + "="
						+ URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("userid", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(
								getApplicationContext(), GlobalConstant.UserId),
						"UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(
								getApplicationContext(), GlobalConstant.Password),
						"UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("fromdate", "UTF-8") + "="
						+ URLEncoder.encode(s_fromDate, "UTF-8");
				data += "&" + URLEncoder.encode("todate", "UTF-8") + "="
						+ URLEncoder.encode(s_toDate, "UTF-8");

				// Sending the transaction report request to the server
				String strResponse = objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php",
						data, "");
				System.out.println("response is........." + strResponse);
				// An empty JSON array, or any reply whose text contains "message", counts as no
				// data; this substring test runs before the response_code and array branches, so
				// it takes precedence over them.
				if (strResponse.equals("[]") || strResponse.contains("message")) {
					try {
						// Toasts must be shown on the UI thread, and doInBackground runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"No record found.", Toast.LENGTH_SHORT)
										.show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (strResponse.contains("response_code")) {
						// Only parsed to make sure the error response is valid JSON
						new JSONObject(strResponse);

						// Like the toast above, the dialog is posted to the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CustomData.customDialogDisplay(MTTransactionReports.this,"Login Error");
							}
						});

					} else {
						// Any other reply must parse as a JSON array of transaction objects; a
						// parse error goes to the outer catch, keeping the rows added before it.
						JSONArray jArray = new JSONArray(strResponse);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObj = jArray.getJSONObject(i);
							MTTransactionConstants robj = new MTTransactionConstants(
									getApplicationContext());
							// optString gives an empty string for a missing key, so absent fields
							// show as blank cells; total_amt fills the Your Cost column.
							robj.setSrNo(jObj.optString("sl"));
							robj.setSenderName(jObj.optString("name"));
							robj.setTxnID(jObj.optString("trans_id"));
							robj.setAmt(jObj.optString("amt"));
							robj.setSurcharge(jObj.optString("surcharge"));
							robj.setTotalCost(jObj.optString("total_cost"));
							robj.setYourCost(jObj.optString("total_amt"));
							robj.setCommssion(jObj.optString("earned_comm"));
							robj.setPrevAmt(jObj.optString("last_bal"));
							robj.setAvailAmt(jObj.optString("avail_bal"));
							robj.setStatus(jObj.optString("status"));
							robj.setDateTime(jObj.optString("date"));
							Transaction_Array.add(robj);
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// onPostExecute does not use the result beyond passing it to super.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// This runs on the UI thread after doInBackground; it closes the indicator, then
				// binds a new adapter over the list just built, which may be empty, and any
				// exception here is ignored.
				CustomData.progressBarClose();

				transaction_adapter = new TransactionAdapter(
						getApplicationContext(),
						R.layout.mt_transaction_reportlist, Transaction_Array);
				lv_TRANSACTIONREPORT.setItemsCanFocus(false);
				lv_TRANSACTIONREPORT.setAdapter(transaction_adapter);

			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Binds each MTTransactionConstants to one row of the mt_transaction_reportlist layout,
	 * reusing recycled rows through a view holder.
	 */
	private class TransactionAdapter extends ArrayAdapter<MTTransactionConstants> {
		int layoutResourceId;
		Context context;
		/**
		 * This holds the same list passed to the base ArrayAdapter, so the positions given to
		 * getView index it directly.
		 */
		ArrayList<MTTransactionConstants> data = new ArrayList<MTTransactionConstants>();

		public TransactionAdapter(Context context, int resource,
								  ArrayList<MTTransactionConstants> Transaction_Array) {
			super(context, resource, Transaction_Array);
			this.layoutResourceId = resource;
			this.context = context;
			this.data = Transaction_Array;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			UserHolder holder = null;

			// A null convertView means there is no recycled row, so a new one is inflated and its
			// child views are looked up once and cached in the tag; recycled rows reuse that tag.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new UserHolder();
				holder.tv_SrNo = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistSRNOtv);
				holder.tv_SenderName = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistSENDERNAMEtv);
				holder.tv_TxnID = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistTXNIDtv);
				holder.tv_Amt = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistAMOUNTtv);
				holder.tv_Surcharge = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistSURCHARGEtv);
				holder.tv_cTotalCost = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistTOTALCOSTtv);
				holder.tv_YourCost = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistYOURCOSTtv);
				holder.tv_Commission = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistCOMMISSIONtv);
				holder.tv_PrevAmt = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistPREVIOUSAMTtv);
				holder.tv_AvailAmt = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistAVAILABLEAMTtv);
				holder.tv_status = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistSTATUStv);
				holder.tv_dateTime = (TextView) row
						.findViewById(R.id.tmt_transaction_reportlistDATETIMEtv);

				row.setTag(holder);
			} else {
				holder = (UserHolder) row.getTag();
			}

			// Every field is set on each bind because a recycled row still shows the previous
			// transaction's text.
			MTTransactionConstants TransactionData = data.get(position);
			holder.tv_SrNo.setText(TransactionData.getSrNo());
			holder.tv_SenderName.setText(TransactionData.getSenderName());
			holder.tv_TxnID.setText(TransactionData.getTxnID());
			holder.tv_Amt.setText(TransactionData.getAmt());
			holder.tv_Surcharge.setText(TransactionData.getSurcharge());
			holder.tv_cTotalCost.setText(TransactionData.getTotalCost());
			holder.tv_YourCost.setText(TransactionData.getYourCost());
			holder.tv_Commission.setText(TransactionData.getCommssion());
			holder.tv_PrevAmt.setText(TransactionData.getPrevAmt());
			holder.tv_AvailAmt.setText(TransactionData.getAvailAmt());
			holder.tv_status.setText(TransactionData.getStatus());
			holder.tv_dateTime.setText(TransactionData.getDateTime());
			return row;
		}

		/**
		 * Caches the twelve row TextViews so binding a recycled row needs no findViewById calls.
		 */
		class UserHolder {
			TextView tv_SrNo, tv_SenderName, tv_TxnID, tv_Amt, tv_Surcharge, tv_cTotalCost,
					tv_YourCost, tv_Commission, tv_PrevAmt, tv_AvailAmt, tv_status,
					tv_dateTime;
		}
	}

}
