/*
 * Lets the user look up a recharge transaction by its ID, either by texting a lookup command or by
 * posting a status request to the web service. The route is chosen on each click from the
 * Setting_sms_gprs value read once in onActivityCreated. In GPRS mode the click disables the
 * button and starts GETTrasactionResponse, whose background step fills the shared result fields
 * and ErrorInd. Its onPostExecute then shows a failure or the result dialog, clears those fields
 * and the flag, and re-enables the button.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TransactionStatus extends Fragment {

	/**
	 * Server method name sent as the first form field; set to "checkstatus" in onActivityCreated
	 * before any click can start a request.
	 */
	String method=null;
	RestFullServiceCaller objRestfull=null;
	 EditText ed_transactionid;
	 Button b_send;
	 private String strmessage=null;
	 /**
	  * Transaction ID copied from the text box on each click; the background task reads it when it
	  * builds the request.
	  */
	 String s_txnid=null;
	 /**
	  * Result fields written by doInBackground, then shown and reset to null by onPostExecute
	  * after a successful reply.
	  */
	 private String message=null,amount=null,mobileno=null,refno=null,transactionid=null;
	 private String Setting_sms_gprs;
	 /**
	  * Set when URLCaller returns the literal "Error" or the request or its reply fails. It is
	  * cleared at the end of onPostExecute so the next request starts clean.
	  */
	 private boolean ErrorInd=false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.layout_transactionstatus,container,false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only assigned here, so a mode change saved elsewhere takes effect only when this
		// fragment's activity is created again.
		Setting_sms_gprs=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Setting_sms_gprs);
		this.objRestfull=new RestFullServiceCaller();
		this.method="checkstatus";
		b_send=(Button) getActivity().findViewById(R.id.blayout_transactionstatus_CKECKbt);
		ed_transactionid=(EditText) getActivity().findViewById(R.id.elayout_transactionstatus_TRANSACTIONIDet);
		ed_transactionid.setImeOptions(EditorInfo.IME_ACTION_DONE);
		b_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 s_txnid=ed_transactionid.getText().toString();
				if(s_txnid.isEmpty())
				{
					Toast.makeText(getActivity(),"Enter Transaction ID.",Toast.LENGTH_SHORT).show();
				}
				else if(!Setting_sms_gprs.equals("GPRS"))
				{
					try
			        {
			            String number=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
			            String key=Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.SMS_KEY);
			            // The command is the stored key, " ST ", then the ID; with key "K1" and ID
			            // "123" it sends "K1 ST 123".
			            String sms=""+key+" ST "+s_txnid;
			            SmsManager sm = SmsManager.getDefault();
			            // No sent or delivery intents are passed, so the dialog below reports only
			            // that the send call returned.
			            sm.sendTextMessage(number, null, String.valueOf(sms), null, null);
			            String message="SMS sent successfully.\nWait for SMS confirmation.";
			            CustomData.customDialogDisplay(getActivity(), message);
			        }
			        catch(Exception e)
			        {
			            // A failed send is only printed; the user sees no dialog.
			            e.printStackTrace();
			        }

				}
				else
				{
					// Only "GPRS" mode reaches here and sends a request; any other stored value
					// texts the lookup above.
					if(Setting_sms_gprs.equals("GPRS"))
					{
						if(GlobalConstant.isNetworkAvailable(getActivity()))  
						{
							// Disabled so a second click cannot start another task sharing the
							// same result fields; onPostExecute enables it again.
							b_send.setEnabled(false);
							new GETTrasactionResponse().execute();
						}
						else
						{
							CustomData.customDialogDisplay(getActivity(),"No internet connection..");
						}
					}
				
				}
			}
		});
	}
	
	private class GETTrasactionResponse extends AsyncTask<String,Void,String> {
		@Override
		protected void onPreExecute() {
			CustomData.progressBar(getActivity(), "Processing...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try
			{
				// Builds a form-encoded body in which every name and value is URL-encoded and
				// pairs are joined with "&".
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("trans_id", "UTF-8") + "=" + URLEncoder.encode(s_txnid, "UTF-8");
				
				String strResponse=objRestfull.URLCaller("https://topup-service.example/api/webservices.php",data,"");
				System.out.println("response is........."+strResponse);
				// URLCaller reports failure by returning the literal "Error" rather than throwing.
				if(strResponse.equals("Error"))
				{
					ErrorInd=true;
				}
				else
				{
					// Parsed before the key checks, so a reply that is not a JSON object throws
					// and is shown as a connection failure.
					JSONObject jsonObject=new JSONObject(strResponse);
					// Substring tests on the raw text, with "response_code" checked first, so a
					// reply holding both keys counts as an authentication error.
					if(strResponse.contains("response_code"))
					{
						message="Authentication Error.";
					}
					else if(strResponse.contains("message"))
					{
						
						// A missing key throws here, which sets ErrorInd through the catch below.
						message=jsonObject.getString("status");
						amount=jsonObject.getString("amount");
						mobileno=jsonObject.getString("mobile");
						refno=jsonObject.getString("refno");
						transactionid=jsonObject.getString("transid");
						
					}
			}
			}
			catch(Exception e)
			{
			e.printStackTrace();	
			ErrorInd=true;
			}

			// The return value is unused; results travel through the fields.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				CustomData.progressBarClose();
				// onPostExecute already runs on the UI thread, where runOnUiThread executes the
				// Runnable at once, so it reads ErrorInd before the reset below.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(ErrorInd)
						{
							 CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
						}
						else
						{
							CustomData.customDialogDisplay(getActivity(),getResources().getString(R.string.dialogstatus)+message+"\n"+getResources().getString(R.string.dialogamount)+amount+"\n"+getResources().getString(R.string.dialogmobno)+mobileno+"\n"+getResources().getString(R.string.dialogrefno)+refno+"\n"+getResources().getString(R.string.dialogtxn)+transactionid+"\n");
							ed_transactionid.setText("");
							message=null;
							amount=null;
							mobileno=null;
							refno=null;
							transactionid=null;
						}
					}
				});
			}
			catch(Exception e)
			{
			}
			ErrorInd=false;
			b_send.setEnabled(true);
			super.onPostExecute(result);
		}
	}
	
}
