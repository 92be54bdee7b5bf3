/*
 * Shows a form for reporting a bank or cash payment and sends it to a web service as a URL-encoded
 * POST. Setup in onActivityCreated binds the views, fills in today's date and attaches listeners.
 * Spinner listeners and the submit handler copy user input into instance fields. The submit
 * handler checks those fields in a fixed order and then starts GetPostResult. That task reads the
 * same fields on a background thread and writes message, status and ErrorInd, which onPostExecute
 * shows and then resets before the next submit is allowed.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The views are looked up through getActivity() rather than the inflated root, so the layout must
 * already be attached to the activity when onActivityCreated runs.
 */
public class PaymentRequest extends Fragment 
{
	
	
	Button b_update;
	EditText ed_amount,ed_bankrefno,ed_instruction,ed_bankaccname,ed_dateofpay,ed_branch,ed_branchCode,ed_state;
	Spinner sp_bankNames,sp_paymentMode;
	ImageButton ib_dateofpay,ib_searchcredit;

	/**
	 * Read once during setup, so a later change to the stored preference takes effect only after
	 * the fragment is set up again.
	 */
	String Setting_sms_gprs;
	String s_state=null;
	String s_branch=null;

	// Declare inputs
	RestFullServiceCaller objRestfull = null;
	private String status = null;
	private String message = null;
	/**
	 * Static, so it is shared by every instance of this fragment; setup sets it to the same value
	 * each time.
	 */
	private static String method = null;
	private String s_amount = null;
	private String s_bankrefnumber = null;
	private String s_instruction = null;
	private String s_dop = null;
	private String s_bankaccname = null;
	private String s_branchCode ="";
	private String s_selectedBankName = null;
	private String s_selectedPaymentMode = null;
	/**
	 * Set by the background task on any failure and read by onPostExecute; it is cleared only at
	 * the end of onPostExecute.
	 */
	private boolean ErrorInd = false; 
	
	/**
	 * These are evaluated when the fragment object is constructed, so the picker always opens on
	 * that day, not on the last date chosen.
	 */
	Calendar c = Calendar.getInstance(); 
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
	    // Only inflates; all lookups and listeners are set up later, in onActivityCreated.
	    View rootView = inflater.inflate(R.layout.layout_paymentrequest, container, false);
	    return rootView;
	}
	
	/**
	 * Binds views, sets defaults and wires the listeners; nothing is sent until the submit button
	 * passes every check.
	 */
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	         super.onActivityCreated(savedInstanceState);
	         
	         // Assigning inputs values
	         method = "updatePayment";
	         objRestfull = new RestFullServiceCaller();
	         b_update =(Button)getActivity().findViewById(R.id.blayout_paymentrequest_DONEbt);
	         
	         ed_amount =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_AMOUNTet);
	         sp_bankNames =(Spinner)getActivity().findViewById(R.id.splayout_paymentrequest_TYPEsp);
	         sp_paymentMode =(Spinner)getActivity().findViewById(R.id.splayout_paymentrequest_PAYMENTMODEsp);

	         
	         ed_bankrefno =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_BANKREFNOet);
	         ed_instruction =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_INSTRUCTIONet);
	         ed_bankaccname =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_BANKNAMEet);
	         ed_dateofpay =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_PAYMENTDATEet);
	         ed_state =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_STATEet);
	         ed_branch =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_BRANCHet);
	         ed_branchCode =(EditText)getActivity().findViewById(R.id.elayout_paymentrequest_BRANCHCODEet);
	         
	         
	         
ib_dateofpay = (ImageButton) getActivity().findViewById(R.id.ilayout_paymentrequest_PAYMENTDATEib);
	         
// With no key listener the date can't be typed and changes only through the picker dialog.
ed_dateofpay.setKeyListener(null);
// Hidden at start; the payment-mode listener shows it again for any mode whose text is not CASH.
ed_bankrefno.setVisibility(View.GONE);

ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
ed_bankrefno.setImeOptions(EditorInfo.IME_ACTION_DONE);
ed_instruction.setImeOptions(EditorInfo.IME_ACTION_DONE);
ed_bankaccname.setImeOptions(EditorInfo.IME_ACTION_DONE);
ed_dateofpay.setImeOptions(EditorInfo.IME_ACTION_DONE);

