/*
 * Raises a support dispute for a mobile or DTH recharge transaction from a form. The subject
 * spinner sets disputeType and shows or hides the new VC number field. The send button checks the
 * fields, copies them into fields and starts GetResult. GetResult posts a form-encoded request in
 * the background and stores the outcome in ErrorInd, strstatus and strmessage, which onPostExecute
 * reads to show a dialog and reset the form.
 */
package com.welnono.onlinerechargeapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The view is inflated in onCreateView, but widgets are looked up and listeners attached in
 * onActivityCreated, which runs after the view exists.
 */
public class ReportDispute extends Fragment {
    EditText ed_transactionid, ed_message, ed_newVC;
    Spinner sp_subject;
    Button b_send;
    RestFullServiceCaller objRestfull = null;
    /**
     * The s_ fields hold the form text read on the UI thread at click time, so the background task
     * sends exactly what was validated. strmessage and strstatus are filled from the server reply.
     */
    private String s_txnid, s_message, s_newVC, strmessage, strstatus;
    /**
     * Set to true by doInBackground on any failure and read by onPostExecute, which resets it to
     * false after every request.
     */
    private boolean ErrorInd;
    /**
     * Only "mobile" and "dth" are ever assigned, and they choose which request body doInBackground
     * builds.
     */
    String disputeType = "mobile";
    /**
     * Static, but assigned in onActivityCreated before any request can be sent.
     */
    private static String methodMobile = null, methodDTH = null;
    /**
     * Transaction ID passed in the "trans_id" argument, used to prefill the form; null when
     * absent.
     */
    private String TransIDfromHistory;


