/*
 * Shows a list of earned commissions for a chosen date range, with totals, and can export that
 * list to CSV. onActivityCreated binds the views, sets both dates to today and wires the buttons.
 * The date pickers write into read-only fields and into s_fromDate/s_toDate, which the filter
 * button sends through GetCommission. GetCommission sends the request off the UI thread, fills
 * Commission_Array and the two total strings, then binds them to the list through
 * CommissionAdapter. Export writes whatever Commission_Array holds at that moment, which is the
 * result of the last filter run.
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
import android.text.Html;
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
import com.welnono.util.CommissionConstants;
import com.welnono.util.Util;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommissionEarned extends Fragment {

	EditText et_fromDate, et_toDate;
	/**
	 * These three values are read once, when the fragment is created, and are the date every
	 * picker dialog opens on.
	 */
	Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	ImageButton ib_fromDate, ib_toDate,bExport; 
	String s_fromDate, s_toDate;
	/**
	 * Holds "fromDate" or "toDate", set just before a picker opens, so the shared mDateSetListener
	 * knows which field to fill.
	 */
	String ClickedButton = null;
	Button b_Filter;
	private ArrayList<CommissionConstants> Commission_Array = null;
	ListView lv_commission;
	CommissionAdapter commission_adapter;
	RestFullServiceCaller objRestfull ;
	String method = "commission_earned";
	LinearLayout ll_totalCommission;
	TextView tv_totalCommission,tv_totalAmt;
	/**
	 * Display strings for the totals panel; they are reset to "0" on any failed or empty fetch.
	 */
	String totalCommission="0", totalAmt="0";
	String Setting_sms_gprs;

	@Nullable
	@Override
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.commission_earned, container,
				false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		objRestfull = new RestFullServiceCaller();

		// Views are found through the activity, which works here because the fragment's layout is
		// already attached when onActivityCreated runs.
		lv_commission = (ListView) getActivity().findViewById(
				R.id.lcommission_earned_COMMISSIONRESULTlv);

		et_fromDate = (EditText) getActivity().findViewById(
				R.id.ecommission_earned_frDateet);
		et_toDate = (EditText) getActivity().findViewById(
				R.id.ecommission_earned_toDateet);

		b_Filter = (Button) getActivity().findViewById(
				R.id.bcommission_earned_FILTERb);

		ib_fromDate = (ImageButton) getActivity().findViewById(
				R.id.icommission_earned_frDateib);
		ib_toDate = (ImageButton) getActivity().findViewById(
				R.id.icommission_earned_toDateib);
		
		ll_totalCommission = (LinearLayout)getActivity().findViewById(R.id.llcommission_earned_COMMISSIONll) ;
		tv_totalCommission = (TextView)getActivity().findViewById(R.id.tcommission_earned_TOTALCOMMISSIONtv) ;
		tv_totalAmt = (TextView)getActivity().findViewById(R.id.tcommission_earned_TOTALAMTtv) ;
		
		bExport = (ImageButton)getActivity().findViewById(R.id.icommission_earnedEXPORTib) ;
		// The totals panel stays hidden until the first fetch finishes; onPostExecute shows it.
		ll_totalCommission.setVisibility(View.GONE);
		
		// With no key listener the date fields can't be typed into, so their text comes only from
		// the default below or from the pickers.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		
		// Both bounds start as today's date in day-month-year form with zero-padded day and month,
		// so a first Filter press asks for today's records.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate = et_fromDate.getText().toString();
		
		et_toDate.setText(dateFormat.format(date));
		s_toDate = et_toDate.getText().toString();
		
		// Read once here, so a change to this preference only takes effect after the fragment is
		// recreated.
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs) ;
		
		
		bExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
				    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					Date date = new Date();		
					// The file name carries only today's date, and FileWriter truncates an
					// existing file, so a second export on the same day overwrites the first.
					String FileName = "Commission_Earned_"+dateFormat.format(date)+".csv";
				    String csv = "/mnt/sdcard/Download/"+FileName;
				    
				    List<String[]> data = new ArrayList<String[]>();
				    // This header row fixes the column order, and each row below must follow it.
				    data.add(new String[] {"Sr No", "User ID","User", "Operator","Amount",
				    		"Commission", "Percent", "Balance","Date/Time" });
				
				    CommissionConstants s=new CommissionConstants(getActivity());
				    // Rows are written in list order, so the CSV matches what the ListView shows.
				    for (int i=0;i<=Commission_Array.size()-1;i++)
				    {
				    	 s =	Commission_Array.get(i);
				    	 data.add(new String[] { s.getSrNo(), s.getUserID(),
					    		s.getUser(), s.getOperator(),
					    		s.getAmount(), s.getCommission(),
					    		s.getPercent(), s.getBalance(),s.getDateTime(),} );
				    }
				
				    // try-with-resources closes the writer, and so flushes it, before the success
				    // dialog is shown; any exception, including one from the loop above, leads to
				    // the failure dialog.
				    try (CSVWriter writer = new CSVWriter(new FileWriter(csv))) {
				        writer.writeAll(data);
				    }
				    CustomData.customDialogDisplay(getActivity(), "File Exported in sdcard/Download/"+FileName);
				}
				catch(Exception e){CustomData.customDialogDisplay(getActivity(), "Could not export the file."); }
			}
		});

		ib_fromDate.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton = "fromDate";
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						new mDateSetListener(), mYear, mMonth, mDay);
				// A max date of now stops either bound from being set in the future.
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
		
		b_Filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request is only sent when the stored setting contains "GPRS"; any other
				// setting shows a dialog instead.
				if(Setting_sms_gprs.contains("GPRS"))
				{
					if (GlobalConstant.isNetworkAvailable(getActivity())) {
						if (s_fromDate != null) {

							if (s_toDate != null) {
								
								// A fresh task is created on every press because an AsyncTask
								// instance can only be executed once.
								new GetCommission().execute();

							} else {
								Toast.makeText(getActivity(),
										"Enter the 'To Date' field.", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getActivity(),
									"Enter the 'From Date' field.", Toast.LENGTH_SHORT).show();
						}

					} else {
						CustomData.customDialogDisplay(getActivity(),
								"No internet connection..");
					}
				}
				else {
				    CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
				}
			}
		});
	}

	class mDateSetListener implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// These locals hide the fragment's fields of the same names, so the fields keep the
			// creation-time date.
			int mYear = year;
			int mMonth = monthOfYear;
			int mDay = dayOfMonth;
			// Comparing with == matches here because both sides are the same string literal
			// assigned in the click handlers.
			if (ClickedButton == "fromDate") {
				// Unlike the default text, this has no zero padding, and monthOfYear is 0-based,
				// so month index 2 with day 5 becomes "5-3-" followed by the year.
				et_fromDate.setText(new StringBuilder().append(mDay)
						.append("-").append(mMonth + 1).append("-").append(mYear));
				s_fromDate = et_fromDate.getText().toString();

			} else if (ClickedButton == "toDate") {
				et_toDate.setText(new StringBuilder().append(mDay).append("-")
						.append(mMonth + 1).append("-").append(mYear));
				s_toDate = et_toDate.getText().toString();
			
			}

		}
	}
 
	private class GetCommission extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();

		}
		
		@Override
		protected String doInBackground(String... params) {

			// The list is replaced at the start of each fetch, so every error branch below leaves
			// an empty list for onPostExecute to show.
			Commission_Array = new ArrayList<CommissionConstants>();

			try {
				// Builds a form-encoded body of six URL-encoded key=value pairs joined by "&",
				// with the date strings sent exactly as shown in the fields.
				String data = URLEncoder.encode("method", "UTF-8") + "="
						+ URLEncoder.encode(method, "UTF-8");

				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");
				
				data += "&" + URLEncoder.encode("from_date", "UTF-8") + "="
						+ URLEncoder.encode(s_fromDate, "UTF-8");
				
				data += "&" + URLEncoder.encode("to_date", "UTF-8") + "="
						+ URLEncoder.encode(s_toDate, "UTF-8");

				 String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php",data, "");
		
				System.out.println("response is........." + strResponse);

				// The branches are tested in order, so a body that contains both "message" and
				// "response_code" is handled as "No record found".
				if (strResponse.equals("Error")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomData.customDialogDisplay(getActivity(),
									"Server connection failed. Please try later.");
							// These resets run later on the UI thread, not before this method
							// returns.
							totalCommission = "0";
							totalAmt = "0";
						}
					});
				} else if (strResponse.equals("") || strResponse.contains("message")) {

					try {

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(),
										"No record found.", Toast.LENGTH_SHORT)
										.show();
								totalCommission = "0";
								totalAmt = "0";
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (strResponse.contains("response_code")) {
					// The parsed object is thrown away; the parse only makes sure the body is
					// JSON, and a parse failure jumps to the outer catch, which skips the Login
					// Error dialog and resets the totals.
					new JSONObject(strResponse);

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomData.customDialogDisplay(getActivity(),
									"Login Error");
						}
					});
				} else {
					JSONObject json = new JSONObject(strResponse);
					
					// getString throws if a total is missing, and parseDouble throws if it isn't
					// numeric; either goes to the outer catch with the list as filled so far.
					double dTotalComm = Double.parseDouble(json.getString("total_comm")); 
					double dTotalAmt = Double.parseDouble(json.getString("total_amt")); 
					
					// "##.##" keeps at most two decimals and drops trailing zeros, so 1234.567
					// becomes "1234.57" and 5.0 becomes "5"; the integer part is not limited to
					// two digits.
					totalCommission = String.valueOf(new DecimalFormat("##.##").format(dTotalComm));
					totalAmt = String.valueOf(new DecimalFormat("##.##").format(dTotalAmt));
					JSONArray object_commissionEarned = json.getJSONArray("commission_earned");

					for (int i = 0; i < object_commissionEarned.length(); i++) {
						JSONObject commissionEarned = object_commissionEarned
								.getJSONObject(i);
						CommissionConstants robj = new CommissionConstants(
								getActivity());
						// Serial numbers count down from the array length, so with 3 entries the
						// JSON order gets 3, 2, 1; the reverse below then lists them 1, 2, 3, with
						// the last JSON entry first.
						robj.setSrNo(String.valueOf((object_commissionEarned
								.length() - i)));
						// optString gives an empty string for a missing field, so one incomplete
						// entry still makes a row.
						robj.setUserID(commissionEarned.optString("user_id"));
						robj.setUser(commissionEarned.optString("user"));
						robj.setOperator(commissionEarned.optString("operator"));
						robj.setBalance(commissionEarned.optString("balance"));
						robj.setCommission(commissionEarned.optString("commission"));
						robj.setAmount(commissionEarned.optString("amount"));
						robj.setPercent(commissionEarned.optString("percent"));
						robj.setDateTime(commissionEarned.optString("datetime"));
								
						Commission_Array.add(robj);
					}
					Collections.reverse(Commission_Array);
				}

			} catch (Exception e) {
				e.printStackTrace();
				totalCommission = "0";
				totalAmt = "0";
			}
			
			// The result is unused; onPostExecute reads the fields this method filled.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
	      try
			{
				CustomData.progressBarClose();
				// A new adapter is built on every fetch instead of updating the old one, so the
				// list always shows exactly the current Commission_Array.
				commission_adapter = new CommissionAdapter(getActivity(),
						R.layout.commission_list, Commission_Array);

				lv_commission.setItemsCanFocus(false);
				lv_commission.setAdapter(commission_adapter);
	
				// The panel is shown after every fetch, including failed ones, where it shows the
				// "0" totals.
				ll_totalCommission.setVisibility(View.VISIBLE);
				tv_totalCommission.setText(Html.fromHtml("Commission: <b>\u20B9 " + totalCommission
						+ "</b> "));
				tv_totalAmt.setText(Html.fromHtml("Total Amt: <b>\u20B9 " +totalAmt
						+ "</b> "));
	    
			}catch (Exception e) {} 
			super.onPostExecute(result);

		}
	}

	/**
	 * Binds one CommissionConstants entry to one commission_list row and reuses recycled rows
	 * through a holder kept in the row's tag.
	 */
	private class CommissionAdapter extends ArrayAdapter<CommissionConstants> {

		int layoutResourceId;
		Context context;
		ArrayList<CommissionConstants> data = new ArrayList<CommissionConstants>();

		public CommissionAdapter(Context context, int layoutResourceId,
				ArrayList<CommissionConstants> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			UserHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows get their
			// holder back from the tag, which saves repeated findViewById calls.
			if (row == null) {
				// The cast needs an Activity context; GetCommission passes getActivity().
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new UserHolder();

				holder.tv_UserID = (TextView) row
						.findViewById(R.id.tcommission_listUSERIDtv);
				holder.tv_user = (TextView) row
						.findViewById(R.id.tcommission_listUSERtv);
				holder.tv_SrNo = (TextView) row
						.findViewById(R.id.tcommission_listSRNOtv);
				holder.tv_balance = (TextView) row
						.findViewById(R.id.tcommission_listBALANCEtv);
				holder.tv_opr = (TextView) row
						.findViewById(R.id.tcommission_listOPERATORtv);
				holder.tv_commission = (TextView) row
						.findViewById(R.id.tcommission_listCOMMISSIONtv);
				holder.tv_amount = (TextView) row
						.findViewById(R.id.tcommission_listAMOUNTtv);
				holder.tv_percent = (TextView) row
						.findViewById(R.id.tcommission_listPERCENTtv);
				holder.tv_datetime = (TextView) row
						.findViewById(R.id.tcommission_listDATETIMEtv);
				row.setTag(holder);
			} else {
				holder = (UserHolder) row.getTag();
			}

			// Every field is set on every call because a recycled row still holds the text of the
			// entry it showed before.
			CommissionConstants CommissionData = data.get(position);
			holder.tv_user.setText(CommissionData.getUser());
			holder.tv_UserID.setText(CommissionData.getUserID());
			holder.tv_SrNo.setText(CommissionData.getSrNo());
			holder.tv_balance.setText(CommissionData.getBalance());
			holder.tv_opr.setText(CommissionData.getOperator());
			holder.tv_commission.setText(CommissionData.getCommission());
			holder.tv_amount.setText(CommissionData.getAmount());			
			holder.tv_percent.setText(CommissionData.getPercent());
			holder.tv_datetime.setText(CommissionData.getDateTime());

			return row;
		}

		class UserHolder {
			TextView tv_UserID, tv_user, tv_SrNo, tv_balance, tv_opr,tv_datetime,
					tv_commission, tv_amount, tv_percent;
			
		}
	}

}
