/*
 * Drives an electricity bill payment form inside a fragment: the user picks a provider, the
 * matching extra-detail panel appears, the inputs are validated, and the payment is sent either to
 * a web service from a background task or, in SMS mode, as a text message. The provider spinner
 * listener turns the chosen name into an operator code, shows the matching one of six LinearLayout
 * panels and raises the matching boolean flag. The pay button chooses its validation rules from
 * which panel is visible, while PAYBILLGETPOSTResult chooses the request fields from the flags.
 * The click handler copies the form values into fields on the UI thread before the task starts,
 * and doInBackground reads those fields. The pay button stays disabled while a request runs and is
 * re-enabled in onPostExecute, which clears the form only when the request did not fail.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * All form state lives in instance fields shared by the listeners set up in onActivityCreated and
 * by the PAYBILLGETPOSTResult task. The static fields are also shared by every instance of this
 * fragment.
 */
public class ElectricityBillPay extends Fragment {
	/**
	 * Request method name, assigned in doInBackground just before each body is built, so any value
	 * left from an earlier request is overwritten.
	 */
	private static String method1 = null;
	private static String method=null;
	/**
	 * Sent as applnType in every request body and set to "android" in onActivityCreated.
	 */
	private static String s_apptype=null;
	/**
	 * Delivery mode, read once from shared preferences in onActivityCreated. Only the exact string
	 * "GPRS" selects the web service; any other value is treated as SMS mode. It must not be null,
	 * because the listeners call equals on it.
	 */
	private String Setting_sms_gprs;
	Button b_paybill=null;
	EditText ed_accountnumber=null,ed_amount=null,ed_ConsumerName=null,ed_ConsumerContactNo=null;
	String strmessage=null;
	RestFullServiceCaller objRestfull = null;
	/**
	 * Selected_Operator holds the spinner text. operator_originalid is the code looked up for it
	 * in GlobalConstant.Operators1DigitCode, and it drives the choice of panel, the SMS text and
	 * the operator request field.
	 */
	private String Selected_Operator=null,operator_originalid=null;
	/**
	 * Position of the chosen provider; 0 is treated as no provider chosen.
	 */
	private int Selected_OperatorPosition=0;
	/**
	 * Snapshots of the inputs taken by the pay button, read later by doInBackground. The region
	 * listener also sets s_CodeTNEB and s_RegionTNEB, and doInBackground writes message and status
	 * from the reply.
	 */
	private String message=null,status=null,s_accnumber,s_amount,s_ContactNo=null,s_ConsumerName=null,s_CodeTNEB=null,s_RegionTNEB=null;
	private static String recharge_type=null;
	Spinner sp_selectprovider,sp_RegionTNEB,sp_BillingUnit_MSEB,sp_Consumer_City,sp_Consumer_Type,sp_Consumer_ElectricalSection;
	EditText et_CodeTNEB,ed_Processing_Cycle,ed_Bescom_Email_ID,ed_Bescom_Address,ed_Bescom_Due_Date,ed_Consumer_TorrentEmailId,ed_Consumer_GVCLEmailId,ed_Consumer_BillNumber;
	LinearLayout l_TNEB,l_MSEB,l_BESCOM,l_TORRENT,l_GVCL,l_KSEB;
	/**
	 * Each *_identifier flag becomes true only where the provider listener makes its panel
	 * visible. doInBackground uses these flags, not visibility, to choose the request fields.
	 */
	private Boolean MSEB_identifier=false;
	/**
	 * s_MSEBBillingUnit keeps the spinner text and s_MSEBBillingUnit_Numeric keeps only its
	 * digits, which is the value sent as bill_unit.
	 */
	String s_MSEBBillingUnit=null,s_MSEB_ProcessingCycle=null,s_MSEBBillingUnit_Numeric=null;
	private Boolean BESCOM_identifier=false;
	String s_BESCOM_EmailId=null,s_BESCOM_Address=null,s_BESCOM_DueDate=null;
	ImageButton ib_BescomCal;
	/**
	 * Calendar taken when the fragment object is created. mYear, mMonth and mDay are read from it
	 * once, are never reassigned, and set the date the due-date picker opens on.
	 */
	final Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	private Boolean TORRENT_identifier=false;
	String s_Torrent_ConCity=null,s_Torrent_EmailId=null;
	private Boolean GVCL_identifier=false;
	String s_GVCl_ConType=null,s_GVCL_EmailId=null;
	private Boolean KSEB_identifier=false;
	String s_KSEb_EleSec=null,s_KSEB_BillNo=null,s_KSEB_EleSec_Numeric=null;
	private Boolean TNEB_identifier=false;
	/**
	 * Raw reply text from the web service, parsed in doInBackground.
	 */
	private String strResponse=null;
	/**
	 * Set by doInBackground on an "Error" reply or on any exception. onPostExecute reads it to
	 * choose the dialog and then sets it back to false, so the next request starts from false.
	 */
	private boolean ErrorInd=false;
	