// Submission goes ahead only when this value equals "GPRS".
Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(),
		GlobalConstant.Setting_sms_gprs);

// Current date
DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
Date date = new Date();
// Uses zero-padded dd-MM-yyyy, so day 5 of month 3 shows as 05-03-…, unlike the unpadded text that
// mDateSetListener writes.
ed_dateofpay.setText(dateFormat.format(date));
s_dop = ed_dateofpay.getText().toString();


ib_dateofpay.setOnClickListener(new View.OnClickListener() {
public @TargetApi(Build.VERSION_CODES.HONEYCOMB) void onClick(View v) {
    // Each tap builds a new dialog and a new listener, and the listener writes straight into
    // ed_dateofpay and s_dop.
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new mDateSetListener(), mYear, mMonth, mDay);
    // Caps the picker at the current moment, so future payment dates can't be chosen.
    dialog.getDatePicker().setMaxDate(new Date().getTime());
    dialog.show();
}
});

sp_bankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The bank name is kept as the item's display text, and that text is what the request
		// sends.
		s_selectedBankName = sp_bankNames.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
    	
    });

sp_paymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// The item text is both sent as payment_method and compared with "CASH" to decide whether
		// the reference field is shown.
		s_selectedPaymentMode = sp_paymentMode.getSelectedItem().toString();
		
		// Bank reference number is not needed for cash payments
		if(s_selectedPaymentMode.equals("CASH"))
		{
		  ed_bankrefno.setVisibility(View.GONE);	
		}
		else
			ed_bankrefno.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
    	
    });
	         
