/*
 * Fragment screen that checks a DTH recharge form and then sends it either as an HTTPS form post
 * or as a text message, depending on a stored setting. The two spinner listeners turn the chosen
 * operator and circle names into codes kept in fields. The recharge button's handler checks the
 * inputs in order, then either starts RechargeGETPOSTResult or sends the SMS itself. The
 * background task posts the shared fields and stores the reply's status or an error flag.
 * onPostExecute turns that into a dialog, clears the form on success and re-enables the button.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class DTHRecharge extends Fragment{
	Button b_recharge;
	EditText ed_subscriberid;
	/**
	 * status and message are written by doInBackground and read by onPostExecute on the main
	 * thread; onPostExecute clears them to null after a successful round.
	 */
	private String status,message,transaction_id,response;
	EditText ed_amount;
	Spinner sp_selectoperator,sp_selectcircle;
	String strmessage;
	RestFullServiceCaller objRestfull;
	/**
	 * Setting_sms_gprs chooses the path: exactly "GPRS" posts to the server, any other value sends
	 * an SMS. The two *_originalid fields hold the codes that the spinner listeners pick.
	 */
	private String Setting_sms_gprs,Selected_Operator,operator_originalid,Selected_Circle,circle_originalid;
	/**
	 * Static, so these values are shared by every instance of the fragment; onActivityCreated sets
	 * the three constants, and the click handler sets the card number and amount before the task
	 * reads them.
	 */
	private static String method1,recharge_type,s_dthcardnumber,s_amount,s_apptype;
	private int Selected_OperatorPosition,Selected_CirclePosition;
	/**
	 * Set by doInBackground on any failure and reset to false at the end of onPostExecute, so each
	 * request starts clean.
	 */
	private boolean ErrorInd;
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one takes no
	 * parameters.
	 */
	public DTHRecharge(){
		b_recharge = null;
		ed_subscriberid = null;
		status = null;
		message = null;
		transaction_id = null;
		response = null;
		ed_amount = null;
		sp_selectoperator = null;
		sp_selectcircle = null;
		strmessage = null;
		objRestfull = null;
		Selected_Operator = null;
		operator_originalid = null;
		Selected_Circle = null;
		circle_originalid = null;
		Selected_OperatorPosition = 0;
		Selected_CirclePosition = 0;
		ErrorInd = false;
	}
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // attachToRoot is false because the fragment manager adds the returned view to the
          // container itself.
          View rootView = inflater.inflate(R.layout.layout_dth, container, false);  
          return rootView;
    }
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);
          
          objRestfull = new RestFullServiceCaller();
  		  method1 = "recharges";
  		  recharge_type = "dth";
  		  s_apptype = "android";
          
		  // Read once here; the click handler uses this cached value, so a changed setting takes
		  // effect only when this method runs again.
		  Setting_sms_gprs = Util.getSharedPrefrenceValue(DTHRecharge.this.getActivity(), GlobalConstant.Setting_sms_gprs);
		  // Views are looked up through the activity, which works because the fragment's layout is
		  // already in its hierarchy by this callback.
		  b_recharge = (Button) getActivity().findViewById(R.id.blayout_dth_RECHARGEbt);
		  ed_subscriberid = (EditText) getActivity().findViewById(R.id.elayout_dth_SUBSCRIBERIDed);
		  ed_amount = (EditText) getActivity().findViewById(R.id.elayout_dth_AMOUNTet);
		  sp_selectoperator = (Spinner) getActivity().findViewById(R.id.splayout_dth_OPERATORsp);
		  sp_selectcircle = (Spinner) getActivity().findViewById(R.id.splayout_dth_CIRCLEsp);
		  
			ed_subscriberid.setImeOptions(EditorInfo.IME_ACTION_DONE);
			ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
			b_recharge.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					s_dthcardnumber = ed_subscriberid.getText().toString();
					s_amount = ed_amount.getText().toString();
					
					if(s_dthcardnumber.length() > 0){
						// Index 0 of each spinner counts as "nothing chosen", so a real operator
						// and circle must be picked.
						if(sp_selectoperator.getSelectedItemId() > 0){
							if(sp_selectcircle.getSelectedItemPosition() > 0){
						        if(s_amount.length() > 0){
							        // Text that is not a whole number, such as "12a" or a value above
							        // Integer.MAX_VALUE, counts as 0 and gets the invalid amount toast.
							        if(Util.wholeAmount(s_amount) > 0){
								        if(Setting_sms_gprs.equals("GPRS")){
									        if(GlobalConstant.isNetworkAvailable(DTHRecharge.this.getActivity())){
										        // Disabling the button stops a second tap from
										        // starting a parallel request; onPostExecute enables
										        // it again.
										        b_recharge.setEnabled(false);
									   	        new RechargeGETPOSTResult().execute();
									        }
									        else{
										        CustomData.customDialogDisplay(DTHRecharge.this.getActivity(), "No internet connection..");
							                }
								        }
								        else{
                                            try
                                            {
                                               // Get the default SmsManager 
                                               
                                               String number=Util.getSharedPrefrenceValue(DTHRecharge.this.getActivity(), GlobalConstant.SMS_SERVER_NUMBEr);
                                               String key=Util.getSharedPrefrenceValue(DTHRecharge.this.getActivity(), GlobalConstant.SMS_KEY);
                                               // The SMS carries the key, card number, amount and
                                               // operator code, separated by single spaces. For key
                                               // "K", card "123", amount "250" and code "X" the
                                               // text is "K 123 250 X". The circle is not included.
                                               String sms=key+" "+s_dthcardnumber+" "+s_amount+" "+operator_originalid;
                                               SmsManager smsManager = SmsManager.getDefault();        
                                               smsManager.sendTextMessage(number, null,String.valueOf(sms), null, null);
                                                 
                                               String strmessage="SMS sent successfully.\nWait for SMS confirmation.";
                                               // This dialog is shown only if sendTextMessage
                                               // returned without throwing. On an exception the
                                               // error is just logged, and the form is not cleared
                                               // on this path.
                                               CustomData.customDialogDisplay(DTHRecharge.this.getActivity(), strmessage);
                                             } catch (Exception e) {
                                                e.printStackTrace();
                                             }
								        }
							        }
							        else{
	    						        Toast.makeText(DTHRecharge.this.getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
						            }
						        }
						        else{
						        	Toast.makeText(DTHRecharge.this.getActivity(), "Enter a valid amount.", Toast.LENGTH_SHORT).show();
					            }
							}
							else{
								Toast.makeText(DTHRecharge.this.getActivity(), "Select circle.", Toast.LENGTH_SHORT).show();
			                }
						}
					    else{
					    	Toast.makeText(DTHRecharge.this.getActivity(), "Select operator.", Toast.LENGTH_SHORT).show();
			            }
					}
					else	
					{
						Toast.makeText(DTHRecharge.this.getActivity(), "Invalid length for a subscriber ID.", Toast.LENGTH_SHORT).show();
					}
					}
			});
			
			sp_selectoperator.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                 	// The display name is matched case-insensitively against
	                 	// GlobalConstant.OperatorsName, and the code is taken from
	                 	// Operators1DigitCode at the same index. If the third name matches, index
	                 	// is 2 and the code is Operators1DigitCode[2]. With no match, or at
	                 	// position 0, operator_originalid keeps its previous value.
	                 	Selected_Operator = sp_selectoperator.getSelectedItem().toString();
		               	Selected_OperatorPosition = position;
		               	
		            	if(Selected_OperatorPosition != 0){
		          	      for(String operatorname : GlobalConstant.OperatorsName){
		   	    			  if(operatorname.equalsIgnoreCase(Selected_Operator)){
		   	  				     int index = Arrays.asList(GlobalConstant.OperatorsName).indexOf(operatorname);
		   	  				     operator_originalid = GlobalConstant.Operators1DigitCode[index];
		   	  			      }
		   	             }
			       	}
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	
	            }
	        });
			
			sp_selectcircle.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	                 	// Same lookup as the operator spinner, using the parallel arrays
	                 	// CircleName and Circle1DigitCode.
	                 	Selected_Circle = sp_selectcircle.getSelectedItem().toString();
		               	Selected_CirclePosition = position;
		               	
		            	if(Selected_CirclePosition != 0){
		          	      for(String circlename : GlobalConstant.CircleName){
		   	    			  if(circlename.equalsIgnoreCase(Selected_Circle)){
		   	  				     int index = Arrays.asList(GlobalConstant.CircleName).indexOf(circlename);
		   	  				     circle_originalid = GlobalConstant.Circle1DigitCode[index];
		   	  			      }
		   	             }
			       	}
	            }
	
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	
	            }
	        });
    }
    
    /**
     * Setting the spinners back to index 0 fires their listeners with position 0, which leaves the
     * stored operator and circle codes unchanged.
     */
    private void setEmpty(){
    	sp_selectoperator.setSelection(0);
		sp_selectcircle.setSelection(0);
		ed_amount.setText("");
		ed_subscriberid.setText("");
    }
    
    private class RechargeGETPOSTResult extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed at the start of onPostExecute.
			CustomData.progressBar(DTHRecharge.this.getActivity(), "Processing...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			try{
			    // The body is form-urlencoded, with every key and value encoded as UTF-8. A null
			    // value, such as a circle code never set, makes URLEncoder.encode throw, and the
			    // catch below turns that into ErrorInd.
			    String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method1, "UTF-8");
				data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(recharge_type, "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(DTHRecharge.this.getActivity(), GlobalConstant.UserId), "UTF-8");
				data += "&" + URLEncoder.encode("password","UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(DTHRecharge.this.getActivity(), GlobalConstant.Password), "UTF-8");
				data += "&" + URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(s_dthcardnumber, "UTF-8");
				data += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(s_amount, "UTF-8");
				data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode(s_apptype, "UTF-8");
				data += "&" + URLEncoder.encode("operator", "UTF-8") + "=" + URLEncoder.encode(operator_originalid, "UTF-8");
				data += "&" + URLEncoder.encode("circle", "UTF-8") + "=" + URLEncoder.encode(circle_originalid, "UTF-8");

			    String strResponse = objRestfull.URLCaller("https://api.topupservice.example/api/webservices.php", data, "");
                System.out.println("response is........."+strResponse);
                
                // The caller returns the literal "Error" when the connection fails, which sets
                // ErrorInd, as does a reply that cannot be read (see the catch below).
                if(strResponse.equals("Error")){
	         		 ErrorInd = true;
	         	}
	         	else{
            		 // Parsing happens before the text checks, so a reply must be valid JSON even
            		 // when it holds "response_code". The checks search the raw text, so the key
            		 // name can match anywhere in the reply.
            		 JSONObject jsonObject = new JSONObject(strResponse);
            		 if(strResponse.contains("response_code")){
         			        message = "Authentication Error.";
         			        status = "Authentication Error.";
         			 }
            		 else if(strResponse.contains("message")){
            			 message = jsonObject.getString("message");
            			 status = jsonObject.getString("status");
            		 }
                }
			}
			catch(Exception e){
				// If parsing or encoding fails, the request counts as failed, and the form is kept.
				e.printStackTrace();
				ErrorInd = true;
			}
			
			// The return value is not used; results travel through the fields set above.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
		 	    CustomData.progressBarClose();
				// On error the form keeps its contents so the user can retry. On success the
				// server's status is shown and the inputs are cleared.
				if(ErrorInd){
		 	    	CustomData.customDialogDisplay(DTHRecharge.this.getActivity(), "Server connection failed. Please try later.");
		 	    }
		 	    else{
		 	    	CustomData.customDialogDisplay(DTHRecharge.this.getActivity(), status);
		 	    	setEmpty();
		 	    	status = null;
		 	    	message = null;
		 	    }
		    }
		 	catch(Exception e){
		 	
		    }
			ErrorInd = false;
			b_recharge.setEnabled(true);
			super.onPostExecute(result);
		}
	}

}