	/**
	 * Only inflates the layout. Passing false leaves it to the fragment manager to add the view to
	 * container. The views are looked up and wired in onActivityCreated.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_electricity, container, false);
		return rootView;
	}
	
	/**
	 * Reads the delivery mode, finds the views through the host activity and installs every
	 * listener. The click handlers depend on the fields set here, so this must run before any user
	 * input.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Setting_sms_gprs= Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);//This reads whether setting is SMS/GPRS 
		// One caller instance, reused by every request this fragment sends.
		objRestfull = new RestFullServiceCaller();
		// Fixed values for the request body: applnType, and the type field used by the
		// recharges-method paths.
		s_apptype="android";
		recharge_type="electricity";
		// Views are looked up with getActivity().findViewById, which works because the inflated
		// layout is already attached to the activity when onActivityCreated runs.
		b_paybill= (Button) getActivity().findViewById(R.id.blayout_electricity_RECHARGEbt);
		ed_accountnumber=(EditText) getActivity().findViewById(R.id.elayout_electricity_CONSUMERNOet);//CONSUMERNOet
		ed_amount=(EditText) getActivity().findViewById(R.id.elayout_electricity_AMOUNTet);//AMOUNTet
		sp_selectprovider=(Spinner) getActivity().findViewById(R.id.splayout_electricity_OPERATORsp);//OPERATOR
		l_TNEB=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_TNEBLAYOUTl);//TNEBLAYOUT
		et_CodeTNEB=(EditText) getActivity().findViewById(R.id.elayout_electricity_TNEBCODEet);//TNEBCODE
		ed_ConsumerName=(EditText) getActivity().findViewById(R.id.elayout_electricity_CONSUMERNAMEet);//CONSUMERNAMEet
		ed_ConsumerContactNo=(EditText) getActivity().findViewById(R.id.elayout_electricity_CONTACTNOet);//CONTACTNOet
		sp_RegionTNEB=(Spinner) getActivity().findViewById(R.id.splayout_electricity_TNEBREGIONsp);//TNEBREGION
		l_MSEB=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_MSEBLAYOUT2);//MSEBLAYOUT
		sp_BillingUnit_MSEB=(Spinner) getActivity().findViewById(R.id.splayout_electricity_MSEB_BILLINGUNITsp);//MSEB_BILLINGUNIT
		ed_Processing_Cycle=(EditText) getActivity().findViewById(R.id.elayout_electricity_MSEBPROCESSINGCYCLEet);//MSEBPROCESSINGCYCLE
		l_BESCOM=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_BESCOMLAYOUT3);//BESCOMLAYOUT
		ed_Bescom_Email_ID=(EditText) getActivity().findViewById(R.id.elayout_electricity_BESCOMEMAILIDet);//BESCOMEMAILIDet
		ed_Bescom_Address=(EditText) getActivity().findViewById(R.id.elayout_electricity_BESCOMADDRESSet);//BESCOMADDRESSet
		ed_Bescom_Due_Date=(EditText) getActivity().findViewById(R.id.elayout_electricity_BESCOMDUEDATEet);//BESCOMDUEDATEet
		ib_BescomCal=(ImageButton) getActivity().findViewById(R.id.ilayout_electricity_BESCOMCALENDERib);//BESCOMCALENDERib
		l_TORRENT=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_TORRENTLAYOUT4);//TORRENTLAYOUT
		sp_Consumer_City=(Spinner) getActivity().findViewById(R.id.splayout_electricity_TORRENT_CONSUMERCITYsp);//TORRENT_CONSUMERCITYsp
		ed_Consumer_TorrentEmailId=(EditText) getActivity().findViewById(R.id.elayout_electricity_TORRENTEMAILIDet);//TORRENTEMAILIDet
		l_GVCL=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_DMUPGVCLLAYOUT5);//DMUPGVCLLAYOUT
		sp_Consumer_Type=(Spinner) getActivity().findViewById(R.id.splayout_electricity_DMUPGVCL_CONSUMERTYPEsp);//DMUPGVCL_CONSUMERTYPEsp
		ed_Consumer_GVCLEmailId=(EditText) getActivity().findViewById(R.id.elayout_electricity_DMUPGVCLEMAILIDet);//DMUPGVCLEMAILIDet
		l_KSEB=(LinearLayout) getActivity().findViewById(R.id.llayout_electricity_KSEBLAYOUT6);//KSEBLAYOUT
		sp_Consumer_ElectricalSection=(Spinner) getActivity().findViewById(R.id.splayout_electricity_KSEB_CONSUMERTYPEsp);//KSEB_CONSUMERTYPEsp
		ed_Consumer_BillNumber=(EditText) getActivity().findViewById(R.id.elayout_electricity_KSEBBILLNOet);//KSEBBILLNOet
		// IME_ACTION_DONE makes each keyboard offer a Done action instead of moving on to the next
		// field.
		ed_accountnumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_CodeTNEB.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_ConsumerName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_ConsumerContactNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Processing_Cycle.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Bescom_Email_ID.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Bescom_Address.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Bescom_Due_Date.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Consumer_TorrentEmailId.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Consumer_GVCLEmailId.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_Consumer_BillNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
        // Opens a date picker for the due-date field; mDateSetListener writes the chosen date back
        // into the field.
        ib_BescomCal.setOnClickListener(new View.OnClickListener(){
			// @TargetApi lets getDatePicker, an API 11 method, be called here without a lint
			// error.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onClick(View v){
				System.out.println("the selected "+mDay);
				// The picker opens on mYear, mMonth and mDay, the date the fragment was created,
				// not on the date already in the field.
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), new mDateSetListener(), mYear, mMonth, mDay);
				dialog.setTitle("Select Due Date");
				// No date after the current moment can be picked.
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
        });
		
		// Runs on every provider change. It resolves the operator code, clears inputs, resets the
		// sub-spinners and then, for codes that have a panel, shows that panel.
		sp_selectprovider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 Selected_Operator=sp_selectprovider.getSelectedItem().toString();
				 Selected_OperatorPosition=position;
	                // Position 0 is treated as a prompt entry and does nothing, so the previous
	                // code, panels and flags stay as they were.
	                if(Selected_OperatorPosition!=0){
		                // The display name is matched against GlobalConstant.OperatorsName
		                // ignoring case. If nothing matches, operator_originalid keeps its
		                // previous value.
		                for (String s_operator : GlobalConstant.OperatorsName) {
		            		if(s_operator.equalsIgnoreCase(Selected_Operator)){
		            			// indexOf compares with case-sensitive equals against the matched
		            			// entry itself, so it returns that entry's index, or the first
		            			// equal entry's index if names repeat.
		            			int position_get_operator = Arrays.asList(GlobalConstant.OperatorsName).indexOf(s_operator);
		            			// OperatorsName and Operators1DigitCode are read as parallel
		            			// arrays. For example, a name matched at index 5 gives the code
		            			// Operators1DigitCode[5].
		            			operator_originalid=GlobalConstant.Operators1DigitCode[position_get_operator];
		            			// Clears the common inputs, the GVCL email and the due date. Other
		            			// panel inputs, such as the processing cycle, BESCOM email,
		            			// address and bill number, keep their text until setEmpty.
		            			ed_ConsumerContactNo.setText("");
		            			ed_ConsumerName.setText("");
		            			ed_accountnumber.setText("");
		            			ed_amount.setText("");
		            			ed_Consumer_GVCLEmailId.setText("");
		            			ed_Bescom_Due_Date.setText("");
		            			// Puts each sub-spinner back on its first entry, which the
		            			// pay-button checks reject through getSelectedItemId()>0 until the
		            			// user picks again.
		            			sp_Consumer_Type.setSelection(0);
		            			sp_BillingUnit_MSEB.setSelection(0);
		            			sp_Consumer_City.setSelection(0);
		            			sp_Consumer_ElectricalSection.setSelection(0);
		            			sp_RegionTNEB.setSelection(0);
		            			if(operator_originalid=="48"||operator_originalid=="49"||operator_originalid=="51"||
		            					operator_originalid=="52"||operator_originalid=="53"||operator_originalid=="54"||
		            					operator_originalid=="71"||operator_originalid=="83"){
		            				l_MSEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			TORRENT_identifier=false;
			        				MSEB_identifier=false;
			        				GVCL_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				TNEB_identifier=false;
		            			}
		        				// Only the codes listed below have a panel. Each case hides the
		        				// other five panels and clears their flags. It then shows its own
		        				// panel only in GPRS mode with a network connection; otherwise it
		        				// shows a toast or a dialog and leaves that panel unopened.
		        				switch (operator_originalid) {
								// Code 58 opens l_MSEB and raises MSEB_identifier.
								case "58"://MSEB
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
		   		    				TORRENT_identifier=false;
			        				TNEB_identifier=false;
			        				GVCL_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				// The panel opens only when the mode is GPRS and
			        				// GlobalConstant.isNetworkAvailable reports a connection,
			        				// because these providers' extra fields are sent only through
			        				// the web service.
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
		   		    						l_MSEB.setVisibility(View.VISIBLE);
				        					MSEB_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");//If SMS/GPRS setting is set to sms then this dialog will be shown to perform recharge through gprs
		   		    				}
									break;
								// Code 65 opens l_TORRENT, following the same pattern as the case
								// above.
								case "65"://Torrent
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				GVCL_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_TORRENT.setVisibility(View.VISIBLE);
				        					TORRENT_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// Code 64 opens l_GVCL.
								case "64"://GVCL
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_GVCL.setVisibility(View.VISIBLE);
				        					GVCL_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// Code 78 opens l_KSEB.
								case "78"://KSEB
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				GVCL_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_KSEB.setVisibility(View.VISIBLE);
				        					KSEB_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// Code 79 opens l_BESCOM.
								case "79"://BESCOM
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				KSEB_identifier=false;
			        				GVCL_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_BESCOM.setVisibility(View.VISIBLE);
				        					BESCOM_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// Code 68 opens l_TNEB; this is the only place where
								// TNEB_identifier becomes true.
								case "68"://TNEB
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_GVCL.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
		   		    				l_BESCOM.setVisibility(View.GONE);
			        				TORRENT_identifier=false;
			        				MSEB_identifier=false;
			        				GVCL_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_TNEB.setVisibility(View.VISIBLE);
				        					TNEB_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// Codes 80, 81 and 82 repeat case 64 and open the same l_GVCL
								// panel, so all four codes send the GVCL fields.
								case "80"://GVCL
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
				        			l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_GVCL.setVisibility(View.VISIBLE);
				        					GVCL_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								case "81"://GVCL
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
				        			l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_GVCL.setVisibility(View.VISIBLE);
				        					GVCL_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								case "82"://GVCL
				        			l_MSEB.setVisibility(View.GONE);
				        			l_TNEB.setVisibility(View.GONE);
				        			l_TORRENT.setVisibility(View.GONE);
				        			l_KSEB.setVisibility(View.GONE);
				        			l_BESCOM.setVisibility(View.GONE);
		   		    				TNEB_identifier=false;
		   		    				MSEB_identifier=false;
			        				TORRENT_identifier=false;
			        				KSEB_identifier=false;
			        				BESCOM_identifier=false;
			        				if(Setting_sms_gprs.equals("GPRS")){
		   		    					if(GlobalConstant.isNetworkAvailable(getActivity())){
				        					l_GVCL.setVisibility(View.VISIBLE);
				        					GVCL_identifier=true;
				        				}else{
				        					Toast.makeText(getActivity(), "No internet connection.",Toast.LENGTH_SHORT).show();
				        				}
		   		    				}else{
		   		    					CustomData.customDialogDisplay(getActivity(), "Set GPRS mode.");
		   		    				}
									break;
								// The default case itself changes no panel or flag.
								default:
									break;
								}
		                	}
	                	}
	                }
			 	}	  
			     public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Keeps s_RegionTNEB and s_CodeTNEB in step with the region spinner and shows the code in
		// et_CodeTNEB.
		sp_RegionTNEB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				 s_RegionTNEB=sp_RegionTNEB.getSelectedItem().toString();
				 Integer selected_spinnercodepos=sp_RegionTNEB.getSelectedItemPosition();
				 // The code is simply the selected position as text: the fourth entry, at position
				 // 3, gives "3". The pay button later re-reads s_CodeTNEB from et_CodeTNEB, so any
				 // change made in that field is what gets sent.
				 s_CodeTNEB=selected_spinnercodepos.toString();
				 et_CodeTNEB.setText(s_CodeTNEB);
	          }
	              
			   public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Stores the billing unit text and, for entries past position 0, a copy with only the
		// digits.
		sp_BillingUnit_MSEB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				 s_MSEBBillingUnit=sp_BillingUnit_MSEB.getSelectedItem().toString();
				 // At position 0, s_MSEBBillingUnit_Numeric keeps the previous unit's digits, or
				 // stays null if no unit was chosen before.
				 if(sp_BillingUnit_MSEB.getSelectedItemPosition()!=0){
					 // \\D+ removes every run of non-digits. For example, "Unit 4620 (East)"
					 // becomes "4620", and an entry with digits in two places joins them: "Zone 1
					 // Unit 20" becomes "120".
					 s_MSEBBillingUnit_Numeric=s_MSEBBillingUnit.replaceAll("\\D+","");
				 }
	          }
	              
			   public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The city text is stored unchanged and sent as torrentcity.
		sp_Consumer_City.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				 s_Torrent_ConCity=sp_Consumer_City.getSelectedItem().toString();
			 }
			 public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Turns the consumer type text into the short code sent as gujconsumertype.
		sp_Consumer_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				 s_GVCl_ConType=sp_Consumer_Type.getSelectedItem().toString();
				 // Only the exact text "Low Tension(LT)" gives "lt"; every other entry, including
				 // the one at position 0, gives "ht".
				 if(s_GVCl_ConType.equals("Low Tension(LT)")){
					 s_GVCl_ConType="lt";
				 }else{
					 s_GVCl_ConType="ht";
				 }
	          }
			   public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Follows the same pattern as the billing unit. It stores the section text and, for
		// entries past position 0, its digits, which are sent as ksebelectrisection.
		sp_Consumer_ElectricalSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				 s_KSEb_EleSec=sp_Consumer_ElectricalSection.getSelectedItem().toString();
				 if(sp_Consumer_ElectricalSection.getSelectedItemPosition()!=0){
					 s_KSEB_EleSec_Numeric=s_KSEb_EleSec.replaceAll("\\D+","");
				 }
	          }
			   public void onNothingSelected(AdapterView<?> parent) {}
		});
		
     	// Validates the form for whichever panel is visible and starts the payment. The checks run
     	// in a fixed order, and only the first one that fails shows its message.
     	b_paybill.setOnClickListener(new View.OnClickListener(){
	    	@Override 
	    	public void onClick(View v){
	    		// Every input is copied into fields here, on the UI thread, because doInBackground
	    		// reads these fields rather than the views.
	    		s_accnumber=ed_accountnumber.getText().toString();
	    		s_amount=ed_amount.getText().toString();
	    		s_ContactNo=ed_ConsumerContactNo.getText().toString();
	    		s_ConsumerName=ed_ConsumerName.getText().toString();
	    		s_CodeTNEB=et_CodeTNEB.getText().toString();
	    		s_MSEB_ProcessingCycle=ed_Processing_Cycle.getText().toString();
	    		s_BESCOM_EmailId=ed_Bescom_Email_ID.getText().toString();
	    		s_BESCOM_Address=ed_Bescom_Address.getText().toString();
	    		s_BESCOM_DueDate=ed_Bescom_Due_Date.getText().toString();
	    		s_Torrent_EmailId=ed_Consumer_TorrentEmailId.getText().toString();
	    		s_GVCL_EmailId=ed_Consumer_GVCLEmailId.getText().toString();
	    		s_KSEB_BillNo=ed_Consumer_BillNumber.getText().toString();
	    		// An amount that is not a number, such as ".", counts as 0 and gets the invalid
	    		// amount toast.
	    		double amount;
	    		// The parsed number feeds only the amount>0 check; the text in s_amount is what
	    		// gets sent. For example, "250.50" passes and is sent as typed, while "-5" parses
	    		// to -5 and is rejected.
	    		try{
	    			amount=Double.parseDouble(s_amount);
	    		}catch(NumberFormatException e){
	    			amount=0;
	    		}
	    		
	    		// No panel is visible, so this is the generic path. It serves providers without a
	    		// panel, and also a panel-based provider chosen in SMS mode or without a network
	    		// connection, because its panel then stayed hidden.
	    		if(l_TNEB.getVisibility()!=View.VISIBLE&&l_MSEB.getVisibility()!=View.VISIBLE&&l_BESCOM.getVisibility()!=View.VISIBLE&&l_TORRENT.getVisibility()!=View.VISIBLE&&l_GVCL.getVisibility()!=View.VISIBLE&&l_KSEB.getVisibility()!=View.VISIBLE){
		    		// An item id above 0 is required, so the first spinner entry counts as no
		    		// provider chosen.
		    		if(sp_selectprovider.getSelectedItemId()>0){
		    			if(s_ConsumerName.length()>0){	
		    				// Only the length is checked, and it must be exactly 10 characters:
		    				// "98765" fails here, and so does an 11-character entry.
		    				if(s_ContactNo.length()==10){
		    					if(s_accnumber.length()>0){
		    						// The empty-text check and the amount>0 check show the same
		    						// toast.
		    						if(s_amount.length()>0){
		    							if(amount>0){
			    					// GPRS mode sends the payment through the web service; any
			    					// other mode sends it as an SMS instead.
			    					if(Setting_sms_gprs.equals("GPRS")){
				    					 if(GlobalConstant.isNetworkAvailable(getActivity())){
						    				 // Disabled before the task starts so a second tap
						    				 // cannot start a second request; onPostExecute
						    				 // enables it again.
						    				 b_paybill.setEnabled(false);
						         	   		 new PAYBILLGETPOSTResult().execute();}//runs the bill payment on a background thread
			    						 else{CustomData.customDialogDisplay(getActivity(), "No internet connection..");}//If network is not available then this dialog will be shown 
			    			    	}else{
	    					    		// SMS mode reads the server number and the key from shared
	    					    		// preferences.
	    					    		try {
	    					                String number= Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
	    					                String key=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
	    					                // Builds a space-separated command: with key K,
	    					                // account 1234 and amount 500 it reads "K 1234 500 "
	    					                // followed by the operator code. No panel fields are
	    					                // included.
	    					                String mSmsMessage = ""+key+" "+s_accnumber+" "+s_amount+" "+ operator_originalid +"";
	    					                SmsManager smsManager = SmsManager.getDefault();
	    					                // Sent with no sent or delivery intents, so the dialog
	    					                // that follows confirms only that the message was
	    					                // handed to SmsManager.
	    					                smsManager.sendTextMessage(number, null, String.valueOf(mSmsMessage), null, null);
	    					                String message="SMS sent successfully.\nWait for SMS confirmation.";
	    					                CustomData.customDialogDisplay(getActivity(), message);
	    					            } catch (Exception ex) {
	    					                ex.printStackTrace();
	    					            }
	    					    	}
		    							}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    						}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    					}else{Toast.makeText(getActivity(), "Enter consumer number.",Toast.LENGTH_SHORT).show();}
		    				}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}		    				
		    			}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}
		    		}else{Toast.makeText(getActivity(), "Select electricity provider.",Toast.LENGTH_SHORT).show();}
	    		}else if(l_TNEB.getVisibility()==View.VISIBLE){
	    			// TNEB panel: it also needs a region other than the first entry. In SMS mode
	    			// it shows a toast instead of sending an SMS.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					// Uses the same id-above-0 rule as the provider spinner.
	    					if(sp_RegionTNEB.getSelectedItemId()>0){
	    						if(s_accnumber.length()>0){
	    							if(s_amount.length()>0){
	    								if(amount>0){
	    		    					if(Setting_sms_gprs.equals("GPRS")){
	    		    						if(GlobalConstant.isNetworkAvailable(getActivity())){
	    		    							b_paybill.setEnabled(false);
	    		    							new PAYBILLGETPOSTResult().execute();
	    		    						}else{
	    		    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
	    		    						}
	    		    					}else{
	    		    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    		    					}
	    								}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    							}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    						}else{Toast.makeText(getActivity(), "Enter consumer number.",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Select Region.",Toast.LENGTH_SHORT).show();}
	    				}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}
	    		}else if(l_BESCOM.getVisibility()==View.VISIBLE){
	    			// BESCOM panel: the due date, address and email must not be empty. Only
	    			// emptiness is checked here, not format.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					// The due date is usually filled in by the calendar button through
	    					// mDateSetListener.
	    					if(s_BESCOM_DueDate.length()>0){
	    						if(s_BESCOM_Address.length()>0){
	    							if(s_BESCOM_EmailId.length()>0){
	    								if(s_accnumber.length()>0){
	    									if(s_amount.length()>0){
	    										if(amount>0){
	    			    					if(Setting_sms_gprs.equals("GPRS")){
	    			    						if(GlobalConstant.isNetworkAvailable(getActivity())){b_paybill.setEnabled(false);
	    			    							new PAYBILLGETPOSTResult().execute();
	    			    						}else{
	    			    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
	    			    						}
	    			    					}else{
	    			    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    		    						}
	    										}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    									}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    								}else{Toast.makeText(getActivity(), "Enter consumer number.",Toast.LENGTH_SHORT).show();}	    								
	    							}else{Toast.makeText(getActivity(), "Enter email id.",Toast.LENGTH_SHORT).show();}			    				
	    						}else{Toast.makeText(getActivity(), "Enter Address.",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Select due date.",Toast.LENGTH_SHORT).show();}		    											
	    				}else{Toast.makeText(getActivity(), "Invalid length for a contact number.",Toast.LENGTH_SHORT).show();}		    				
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}
	    		}else if(l_TORRENT.getVisibility()==View.VISIBLE){
	    			// Torrent panel: it needs a city other than the first entry and a non-empty
	    			// email, then runs the same amount and mode checks.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					if(sp_Consumer_City.getSelectedItemId()>0){
	    						if(s_Torrent_EmailId.length()>0){
	    							if(s_accnumber.length()>0){
	    								if(s_amount.length()>0){
	    									if(amount>0){
			    					if(Setting_sms_gprs.equals("GPRS")){
			    						if(GlobalConstant.isNetworkAvailable(getActivity())){
			    							b_paybill.setEnabled(false);
			    							new PAYBILLGETPOSTResult().execute();
			    						}else{
			    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
			    						}
			    					}else{
			    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    		    				}
									}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    							}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    							}else{Toast.makeText(getActivity(), "Enter Consumer number..",Toast.LENGTH_SHORT).show();}
	    						}else{Toast.makeText(getActivity(), "Enter email id.",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Select City.",Toast.LENGTH_SHORT).show();}    					
	    				}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}
	    		}else if(l_GVCL.getVisibility()==View.VISIBLE){
	    			// GVCL panel: it needs a consumer type other than the first entry and a
	    			// non-empty email.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					if(sp_Consumer_Type.getSelectedItemId()>0){
	    						if(s_GVCL_EmailId.length()>0){
	    							if(s_accnumber.length()>0){
	    								if(s_amount.length()>0){
	    									if(amount>0){
	    					if(Setting_sms_gprs.equals("GPRS")){
	    						if(GlobalConstant.isNetworkAvailable(getActivity())){
	    							b_paybill.setEnabled(false);
	    							new PAYBILLGETPOSTResult().execute();
	    						}else{
	    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
	    						}
	    					}else{
	    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    					}
	    									}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    								}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    								}else{Toast.makeText(getActivity(), "Enter Consumer number..",Toast.LENGTH_SHORT).show();}
	    							}else{Toast.makeText(getActivity(), "Enter email id.",Toast.LENGTH_SHORT).show();}
	    						}else{Toast.makeText(getActivity(), "Select consumer type. ",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}					
	    		}else if(l_KSEB.getVisibility()==View.VISIBLE){
	    			// KSEB panel: it needs an electrical section other than the first entry and a
	    			// non-empty bill number.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					if(sp_Consumer_ElectricalSection.getSelectedItemId()>0){
	    						if(s_KSEB_BillNo.length()>0){
	    							if(s_accnumber.length()>0){
	    								if(s_amount.length()>0){
	    									if(amount>0){
	    					if(Setting_sms_gprs.equals("GPRS")){
	    						if(GlobalConstant.isNetworkAvailable(getActivity())){
	    							b_paybill.setEnabled(false);
	    							new PAYBILLGETPOSTResult().execute();
	    						}else{
	    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
	    						}
	    					}else{
	    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    					}
	    									}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    								}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    								}else{Toast.makeText(getActivity(), "Enter Consumer number..",Toast.LENGTH_SHORT).show();}
	    							}else{Toast.makeText(getActivity(), "Enter bill number.",Toast.LENGTH_SHORT).show();}
	    						}else{Toast.makeText(getActivity(), "Select electrical section. ",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}					
	    		}else if(l_MSEB.getVisibility()==View.VISIBLE){
	    			// MSEB panel: it needs a billing unit other than the first entry and a
	    			// non-empty processing cycle.
	    			if(s_ConsumerName.length()>0){	
	    				if(s_ContactNo.length()==10){
	    					if(sp_BillingUnit_MSEB.getSelectedItemId()>0){
	    						if(s_MSEB_ProcessingCycle.length()>0){
	    							if(s_accnumber.length()>0){
	    								if(s_amount.length()>0){
	    									if(amount>0){
	    					if(Setting_sms_gprs.equals("GPRS")){
	    						if(GlobalConstant.isNetworkAvailable(getActivity())){
	    							b_paybill.setEnabled(false);
	    							new PAYBILLGETPOSTResult().execute();
	    						}else{
	    							CustomData.customDialogDisplay(getActivity(), "No internet connection..");
	    						}
	    					}else{
	    						Toast.makeText(getActivity(), "Set GPRS mode.",Toast.LENGTH_SHORT).show();
	    					}
	    									}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
		    								}else{Toast.makeText(getActivity(), "Enter a valid amount.",Toast.LENGTH_SHORT).show();}
	    								}else{Toast.makeText(getActivity(), "Enter Consumer number..",Toast.LENGTH_SHORT).show();}
	    							}else{Toast.makeText(getActivity(), "Enter processing cycle.",Toast.LENGTH_SHORT).show();}
	    						}else{Toast.makeText(getActivity(), "Select billing unit.",Toast.LENGTH_SHORT).show();}
	    					}else{Toast.makeText(getActivity(), "Invalid length for a contact number ",Toast.LENGTH_SHORT).show();}
					}else{Toast.makeText(getActivity(), "Enter consumer name.",Toast.LENGTH_SHORT).show();}					
	    		}
    		}
        });
     	
	}

	/**
	 * Returns the form to its starting state after a request that did not fail. It clears all
	 * twelve text inputs, hides all six panels and lowers all six flags; operator_originalid and
	 * the four other sub-spinners keep their last values.
	 */
	private void setEmpty(){
		sp_RegionTNEB.setSelection(0);
		// Setting the provider spinner to position 0 reaches the listener's position-0 guard,
		// which changes nothing else.
		sp_selectprovider.setSelection(0);
		ed_amount.setText("");
		ed_accountnumber.setText("");
		et_CodeTNEB.setText("");
		ed_ConsumerContactNo.setText("");
		ed_ConsumerName.setText("");
		l_TNEB.setVisibility(View.GONE);
		TNEB_identifier=false;
		ed_Processing_Cycle.setText("");
		ed_Bescom_Email_ID.setText("");
		ed_Bescom_Address.setText("");
		ed_Bescom_Due_Date.setText("");
		ed_Consumer_TorrentEmailId.setText("");
		ed_Consumer_GVCLEmailId.setText("");
		ed_Consumer_BillNumber.setText("");
		l_MSEB.setVisibility(View.GONE);
		l_KSEB.setVisibility(View.GONE);
		l_TORRENT.setVisibility(View.GONE);
		l_GVCL.setVisibility(View.GONE);
		l_BESCOM.setVisibility(View.GONE);
		KSEB_identifier=false;
		MSEB_identifier=false;
		TORRENT_identifier=false;
		GVCL_identifier=false;
		BESCOM_identifier=false;
	}
	/**
	 * Sends the payment off the UI thread. Its String parameter and result are not used: it reads
	 * the fragment's fields for input and writes message, status and ErrorInd for onPostExecute.
	 */
	private class PAYBILLGETPOSTResult extends AsyncTask<String, Void, String> {
		/**
		 * Shows the progress indicator, which onPostExecute closes.
		 */
		protected void onPreExecute() {
    		CustomData.progressBar(getActivity(), "Processing...");
    		super.onPreExecute();
    	}
		/**
		 * Builds a form-encoded body chosen by the panel flags, passes it to URLCaller and parses
		 * the reply. It always returns an empty string.
		 */
		protected String doInBackground(String... arg0) {
			try{
				String data = null; 
				// The five panel flags share method "spclrechargeprovider" and the fields account,
				// amount, consumername, contactno, applnType and operator, and each adds its own
				// extra fields. The MSEB and generic paths use method "recharges" with a type
				// field and account_no instead.
				if(TNEB_identifier==true||BESCOM_identifier==true||TORRENT_identifier==true||GVCL_identifier==true||KSEB_identifier==true){
		    		method1 = "spclrechargeprovider";
		    		if(TNEB_identifier==true){
		    			// Each key and value is URL-encoded as UTF-8 and the pairs are joined with
		    			// &. For example, a name "A & B" is sent as A+%26+B, so it cannot split
		    			// the body. A null value makes URLEncoder.encode throw, which the catch
		    			// turns into ErrorInd.
		    			data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    			// Credentials are read from shared preferences for each request rather
		    			// than kept in fields.
		    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		    			data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
		    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
		    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
		    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
		    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    			// region is the spinner text, and code is whatever et_CodeTNEB held when
		    			// the button was pressed.
		    			data += "&" + URLEncoder.encode("region", "UTF-8") + "=" + URLEncoder.encode(s_RegionTNEB, "UTF-8");
		    			data += "&" + URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(s_CodeTNEB, "UTF-8");
			        }else if(BESCOM_identifier==true){
			        	data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		    			data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
		    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
		    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
		    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
		    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    			// duedate is sent exactly as the field held it, normally in the
		    			// day-month-year form written by mDateSetListener.
		    			data += "&" + URLEncoder.encode("duedate", "UTF-8") + "=" + URLEncoder.encode(s_BESCOM_DueDate, "UTF-8");
		    			data += "&" + URLEncoder.encode("electaddress", "UTF-8") + "=" + URLEncoder.encode(s_BESCOM_Address, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumeremailid", "UTF-8") + "=" + URLEncoder.encode(s_BESCOM_EmailId, "UTF-8");
			        }else if(TORRENT_identifier==true){
			        	data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		    			data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
		    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
		    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
		    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
		    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    			// torrentcity is the raw spinner text, and consumeremailid is the Torrent
		    			// email field.
		    			data += "&" + URLEncoder.encode("torrentcity", "UTF-8") + "=" + URLEncoder.encode(s_Torrent_ConCity, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumeremailid", "UTF-8") + "=" + URLEncoder.encode(s_Torrent_EmailId, "UTF-8");
			        }else if(GVCL_identifier==true){
			        	data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		    			data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
		    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
		    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
		    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
		    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    			// gujconsumertype is the "lt"/"ht" code from the consumer type listener.
		    			data += "&" + URLEncoder.encode("gujconsumertype", "UTF-8") + "=" + URLEncoder.encode(s_GVCl_ConType, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumeremailid", "UTF-8") + "=" + URLEncoder.encode(s_GVCL_EmailId, "UTF-8");
			        }else if(KSEB_identifier==true){
			        	data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		    			data += "&" + URLEncoder.encode("account", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
		    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
		    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
		    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
		    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    			// Sends the digits-only section, not the spinner text.
		    			data += "&" + URLEncoder.encode("ksebelectrisection", "UTF-8") + "=" + URLEncoder.encode(s_KSEB_EleSec_Numeric, "UTF-8");
		    			data += "&" + URLEncoder.encode("ksebbillnumber", "UTF-8") + "=" + URLEncoder.encode(s_KSEB_BillNo, "UTF-8");
			        }
		    	}else if(MSEB_identifier==true){
		    		// The MSEB path sends the recharges method together with the type field from
		    		// recharge_type.
		    		method1 = "recharges";
		    		method = "spclrechargeprovider";
		    		data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
	    			data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
	    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
	    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
	    			data += "&" + URLEncoder.encode("account_no", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
	    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
	    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
	    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
	    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
	    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
	    			// bill_unit is the digits-only billing unit, and process_cycle is the text
	    			// typed by the user.
	    			data += "&" + URLEncoder.encode("bill_unit", "UTF-8") + "=" + URLEncoder.encode(s_MSEBBillingUnit_Numeric, "UTF-8");
	    			data += "&" + URLEncoder.encode("process_cycle", "UTF-8") + "=" + URLEncoder.encode(s_MSEB_ProcessingCycle, "UTF-8");
		    	}else if(operator_originalid=="83"){
		    		method1 = "recharges";
		    		method = "spclrechargeprovider";
		    		data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
		    		data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
	    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
	    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
	    			data += "&" + URLEncoder.encode("account_no", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
	    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
	    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
	    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
	    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
	    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    	}else{
		    		// Generic path for codes without an active panel: it sends only the common
		    		// fields.
		    		method1 = "recharges";
		    		method = "spclrechargeprovider";
		    		data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
		    		data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
	    			data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
	    			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
	    			data += "&" + URLEncoder.encode("account_no", "UTF-8") + "=" + URLEncoder.encode(s_accnumber, "UTF-8");
	    			data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
	    			data += "&" + URLEncoder.encode("consumername", "UTF-8") + "=" + URLEncoder.encode(s_ConsumerName, "UTF-8");
	    			data += "&" + URLEncoder.encode("contactno", "UTF-8") + "=" + URLEncoder.encode(s_ContactNo, "UTF-8");
	    			data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
	    			data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
		    	}
				// The finished body goes to the web service through objRestfull.
				strResponse = objRestfull.URLCaller("https://billpay.example/api/webservices.php", data, "");
				System.out.println("response is........."+strResponse);
				// A reply equal to "Error" is treated as a failed call. A null reply throws here
				// and is caught as an error as well.
				if(strResponse.equals("Error")){
					ErrorInd = true;//on the basis of this boolean value onPostExecute does respective task
				}else{
	            	// Text that is not JSON makes the constructor throw, and the catch turns that
	            	// into ErrorInd.
	            	JSONObject json = new JSONObject(strResponse);
	    			// These are substring checks on the raw text. Any reply containing
	    			// "response_code" counts as an authentication error, even if it also holds
	    			// "message". If neither key appears, message keeps its current value.
	    			if(strResponse.contains("response_code")){
	            		message="Authentication Error.";
	            		status="Authentication Error.";
	            	}else if(strResponse.contains("message")){
	            		// getString throws if either key is missing from the JSON, which also ends
	            		// in ErrorInd.
	            		message=json.getString("message");
	                	status=json.getString("status");
	            	}
	            }
			}catch(Exception e){
				 // Any exception, from encoding, the call or parsing, leads to the generic
				 // server-failure dialog.
				 e.printStackTrace();
				 ErrorInd = true;
			}
			// The return value is ignored; results travel through the fields instead.
			return "";
		}
		/**
		 * Runs on the UI thread once doInBackground returns.
		 */
		protected void onPostExecute(String result) {
			try{
				// The progress indicator is closed before any result dialog is shown.
				CustomData.progressBarClose();
				if(ErrorInd){//if error occured then respective dialog message will be shown.
		    		CustomData.customDialogDisplay(getActivity(), "Server connection failed please try later!");
				}else{
					// Shows the server's message on the path that did not fail.
					CustomData.customDialogDisplay(getActivity(), message);
					// The form is cleared only here, so after a failure the user's entries stay
					// for a retry.
					setEmpty();
					// Cleared so the next request starts with no message or status from this one.
					status=null;message=null;
				}
            }catch(Exception e){
            	 e.printStackTrace();
    		}
			// Runs whether or not the block above threw: it resets ErrorInd and re-enables the
			// button disabled in onClick.
			ErrorInd = false;b_paybill.setEnabled(true);
	        super.onPostExecute(result);
	     }
		private void commonParameter() {}
	}
	  
	/**
	 * Writes the date picked in the due-date dialog into ed_Bescom_Due_Date.
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			df.format(c.getTime());
			// monthOfYear is zero-based, hence the +1, and no part is zero-padded. For example,
			// day 5 with month index 0 gives "5-1-" followed by the year.
			ed_Bescom_Due_Date.setText(new StringBuilder().append(dayOfMonth).append("-").append(monthOfYear + 1).append("-").append(year));
		}
	}
}