b_update.setOnClickListener(new View.OnClickListener()
{   

@Override
public void onClick(View v) { 
	
	// Every text field is re-read on each tap, so edits made after an earlier failed check are
	// picked up.
	s_dop = ed_dateofpay.getText().toString();
	s_amount = ed_amount.getText().toString();
	s_bankaccname = ed_bankaccname.getText().toString();
	s_bankrefnumber = ed_bankrefno.getText().toString();
	s_instruction = ed_instruction.getText().toString();
	s_state = ed_state.getText().toString();
	s_branch = ed_branch.getText().toString();
	s_branchCode = ed_branchCode.getText().toString();
	
	if(s_bankrefnumber.equals(null))
		s_bankrefnumber="";
		

	// Checks run in a fixed order and stop at the first failure, showing one toast or dialog for
	// that field only.
	if(Setting_sms_gprs.equals("GPRS"))
	{	
		// An empty amount and an amount that Util.wholeAmount does not rate above zero both give
		// the same "valid amount" toast.
		if(s_amount.length()>0)
		{
		if ( Util.wholeAmount(s_amount) > 0)
		{
			// Position 0 of both spinners counts as no choice.
			if(sp_bankNames.getSelectedItemPosition()!=0)
			{
				if(sp_paymentMode.getSelectedItemPosition()!=0)
				{
				
					// Only mode position 1 skips the reference-number check; this test uses the
					// position, while showing or hiding the field uses the item text.
					if(sp_paymentMode.getSelectedItemPosition()!=1)
					 {
					
						if(s_bankrefnumber.length()>0)
						{
							if(s_bankaccname.length()>0)
							{
								if(s_branch.length()>0)
								{
									if(s_state.length()>0)
									{
										if(s_instruction.length() > 0)
										{
											// Branch code is never checked, so it may be sent
											// empty.
											if (GlobalConstant.isNetworkAvailable(getActivity())) 
											{ 	
												// Disabled before the task starts so a second tap
												// can't send a duplicate; onPostExecute enables it
												// again.
												b_update.setEnabled(false);
												new GetPostResult().execute();	
											}
											else
											{
												// CustomDialog
												CustomData.customDialogDisplay(getActivity(),"No internet connection..");
											}
										}
										
										else
									     	Toast.makeText(getActivity(), "Enter a message.", Toast.LENGTH_SHORT).show();		
									}
									else
								     	Toast.makeText(getActivity(), "Enter state name.", Toast.LENGTH_SHORT).show();	
								 
								}
								
								else
							     	Toast.makeText(getActivity(), "Enter branch name.", Toast.LENGTH_SHORT).show();		
							}
							
							else
						     	Toast.makeText(getActivity(), "Enter Name.", Toast.LENGTH_SHORT).show();	
						 
						}
					   else
						  Toast.makeText(getActivity(), "Enter bank reference number.", Toast.LENGTH_SHORT).show();	
					 }
					else
					{
						// Same chain as above minus the reference check, so the reference field's
						// current text, often empty, is sent unchanged.
						if(s_bankaccname.length()>0)
						{
							if(s_branch.length()>0)
							{
								if(s_state.length()>0)
								{
									if(s_instruction.length() > 0)
									{
										if (GlobalConstant.isNetworkAvailable(getActivity())) 
										{ 	
											b_update.setEnabled(false);
											new GetPostResult().execute();	
										}
										else
										{
											// CustomDialog
											CustomData.customDialogDisplay(getActivity(),"No internet connection..");
										}
									}
									
									else
								     	Toast.makeText(getActivity(), "Enter a message.", Toast.LENGTH_SHORT).show();		
								}
								else
							     	Toast.makeText(getActivity(), "Enter state name.", Toast.LENGTH_SHORT).show();	
							 
							}
							
							else
						     	Toast.makeText(getActivity(), "Enter branch name.", Toast.LENGTH_SHORT).show();		
						}
						
						else
					     	Toast.makeText(getActivity(), "Enter Name.", Toast.LENGTH_SHORT).show();	
					  }
				 }
				
		      else
			   	  Toast.makeText(getActivity(), "Select the payment type.", Toast.LENGTH_SHORT).show();	
			
			}
			
			else
		     	Toast.makeText(getActivity(), "Select the Bank.", Toast.LENGTH_SHORT).show();	
		 
		}
		else
		{
	     	Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();		
		}
		}
		else
		{
			Toast.makeText(getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();	}

	}
	else
		Toast.makeText(getActivity(), "Set default mode a GPRS", Toast.LENGTH_SHORT).show();
	 
}
});
}

/**
 * Clears the form after a successful send; the payment date and s_dop keep their last value.
 */
private void setEmpty()
{
	ed_amount.setText("");
	ed_bankaccname.setText("");
	ed_bankrefno.setText("");
	ed_instruction.setText("");
	ed_branch.setText("");
	ed_branchCode.setText("");
	ed_state.setText("");
	sp_paymentMode.setSelection(0);
	sp_bankNames.setSelection(0);
	// Matches the state after setup, since resetting the mode to position 0 does not necessarily
	// hide the field.
	ed_bankrefno.setVisibility(View.GONE);
}
/**
 * The result string is unused; all output passes through the outer fragment's fields.
 */
