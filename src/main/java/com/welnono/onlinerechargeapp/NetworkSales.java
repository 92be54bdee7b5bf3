/*
 * Shows a network-wise sales report in a fragment. The user picks a date range, an API, an
 * operator type and an operator, and the filter button posts these to a web service, then lists
 * the returned rows with commission and amount totals. Four AsyncTasks share one
 * RestFullServiceCaller and write their results into fields of the fragment, which their
 * onPostExecute steps then bind to spinners or the list. Loading is a cascade: the API list loads
 * first, each API selection reloads operator types, and each operator-type selection reloads
 * operators. The export button writes the last loaded rows to a CSV file.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.APIconstants;
import com.welnono.util.NetworkSalesConstants;
import com.welnono.util.OperatorConstants;
import com.welnono.util.Util;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkSales extends Fragment{
	ListView lv_networkSales;
	EditText et_fromDate,et_toDate;
	Spinner  sp_oprName,sp_oprType,sp_api;
	Button b_Filter;
	ImageButton ib_fromDate,ib_toDate,bExport; 
	/**
	 * Selected IDs start as "0" and are sent unchanged if no spinner selection has happened yet.
	 * The two date strings are kept in step with the text fields and sent as from_date and
	 * to_date.
	 */
	String s_SelectedAPI="0",s_SelectedOpr="0",s_SelectedOprType="0",s_toDate,s_fromDate;
	/**
	 * Captured once when the fragment is constructed. Every date picker opens at this day because
	 * these fields are not reassigned afterwards.
	 */
	Calendar c= Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
 	int mMonth = c.get(Calendar.MONTH);
 	int mDay = c.get(Calendar.DAY_OF_MONTH);
 	/**
 	 * ClickedButton records which date button opened the picker, so the shared listener knows
 	 * which field to fill. Setting_sms_gprs holds the stored preference that is checked before any
 	 * network call.
 	 */
 	String ClickedButton=null, Setting_sms_gprs;
 	/**
 	 * Null until the first filter task runs. Each run replaces it with a fresh list, which the
 	 * list adapter and the CSV export then read.
 	 */
 	private ArrayList<NetworkSalesConstants> Sales_Array=null;
	NetworkSalesAdapter sales_adapter;
	private ArrayList<APIconstants> apilist=null;
	private ArrayAdapter<APIconstants> api_adapter=null;
	private ArrayList<OperatorTypeConstants> oprTypeList=null;
	private ArrayAdapter<OperatorTypeConstants> oprType_adapter=null;
	private ArrayList<OperatorConstants> oprlist=null;
	private ArrayAdapter<OperatorConstants> opr_adapter=null;
	RestFullServiceCaller objRestfull;
	TextView tv_totalCommission,tv_totalAmt;
	/**
	 * Values of the method parameter that select the report, the API list, the operator types and
	 * the typewise operator list on the same endpoint.
	 */
	String method="networkwise_sales_report",methodAPI="api_list",methodOPRType="operator_types",methodOPR="operator_list_typewise";
	/**
	 * Formatted totals shown under the list. They keep their previous values when a request fails
	 * before parsing.
	 */
	String s_totalCommission="0",s_totalAmount="0";
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.network_sales, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
	
		objRestfull=new RestFullServiceCaller();
		// Views are found through the activity, which works because the fragment layout inflated
		// in onCreateView is attached to it by the time onActivityCreated runs.
		lv_networkSales=(ListView)getActivity().findViewById(R.id.lnetwork_salesNETWORKSALESlv);
		et_fromDate=(EditText)getActivity().findViewById(R.id.enetwork_salesfrDateet);
		et_toDate=(EditText)getActivity().findViewById(R.id.enetwork_salestoDateet);
		sp_api=(Spinner)getActivity().findViewById(R.id.snetwork_salesSELECTAPIsp);
		sp_oprName=(Spinner)getActivity().findViewById(R.id.snetwork_salesOPRNAME);
		sp_oprType=(Spinner)getActivity().findViewById(R.id.snetwork_salesSELECTOPRTYPEsp);
		b_Filter=(Button)getActivity().findViewById(R.id.bnetwork_salesFILTERb);
		ib_fromDate=(ImageButton)getActivity().findViewById(R.id.inetwork_salesfrDateib);
		ib_toDate=(ImageButton)getActivity().findViewById(R.id.inetwork_salestoDateib);
		tv_totalCommission=(TextView)getActivity().findViewById(R.id.tnetwork_salesTOTALCOMMISSIONtv);
		tv_totalAmt=(TextView)getActivity().findViewById(R.id.tnetwork_salesTOTALAMTtv);
		bExport=(ImageButton)getActivity().findViewById(R.id.inetwork_salesEXPORTib);
		// Removing the key listener stops typing, so the date fields change only through the date
		// pickers.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		// Totals stay hidden until GetSalesResult.onPostExecute binds the first filter result.
		tv_totalCommission.setVisibility(View.GONE);
		tv_totalAmt.setVisibility(View.GONE);
		// let it not shown at first time.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		// Both dates start at today in dd-MM-yyyy with zero-padded day and month, so an unfiltered
		// report covers the current day.
		Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate=et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate=et_toDate.getText().toString();
		// Read once here. Both the filter button and the initial load require this value to
		// contain GPRS.
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);

		// Writes the header plus one row per entry of Sales_Array to a CSV in the Download folder.
		// Before any filter has run, Sales_Array is null, so the loop throws and the catch shows
		// the failure dialog instead.
		bExport.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				try
				{
					DateFormat  dateFormat = new SimpleDateFormat("dd-MM-yyyy");
				    Date date = new Date();
				    // Exports on the same day produce the same name, and FileWriter overwrites the
				    // earlier file.
				    String FileName="Network_Sales_"+dateFormat.format(date)+".csv";
					String csv = "/mnt/sdcard/Download/"+FileName; 
					CSVWriter writer = new CSVWriter(new FileWriter(csv));
					List<String[]> data = new ArrayList<String[]>(); 
					data.add(new String[] {"Sr No","Operator","API","No. of Transactions","Amount","Commission" });	
					NetworkSalesConstants s=new NetworkSalesConstants(getActivity());	
					// Iterates every loaded row. With an empty result, only the header line is
					// written.
					for (int i = 0; i <= Sales_Array.size()-1; i++) 
				    {
				    	s=Sales_Array.get(i);
				    	data.add(new String[] {s.getSrNo(),s.getOprName(),s.getAPIName(),s.getTransactions(),s.getAmount(),s.getCommission()});	
				    }
						writer.writeAll(data); 
						writer.close();
						CustomData.customDialogDisplay(getActivity(), "File Exported in sdcard/Download/"+FileName);
							
				}
				catch(Exception ex)
				{
					CustomData.customDialogDisplay(getActivity(), "Could not export the file.");
				}
				
			}
		});
		
		// Both date buttons use the same listener class. They differ only in the ClickedButton
		// value set before the dialog opens.
		ib_fromDate.setOnClickListener(new View.OnClickListener() 
		{	
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton="fromDate";
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),new mDateSetListener(), mYear, mMonth, mDay);
				// Caps the picker at the current moment so future dates cannot be chosen.
				dialog.getDatePicker().setMaxDate(new Date().getTime());  
				dialog.show();	
				
			}
		});
		
		ib_toDate.setOnClickListener(new View.OnClickListener() 
		{	
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				ClickedButton="toDate";
				DatePickerDialog dialog = new DatePickerDialog(getActivity(),new mDateSetListener(), mYear, mMonth, mDay);
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();	
				
			}
		});
		
		// Picking an API stores its ID and reloads the operator types for the next level of the
		// cascade. The types request itself sends only the method, app type and credentials.
		sp_api.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
			
			
				APIconstants APISelected = (APIconstants) parent.getItemAtPosition(position);
				System.out.println("API is:"+APISelected.getAPIId());
				s_SelectedAPI=APISelected.getAPIId();
				new GetOprTypesSpinner().execute();
				
			}
			
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Only records the operator ID. The report is fetched when the filter button is pressed.
		sp_oprName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
			
			
				OperatorConstants OprSelected = (OperatorConstants) parent.getItemAtPosition(position);
				System.out.println("OPR is:"+OprSelected.getOprId());
				s_SelectedOpr=OprSelected.getOprId();
			
			}
			
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Picking a type stores its ID and starts GetOprSpinner, which sends that ID to fetch the
		// operators of this type. s_SelectedOpr keeps its old value until the operator spinner
		// selects an entry.
		sp_oprType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id){
			
			
				OperatorTypeConstants OprTypeSelected = (OperatorTypeConstants) parent.getItemAtPosition(position);
				System.out.println("OPR_TYPE is:"+OprTypeSelected.getOprTypeId());
				s_SelectedOprType=OprTypeSelected.getOprTypeId();
				new GetOprSpinner().execute();
				
			}
			
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		b_Filter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// The report is requested only when the stored method contains GPRS and a network
				// is available. Otherwise a dialog names which condition failed.
				if (Setting_sms_gprs.contains("GPRS")) 
				{
					if(GlobalConstant.isNetworkAvailable(getActivity()))
					{
						new GetSalesResult().execute();
					}
					else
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
		
		// Starts the spinner cascade on creation, under the same two conditions as the filter
		// button.
		if (Setting_sms_gprs.contains("GPRS")) 
		{
			if(GlobalConstant.isNetworkAvailable(getActivity()))
			{
				new GetAPISpinner().execute();
			}	
			else
			{
				CustomData.customDialogDisplay(getActivity(), "No internet connection.");
			}
		}
		else
		{
			CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
		}	
	}
	// Date set listener
	class mDateSetListener implements DatePickerDialog.OnDateSetListener
	{
   	 
	 	public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) 
	 	{
			// The locals shadow the fields of the same name, so the next dialog still opens at the
			// creation date. The picker's month is zero-based, hence the +1. Day and month are not
			// padded, so day 5 of the third month gives "5-3-" followed by the year, unlike the
			// zero-padded start value.
			int mYear = year;
			int mMonth = monthOfYear;
			int mDay = dayOfMonth;
			// Only the field whose button opened this dialog is updated, and its string copy is
			// refreshed for the next filter request.
			if ( ClickedButton== "fromDate") 
			{
				et_fromDate.setText(new StringBuilder().append(mDay)
				.append("-").append(mMonth+1).append("-").append(mYear));
				s_fromDate=et_fromDate.getText().toString();
				
			}
			else if (ClickedButton== "toDate") 
			{
				et_toDate.setText(new StringBuilder().append(mDay)
						.append("-").append(mMonth+1).append("-").append(mYear));
				s_toDate=et_toDate.getText().toString();
				
			}
		}

	}
		
	/**
	 * Fetches the report for the current selections. It shows a loading indicator, posts the form
	 * on a worker thread and fills Sales_Array and the totals, then binds the list and totals on
	 * the UI thread.
	 */
	private class GetSalesResult extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			// display a progressdialog
			 CustomData.progressBar(getActivity(), "Loading...");
			 super.onPreExecute(); 
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
		
			// A fresh list each run means a failed request shows an empty list rather than the
			// previous rows.
			Sales_Array= new ArrayList<NetworkSalesConstants>();
			
			try 
			{
				//Preparing post parameters
			
				 
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
			 	 data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				 data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
				 data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
				 // Every key and value is URL-encoded and joined with & as a form body. The IDs
				 // and dates are read from the fields at the time the task runs, so whatever is
				 // selected at click time is sent.
				 data += "&" + URLEncoder.encode("opr_id", "UTF-8") + "=" + URLEncoder.encode(s_SelectedOpr, "UTF-8");
				 data += "&" + URLEncoder.encode("api_id", "UTF-8") + "=" + URLEncoder.encode(s_SelectedAPI, "UTF-8");
				 data += "&" + URLEncoder.encode("oprType_id", "UTF-8") + "=" + URLEncoder.encode(s_SelectedOprType, "UTF-8");
				 data += "&" + URLEncoder.encode("from_date", "UTF-8") + "=" + URLEncoder.encode(s_fromDate, "UTF-8");
				 data += "&" + URLEncoder.encode("to_date", "UTF-8") + "=" + URLEncoder.encode(s_toDate, "UTF-8");
				 
				 // A reply equal to the literal "Error" is treated as a connection failure. Any
				 // other text is parsed as JSON.
				 String strResponse=objRestfull.URLCaller("https://recharge.example/api/webservices.php",data,"");
				 System.out.println("response is........."+strResponse);
				if(strResponse.equals("Error"))
				{
					// Dialogs must be shown on the UI thread, so the failure message is posted
					// there from the worker.
					getActivity().runOnUiThread(new Runnable() 
					  	{
							public void run(){
								CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
							}
						});
				}
				else
				{
		
					try
					{	
						
						JSONObject jsonObject = new JSONObject(strResponse);
						// The totals are parsed before the rows. A missing or non-numeric total
						// therefore skips every row and goes to the "No record found." path.
						double dTotalComm=Double.parseDouble(jsonObject.getString("total_comm"));
				    	  	double dTotalAmt=Double.parseDouble(jsonObject.getString("total_amt"));
				    	  	//Decimal Format for Amount and Commission 
				    	  	s_totalCommission =String.valueOf(new DecimalFormat("##.##").format(dTotalComm));
				    	  	// Allows at most two fraction digits and no grouping: 1234.567 becomes
				    	  	// 1234.57, 12.5 stays 12.5 and 3.0 becomes 3.
				    	  	s_totalAmount =String.valueOf(new DecimalFormat("##.##").format(dTotalAmt));
						JSONArray object_networkSales = jsonObject.getJSONArray("nw_sales");
						
						for(int i= 0; i< object_networkSales.length(); i++)
						{
							JSONObject salesObj = object_networkSales.getJSONObject(i);
							NetworkSalesConstants robj = new NetworkSalesConstants(getActivity());
							// Row fields are read with optString, so a missing key yields an empty
							// string rather than an exception.
							robj.setSrNo(salesObj.optString("sr_no"));
							robj.setCommission(salesObj.optString("commission"));
							robj.setTransactions(salesObj.optString("no_of_trans"));
							robj.setOprName(salesObj.optString("operator_name"));
							robj.setAmount(salesObj.optString("amt"));
							// optString returns the text "null" for a JSON null, which is shown as
							// an empty API column instead.
							if(salesObj.optString("api").equals("null"))
							{
								robj.setAPIName("");
							}
							else
							{
								robj.setAPIName(salesObj.optString("api"));
							}
				
							Sales_Array.add(robj);
						}	
				}
					catch (Exception e) 
				{
						// Any parse failure shows the toast and zeroes the totals on the UI
						// thread. Rows added before the failure stay in Sales_Array and are still
						// listed.
						getActivity().runOnUiThread(new Runnable() 
						  	{
								public void run(){
									Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();
									s_totalCommission ="0";
									s_totalAmount="0";
								}
							});
						
						
				}	
				}
			} 
			catch (Exception exception) 
			{
				exception.printStackTrace();
				// Outer failures, such as an exception from the caller, zero the totals without
				// any message.
				s_totalCommission ="0";
				s_totalAmount="0";
			}
			// The return value carries nothing. Results travel through the fragment's fields.
			return "";
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			try
			{
				CustomData.progressBarClose();
				// Binds whatever Sales_Array holds after the run, including an empty list. The
				// totals are always made visible, showing 0 or the earlier totals when the request
				// failed.
				sales_adapter=new NetworkSalesAdapter(getActivity(),R.layout.network_sales_list,Sales_Array);
				lv_networkSales.setItemsCanFocus(false);
				lv_networkSales.setAdapter(sales_adapter);
				tv_totalCommission.setVisibility(View.VISIBLE);
				tv_totalAmt.setVisibility(View.VISIBLE);
				tv_totalCommission.setText(Html.fromHtml("Commission: <b>\u20B9 " +s_totalCommission+ "</b> "));
				tv_totalAmt.setText(Html.fromHtml("Total Amt: <b>\u20B9 " +s_totalAmount+ "</b> "));
			}
			catch(Exception ex)
			{
				
			}
			super.onPostExecute(result);
		}
		
		
	}
 
	
