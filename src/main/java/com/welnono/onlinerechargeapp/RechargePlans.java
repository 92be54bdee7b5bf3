/*
 * Shows a screen where the user picks an operator, a circle and a plan type, fetches the matching
 * recharge plans from a web service and lists them. Each listed plan has a button that opens
 * PrepaidRecharge prefilled. When the host activity is created, GetResultSpinner posts the
 * searchplan request off the main thread and fills the three spinners from the operator, circle
 * and plan arrays of the JSON reply. The spinner listeners copy the user's choices into static
 * fields, and GETRechargePlansResult sends those values with the fetchplan request once the search
 * button passes its checks. Results are shown through RecPlansCustomAdapter, whose row buttons
 * pass the operator index, circle index and plan amount on in a Bundle.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.RechargePlanCircle;
import com.welnono.util.RechargePlanOperator;
import com.welnono.util.RechargePlanTraffic;
import com.welnono.util.RechargePlansConstants;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargePlans extends Fragment {
	Button t_search;
	Spinner sp_selectoperator,sp_selectcircle,sp_selecttraffictype;
	ArrayList<HashMap<String, String>> plansearch_list;
	/**
	 * These are static, so the last selections outlive this fragment instance and are shared by
	 * every instance. Each stays null until its spinner reports a selection.
	 */
	private static String s_SlectedOptrID=null;
	private static String s_SlectedCircleID=null;
	/**
	 * Holds the plan type name, not its id, because the traffic listener reads getStatusNameT.
	 */
	private static String s_SlectedTrafficID=null;
	ListView plan_list;
	LinearLayout layout_row;
	RecPlansCustomAdapter plan_Adapter;
	/**
	 * Set in onActivityCreated. method names the request that loads the spinner lists, and method1
	 * names the request that fetches plans.
	 */
	String method=null;
	String method1=null;
	/**
	 * Set from the selected operator and circle ids only when a plan search returns at least one
	 * plan, and 0 before that. They go to PrepaidRecharge as its operator and circle arguments.
	 */
	int OprIndex = 0, CirIndex = 0;
	/**
	 * Replaced with a new list at the start of every plan fetch, so the adapter built afterwards
	 * shows only the latest results.
	 */
	private ArrayList<RechargePlansConstants> recplan_Array=null;
	private ArrayAdapter<RechargePlanOperator> operator_adapter = null;
	private ArrayList<RechargePlanOperator> operatorlist = null;
	private ArrayAdapter<RechargePlanCircle> circle_adapter = null;
	private ArrayList<RechargePlanCircle> circlelist = null;
	private ArrayAdapter<RechargePlanTraffic> traffic_adapter = null;
	private ArrayList<RechargePlanTraffic> trafficlist = null;
	RestFullServiceCaller objRestfull = null;
	private String strmessage = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.layout_rechargeplans, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		objRestfull = new RestFullServiceCaller();
		method="searchplan";
		method1="fetchplan";

		// Views are looked up through the activity rather than through rootView. This works here
		// because by onActivityCreated the fragment's view is already part of the activity's
		// hierarchy.
		plan_list = (ListView)getActivity().findViewById(R.id.llayout_rechargeplans_DISPLAYRESULTlv);
		t_search = (Button) getActivity().findViewById(R.id.brechargeplans_SEARCHbt);
		sp_selectoperator = (Spinner) getActivity().findViewById(R.id.srechargeplans_SELECTOPERATORsp);
		sp_selectcircle = (Spinner) getActivity().findViewById(R.id.srechargeplans_SELECTCIRCLEsp);
		sp_selecttraffictype = (Spinner) getActivity().findViewById(R.id.srechargeplans_SELECTTRAFFICTYPEsp);

		// Spinner data is loaded once per activity creation. Without a network, the spinners get
		// no adapter and stay empty.
		if (GlobalConstant.isNetworkAvailable(getActivity())) {
			new GetResultSpinner().execute();
		}
		else{
			CustomData.customDialogDisplay(getActivity(), "No internet connection.");
		}

		sp_selectoperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				RechargePlanOperator optselected =(RechargePlanOperator)parent.getItemAtPosition(position);
				// The operator id is sent later with the plan request and is also parsed to an int
				// for OprIndex.
				s_SlectedOptrID = optselected.getStatusId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
														}	});

		sp_selectcircle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				RechargePlanCircle optselected =(RechargePlanCircle)parent.getItemAtPosition(position);
				System.out.println("ID is:"+optselected.getStatusId());
				s_SlectedCircleID = optselected.getStatusId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
														}	});

		sp_selecttraffictype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				RechargePlanTraffic optselected =(RechargePlanTraffic)parent.getItemAtPosition(position);
				// Reads the name rather than the id, so the type parameter of the plan request
				// carries the plan type's name.
				s_SlectedTrafficID = optselected.getStatusNameT();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
														}	});

		t_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a plain ArrayAdapter the item id equals the position, so "> 0" rejects the
				// first entry of each spinner. For example, picking the first operator shows
				// "Select operator." With no adapter or no selection, the id is
				// AdapterView.INVALID_ROW_ID, which is negative and is rejected too.
				if(sp_selectoperator.getSelectedItemId()>0){
					if(sp_selectcircle.getSelectedItemId()>0){
						if(sp_selecttraffictype.getSelectedItemId()>0){
							if(GlobalConstant.isNetworkAvailable(getActivity())){
								// The button stays disabled until
								// GETRechargePlansResult.onPostExecute re-enables it, so a second
								// search cannot start while one is running.
								t_search.setEnabled(false);
								new GETRechargePlansResult().execute();
							}
							else
								Toast.makeText(getActivity(), "No internet connection.", Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(getActivity(), "Select a plan type.", Toast.LENGTH_SHORT).show();
					}
					else
						Toast.makeText(getActivity(), "Select circle.", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getActivity(), "Select operator.", Toast.LENGTH_SHORT).show();
			}	});

														  }

