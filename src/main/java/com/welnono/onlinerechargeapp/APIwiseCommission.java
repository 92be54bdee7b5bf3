/*
 * Shows the commission earned per API and operator for a date range, fetched from a web service,
 * with a CSV export. On activity creation it binds the views, sets both dates to today and reads
 * the SMS/GPRS preference. If GPRS is set and a network is available, it loads the API list; when
 * that finishes, the operator list loads, so the two spinners fill one after the other. The Filter
 * button starts GetCommission, which posts the spinner choices and dates and parses the JSON reply
 * into Commission_Array and a total. It then binds the list and shows the total. Fields such as
 * Commission_Array and s_totalCommission are written on background threads and read on the UI
 * thread, so they are shared state between the tasks and the click handlers.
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
import com.welnono.util.APIwiseCommissionConstants;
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

public class APIwiseCommission extends Fragment
{
	/**
	 * Created in onActivityCreated and shared by all three AsyncTasks for their POST requests.
	 */
	RestFullServiceCaller objRestfull;
	/**
	 * Both fields are read-only and change only through the date picker. Their text is copied into
	 * s_fromDate and s_toDate, which are the values actually sent.
	 */
	EditText et_fromDate,et_toDate; 
	Spinner sp_api,sp_opr;
	Button b_Filter;
	TextView tv_totalCommission;
	ImageButton ib_toDate,ib_fromDate,bExport;
	
	/**
	 * Read once from shared preferences in onActivityCreated. Network work starts only when this
	 * value contains "GPRS".
	 */
	String s_api,s_opr,Setting_sms_gprs;
	
	ListView lv_commission;
	CommissionAdapter commission_adapter;
	
	/**
	 * s_SelectedAPI and s_SelectedOpr stay null until the matching spinner reports a selection.
	 * The spinners report one for the first item once their adapters are set.
	 */
	String s_fromDate,s_toDate,s_SelectedAPI,s_SelectedOpr;
	/**
	 * The picker dialogs open at this year, month and day, taken when the fragment is constructed.
	 * onDateSet assigns to local variables of the same names, so these fields keep that first
	 * value.
	 */
	Calendar c = Calendar.getInstance(); 
    int mYear = c.get(Calendar.YEAR); 
    int mMonth = c.get(Calendar.MONTH); 
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    /**
     * Tells the single date listener which field to update. Each image button sets it just before
     * showing its dialog.
     */
    String ClickedButton=null;
	
	/**
	 * Replaced at the start of every GetCommission run. Before the first run it is null, and an
	 * export then throws inside the export handler's try, which shows the failure dialog.
	 */
	private ArrayList<APIwiseCommissionConstants> Commission_Array=null;
	private ArrayList<APIconstants> apilist=null;
	private ArrayAdapter<APIconstants> api_adapter=null;
	private ArrayList<OperatorConstants> oprlist=null;
	private ArrayAdapter<OperatorConstants> opr_adapter=null;
	
	/**
	 * These values are sent as the "method" form parameter to choose the server operation:
	 * commission report, API list or operator list.
	 */
	String method="apiwise_commission_earned",methodAPI="api_list",methodOPR="operator_list";
	/**
	 * Already-formatted total shown in tv_totalCommission. It is reset to "0" on connection
	 * errors, "no record" replies and parse failures.
	 */
	String s_totalCommission="0";

	


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		
        // Only inflates the layout. The views are looked up later through the activity in
        // onActivityCreated, once this view is attached.
        View rootView = inflater.inflate(R.layout.apiwise_commission_earned, container, false);

        return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		objRestfull=new RestFullServiceCaller();
		lv_commission=(ListView)getActivity().findViewById(R.id.lapiwise_commission_earned_COMMISSIONRESULTlv);
		et_fromDate=(EditText)getActivity().findViewById(R.id.eapiwise_commission_earned_frDateet);
		et_toDate=(EditText)getActivity().findViewById(R.id.eapiwise_commission_earned_toDateet);
		sp_api=(Spinner)getActivity().findViewById(R.id.sapiwise_commission_earned_SELECTAPIsp);
		sp_opr=(Spinner)getActivity().findViewById(R.id.sapiwise_commission_earned_SELECTOPRsp);
		b_Filter=(Button)getActivity().findViewById(R.id.bapiwise_commission_earned_FILTERb);
		ib_fromDate=(ImageButton)getActivity().findViewById(R.id.iapiwise_commission_earned_frDateib);
		ib_toDate=(ImageButton)getActivity().findViewById(R.id.iapiwise_commission_earned_toDateib);
		tv_totalCommission=(TextView)getActivity().findViewById(R.id.tapiwise_commission_earned_TOTALCOMMISSIONtv);
		bExport=(ImageButton)getActivity().findViewById(R.id.iapiwise_commission_earnedEXPORTib);
		
		// Hidden until the first GetCommission finishes, which makes it visible.
		tv_totalCommission.setVisibility(View.GONE);

		// A null key listener stops typing, so the dates can only come from the picker.
		et_fromDate.setKeyListener(null);
		et_toDate.setKeyListener(null);
		
		// Both ends of the range start as today in dd-MM-yyyy, so a filter run without picking
		// dates asks for today only.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy"); 
	    Date date = new Date();
		et_fromDate.setText(dateFormat.format(date));
		s_fromDate=et_fromDate.getText().toString();
		et_toDate.setText(dateFormat.format(date));
		s_toDate=et_toDate.getText().toString();
		
		Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
		
		bExport.setOnClickListener(new View.OnClickListener() 
		{
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy"); 
					    Date date = new Date();
					    // The name carries today's date, so a second export on the same day
					    // replaces the earlier file, because FileWriter truncates by default.
					    String FileName="APIwise_Commission_Earned_"+dateFormat.format(date)+".csv";
					    
						String csv = "/mnt/sdcard/Download/"+FileName;

						List<String[]> data = new ArrayList<String[]>();  
		        
						// Header row. Its column order must match the order of getters in the loop
						// below.
						data.add(new String[] {"Sr No","User","API","Operator","Amount","Commission","Percent","Balance","Date/Time"});
		        
		        		new APIwiseCommissionConstants(getActivity());
		        
		        		// Walks every fetched row. An empty list yields a file with only the
		        		// header.
		        		for(int i=0;i<=Commission_Array.size()-1;i++)
		        		{
		        			APIwiseCommissionConstants s = Commission_Array.get(i);
		            
		        			// Sr No is the 1-based position assigned during parsing, not a value
		        			// from the server.
		        			data.add(new String[] {s.getSrNo(),s.getUser(),s.getAPI(),s.getOperator(),s.getAmount(),s.getCommission(),s.getPercent(),s.getBalance(),s.getDateTime()});
		        		}
		        		// try-with-resources closes the writer, and flushes the file, even if
		        		// writeAll throws.
		        		try (CSVWriter writer = new CSVWriter(new FileWriter(csv))) {
		        			writer.writeAll(data);
		        		}
		        
		        		CustomData.customDialogDisplay(getActivity(), "File Exported in sdcard/Download/"+FileName);
		        
					}catch (Exception e) 
					{
							// Any failure lands here, including a null Commission_Array or an
							// unwritable path.
							CustomData.customDialogDisplay(getActivity(), "Could not export the file.");
					}		
				}
		});
		ib_fromDate.setOnClickListener(new View.OnClickListener() 
		{
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View arg0) 
					{
							// Must be set before show(), because the shared listener reads it to
							// pick the target field.
							ClickedButton="fromDate";
							DatePickerDialog dialog = new DatePickerDialog(getActivity(),new mDateSetListener(), mYear, mMonth,mDay);
					        // Stops future dates from being picked. setMaxDate needs API 11, hence
					        // the TargetApi annotation.
					        dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
					        dialog.show();
					}
		 });
		ib_toDate.setOnClickListener(new View.OnClickListener() 
		{
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View arg0) 
					{	
							// Same flow as the from-date button, but directs the chosen date to
							// the to-date field.
							ClickedButton="toDate";
							DatePickerDialog dialog = new DatePickerDialog(getActivity(),new mDateSetListener(), mYear, mMonth,mDay);
					        dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());
					        dialog.show();
				 	}
		  });
		b_Filter.setOnClickListener(new View.OnClickListener() 
		{
				@Override
				public void onClick(View arg0) 
				{
					// Checks the GPRS setting, then connectivity, and only then starts a new
					// GetCommission. Each click starts another task.
					if(Setting_sms_gprs.contains("GPRS"))
	        		{
	        			if(GlobalConstant.isNetworkAvailable(getActivity()))
						{
					   		          new GetCommission().execute();
						}else
						{
							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
						}
					}else
					{
						CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
					}
				}
		});
		sp_api.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) 
					{
						  // Keeps only the id. It is the value later posted as "api".
						  APIconstants APISelected = (APIconstants) parent.getItemAtPosition(position);
						   System.out.println("API is:"+APISelected.getAPIId());
						   s_SelectedAPI=APISelected.getAPIId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
						
					}
			
		});
		sp_opr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) 
					{
						  // Stores the operator id later posted as "operator". The log label is
						  // shared with the API spinner.
						  OperatorConstants OprSelected = (OperatorConstants) parent.getItemAtPosition(position);
						   System.out.println("API is:"+OprSelected.getOprId());
						   s_SelectedOpr=OprSelected.getOprId();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
						
					}
			
		});
		
		// Starts the spinner chain. GetAPISpinner's onPostExecute starts GetOprSpinner, so
		// operators load only after the API list.
		if(Setting_sms_gprs.contains("GPRS"))
		{
					if(GlobalConstant.isNetworkAvailable(getActivity()))
					{
							new GetAPISpinner().execute();
					}else
					{
							CustomData.customDialogDisplay(getActivity(), "No internet connection.");
					}
		}else
		{
					CustomData.customDialogDisplay(getActivity(), "Set default method as GPRS.");
		}
	}
	/**
	 * Binds each APIwiseCommissionConstants entry to one row of the apiwise_commission_list
	 * layout, using a view holder.
	 */
	private class CommissionAdapter extends ArrayAdapter<APIwiseCommissionConstants>
	{
		ArrayList<APIwiseCommissionConstants> data = new ArrayList<APIwiseCommissionConstants>();
		int layoutResourceId;    
		Context context;
	    
	    public CommissionAdapter(Context context, int layoutResourceId, ArrayList<APIwiseCommissionConstants> data) 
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
	        
	        // A row is inflated and its nine TextViews looked up only when no recycled view is
	        // offered. Recycled rows reuse the holder stored in the tag.
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new UserHolder();
	            holder.tv_user = (TextView)row.findViewById(R.id.tapiwise_commission_listUSERtv);
	            holder.tv_SrNo = (TextView)row.findViewById(R.id.tapiwise_commission_listSRNOtv);
	            holder.tv_balance = (TextView)row.findViewById(R.id.tapiwise_commission_listBALANCEtv);
	            holder.tv_api = (TextView)row.findViewById(R.id.tapiwise_commission_listAPItv);
	            holder.tv_opr = (TextView)row.findViewById(R.id.tapiwise_commission_listOPERATORtv);
	            holder.tv_commission = (TextView)row.findViewById(R.id.tapiwise_commission_listCOMMISSIONtv);
	            holder.tv_amount = (TextView)row.findViewById(R.id.tapiwise_commission_listAMOUNTtv);
	            holder.tv_percent = (TextView)row.findViewById(R.id.tapiwise_commission_listPERCENTtv);
	            holder.tv_datetime = (TextView)row.findViewById(R.id.tapiwise_commission_listDATETIMEtv);
	            
	            row.setTag(holder);
	        }
	        else 
	        {
	            holder = (UserHolder)row.getTag();
	        }
	        
	        // data is the same list passed to the constructor, which GetCommission supplies as
	        // Commission_Array.
	        APIwiseCommissionConstants CommissionData = data.get(position);
	        holder.tv_user.setText(CommissionData.getUser());
	        holder.tv_SrNo.setText(CommissionData.getSrNo());
	        holder.tv_balance.setText(CommissionData.getBalance());
	        holder.tv_api.setText(CommissionData.getAPI());
	        holder.tv_opr.setText(CommissionData.getOperator());
	        holder.tv_commission.setText(CommissionData.getCommission());
	        holder.tv_amount.setText(CommissionData.getAmount());
	        holder.tv_percent.setText(CommissionData.getPercent());
	        holder.tv_datetime.setText(CommissionData.getDateTime());
	        
	        return row;
	    }
	    class UserHolder
	    {
	        TextView tv_user,tv_SrNo,tv_balance,tv_api,tv_opr,tv_commission,tv_amount,tv_percent,tv_datetime;
	    }
	}	
	/**
	 * Fetches the commission rows and total for the selected API, operator and dates, then shows
	 * them.
	 */
	private class GetCommission extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() 
		{
			// Opens a progress dialog that onPostExecute closes on every path, since
			// doInBackground always returns normally.
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// A fresh list per run, so an error or "no record" reply leaves the list empty rather
			// than showing stale rows.
			Commission_Array = new ArrayList<APIwiseCommissionConstants>();
			try
			{
				// Builds a form-encoded body with each key and value URL-encoded, e.g.
				// "method=apiwise_commission_earned&user_id=…". If a spinner has no selection yet,
				// encoding its null id throws, and the outer catch leaves the list empty and the
				// total "0".
				String data = URLEncoder.encode("method", "UTF-8") + "="+ URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("operator", "UTF-8") + "="+ URLEncoder.encode(s_SelectedOpr, "UTF-8");
				data += "&" + URLEncoder.encode("api", "UTF-8") + "="+ URLEncoder.encode(s_SelectedAPI, "UTF-8");
				data += "&" + URLEncoder.encode("from_date", "UTF-8") + "="+ URLEncoder.encode(s_fromDate, "UTF-8");
				data += "&" + URLEncoder.encode("to_date", "UTF-8") + "="+ URLEncoder.encode(s_toDate, "UTF-8");
				
				String strResponse = objRestfull.URLCaller("https://api-host.example/api/webservices.php",data,"");
				System.out.println("response is........."+strResponse);
				// The literal "Error" from URLCaller is treated as a failed connection. The dialog
				// is posted to the UI thread because this runs in the background.
				if(strResponse.equals("Error"))
				{
						getActivity().runOnUiThread(new Runnable()
						{
							  public void run() 
							  {
								  s_totalCommission="0";
								  CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
							  }
						});
				}else 
				if(strResponse.contains("status"))
				{
							s_totalCommission="0";
							try
							{
								getActivity().runOnUiThread(new Runnable()
								{
							  		public void run() 
							  		{
										  Toast.makeText(getActivity(), "No record found.", Toast.LENGTH_SHORT).show();
							  		}
								});

							}catch(Exception e)
							{
								e.printStackTrace();
							}
							
				}else
				{
					JSONObject jsonObject = new JSONObject(strResponse);
					
					// The total arrives as a string, is parsed to a double and is formatted with
					// at most two decimals and no trailing zeros. For example, "1234.5678" becomes
					// "1234.57" and "12.50" becomes "12.5". A non-numeric value throws into the
					// outer catch.
					double dTotalComm  = Double.parseDouble(jsonObject.getString("total_commission"));
					s_totalCommission  =  String.valueOf(new DecimalFormat("##.##").format(dTotalComm));
					
					JSONArray object_apiwiseCommission= jsonObject.getJSONArray("apiwise_commission_earned");
		        
		        	for(int i=0;i<object_apiwiseCommission.length();i++)
		        	{
		        		JSONObject apiwiseCommission = object_apiwiseCommission.getJSONObject(i);
		        		APIwiseCommissionConstants robj = new APIwiseCommissionConstants(getActivity());
		        
		                // Serial numbers come from the loop index, so the first row is "1".
		                robj.setSrNo(String.valueOf(i+1));
		                // optString gives an empty string for a missing key, so an incomplete row
		                // still appears with blank cells.
		                robj.setUser(apiwiseCommission.optString("username"));
		                robj.setAPI(apiwiseCommission.optString("api"));
		                robj.setOperator(apiwiseCommission.optString("operator"));
		                robj.setBalance(apiwiseCommission.optString("balance"));
		                robj.setCommission(apiwiseCommission.optString("commission"));
		                robj.setAmount(apiwiseCommission.optString("amount"));
		                robj.setPercent(apiwiseCommission.optString("percentage"));
		                robj.setDateTime(apiwiseCommission.optString("date"));
		                
		                Commission_Array.add(robj);
		        	}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				s_totalCommission="0";
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				// Runs on the UI thread. A new adapter is built each time over the list just
				// filled, and the total is shown even when it fell back to "0".
				CustomData.progressBarClose();

				commission_adapter = new CommissionAdapter(getActivity(), R.layout.apiwise_commission_list, Commission_Array);
	        
				lv_commission.setItemsCanFocus(false);
				lv_commission.setAdapter(commission_adapter);

	        	tv_totalCommission.setVisibility(View.VISIBLE);
	        	tv_totalCommission.setText(Html.fromHtml("Commission: <b>₹ "+s_totalCommission+"</b> "));
				
			}catch(Exception e)
			{
				
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads the operator choices into sp_opr. It is started only from GetAPISpinner's
	 * onPostExecute.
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
					// The list is recreated before the request, so on any failure the spinner
					// still receives an adapter, just an empty one.
					oprlist = new ArrayList<OperatorConstants>();
					try
					{
						String data = URLEncoder.encode("method", "UTF-8") + "="+ URLEncoder.encode(methodOPR, "UTF-8");
						data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
						data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
						data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android", "UTF-8");
						
						String strResponse = objRestfull.URLCaller("https://api-host.example/api/webservices.php",data,"");
						
						if(strResponse.equals("Error"))
						{
								getActivity().runOnUiThread(new Runnable()
								{
									  public void run() 
									  {
										  CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
									  }
								});
						}else
						{
								// A reply that is not JSON throws to the outer catch. The inner
								// catch below covers a missing "operator_list" or a bad entry and
								// keeps the operators parsed before it.
								JSONObject jsonObject = new JSONObject(strResponse);
								System.out.println("JSON Responce....."+jsonObject);
						    
								try
								{
										JSONArray object_operatordata= jsonObject.getJSONArray("operator_list");
							        	for(int i=0;i<object_operatordata.length();i++)
							        	{
							        		JSONObject optobj_data = object_operatordata.getJSONObject(i);
									        
							        		OperatorConstants sobj = new OperatorConstants(getActivity());
							                sobj.setOprName(optobj_data.optString("opr_name"));
							                sobj.setOprId(optobj_data.optString("opr_id"));
						                
							                oprlist.add(sobj);
							        	}
							 	}catch(Exception e)
							 	{
							 		e.printStackTrace();
							 	}   
						}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
	            return "";
			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
					CustomData.progressBarClose();
						
						// ArrayAdapter shows each item through its toString() in the dropdown.
						opr_adapter = new  ArrayAdapter<OperatorConstants>(getActivity(),android.R.layout.simple_spinner_dropdown_item,oprlist);
						sp_opr.setAdapter(opr_adapter);
					
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}	
	/**
	 * Loads the API choices into sp_api, then starts the operator load.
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
					// Same pattern as the operator task: a fresh list, form-encoded credentials,
					// then parsing of the "api_list" array.
					apilist = new ArrayList<APIconstants>();
					try
					{
						String data = URLEncoder.encode("method", "UTF-8") + "="+ URLEncoder.encode(methodAPI, "UTF-8");
						data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
						data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
						data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android", "UTF-8");
						
						String strResponse = objRestfull.URLCaller("https://api-host.example/api/webservices.php",data,"");
						
						if(strResponse.equals("Error"))
						{
								getActivity().runOnUiThread(new Runnable()
								{
									  public void run() 
									  {
										  CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");
									  }
								});
						}else
						{
								JSONObject jsonObject = new JSONObject(strResponse);
								System.out.println("JSON Responce....."+jsonObject);
						    
								try
								{
										JSONArray object_apidata= jsonObject.getJSONArray("api_list");
							        	for(int i=0;i<object_apidata.length();i++)
							        	{
							        		JSONObject apiobj_data = object_apidata.getJSONObject(i);
									        
							        		APIconstants sobj = new APIconstants(getActivity());
							                sobj.setAPIName(apiobj_data.optString("api_name"));
							                sobj.setAPIId(apiobj_data.optString("api_id"));
						                
							                apilist.add(sobj);
							        	}
							 	}catch(Exception e)
							 	{
							 		e.printStackTrace();
							 	}   
						}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
	            return "";
			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
					CustomData.progressBarClose();
					api_adapter = new  ArrayAdapter<APIconstants>(getActivity(),android.R.layout.simple_spinner_dropdown_item,apilist);
					sp_api.setAdapter(api_adapter);
					
					// Chained here rather than started alongside, so the two list loads and their
					// progress dialogs run one after the other.
					new GetOprSpinner().execute();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			super.onPostExecute(result);
		}
	}	
	/**
	 * One handler for both date dialogs. It uses ClickedButton to decide which field and which s_
	 * date to update.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener 
	{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
			{
					int mYear = year;
					int mMonth = monthOfYear;
					int mDay = dayOfMonth;
		
					// == compares references. It matches because ClickedButton was assigned these
					// same string literals, which Java interns.
					if(ClickedButton=="fromDate")
					{
						// monthOfYear is zero-based, hence the +1. No zero padding is added, so
						// day 5 with monthOfYear 2 gives "5-3-" plus the year, unlike the "05-03-"
						// form set at startup.
						et_fromDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
						s_fromDate=et_fromDate.getText().toString();
					}
					else if(ClickedButton=="toDate")
					{
							et_toDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
							s_toDate=et_toDate.getText().toString();
					}
		  	}
	}
}