//========================== Network Sales Adapter ====================================================//
private class NetworkSalesAdapter extends ArrayAdapter<NetworkSalesConstants>
{
		/**
		 * Keeps the context for the row inflater and the same list passed to the base
		 * ArrayAdapter, which getView indexes by position.
		 */
		Context context; 
	    int layoutResourceId;   
	    ArrayList<NetworkSalesConstants> data = new ArrayList<NetworkSalesConstants>();
	    
	    public NetworkSalesAdapter(Context context, int layoutResourceId, 	ArrayList<NetworkSalesConstants> data) 
	    {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	        
	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View row = convertView;
	        UserHolder holder = null;
	       
	        // A new row is inflated only when no recycled view is offered. Its six TextViews are
	        // looked up once and cached in a UserHolder tag.
	        if(row == null)
	        {
	            // The context must be an Activity, since it is cast to get the layout inflater.
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	           
	            holder = new UserHolder();
	            holder.tv_SrNo = (TextView)row.findViewById(R.id.tnetwork_sales_listSRNOtv);
	            holder.tv_api = (TextView)row.findViewById(R.id.tnetwork_sales_listAPItv);
	            holder.tv_opr= (TextView)row.findViewById(R.id.tnetwork_sales_listOPERATORtv);
	            holder.tv_commission = (TextView)row.findViewById(R.id.tnetwork_sales_listCOMMISSIONtv);
	            holder.tv_amount = (TextView)row.findViewById(R.id.tnetwork_sales_listAMOUNTtv);
	            holder.tv_transactions = (TextView)row.findViewById(R.id.tnetwork_sales_listTRANSACTIONtv);
	            row.setTag(holder);
	        }
	        else
	        {
	            // Recycled rows reuse the cached holder, skipping the view lookups.
	            holder = (UserHolder)row.getTag();
	        }
			 
	        // Every shown field is rewritten, so a recycled row never keeps text from the entry it
	        // showed before.
	        NetworkSalesConstants SalesData = data.get(position);
		    holder.tv_SrNo.setText(SalesData.getSrNo());
		    holder.tv_api.setText(SalesData.getAPIName());
		    holder.tv_opr.setText(SalesData.getOprName());
	        holder.tv_commission.setText(SalesData.getCommission());
	        holder.tv_amount.setText(SalesData.getAmount());
	        holder.tv_transactions.setText(SalesData.getTransactions());
	
	        return row;
	    }
	    class UserHolder
	    {
	    	TextView tv_SrNo,tv_api,tv_opr,tv_commission,tv_amount,tv_transactions;
	    }
}

