/*
 * Runs the KYC upgrade screen for a money-transfer sender. On start, GetCustomerData fetches the
 * sender's details from the web service and shows them in read-only fields. The user then picks
 * proof types and numbers and chooses two gallery images. The upload button sends the address
 * image and then the ID image as two chained tasks, with uploadImageIteration as the step counter.
 * Only when the second upload succeeds does flagUpload become true, which unlocks GetResult; it
 * posts the fetched details, the proof data and document URLs built from the generated file names.
 * The sender strings, message and status are shared fields, written on background threads and read
 * in each task's onPostExecute.
 */
package com.welnono.onlinerechargeapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MT_UpgradeKYC extends AppCompatActivity {

    /**
     * The sender-detail fields are filled only from the GetCustomerData response and are made
     * non-editable in onCreate; the two proof-number fields are the only ones the user types into.
     */
    EditText ed_AddressProofNo, ed_IdProofNo,ed_USERNAME,ed_USERMIDDLENAME,ed_USERLASTNAME,ed_MOTHERMAIDENNAME,ed_DATEOFBIRTH,
            ed_EMAILID,ed_MOBILENO,ed_ADDRESS,ed_CITY,ed_PINCODE,ed_STATE;
    Button bt_Upgrade, bt_ChooseAddressProof, bt_ChooseIdProof, bt_uploadimages;
    Spinner sp_ADDRESSPROOF, sp_IDPROOF;
    TextView tv_status_addressproof, tv_status_idproofno;
    RestFullServiceCaller objRestfull;
    /**
     * The proof numbers are captured when the upgrade button is clicked, and the spinner texts
     * when an item is selected; GetResult reads all four on its background thread.
     */
    String s_ADDRESSPROOFNO, s_IDPROOFNO, s_selectedAddressProof, s_selectedIDproof;
    /**
     * Generated file names for the chosen images. The same name is sent as the upload file name,
     * shown in the status label and appended to MTDOCSurl in the upgrade request, so all three
     * must stay in step.
     */
    String s_status_addressproof, s_status_idproofno;

    private static final int SELECT_FILE1 = 1;
    /**
     * Request codes passed to openGallery and matched in onActivityResult: SELECT_FILE2 marks an
     * address-proof pick and SELECT_FILE3 an ID-proof pick.
     */
    private static final int SELECT_FILE2 = 2;
    private static final int SELECT_FILE3 = 3;
    /**
     * Decoded images kept from the gallery pick until uploadImage hands them to its task.
     */
    private Bitmap bitmapAddress;
    private Bitmap bitmapID;
    private Uri filepathAddress;
    private Uri filepathID;
    /**
     * Upload step counter: 1 while the address image uploads, 2 while the ID image uploads, and 0
     * when idle or after a failure or completion.
     */
    public int uploadImageIteration=0;
    /**
     * Prefix joined with each generated file name to form the document URLs sent in the upgrade
     * request.
     */
    String MTDOCSurl = "https://recharge-portal.example/mtdocs/";
    public static final String UPLOAD_URL = "https://recharge-portal.example/mtAndroiduploadimage.php";
    /**
     * Step 1 posts its image under UPLOAD_KEY1 and its name under UPLOAD_ImageName1; step 2 uses
     * UPLOAD_KEY3 and UPLOAD_ImageName3.
     */
    public static final String UPLOAD_KEY1 = "image1";
    public static final String UPLOAD_KEY2 = "image1";
    public static final String UPLOAD_KEY3 = "image2";
    public static final String UPLOAD_ImageName1 ="filename1";
    public static final String UPLOAD_ImageName2 ="filename1";
    public static final String UPLOAD_ImageName3 ="filename2";

    private Bitmap bitmap;
    private Uri filePath;

    /**
     * Set to true only when the ID-image upload reports success; the upgrade button refuses to
     * submit while it is false.
     */
    Boolean flagUpload = false;

    /**
     * Start as empty strings so the URL-encoding in GetResult never receives null before details
     * are fetched; an empty pincode also tells GetCustomerData.onPostExecute not to fill the
     * fields.
     */
    String message = "", status = "",sendername="",sendermiddlename="",senderlastname="",sendermothersmaidenname="",senderdob ="",
            sendermailid="",sendermobileno="",senderstate="",sendercity="",senderaddress="",pincode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mt_upload_kyc);
        objRestfull = new RestFullServiceCaller();

        bt_Upgrade = (Button) findViewById(R.id.bmt_upload_kycREGISTERbt);
        sp_ADDRESSPROOF = (Spinner) findViewById(R.id.smt_upload_kycADDRESSPROOFsp);
        ed_AddressProofNo = (EditText) findViewById(R.id.emt_upload_kycADDRESSPROOFNOet);
        sp_IDPROOF = (Spinner) findViewById(R.id.smt_upload_kycIDPROOFsp);
        ed_IdProofNo = (EditText) findViewById(R.id.emt_upload_kycIDPROOFNOet);
        bt_ChooseAddressProof = (Button) findViewById(R.id.bmt_upload_kycCHOOSEADDRESSbt);
        bt_ChooseIdProof = (Button) findViewById(R.id.bmt_upload_kycCHOOSEIDbt);
        tv_status_addressproof = (TextView) findViewById(R.id.tmt_upload_kycADDRESSFILENAMEtv);
        tv_status_idproofno = (TextView) findViewById(R.id.tmt_upload_kycIDFILENAMEtv);
        bt_uploadimages = (Button) findViewById(R.id.bmt_upload_kycUPLOADbt);

        ed_USERNAME = (EditText) findViewById(R.id.et_mt_upload_kyc_USERNAMEed);
        ed_USERMIDDLENAME = (EditText) findViewById(R.id.et_mt_upload_kyc_USERMIDDLENAMEed);
        ed_USERLASTNAME = (EditText) findViewById(R.id.et_mt_upload_kyc_USERLASTNAMEed);
        ed_MOTHERMAIDENNAME = (EditText) findViewById(R.id.et_mt_upload_kyc_MOTHERMAIDENNAMEed);
        ed_DATEOFBIRTH = (EditText) findViewById(R.id.et_mt_upload_kyc_DATEOFBIRTHed);
        ed_EMAILID = (EditText) findViewById(R.id.et_mt_upload_kyc_EMAILIDed);
        ed_MOBILENO = (EditText) findViewById(R.id.et_mt_upload_kyc_MOBILENUMBERed);
        ed_ADDRESS = (EditText) findViewById(R.id.et_mt_upload_kyc_ADDRESSed);
        ed_CITY = (EditText) findViewById(R.id.et_mt_upload_kyc_CITYed);
        ed_PINCODE = (EditText) findViewById(R.id.et_mt_upload_kyc_PINCODEed);
        ed_STATE = (EditText) findViewById(R.id.et_mt_upload_kyc_STATEed);

        // Removing the key listener stops keyboard input, so these fields show only server values,
        // which are the values GetResult sends.
        ed_USERNAME.setKeyListener(null);
        ed_USERMIDDLENAME.setKeyListener(null);
        ed_USERLASTNAME.setKeyListener(null);
        ed_MOTHERMAIDENNAME.setKeyListener(null);
        ed_DATEOFBIRTH.setKeyListener(null);
        ed_EMAILID.setKeyListener(null);
        ed_MOBILENO.setKeyListener(null);
        ed_ADDRESS.setKeyListener(null);
        ed_CITY.setKeyListener(null);
        ed_PINCODE.setKeyListener(null);
        ed_STATE.setKeyListener(null);

        // Details are fetched only with a network connection; without one, a dialog is shown and
        // the fields stay empty.
        if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
            new GetCustomerData().execute();
        } else {
            CustomData.customDialogDisplay(MT_UpgradeKYC.this, "No internet connection.");
        }

        sp_ADDRESSPROOF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text, not its position, is stored and later sent as the proof type.
                s_selectedAddressProof = sp_ADDRESSPROOF.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_IDPROOF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                s_selectedIDproof = sp_IDPROOF.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bt_ChooseAddressProof.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Address-proof pick; its result arrives in onActivityResult under SELECT_FILE2.
                openGallery(SELECT_FILE2);
            }
        });

        bt_ChooseIdProof.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ID-proof pick; its result arrives in onActivityResult under SELECT_FILE3.
                openGallery(SELECT_FILE3);

            }
        });

        bt_uploadimages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A chosen file is detected by its label no longer reading "No file chosen",
                // because onActivityResult replaces the label with the generated name after a
                // successful decode.
                if (!tv_status_addressproof.getText().toString().equals("No file chosen"))
                {
                    if (!tv_status_idproofno.getText().toString().equals("No file chosen"))
                    {
                        // Starting at step 1 makes uploadImage send the address bitmap first;
                        // onPostExecute then moves on to step 2.
                        uploadImageIteration =1;
                        uploadImage();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Choose ID proof image file.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Choose Address proof image file.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_Upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The numbers are read here, before the checks, so GetResult sends exactly what
                // was validated.
                s_ADDRESSPROOFNO = ed_AddressProofNo.getText().toString();
                s_IDPROOFNO = ed_IdProofNo.getText().toString();
                if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
                    // Position 0 of each spinner is treated as no selection and rejected.
                    if (sp_ADDRESSPROOF.getSelectedItemPosition() != 0) {
                        if (s_ADDRESSPROOFNO.length() > 0) {
                            if (sp_IDPROOF.getSelectedItemPosition() != 0) {
                                if (s_IDPROOFNO.length() > 0) {
                                    if (flagUpload)
                                    {
                                        new GetResult().execute();
                                        // Disabling the button stops a second submission while the
                                        // request runs; GetResult.onPostExecute enables it again
                                        // on every outcome.
                                        bt_Upgrade.setEnabled(false);
                                    }
                                    else
                                    {
                                        Toast.makeText(getApplicationContext(), "Please upload the images.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Enter Id Proof Number.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Select Id Proof Type.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter Address Proof Number.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Select Address Proof Type.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    CustomData.customDialogDisplay(MT_UpgradeKYC.this, "Turn On InterNet Connection..");
                }
            }
        });
    }

    /**
     * Asks for any image through a chooser; req_code comes back as requestCode so onActivityResult
     * knows which proof was picked.
     */
    public void openGallery(int req_code){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select file to upload"), req_code);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick carrying a Uri is handled; a cancelled pick leaves any earlier
        // choice and its label as they were.
        if (requestCode == SELECT_FILE2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filepathAddress = data.getData();
            try {
                // The full-size bitmap is decoded here on the main thread. If it throws
                // IOException, the name and label are not updated, so the upload check still sees
                // the earlier state.
                bitmapAddress = MediaStore.Images.Media.getBitmap(getContentResolver(), filepathAddress);
                // The name is the current time in milliseconds plus ".JPEG"; a millisecond value
                // of 1234 gives "1234.JPEG".
                s_status_addressproof = System.currentTimeMillis() + ".JPEG";
                tv_status_addressproof.setText(s_status_addressproof);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Same handling as the address pick, but it fills the ID-proof bitmap, name and label.
        if (requestCode == SELECT_FILE3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filepathID = data.getData();
            try {
                bitmapID = MediaStore.Images.Media.getBitmap(getContentResolver(), filepathID);
                s_status_idproofno = System.currentTimeMillis() + ".JPEG";
                tv_status_idproofno.setText(s_status_idproofno);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses to JPEG at quality 25 in memory, then Base64-encodes with the DEFAULT flag, which
     * inserts line breaks, so the result can travel as a form field.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Builds a fresh task on each call because an AsyncTask can run only once; this lets the
     * step-1 task start step 2 by calling uploadImage again. If uploadImageIteration is neither 1
     * nor 2, no task starts.
     */
    private void uploadImage() {

        class UploadImage extends AsyncTask<Bitmap, Void, String> {
            ProgressDialog loading;
            /**
             * The map built in doInBackground goes to rh.sendPostRequest with UPLOAD_URL, and its
             * returned string drives onPostExecute.
             */
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String msg = "";
                if(uploadImageIteration == 1){msg = "Uploading Address Proof..";}
                if(uploadImageIteration == 2){msg = "Uploading ID Proof..";}
                // The progress dialog is indeterminate and cancelable, with its title chosen by
                // the current step.
                loading = ProgressDialog.show(MT_UpgradeKYC.this,msg,"Please wait...",true,true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                System.out.println(s);
                // Success is detected by a substring match on the response text. A non-null
                // response without that text leaves the step counter and flagUpload unchanged.
                if(uploadImageIteration == 1){
                    if (s!=null){
                        if (s.contains("uploded successfully")){
                            uploadImageIteration =2;
                            flagUpload = false;
                            // Chains the ID upload from the main thread once the address upload
                            // has succeeded.
                            uploadImage();
                        }
                    }else{Toast.makeText(MT_UpgradeKYC.this,"Address file was not uploaded.",Toast.LENGTH_SHORT).show();uploadImageIteration =0;flagUpload=false;}
                }
                else if(uploadImageIteration == 2){
                    if (s!=null){
                        if (s.contains("uploded successfully")){
                            // Both images are now on the server. Making the pick and upload
                            // buttons unclickable keeps the names sent by GetResult matched to the
                            // uploaded files.
                            flagUpload = true;
                            uploadImageIteration = 0;
                            bt_ChooseAddressProof.setClickable(false);
                            bt_ChooseIdProof.setClickable(false);
                            bt_uploadimages.setClickable(false);
                        }
                    }else{
                        // A null response resets the counter so the user can press upload again
                        // from step 1.
                        Toast.makeText(MT_UpgradeKYC.this,"ID file was not uploaded.",Toast.LENGTH_SHORT).show();
                          flagUpload = false;
                        uploadImageIteration =0;
                    }
                }
                // The raw response is shown in every case, after any step-specific toast.
                Toast.makeText(getApplicationContext(),s,Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Bitmap... params) {
                // Only the first bitmap passed to execute is used.
                Bitmap bitmap = params[0];
                String uploadImage = getStringImage(bitmap);

                HashMap<String,String> data = new HashMap<>();
                // The counter is read on the background thread and picks which key and file-name
                // pair goes into the form.
                if(uploadImageIteration == 1){
                data.put(UPLOAD_KEY1, uploadImage);
                data.put(UPLOAD_ImageName1, s_status_addressproof);
                }
                if(uploadImageIteration == 2){
                data.put(UPLOAD_KEY3, uploadImage);
                data.put(UPLOAD_ImageName3, s_status_idproofno);
                }
                return rh.sendPostRequest(UPLOAD_URL,data);
            }
        }
        UploadImage ui = new UploadImage();
        if(uploadImageIteration == 1) {
            ui.execute(bitmapAddress);
        }
        if(uploadImageIteration == 2) {
            ui.execute(bitmapID);
        }
    }

    /**
     * Loads the sender details, leaves its outcome in the shared fields and returns an empty
     * string for onPostExecute.
     */
    private class GetCustomerData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_UpgradeKYC.this, "Loading Data...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String method = "upgrade_details";
                // Builds a form-urlencoded body with action upgrade_details, the stored
                // credentials, sender id, application type and card number, each key and value
                // encoded separately.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(),GlobalConstant.MT_SENDER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");
                String strResponse = objRestfull.URLCaller("https://recharge-portal.example/money-transfer/mtWebservice.php", data,"");
                System.out.println("response is........." + strResponse);
                // The response is classified by substring, in this order: "response_code" means an
                // authentication error, "sendername" means a detail record, and "mesage" carries a
                // server message. The first match wins.
                if (strResponse.contains("response_code")) {
                    message = "Authentication Error";
                }
                else if (strResponse.contains("sendername")) {
                    try
                    {
                        // getString throws on a missing key. The catch then keeps the fields
                        // parsed so far, and the later fields keep their earlier values.
                        JSONObject jsonObj = new JSONObject(strResponse);

                        sendername = jsonObj.getString("sendername");
                        sendermiddlename = jsonObj.getString("sendermiddlename");
                        senderlastname = jsonObj.getString("senderlastname");
                        sendermothersmaidenname = jsonObj.getString("sendermothersmaidenname");
                        senderdob = jsonObj.getString("senderdob");
                        sendermailid = jsonObj.getString("sendermailid");
                        sendermobileno = jsonObj.getString("sendermobileno");
                        senderstate = jsonObj.getString("senderstate");
                        sendercity = jsonObj.getString("sendercity");
                        senderaddress = jsonObj.getString("senderaddress");
                        pincode = jsonObj.getString("pincode");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (strResponse.contains("mesage")) {
                    JSONObject jsonObj = new JSONObject(strResponse);
                    message = jsonObj.getString("mesage");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns an empty string; results travel through the shared fields instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CustomData.progressBarClose();
                // Only the authentication error and "Data is not available" are shown, and message
                // is cleared after each. Any other message text is not displayed here.
                if (message.contains("Authentication Error")) {
                    CustomData.customDialogDisplay(MT_UpgradeKYC.this, message);
                    message = "";
                }
                else if(message.equals("Data is not available")){
                    CustomData.customDialogDisplay(MT_UpgradeKYC.this, message);
                    message = "";
                }else{

                    // Fields are filled only when a pincode arrived, which is taken as the sign
                    // that the detail record was parsed.
                    if(!pincode.equals("")) {
                        ed_USERNAME.setText(sendername);
                        ed_USERMIDDLENAME.setText(sendermiddlename);
                        ed_USERLASTNAME.setText(senderlastname);
                        ed_MOTHERMAIDENNAME.setText(sendermothersmaidenname);
                        ed_DATEOFBIRTH.setText(senderdob);
                        ed_EMAILID.setText(sendermailid);
                        ed_MOBILENO.setText(sendermobileno);
                        ed_ADDRESS.setText(senderaddress);
                        ed_CITY.setText(sendercity);
                        ed_PINCODE.setText(pincode);
                        ed_STATE.setText(senderstate);
                    }
                }
            }
            catch (Exception e){}
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the KYC upgrade request after both uploads, then reports the result or moves to the
     * customer view.
     */
    private class GetResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            CustomData.progressBar(MT_UpgradeKYC.this, "Processing...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String method = "upgrade_kyc";
                // The body combines the action upgrade_kyc, credentials, sender details from
                // GetCustomerData and the proof numbers and types. Each document URL is MTDOCSurl
                // plus a file name; for example, "1234.JPEG" is appended to MTDOCSurl and then
                // URL-encoded as one value.
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(method, "UTF-8");
                data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplication(),GlobalConstant.UserId), "UTF-8");
                data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplication(),GlobalConstant.Password), "UTF-8");
                data += "&" + URLEncoder.encode("applnType", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                data += "&" + URLEncoder.encode("registerfirstname", "UTF-8") + "=" + URLEncoder.encode(sendername, "UTF-8");
                data += "&" + URLEncoder.encode("registermiddlename", "UTF-8") + "=" + URLEncoder.encode(sendermiddlename, "UTF-8");
                data += "&" + URLEncoder.encode("registerlastname", "UTF-8") + "=" + URLEncoder.encode(senderlastname, "UTF-8");
                data += "&" + URLEncoder.encode("registermothermaidenname", "UTF-8") + "=" + URLEncoder.encode(sendermothersmaidenname, "UTF-8");
                data += "&" + URLEncoder.encode("registerdob", "UTF-8") + "=" + URLEncoder.encode(senderdob, "UTF-8");
                data += "&" + URLEncoder.encode("registeremailid", "UTF-8") + "=" + URLEncoder.encode(sendermailid, "UTF-8");
                data += "&" + URLEncoder.encode("registermobileno", "UTF-8") + "=" + URLEncoder.encode(sendermobileno, "UTF-8");
                data += "&" + URLEncoder.encode("registeraddress", "UTF-8") + "=" + URLEncoder.encode(senderaddress, "UTF-8");
                data += "&" + URLEncoder.encode("registercity", "UTF-8") + "=" + URLEncoder.encode(sendercity, "UTF-8");
                data += "&" + URLEncoder.encode("registerpincode", "UTF-8") + "=" + URLEncoder.encode(pincode, "UTF-8");
                data += "&" + URLEncoder.encode("registerstate", "UTF-8") + "=" + URLEncoder.encode(senderstate, "UTF-8");
                data += "&" + URLEncoder.encode("addrproofno", "UTF-8") + "=" + URLEncoder.encode(s_ADDRESSPROOFNO, "UTF-8");
                data += "&" + URLEncoder.encode("registeridproofno", "UTF-8") + "=" + URLEncoder.encode(s_IDPROOFNO, "UTF-8");
                data += "&" + URLEncoder.encode("registeraddressproof", "UTF-8") + "=" + URLEncoder.encode(s_selectedAddressProof, "UTF-8");
                data += "&" + URLEncoder.encode("registeridproof", "UTF-8") + "=" + URLEncoder.encode(s_selectedIDproof, "UTF-8");
                data += "&" + URLEncoder.encode("registeraddressproofupload", "UTF-8") + "=" + URLEncoder.encode(MTDOCSurl+s_status_addressproof, "UTF-8");
                data += "&" + URLEncoder.encode("registeridproofupload", "UTF-8") + "=" + URLEncoder.encode(MTDOCSurl+s_status_idproofno, "UTF-8");
                data += "&" + URLEncoder.encode("cardno", "UTF-8") + "=" + URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER), "UTF-8");

                String strResponse = objRestfull.URLCaller("https://recharge-portal.example/money-transfer/mtWebservice.php", data,"");
                System.out.println("response is........." + strResponse);
                // Parsing happens before the checks, so a non-JSON response throws into the catch
                // and leaves status and message from any earlier run.
                JSONObject jsonObject = new JSONObject(strResponse);
                // A "response_code" response is reported as an authentication error through
                // status, which onPostExecute checks.
                if (strResponse.contains("response_code")) {
                    message = "Password changed. Login again.";
                    status = "Authentication Error.";
                }
                else if (strResponse.contains("status")) {
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");
                }
              }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                CustomData.progressBarClose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Status "0" is the success case: show the message, open MT_CustomerView with
                // CLEAR_TOP and NEW_TASK, and finish this screen.
                if (status.equals("0")) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(MT_UpgradeKYC.this, MT_CustomerView.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
                else if (status.contains("Authentication Error."))
                    CustomData.customDialogDisplay(MT_UpgradeKYC.this, status);
                else
                    CustomData.customDialogDisplay(MT_UpgradeKYC.this, message);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every outcome, so a failed request can be retried with the same uploaded
            // files.
            bt_Upgrade.setEnabled(true);
            super.onPostExecute(result);
        }
    }
}
