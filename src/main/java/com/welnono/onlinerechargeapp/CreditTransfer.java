/*
 * A Fragment screen for moving credit to or from a child account: it offers a transfer-type
 * spinner (placeholder, Credit, Debit) plus user-ID and amount fields. On Done it checks the
 * inputs, then takes one of two paths, chosen by a stored preference. On the "GPRS" path it posts
 * a form from the GetPostResult background task. On any other value it sends an SMS built from a
 * stored key. The click listener writes the input fields on the UI thread and doInBackground reads
 * them. doInBackground in turn writes status, message and ErrorInd, which onPostExecute reads and
 * resets. The view lookups go through getActivity(), so they need the fragment's layout attached,
 * which is why they run in onActivityCreated.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Credit transfer ....
 */

public class CreditTransfer extends Fragment
{
    /**
     * Created in onActivityCreated and used only by GetPostResult to post the transfer form.
     */
    RestFullServiceCaller objRestfull = null;

    //Method
    private static String method = null;
    //Message

    private String message = null;
    /**
     * Set in the background to "Failed", "Success" or an authentication notice, shown by
     * onPostExecute, then reset to null.
     */
    private String status = null;

    //Variables
    private String s_useridchild = null;
    /**
     * Raw text of the amount field, sent unchanged as the price field or inside the SMS.
     */
    private String s_amount = null;
    /**
     * The spinner's selected item id as text; for an ArrayAdapter the id equals the position, so
     * "1" means Credit and "2" Debit.
     */
    private String s_selectedtransfrer_type = null;

    //Array list
    private ArrayList<String> selecttransfer_type_list;
    /**
     * Backs the spinner with the three fixed labels in selecttransfer_type_list.
     */
    private ArrayAdapter<String> selecttransfer_type = null;

    //Button
    Button b_transfer;

    //Spinner
    Spinner sp_seltransfertype;
    /**
     * Raised by doInBackground on an "Error" reply or any exception, and cleared at the end of
     * every onPostExecute so the next request starts clean.
     */
    private boolean ErrorInd = false;

    //Edit text
    EditText ed_userid, ed_amount;

    /**
     * Read once in onActivityCreated; a change to the setting is not seen until this fragment is
     * created again.
     */
    private String Setting_sms_gprs;

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.layout_credittransfer,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A static field, so every instance shares it; it is sent as the "method" form field.
        method = "addcredit";

        objRestfull = new RestFullServiceCaller();