/**
 * Loads the operators for s_SelectedOprType into sp_oprName. Binding the new adapter replaces the
 * previous operator list.
 */
private class GetOprSpinner extends AsyncTask<String, Void, String>
{
	@Override
	protected void onPreExecute() 
	{
		CustomData.progressBar(getActivity(), "Loading...");
		super.onPreExecute(); 
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		// Replaced before the request, so a failed request leaves the operator spinner with no
		// entries.
		oprlist= new ArrayList<OperatorConstants>();
		try 
		{
			//Preparing post parameters
			String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodOPR, "UTF-8");
		 	data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
			// The only filter sent is the selected operator type, read from the field when this
			// task runs.
			data += "&" + URLEncoder.encode("oprType_id", "UTF-8") + "=" + URLEncoder.encode(s_SelectedOprType, "UTF-8");
			
			
			 
			String strResponse=objRestfull.URLCaller("https://recharge.example/api/webservices.php",data,"");
			if(strResponse.equals("Error"))
			{
				getActivity().runOnUiThread(new Runnable() 
				  	{
						public void run(){
							CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
						}
					});
			}
			else
			{
				// A reply that is not a JSON object throws here, before the inner try, and is only
				// logged by the outer catch.
				JSONObject jsonObject = new JSONObject(strResponse);
				 System.out.println("JSON Responce....."+jsonObject);
				try
				{	
					
					JSONArray object_operatordata = jsonObject.getJSONArray("operator_list");
					for(int i= 0; i< object_operatordata.length(); i++){
						JSONObject optobj_data = object_operatordata.getJSONObject(i);
						OperatorConstants sobj=new OperatorConstants(getActivity());
						sobj.setOprName(optobj_data.optString("operator_name"));
						sobj.setOprId(optobj_data.optString("operator_id"));
						oprlist.add(sobj);
					}	
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(final String result) 
	{
		try
		{
			CustomData.progressBarClose();
		
			// The dropdown shows each item through its toString, so OperatorConstants decides the
			// visible label.
			opr_adapter=new ArrayAdapter<OperatorConstants>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,oprlist);
			sp_oprName.setAdapter(opr_adapter);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}

/**
 * Loads the operator types into sp_oprType. The selection that follows in that spinner starts
 * GetOprSpinner through its listener.
 */
private class GetOprTypesSpinner extends AsyncTask<String, Void, String>
{
	@Override
	protected void onPreExecute() 
	{
		CustomData.progressBar(getActivity(), "Loading...");
		super.onPreExecute(); 
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		// Replaced before the request, so a failed request leaves the type spinner with no entries
		// and no operator reload follows from it.
		oprTypeList= new ArrayList<OperatorTypeConstants>();
		try 
		{
			//Preparing post parameters
			String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodOPRType, "UTF-8");
		 	data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
			
			 
			String strResponse=objRestfull.URLCaller("https://recharge.example/api/webservices.php",data,"");
			System.out.println("Responce is.............."+ strResponse);
			if(strResponse.equals("Error"))
			{
				getActivity().runOnUiThread(new Runnable() 
				  	{
						public void run(){
							CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
						}
					});
			}
			else
			{
				JSONObject object = new JSONObject(strResponse);
				try
				{	
					
					JSONArray object_operatordata = object.getJSONArray("operator_types");
					for(int i= 0; i< object_operatordata.length(); i++){
						JSONObject optobj_data = object_operatordata.getJSONObject(i);
						OperatorTypeConstants sobj=new OperatorTypeConstants(getActivity());
						sobj.setOprTypeName(optobj_data.optString("operatortype_name"));
						// Each type's name and ID come from operatortype_name and operatortype_id.
						// Missing keys become empty strings.
						sobj.setOprTypeId(optobj_data.optString("operatortype_id"));
						oprTypeList.add(sobj);
					}	
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
			
			
		}
		catch (Exception e) {
		e.printStackTrace();		
		}
		return "";
		
	}

	@Override
	protected void onPostExecute(final String result) 
	{
		try
		{
			CustomData.progressBarClose();
		
			oprType_adapter=new ArrayAdapter<OperatorTypeConstants>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,oprTypeList);
			sp_oprType.setAdapter(oprType_adapter);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}

/**
 * Runs from onActivityCreated and fills sp_api, the head of the cascade. The request sends only
 * the method, the credentials and the app type.
 */
private class GetAPISpinner extends AsyncTask<String, Void, String>
{
	@Override
	protected void onPreExecute() 
	{
		CustomData.progressBar(getActivity(), "Loading...");
		super.onPreExecute(); 
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		// After a failure this list stays empty, so sp_api gets no entries and no API selection
		// can start the lower spinners.
		apilist= new ArrayList<APIconstants>();
		try 
		{
			//Preparing post parameters
			String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodAPI, "UTF-8");
		 	data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId), "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password), "UTF-8");
			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
			
			String strResponse=objRestfull.URLCaller("https://recharge.example/api/webservices.php",data,"");
			if(strResponse.equals("Error"))
			{
				getActivity().runOnUiThread(new Runnable() 
				  	{
						public void run(){
							CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
						}
					});
			}
			else
			{
				JSONObject jsonObject = new JSONObject(strResponse);
				 System.out.println("JSON Responce....."+jsonObject);
				try
				{	
					JSONArray object_apidata = jsonObject.getJSONArray("api_list");
					for(int i= 0; i< object_apidata.length(); i++){
						JSONObject apiobj_data = object_apidata.getJSONObject(i);
						APIconstants sobj=new APIconstants(getActivity());
						sobj.setAPIName(apiobj_data.optString("api_name"));
						sobj.setAPIId(apiobj_data.optString("api_id"));
						apilist.add(sobj);
					}	
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onPostExecute(final String result) 
	{
		try
		{
			CustomData.progressBarClose();
		
			// As with the other spinners, each entry's toString gives the label shown in the
			// dropdown.
			api_adapter=new ArrayAdapter<APIconstants>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item,apilist);
			sp_api.setAdapter(api_adapter);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
}