    public ReportDispute() {
        s_txnid = null;
        s_message = null;
        s_newVC = null;
        strmessage = null;
        strstatus = null;
        ErrorInd = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments bundle, getArguments() returns null and getString throws; the catch
        // turns that into a null prefill.
        try {
            TransIDfromHistory = getArguments().getString("trans_id");
        } catch (Exception e) {
            TransIDfromHistory = null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.layout_reportdispute, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        objRestfull = new RestFullServiceCaller();
        methodMobile = "raise_dispute_mobile";
        methodDTH = "raise_dispute_dth";
        b_send = (Button) getActivity().findViewById(R.id.blayout_reportdispute_REPORTbt);
        ed_transactionid = (EditText) getActivity().findViewById(R.id.elayout_reportdispute_TRANSACTIONIDet);
        ed_message = (EditText) getActivity().findViewById(R.id.elayout_reportdispute_MESSAGEet);
        ed_newVC = (EditText) getActivity().findViewById(R.id.elayout_reportdispute_NEWVCNUMBERet);
        sp_subject = (Spinner) getActivity().findViewById(R.id.slayout_reportdispute_SELECTSUBJECTsp);

        // Hidden at start to match the default "mobile" dispute type; only spinner position 2
        // shows it.
        ed_newVC.setVisibility(View.GONE);
        ed_transactionid.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_message.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_newVC.setImeOptions(EditorInfo.IME_ACTION_DONE);

        try {
            ed_transactionid.setText(TransIDfromHistory);
            // Preselects position 1, the mobile subject, so a transaction opened from history can
            // be reported without picking a subject.
            sp_subject.setSelection(1);
        } catch (Exception e) {
        }

        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is DTH and needs a new VC number. Any other position, including 0,
                // falls back to mobile and hides the field.
                switch (position) {
                    case 1:
                        ed_newVC.setVisibility(View.GONE);
                        disputeType = "mobile";
                        break;
                    case 2:
                        ed_newVC.setVisibility(View.VISIBLE);
                        disputeType = "dth";
                        break;
                    default:
                        ed_newVC.setVisibility(View.GONE);
                        disputeType = "mobile";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        b_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_txnid = ed_transactionid.getText().toString();
                s_message = ed_message.getText().toString();
                s_newVC = ed_newVC.getText().toString();

                // Checks run in this order: subject, transaction ID, new VC number (item id 2
                // only), then message. The first empty one shows its toast and nothing is sent.
                if (sp_subject.getSelectedItemId() != 0) {
                    if (s_txnid.length() != 0) {
                        if (sp_subject.getSelectedItemId() == 2) {
                            if (s_newVC.length() != 0) {
                                if (s_message.length() != 0) {
                                    // Disabled so a second tap cannot start another request;
                                    // onPostExecute enables it again.
                                    b_send.setEnabled(false);
                                    new GetResult().execute();
                                } else {
                                    Toast.makeText(getActivity(), "Enter message.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Enter new VC number.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (s_message.length() != 0) {
                                b_send.setEnabled(false);
                                new GetResult().execute();
                            } else {
                                Toast.makeText(getActivity(), "Enter message.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Enter transaction ID.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Select subject.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is an AppCompatActivity and a MainActivity, since it casts to both to
        // set the title and highlight the drawer item.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().
                setTitle("Raise a Support Ticket");
        ((MainActivity) getActivity()).navigationView.setCheckedItem(R.id.nav_report_dispute);
    }

    /**
     * A new instance is created per click, because an AsyncTask can run only once. It communicates
     * through the fragment's fields, not through its parameters or result.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(getActivity(), "Loading...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String data = null;
            try {
                // Builds an application/x-www-form-urlencoded body. For mobile it is
                // method=raise_dispute_mobile&applnType=android&user_id=…&password=…&transid=…&message=…,
                // and DTH adds new_vc_no before message. URLEncoder turns "late refund" into
                // "late+refund".
                if (disputeType.equals("mobile")) {
                    data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodMobile, "UTF-8");
                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                    data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                    data += "&" + URLEncoder.encode("transid", "UTF-8") + "=" + URLEncoder.encode(s_txnid, "UTF-8");
                    data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(s_message, "UTF-8");
                } else if (disputeType.equals("dth")) {
                    data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode(methodDTH, "UTF-8");
                    data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                    data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.UserId), "UTF-8");
                    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getActivity(), GlobalConstant.Password), "UTF-8");
                    data += "&" + URLEncoder.encode("transid", "UTF-8") + "=" + URLEncoder.encode(s_txnid, "UTF-8");
                    data += "&" + URLEncoder.encode("new_vc_no", "UTF-8") + "=" + URLEncoder.encode(s_newVC, "UTF-8");
                    data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(s_message, "UTF-8");
                }

                String urlRestServices = "https://topup.example/api/webservices.php";

                String strResponse = objRestfull.URLCaller(urlRestServices, data, "");
                System.out.println("response is........." + strResponse);
                // The literal "Error" marks a failed call and skips JSON parsing.
                if (strResponse.equals("Error")) {
                    ErrorInd = true;
                } else {
                    // A reply that is not valid JSON throws here and ends in the catch, setting
                    // ErrorInd.
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // These are substring tests on the raw text. A reply holding "response_code"
                    // anywhere takes the fixed authentication message, even if it also has
                    // "message".
                    if (strResponse.contains("response_code")) {
                        strmessage = "Password changed. Login again.";
                        strstatus = "Authentication Error.";
                    } else if (strResponse.contains("message")) {
                        strstatus = jsonObject.getString("status");
                        strmessage = jsonObject.getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorInd = true;
            }
            // The return value is ignored. onPostExecute reads ErrorInd, strmessage and
            // strstatus instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                // Any failure shows the generic connection message, and the form is left filled so
                // the user can retry.
                if (ErrorInd) {
                    CustomData.customDialogDisplay(getActivity(), "Server connection failed. Please try later.");
                } else {

                    // The dialog shows the status text, not strmessage.
                    CustomData.customDialogDisplay(getActivity(), strstatus);

                    //Clearing Fields
                    ed_transactionid.setText("");
                    ed_message.setText("");
                    ed_newVC.setText("");
                    // Back to position 0, so the next submission needs a subject chosen again.
                    sp_subject.setSelection(0);

                    //Clearing Variables
                    strstatus = null;
                    strmessage = null;
                }
            } catch (Exception e) {
            }
            // Runs after the try block whether or not the dialog calls threw, so the next request
            // starts from a clean error state with the button enabled.
            ErrorInd = false;
            b_send.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