        // Only the exact value "GPRS" selects the network path; any other stored value sends an
        // SMS instead.
        Setting_sms_gprs = Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Setting_sms_gprs);

        // These lookups search the whole activity's view tree, so the fragment's inflated layout
        // must already be attached.
        b_transfer = (Button) getActivity().findViewById(R.id.blayout_credittransfer_DONEbt);

        //Spinners
        sp_seltransfertype = (Spinner) getActivity().findViewById(R.id.splayout_credittransfer_TYPEsp);

        //Edits
        ed_userid = (EditText) getActivity().findViewById(R.id.elayout_credittransfer_USERIDet);
        ed_amount = (EditText) getActivity().findViewById(R.id.elayout_credittransfer_AMOUNTet);

        ed_userid.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_amount.setImeOptions(EditorInfo.IME_ACTION_DONE);

        selecttransfer_type_list=new ArrayList<String>();

        // Position 0 is a prompt and not a real choice; the click check rejects any selected id
        // that is not above 0.
        selecttransfer_type_list.add(0, "Select Transfer Type");
        selecttransfer_type_list.add(1,"Credit");
        selecttransfer_type_list.add(2,"Debit");

        selecttransfer_type=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,selecttransfer_type_list);
        sp_seltransfertype.setAdapter(selecttransfer_type);

        sp_seltransfertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the id as a string so it can be URL-encoded directly as trans_type.
                long selected_itemid = sp_seltransfertype.getSelectedItemId();

                s_selectedtransfrer_type=String.valueOf(selected_itemid);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**Clicking on done button validating the all fields...
         *and making a call for the API to transfer credits
         **/
        b_transfer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                s_useridchild = ed_userid.getText().toString();
                s_amount = ed_amount.getText().toString();

                // The checks run in a fixed order and show only the first failure. For example,
                // with a type chosen and an empty user ID, the user sees only "Enter child's user
                // ID.".
                if(sp_seltransfertype.getSelectedItemId()>0)
                {
                    if (s_useridchild.length() > 0)
                    {
                        if (s_amount.length() > 0)
                        {
                            // An amount the user typed but for which Util.wholeAmount does not
                            // return more than zero is rejected with the same message as an empty
                            // field.
                            if(Util.wholeAmount(s_amount)>0)
                            {
                                if(Setting_sms_gprs.equals("GPRS"))
                                {
                                    if (GlobalConstant.isNetworkAvailable(getActivity()))
                                    {
                                        // Disabling the button stops a second request from
                                        // starting; onPostExecute enables it again whether or not
                                        // the call succeeded.
                                        b_transfer.setEnabled(false);

                                        new GetPostResult().execute();
                                    }
                                    else
                                    {
                                        CustomData.customDialogDisplay(getActivity(), "No internet connection..");
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        // Both the SMS destination number and the leading key come
                                        // from shared preferences set elsewhere.
                                        String SERVER_NUMBER=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_SERVER_NUMBEr);
                                        String SMS_KEY=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_KEY);

                                        // Position 0 never reaches here, so any position other
                                        // than 1 is Debit. For key K, amount 50 and user 123 the
                                        // text is "K CR 50 123" (or "K DB 50 123" for Debit).
                                        if(sp_seltransfertype.getSelectedItemPosition() == 1)
                                        {
                                            String sms = SMS_KEY+" CR "+s_amount+" "+s_useridchild;
                                            SmsManager smsManager = SmsManager.getDefault();
                                            smsManager.sendTextMessage(SERVER_NUMBER, null, String.valueOf(sms), null, null);

                                            // The sent and delivery PendingIntents are null, so
                                            // this dialog confirms only that sendTextMessage
                                            // returned, not that the message arrived.
                                            String message = "SMS sent successfully.\nWait for SMS confirmation.";
                                            CustomData.customDialogDisplay(getActivity(), message);
                                        }
                                        else
                                        {
                                            String sms = SMS_KEY +" DB "+s_amount+" "+s_useridchild;
                                            SmsManager smsManager = SmsManager.getDefault();
                                            smsManager.sendTextMessage(SERVER_NUMBER, null, String.valueOf(sms), null, null);

                                            String message = "SMS sent Successfully.\nWait for SMS confirmation.";
                                            CustomData.customDialogDisplay(getActivity(), message);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // A failure to send is only printed; the user gets no
                                        // dialog on this path.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(getActivity(),"Enter a valid amount.",Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(),"Enter a valid amount.",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"Enter child's user ID.",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"Select transfer type.",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**background thread is running on this call*/
    private class GetPostResult extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Opens the shared progress dialog on the UI thread before the background work starts;
            // onPostExecute closes it.
            CustomData.progressBar(getActivity(),"Processing...");

            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Builds a URL-encoded form body of key=value pairs joined by "&", each part
                // encoded as UTF-8.
                String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");

                // The account user id and password come from shared preferences, not from this
                // screen's fields.
                data += "&" + URLEncoder.encode("user_id", "UTF-8") + "="+URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId),"UTF-8");

                data += "&" + URLEncoder.encode("password", "UTF-8") + "="+URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password),"UTF-8");

                data += "&" + URLEncoder.encode("price", "UTF-8") + "="+URLEncoder.encode(s_amount,"UTF-8");

                data += "&" + URLEncoder.encode("child_id", "UTF-8") + "="+URLEncoder.encode(s_useridchild,"UTF-8");

                data += "&" + URLEncoder.encode("trans_type", "UTF-8") + "="+URLEncoder.encode(s_selectedtransfrer_type,"UTF-8");

                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");

                // URLCaller's reply is checked against the literal "Error" first; any other text
                // is expected to be JSON.
                String strResponse = objRestfull.URLCaller("https://recharge.example/api/webservices.php", data, "");

                System.out.println("response is........." + strResponse);

                if (strResponse.equals("Error"))
                {
                    ErrorInd = true;
                }
                else
                {
                    // Parsing happens before the key checks, so a reply that is not JSON throws
                    // and sets ErrorInd through the catch.
                    JSONObject jsonObject = new JSONObject(strResponse);

                    // This is a substring test on the raw reply text, and it is tried first. Any
                    // reply containing "response_code" is treated as an authentication failure,
                    // even if it also contains "message".
                    if (strResponse.contains("response_code"))
                    {
                        message = "Password changed. Login again.";
                        status = "Authentication Error.";
                    }
                    else if (strResponse.contains("message"))
                    {
                        status = jsonObject.getString("status");
                        message  = jsonObject.getString("message");

                        // "0" is tested before "1", so a status of "10" becomes "Failed"; a status
                        // containing neither digit is shown as the server sent it.
                        if(status.contains("0"))
                            status = "Failed";
                        else if(status.contains("1"))
                            status = "Success";
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErrorInd = true;
            }

            // The return value carries nothing; results reach onPostExecute through the status,
            // message and ErrorInd fields.
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                CustomData.progressBarClose();

                if (ErrorInd)
                {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                }
                else
                {
                    // Only status is displayed; message is cleared alongside it.
                    CustomData.customDialogDisplay(getActivity(), status);

                    // The form is cleared only after a server reply, so a failed connection leaves
                    // the inputs in place for a retry.
                    setEmpty();
                    status = null;
                    message = null;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ErrorInd = false;

            b_transfer.setEnabled(true);

            super.onPostExecute(result);
        }
    }

    /*Making all fields empty after a server response...*/
    private void setEmpty()
    {
        // Returns the spinner to the prompt row, which the next click rejects until a type is
        // chosen.
        sp_seltransfertype.setSelection(0);
        ed_amount.setText("");
        ed_userid.setText("");
    }

}