private class GetPostResult extends AsyncTask<String, Void , String>{
// Before running code in separate thread
// Progress Bar
@Override
protected void onPreExecute() {
	// Opened on the UI thread before the work starts and closed in onPostExecute, whatever the
	// result.
	CustomData.progressBar(getActivity(),"Processing...");
	super.onPreExecute();
}

// Code Running in Background
@Override
protected String doInBackground(String... params) {
	// Each key and value is encoded as UTF-8 and joined with "&" to form an
	// application/x-www-form-urlencoded body.
	try {
		 // create list of input parameters ( inputs)
		  String data  = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
		  data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
		  data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
		  data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
		  
		  data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
		  data += "&" + URLEncoder.encode("bank_name", "UTF-8") + "=" + URLEncoder.encode(s_selectedBankName, "UTF-8");
		  data += "&" + URLEncoder.encode("account_name", "UTF-8") + "=" + URLEncoder.encode(s_bankaccname, "UTF-8");
		  data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(s_dop, "UTF-8");
		  data += "&" + URLEncoder.encode("ref_no", "UTF-8") + "=" + URLEncoder.encode(s_bankrefnumber, "UTF-8");
		  data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(s_instruction, "UTF-8");
		  data += "&" + URLEncoder.encode("payment_method", "UTF-8") + "=" + URLEncoder.encode(s_selectedPaymentMode, "UTF-8");
		  data += "&" + URLEncoder.encode("branch", "UTF-8") + "=" + URLEncoder.encode(s_branch, "UTF-8");
		  data += "&" + URLEncoder.encode("branch_code", "UTF-8") + "=" + URLEncoder.encode(s_branchCode, "UTF-8");
		  data += "&" + URLEncoder.encode("state", "UTF-8") + "=" + URLEncoder.encode(s_state, "UTF-8");
		  
		   	String strResponse="";
		   	
		  // Called on the background thread; the literal string "Error" returned from here is
		  // treated as a failed connection.
		  strResponse=objRestfull.URLCaller("https://service.example/api/webservices.php",data, "");
		   	
		    System.out.println("response is........." + strResponse);
		    
		     //Using the JSON to extract the response
		   	if(strResponse.equals("Error")) 
		    	ErrorInd = true;
		   	else
		   	{
		   		 // Any non-JSON reply makes this throw, which the catch below turns into ErrorInd.
		   		 JSONObject jresponse = new JSONObject(strResponse);
		   		 // get the status code 
		   		  if(strResponse.contains("response_code"))
		   		   {
		   		    // The raw text is searched before any field is read, so any reply containing
		   		    // "response_code" shows this fixed notice instead of the server's message.
		   		    message = "Password changed. Login again.";
		   			status = "Authentication Error.";
		   			
		   		   }
		   		   else if(strResponse.contains("message"))
		    	   {
		    	    // If the reply has neither key, message keeps its earlier value, which after a
		    	    // reset is null.
		    	    message = jresponse.getString("message");
		    	    status = jresponse.getString("status");
		    	   }
		   	}
	} catch (Exception e) {
		e.printStackTrace();
		ErrorInd = true;
	}
	// The return value is ignored; onPostExecute reads ErrorInd and message instead.
	return "";
}

// After execution of run in background
@Override
protected void onPostExecute(String result)
{
	
	// after executing the code in the thread
  try
  {
    
   // Progress close
   CustomData.progressBarClose();
   // On failure the form keeps its contents so the user can retry without re-entering them.
   if (ErrorInd)
    {
     CustomData.customDialogDisplay(getActivity(),"Server connection failed. Please try later.");      	
    }  
    else
    {
     CustomData.customDialogDisplay(getActivity(),message);
     	// Clearing happens only on the non-error path, even if the server's message reports a
     	// problem.
     	setEmpty();
     // Resetting the variables
     message = null;
     status =null;
    } 
  }
  catch(Exception e)
  {
  	// Print out the exception information.
  	e.printStackTrace();
  }
  // Runs after the try block, so the flag is cleared and the button re-enabled even if showing the
  // dialog throws.
  ErrorInd = false;
  b_update.setEnabled(true);
  super.onPostExecute(result);		
}
	
}

/**
 * Built anew for each dialog; it holds no state of its own and writes into the fragment's fields.
 */
class  mDateSetListener implements DatePickerDialog.OnDateSetListener {
 @Override
 public void onDateSet(DatePicker view, int year, 
   int monthOfYear, int dayOfMonth) {
	 
  // monthOfYear is zero-based, hence +1; no zero padding is added, so day 5 with monthOfYear 2
  // gives text that starts "5-3-".
  ed_dateofpay.setText(new StringBuilder()
    .append(dayOfMonth).append("-")
    .append(monthOfYear + 1).append("-")
    .append(year));
  
  // Kept in step with the field, although the submit handler reads the field again anyway.
  s_dop = ed_dateofpay.getText().toString();
 }
} 


}