//  Custom List View Adapter

	private class RecPlansCustomAdapter extends ArrayAdapter<RechargePlansConstants>{

		Context context;
		int layoutResourceId;
		/**
		 * Points at the same list passed to super, so data.get(position) and the adapter's own
		 * item count refer to one list.
		 */
		ArrayList<RechargePlansConstants> data = new ArrayList<RechargePlansConstants>();

		public RecPlansCustomAdapter(Context context, int layoutResourceId, ArrayList<RechargePlansConstants> data){
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when the ListView offers one; the holder stored in its tag
			// avoids repeating findViewById on every bind.
			View row = convertView;
			PlanHolder holder = null;

			if(row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new PlanHolder();

				holder.textRupee = (TextView) row.findViewById(R.id.trowviewrechargeplans_DISPLAYRUPEEStv);
				holder.textDays = (TextView) row.findViewById(R.id.trowviewrechargeplans_DISPLAYDAYStv);
				holder.textDescription= (TextView) row.findViewById(R.id.trowviewrechargeplans_DISCRIPTIONtv);
				holder.textSearch= (Button) row.findViewById(R.id.browviewrechargeplans_SEARCHb);

				row.setTag(holder);
			}
			else
			{
				holder = (PlanHolder)row.getTag();
			}

			// Declared final so the click listener below can capture the plan shown in this row.
			final RechargePlansConstants plandata = data.get(position);

			holder.textRupee.setText("Rs. " + plandata.getPlanAmount());
			holder.textDays.setText(plandata.getPlanData() + " Days");

			holder.textDescription.setText(plandata.getPlandescription());
			// A new listener is set every time a row is bound, replacing the one left from
			// whatever plan the recycled row showed before.
			holder.textSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// CirIndex and OprIndex are read when the button is clicked, not when the row
					// was built, so they reflect the latest search that returned plans.
					bundle.putInt("circle", CirIndex);
					bundle.putInt("operator", OprIndex);
					bundle.putString("amount", plandata.getPlanAmount());
					Fragment fragment = null;
					fragment = new PrepaidRecharge();
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					// Using replace together with addToBackStack lets Back return to this plan
					// list.
					fragmentManager.beginTransaction().replace(R.id.l_frame_layout, fragment, "prepaid").addToBackStack(null).commit();
				}

			});
			return row;
		}
		/**
		 * Caches a row's views and is stored in the row's tag.
		 */
		class PlanHolder
		{
			TextView textDays,textDescription,textRupee;
			Button textSearch;
		}
	}

