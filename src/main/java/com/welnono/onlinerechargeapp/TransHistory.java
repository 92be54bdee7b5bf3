/*
 * Shows a chosen customer's transaction history as a list: a spinner of customers loaded from the
 * web service drives a second request for that customer's transactions. On activity creation the
 * fragment looks up its views in the host activity, registers the spinner listener and starts
 * Getcustomer, which posts the stored credentials and fills the spinner from the "cust" array.
 * Each spinner selection stores the customer ID in the static s_SelectedCustomer and starts
 * GetResult. GetResult posts that ID, turns the "trans" array into maps with paymentid, amount,
 * payment_type and date, and binds them in reverse order to the ListView, or clears it when there
 * are none.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.TransactionConstant;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransHistory extends Fragment{

	String method=null,methodCustomerList=null;
	Button bExport;
	TextView  t_displaytransactionid, t_displaydata,t_displayamount, t_displaytype;
	ArrayList<HashMap<String, String>> payhislist;
	ListView lv_payhistory;
	RestFullServiceCaller objRestfull = null;
	private ArrayAdapter<TransactionConstant> customer_adapter = null;
	private ArrayList<TransactionConstant> customerlist = null;
	Spinner s_selecttype;
	 /**
	  * Static, so it is shared by every instance of this fragment; the spinner listener writes it
	  * and GetResult reads it when it builds its request.
	  */
	 private static String s_SelectedCustomer=null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.transactionlist, container, false);
	}
	/**
	 * Views are looked up through getActivity(), which works because onActivityCreated runs after
	 * onCreateView has inflated the layout.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		objRestfull = new RestFullServiceCaller();
		method = "custTranshist";
		methodCustomerList="getCustomerlist";
		s_selecttype = (Spinner) getActivity().
				findViewById(R.id.stransaction_list_view);
		lv_payhistory = (ListView) getActivity().
				findViewById
				(R.id.ltransaction_list_listview);
		t_displaytransactionid = (TextView) getActivity().
				findViewById
				(R.id.thistory_transaction_DISPLAY_USERID);
		t_displaydata = (TextView) getActivity().
				findViewById
				(R.id.thistory_transaction_DISPLAY_DATE);
		t_displayamount = (TextView) getActivity().
				findViewById(
				R.id.thistory_transaction_DISPLAY_AMOUNT);
		t_displaytype = (TextView) getActivity().
				findViewById(
				R.id.thistory_transaction_DISPLAY_TYPE);
		
		// Setting the adapter in Getcustomer makes the spinner report its first item as selected,
		// so the first customer's history loads without a tap; each later selection starts a fresh
		// GetResult.
		s_selecttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(
					AdapterView<?> parent, View view, int position,
					long id) {

				TransactionConstant customerSelected = (TransactionConstant) parent
						.getItemAtPosition(position);

				System.out.println("USER is:" + customerSelected.getOprId());
				s_SelectedCustomer = customerSelected.getOprId();
				if (GlobalConstant
						.isNetworkAvailable(getActivity())) {
					new GetResult().execute();
				} else {
					CustomData.customDialogDisplay(
							getActivity(),
							"No internet connection..");
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// The listener is registered before this task fills the spinner, so the automatic first
		// selection is not missed.
		new Getcustomer().execute();  
	}
	
	private class Getcustomer extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{

			// The progress bar opened here is closed in onPostExecute.
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();


		}
		@Override
		protected String doInBackground(String... params) {
			// A new list on each run; if the request fails or returns "Error", the list stays
			// empty and the spinner shows no customers.
			customerlist = new ArrayList<TransactionConstant>();
			try {
				String data = URLEncoder.encode("method", "UTF-8")
						+ "="
						+ URLEncoder.encode(methodCustomerList,
								"UTF-8");
				data += "&"
						+ URLEncoder.encode("username",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(getActivity(),
										GlobalConstant.UserName), "UTF-8");
				data += "&"
						+ URLEncoder.encode("user_id",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(
								Util.getSharedPrefrenceValue(
										getActivity(),
										GlobalConstant.UserId),
								"UTF-8");
				data += "&"
						+ URLEncoder.encode("password",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(
								getActivity(),
								GlobalConstant.Password), "UTF-8");
				data += "&"
						+ URLEncoder.encode("applnType",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(
								"android",
								"UTF-8");
				// The regex replaces only the password value up to the next '&'; because values
				// are URL-encoded, an '&' inside a password is "%26". For example
				// "password=ab%26c&applnType=android" is logged as
				// "password=****&applnType=android".
				System.out.println("data is ....."
						+ data.replaceAll("password=[^&]*", "password=****"));
				String strResponse = objRestfull
						.URLCaller("https://api.topup-portal.example/api/webservices.php",
								data, "");
				System.out.println("response is ....."
						+ strResponse);
				if (strResponse.equals("Error")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CustomData
									.customDialogDisplay(
											getActivity(),
											"Server connection failed. Please try later.");

						}
					});
				} else {
					JSONObject jsonObject = new JSONObject(
							strResponse);
					System.out
							.println("JSON Responce....."
									+ jsonObject);

					// The inner catch stops the loop at the first bad entry, but customers added
					// before it stay in the list.
					try {
						JSONArray object_operatordata = jsonObject
								.getJSONArray("cust");
						for (int i = 0; i < object_operatordata
								.length(); i++) {
							JSONObject optobj_data = object_operatordata
									.getJSONObject(i);
							// optString returns "" for a missing id or name instead of throwing,
							// so incomplete entries are still added.
							TransactionConstant sobj = new TransactionConstant(
									getActivity());
							sobj.setOprId(optobj_data
									.optString("id"));
							sobj.setOprName(optobj_data
									.optString("name"));
							customerlist.add(sobj);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				CustomData.progressBarClose();

				// ArrayAdapter displays each item's toString() text in the dropdown.
				customer_adapter = new ArrayAdapter<TransactionConstant>
				(getActivity(),
						android.R.layout.simple_spinner_dropdown_item,
						customerlist);
				s_selecttype.setAdapter(customer_adapter);

			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);

		} 
		}
	
	private class GetResult extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(String... params) {
			// Replaced on every run, so the list never mixes rows from an earlier customer.
			payhislist = new ArrayList<HashMap<String, String>>();
			try 
			{
				String data = URLEncoder.encode("method",
						"UTF-8")
						+ "="
						+ URLEncoder.encode(method,
								"UTF-8");
				data += "&"
						+ URLEncoder.encode("applnType",
								"UTF-8")
						+ "="
						+ URLEncoder
								.encode("android",
										"UTF-8");
				data += "&"
						+ URLEncoder.encode("username",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),
								GlobalConstant.UserName),
										
								"UTF-8");
				data += "&"
						+ URLEncoder.encode("user_id",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),
								GlobalConstant.UserId),
										
								"UTF-8");
				data += "&"
						+ URLEncoder.encode("password",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),
								GlobalConstant.Password),
										
								"UTF-8");
				// s_SelectedCustomer is always set first, since this task is only started from the
				// spinner listener after it stores the ID.
				data += "&"
						+ URLEncoder.encode("cust_id", "UTF-8")
						+ "="
						+ URLEncoder.encode(s_SelectedCustomer,
								"UTF-8");
				System.out.println("data is ....." + data.replaceAll("password=[^&]*", "password=****"));
				String strResponse = objRestfull
						.URLCaller("https://api.topup-portal.example/api/webservices.php",
								data, "");
				System.out.println("response is ....."
						+ strResponse);
				if (strResponse.equals("Error")) 
				{
					getActivity().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
									CustomData
											.customDialogDisplay(getActivity(),
													"Server connection failed. Please try later.");

								}
							});
				} 
				else 
				{
					JSONObject jsonObject = new JSONObject(
							strResponse);
					// An empty "trans" string means no records. Otherwise Android's getString
					// coerces the value to text, and the array is read again below with
					// getJSONArray.
					String response_data = jsonObject.getString("trans");
					System.out.println(response_data);
						if (response_data.equals("")) 
						{
							try {
								getActivity()
										.runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														CustomData
																.customDialogDisplay(getActivity(),
																		"No records found.");

													}
												});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						else 
						{
							JSONArray object_paymentdata = jsonObject
									.getJSONArray("trans");
							for (int i = 0; i < object_paymentdata
									.length(); i++) 
							{
								// getString throws if an entry lacks any of the four fields; the
								// outer catch ends parsing, and the maps added before that entry
								// are still shown.
								JSONObject paymenthistory = object_paymentdata
										.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("paymentid",
										paymenthistory
												.getString("paymentid"));
								map.put("amount", paymenthistory
										.getString("amount"));
								map.put(
										"payment_type",
										paymenthistory
												.getString("payment_type"));
								map.put("date", paymenthistory
										.getString("date"));
								payhislist.add(map);

							}

						}
					
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return "";

		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
				// once.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!(payhislist.isEmpty())) 
						{
							// newest entries first
							Collections.reverse(payhislist);
							// The from keys and to view IDs pair by position (paymentid to USERID,
							// amount to AMOUNT, payment_type to TYPE, date to DATE), so both
							// arrays must keep the same length and order.
							ListAdapter adapter = new SimpleAdapter(
									getActivity(),
									payhislist,
									R.layout.history_transaction, new String[] {
											"paymentid","amount",
											"payment_type",
											"date"}, new int[] {
											R.id.thistory_transaction_DISPLAY_USERID,
											R.id.thistory_transaction_DISPLAY_AMOUNT,
											R.id.thistory_transaction_DISPLAY_TYPE,
											R.id.thistory_transaction_DISPLAY_DATE});
							lv_payhistory
									.setAdapter(adapter);
							
						}
						else
						{
							// With no rows, the adapter is removed so the previous customer's
							// transactions are not left on screen.
							lv_payhistory.setAdapter(null);
						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// In its own try so the progress bar is closed even if binding the list threw.
				CustomData.progressBarClose();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