//  Creating Spinner for operator, circle, traffic type.

	private class GetResultSpinner extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog opened here is closed in onPostExecute.
			CustomData.progressBar(getActivity(), "Loading...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			// New lists are made on every run. If the request fails they stay empty, and
			// onPostExecute then gives the spinners empty adapters.
			operatorlist = new ArrayList<RechargePlanOperator>();
			circlelist = new ArrayList<RechargePlanCircle>();
			trafficlist = new ArrayList<RechargePlanTraffic>();

			try {

				// Builds a form-encoded body in which each key and value is URL-encoded in UTF-8
				// and pairs are joined with "&", e.g.
				// method=searchplan&applnType=android&user_id=...&password=....
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android", "UTF-8");
				// User id and password are read from shared preferences through Util and sent with
				// both requests in this class.
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");

				String url = "https://recharge.example/api/webservices.php";
				String strResponse = objRestfull.URLCaller(url, data, "");
				System.out.println("response is........." + strResponse);

				// A reply equal to "Error" is treated as a connection failure. The dialog is
				// posted through runOnUiThread because this method runs on a background thread.
				if(strResponse.equals("Error")){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
						}
					});
				}
				else{

                    JSONObject jsonObject = new JSONObject(strResponse);

                /* JSonObject's property has JsonArray in it. */
					try {
						JSONArray object_operatordata = jsonObject
								.getJSONArray("operator");
						for(int i=0; i< object_operatordata.length(); i++) {
							JSONObject optobj_data = object_operatordata.getJSONObject(i);
							RechargePlanOperator operator = new RechargePlanOperator(getActivity());
							operator.setStatusName(optobj_data.optString("name"));
							operator.setStatusId(optobj_data.optString("id"));
							operatorlist.add(operator);
						}
						JSONArray object_circledata = jsonObject
								.getJSONArray("circle");
						for(int i=0; i< object_circledata.length(); i++) {
							JSONObject optobj_data = object_circledata.getJSONObject(i);
							RechargePlanCircle circle = new RechargePlanCircle(getActivity());
							String CircleName;
							// Any circle name containing MAHARASHTRA is shown as MAHARASHTRA AND
							// GOA, while the id is kept as received.
							if (optobj_data.optString("name").contains("MAHARASHTRA")){
								CircleName = "MAHARASHTRA AND GOA";
							}
							else {
								CircleName = optobj_data.optString("name");
							}
							circle.setStatusName(CircleName);
							circle.setStatusId(optobj_data.optString("id"));
							circlelist.add(circle);
						}
						JSONArray object_trafficdata = jsonObject
								.getJSONArray("plan");
						for(int i=0; i< object_trafficdata.length(); i++) {
							JSONObject optobj_data = object_trafficdata.getJSONObject(i);
							RechargePlanTraffic traffic = new RechargePlanTraffic(getActivity());
							traffic.setStatusNameT(optobj_data.optString("name"));
							traffic.setStatusIdT(optobj_data.optString("id"));
							trafficlist.add(traffic);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned string is not used; onPostExecute reads the shared list fields instead.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				CustomData.progressBarClose();
				// Each spinner gets an adapter over its list, and ArrayAdapter shows each item's
				// toString text.
				operator_adapter = new ArrayAdapter<RechargePlanOperator>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, operatorlist);
				sp_selectoperator.setAdapter(operator_adapter);
				circle_adapter = new ArrayAdapter<RechargePlanCircle>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, circlelist);
				sp_selectcircle.setAdapter(circle_adapter);
				traffic_adapter = new ArrayAdapter<RechargePlanTraffic>(
						getActivity(), android.R.layout.simple_spinner_dropdown_item, trafficlist);
				sp_selecttraffictype.setAdapter(traffic_adapter);
			} catch (Exception e) {e.printStackTrace();}
			super.onPostExecute(result);
		}
	}

//   Fetch latest plan's AsyncTask

	private class GETRechargePlansResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			CustomData.progressBar(getActivity(), "Loading Plans...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The list is replaced before the request, so a failed or empty search leaves an empty
			// list for onPostExecute.
			recplan_Array = new ArrayList<RechargePlansConstants>();
			try {
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "="+ URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "="+ URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				// Sends the operator id, circle id and plan type name stored by the spinner
				// listeners.
				data += "&" + URLEncoder.encode("operator", "UTF-8") + "="+ URLEncoder.encode(s_SlectedOptrID, "UTF-8");
				data += "&" + URLEncoder.encode("circle", "UTF-8") + "="+ URLEncoder.encode(s_SlectedCircleID, "UTF-8");
				data += "&" + URLEncoder.encode("type", "UTF-8") + "="+ URLEncoder.encode(s_SlectedTrafficID, "UTF-8");

				String url = "https://recharge.example/api/webservices.php";
				String strResponse = objRestfull.URLCaller(url, data, "");
				System.out.println("response is........." + strResponse);

				if(strResponse.equals("Error")){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
						}
					});
				}
				else{

					JSONObject jsonObject_plan = new JSONObject(strResponse);
					// getString returns the JSON text when "response" holds an array, so only an
					// empty string takes the no-plans branch.
					String stritem = jsonObject_plan.getString("response");

					if(stritem.equals("")){
						try{
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getActivity(), "No plans found.", Toast.LENGTH_SHORT).show();
								}
							});
						}
						catch(Exception e){e.printStackTrace();}
					}
					else{
						JSONArray object_plandata = jsonObject_plan.getJSONArray("response");
						try {
							for (int i = 0; i < object_plandata.length(); i++) {
								JSONObject plans_data = object_plandata.getJSONObject(i);
								RechargePlansConstants plan = new RechargePlansConstants(getActivity());
								plan.setPlanAmount(plans_data.optString("amount"));
								// The reply key is spelled validty. Its value is shown in the row
								// followed by " Days".
								plan.setPlanData(plans_data.optString("validty"));
								plan.setPlanDescription(plans_data.optString("desc"));
								recplan_Array.add(plan);
								// This only runs when the reply has at least one plan, so after an
								// empty search OprIndex and CirIndex keep their values from the
								// previous search.
								OprIndex = Integer.parseInt(s_SlectedOptrID);
								CirIndex = Integer.parseInt(s_SlectedCircleID);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}  catch (Exception e) {e.printStackTrace();}
			// The result string is not used; the plan list reaches onPostExecute through
			// recplan_Array.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				CustomData.progressBarClose();

				// A new adapter is built over the freshly made list each time. If the fetch failed
				// the list is empty, so the ListView is cleared.
				plan_Adapter = new RecPlansCustomAdapter(getActivity(), R.layout.rowview_rechargeplans, recplan_Array);
				plan_list.setItemsCanFocus(false);
				plan_list.setAdapter(plan_Adapter);
			} catch (Exception e) {e.printStackTrace();}
			// Kept outside the try so the search button comes back even if building the adapter
			// throws.
			t_search.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host is a MainActivity with a support action bar. The title and the checked
		// navigation item are reset on every resume, including when returning from PrepaidRecharge
		// through the back stack.
		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		mainActivity.getSupportActionBar().setTitle("Recharge Plans");
		((MainActivity) getActivity()).navigationView.setCheckedItem(R.id.nav_recharge_plans);
	}
}
