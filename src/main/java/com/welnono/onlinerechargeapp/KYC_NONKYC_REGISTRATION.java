/*
 * Collects a personal registration form, checks it field by field, and posts it as form-encoded
 * text to a remote web service on a background task. The register-type spinner sets
 * s_registrationtype; type "2" shows the proof section, which needs two gallery images. The upload
 * button sends those images one after the other as base64 through a chained AsyncTask, with
 * uploadImageIteration saying which image is in flight. Only a successful second upload sets
 * flagUpload, which the register button then requires for type "2". Server status "0" or "1"
 * stores the transaction id and card number in shared preferences and opens MT_OTP.
 */
package com.welnono.onlinerechargeapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class KYC_NONKYC_REGISTRATION extends AppCompatActivity {
	/**
	 * Four spinners: registration type, state, address-proof type and ID-proof type; each
	 * selection listener copies the chosen item's text into a field.
	 */
	Spinner sp_REGISTERTYPE, sp_STATE,sp_ADDRESSPROOF,sp_IDPROOF;
	EditText ed_USERNAME,ed_USERMIDDLENAME,ed_USERLASTNAME,ed_MOTHERMAIDENNAME,ed_DATEOFBIRTH,ed_EMAILID,ed_MOBILENO,ed_ADDRESS,ed_CITY,ed_PINCODE,ed_COUNTRY;
	EditText ed_PASSWORD,ed_CONFIRMPASSWORD,ed_IdProofNo,ed_AddressProofNo;
	Button bt_REGISTER,bt_uploadimages;
	LinearLayout ll_PROOF_layout;
	 private String Setting_sms_gprs;
	//CALANDER
	Calendar c = Calendar.getInstance();
	/**
	 * Taken once, from the calendar created with the activity; the date dialog always opens on
	 * this day, not on a date picked earlier. mMonth is zero-based, as Calendar uses.
	 */
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	ImageButton i_cal_img;
	RestFullServiceCaller objRestfull = null;
	// keys
	private String method = "", strmessage = "", 
			s_USERNAME,s_USERMIDDLENAME,s_USERLASTNAME,s_MOTHERMAIDENNAME;
	private String s_DATEOFBIRTH,s_EMAILID,s_MOBILENO,s_ADDRESS,s_CITY,s_PINCODE;
	private String  s_IDPROOFNO,s_ADDRESSPROOFNO, s_PASSWORD, s_CONFIRMPASSWORD;
	private String s_selectedstate, s_selectedIDproof, s_selectedAddressProof;
	/**
	 * "1" by default, and "2" while the register-type spinner is at position 1; GetResult picks
	 * its field set from this value.
	 */
	private String s_registrationtype = "1";
	// VARIABLES
	String status = "", message = "", txn_id = "",event_reg_otp="",card_no="";
	
	String selectedPath1 = "NONE",   selectedPath2 = "NONE",   selectedPath3 = "NONE";
	Button bt_ChooseCommon=null,bt_ChooseAddressProof=null,bt_ChooseIdProof=null; 
	TextView tv_status_common,tv_status_addressproof,tv_status_idproofno;
	    private int PICK_IMAGE_REQUEST = 1;
	    String s_status_common,s_status_addressproof,s_status_idproofno;
	    private static final int SELECT_FILE1 = 1;
	    private static final int SELECT_FILE2 = 2;
	    private static final int SELECT_FILE3 = 3;
 
    /**
     * Request codes handed to openGallery and matched again in onActivityResult: 2 is the
     * address-proof image and 3 is the ID-proof image.
     */
    private int PICK_IMAGE_REQUEST2 = 2;
    private int PICK_IMAGE_REQUEST3 = 3;
 

    /**
     * Bitmaps decoded from the picked URIs; uploadImage sends them later, so they stay in memory
     * until then.
     */
    private Bitmap bitmapID;
    private Uri filepathID;
    private Bitmap bitmapAddress;
    private Uri filepathAddress;
    /**
     * Endpoint that receives each image as a base64 field plus a file-name field in a POST.
     */
    public static final String UPLOAD_URL = "https://portal.example/mtAndroiduploadimage.php";
    public static final String UPLOAD_KEY1 = "image1";
    public static final String UPLOAD_ImageName1 = "filename1";
    public static final String UPLOAD_KEY2 = "image1";
    public static final String UPLOAD_ImageName2 = "filename1";
    /**
     * Key pair used for the second (ID-proof) upload; the first upload uses UPLOAD_KEY1 and
     * UPLOAD_ImageName1.
     */
    public static final String UPLOAD_KEY3 = "image2";
    public static final String UPLOAD_ImageName3 = "filename2";
    /**
     * 0 when idle, 1 while the address proof uploads, 2 while the ID proof uploads; the upload
     * task reads it both on the UI thread and in the background.
     */
    public int uploadImageIteration=0;
    /**
     * Becomes true only when both uploads have returned the success text; for type "2" the
     * register button will not submit without it.
     */
    Boolean flagUpload = false;
    /**
     * Prefix joined to each generated image name to build the document URLs sent at registration.
     */
    String MTDOCSurl="https://portal.example/mtdocs/";
	/**
	 * Binds every view and wires the listeners; no network call happens here. Work starts only
	 * from the upload and register buttons.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mt_kyc_nonkyc);
		// Read from shared preferences at startup.
		Setting_sms_gprs = Util.getSharedPrefrenceValue(getApplication(),GlobalConstant.Setting_sms_gprs);
		// The one caller GetResult uses for the registration request.
		objRestfull = new RestFullServiceCaller();
		sp_REGISTERTYPE = (Spinner) findViewById(R.id.smt_kyc_nonkyc_MTREGISTER_TYPESP);
		ed_USERNAME = (EditText) findViewById(R.id.et_kyc_nonkyc_USERNAMEed);
		ed_USERMIDDLENAME = (EditText) findViewById(R.id.et_kyc_nonkyc_USERMIDDLENAMEed);
		ed_USERLASTNAME = (EditText) findViewById(R.id.et_kyc_nonkyc_USERLASTNAMEed);
		ed_MOTHERMAIDENNAME = (EditText) findViewById(R.id.et_kyc_nonkyc_MOTHERMAIDENNAMEed);
		ed_DATEOFBIRTH = (EditText) findViewById(R.id.et_kyc_nonkyc_DATEOFBIRTHed);
		ed_EMAILID = (EditText) findViewById(R.id.et_kyc_nonkyc_EMAILIDed);
		ed_MOBILENO = (EditText) findViewById(R.id.et_kyc_nonkyc_MOBILENUMBERed);
		ed_ADDRESS = (EditText) findViewById(R.id.et_kyc_nonkyc_ADDRESSed);
		ed_CITY = (EditText) findViewById(R.id.et_kyc_nonkyc_CITYed);
		ed_PINCODE = (EditText) findViewById(R.id.et_kyc_nonkyc_PINCODEed);
		sp_STATE = (Spinner) findViewById(R.id.smt_kyc_nonkyc_STATEsp);
		ed_COUNTRY = (EditText) findViewById(R.id.et_kyc_nonkyc_COUNTRYed);
		ed_PASSWORD = (EditText) findViewById(R.id.et_kyc_nonkyc_PASSWORDed);
		ed_CONFIRMPASSWORD = (EditText) findViewById(R.id.et_kyc_nonkyc_CONFIRMPASSWORDed);
		bt_REGISTER = (Button) findViewById(R.id.bt_kyc_nonkyc_REGISTERbt);
		i_cal_img = (ImageButton) findViewById(R.id.i_kyc_nonkyc_DATEOFBIRTHimg);
		//PROOF LAYOUT SETTING
		ll_PROOF_layout = (LinearLayout) findViewById(R.id.lmt_kyc_nonkyc_PROOFLAYOUTll);
		 sp_ADDRESSPROOF = (Spinner) findViewById(R.id.smt_kyc_nonkycADDRESSPROOFsp);
		 ed_AddressProofNo = (EditText) findViewById(R.id.emt_kyc_nonkycADDRESSPROOFNOet);
		 sp_IDPROOF = (Spinner) findViewById(R.id.smt_kyc_nonkycIDPROOFsp);
		 ed_IdProofNo = (EditText) findViewById(R.id.emt_kyc_nonkycIDPROOFNOet);
		 bt_ChooseCommon = (Button) findViewById(R.id.bmt_kyc_nonkycCHOOSEKYCbt);
		 bt_ChooseAddressProof = (Button) findViewById(R.id.bmt_kyc_nonkycCHOOSEADDRESSbt);
		 bt_ChooseIdProof = (Button) findViewById(R.id.bmt_kyc_nonkycCHOOSEIDbt);
		 tv_status_common=(TextView) findViewById(R.id.tmt_kyc_nonkycKYCFILENAMEtv);
		 tv_status_addressproof=(TextView) findViewById(R.id.tmt_kyc_nonkycADDRESSFILENAMEtv);
		 tv_status_idproofno=(TextView) findViewById(R.id.tmt_kyc_nonkycIDFILENAMEtv);
		 bt_uploadimages = (Button) findViewById(R.id.bmt_kyc_nonkycUPLOADIMAGESbt);
		
		
		//CALENDER DATE ON CALANDER BTN CLICK
		i_cal_img.setOnClickListener(new View.OnClickListener() {
			// getDatePicker and setMaxDate need API level 11, hence the annotation.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				System.out.println("the selected " + mDay);
				// The dialog's result goes to mDateSetListener, which writes it into the
				// date-of-birth field.
				DatePickerDialog dialog = new DatePickerDialog(
						KYC_NONKYC_REGISTRATION.this,
						new mDateSetListener(), mYear, mMonth,
						mDay);
				dialog.setTitle("Select Due Date");
				// Capping the picker at the current time keeps future birth dates out.
				dialog.getDatePicker().setMaxDate(new Date().getTime());
				dialog.show();
			}
		});
		//GET TYPE
		sp_REGISTERTYPE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 1 shows the proof section and picks type "2"; every other
				// position, including 0, hides it and falls back to "1".
				if (sp_REGISTERTYPE.getSelectedItemPosition() == 1) {
					ll_PROOF_layout.setVisibility(View.VISIBLE);
					s_registrationtype = "2";
				} else {
					ll_PROOF_layout.setVisibility(View.GONE);
					s_registrationtype = "1";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		//GET SPINNER STATE TYPE
		sp_STATE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the shown text, which is sent as registerstate; validation checks the
				// spinner position instead.
				s_selectedstate = sp_STATE.getSelectedItem().toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//GET SPINNER ADRESSPROOF TYPE
		sp_ADDRESSPROOF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text is sent as registeraddressproof for type "2".
				s_selectedAddressProof = sp_ADDRESSPROOF.getSelectedItem().toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//GET SPINNER IDPROOF TYPE
		sp_IDPROOF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text is sent as registeridproof for type "2".
				s_selectedIDproof = sp_IDPROOF.getSelectedItem().toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		
		bt_ChooseAddressProof.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				// The picked image comes back through onActivityResult with this request code.
				openGallery(PICK_IMAGE_REQUEST2);
            }
        });
		bt_ChooseIdProof.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				openGallery(PICK_IMAGE_REQUEST3);
            }
        });
		bt_uploadimages.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				// Relies on each file-name view still holding the literal "No file chosen" until
				// onActivityResult puts a generated name there, which it does only after the
				// bitmap decodes.
				if (!tv_status_addressproof.getText().toString().equals("No file chosen")) {
					if (!tv_status_idproofno.getText().toString().equals("No file chosen")) {
						// Starts the chain at the address proof; onPostExecute moves to the ID
						// proof.
						uploadImageIteration=1;
						uploadImage();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Choose ID proof image file.", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "Choose Address proof image file.", Toast.LENGTH_SHORT).show();
				}
            }
        });

		//REGISTER PRESS BUTTON
		bt_REGISTER.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every field is copied into an s_* string first, so the background task later
				// reads fixed values and not live views.
				s_USERNAME = ed_USERNAME.getText().toString();
				s_USERMIDDLENAME = ed_USERMIDDLENAME.getText().toString();
				s_USERLASTNAME = ed_USERLASTNAME.getText().toString();
				s_MOTHERMAIDENNAME = ed_MOTHERMAIDENNAME.getText().toString();
				s_DATEOFBIRTH = ed_DATEOFBIRTH.getText().toString();
				s_EMAILID = ed_EMAILID.getText().toString();
				s_MOBILENO = ed_MOBILENO.getText().toString();
				s_ADDRESS = ed_ADDRESS.getText().toString();
				s_CITY = ed_CITY.getText().toString();
				s_PINCODE = ed_PINCODE.getText().toString();
				s_PASSWORD = ed_PASSWORD.getText().toString();
				s_CONFIRMPASSWORD = ed_CONFIRMPASSWORD.getText().toString();
				s_ADDRESSPROOFNO = ed_AddressProofNo.getText().toString();
				s_IDPROOFNO = ed_IdProofNo.getText().toString();
				//CHECKING LENGTH
				if (s_USERNAME.length() > 0) {
						if (s_USERMIDDLENAME.length() > 0) {
							if (s_USERLASTNAME.length() > 0) {
								if (s_MOTHERMAIDENNAME.length() > 0) {
									if (s_DATEOFBIRTH.length() > 0) {
										// isEmailValid accepts an empty string, so the email field
										// may be left blank.
										if (isEmailValid(s_EMAILID)) {
											// Only the length is checked here: exactly 10
											// characters.
											if (s_MOBILENO.length() == 10) {
												if (s_ADDRESS.length() > 0) {
													if (s_CITY.length() > 0) {
														// Exactly 6 characters, again by length only.
														if (s_PINCODE.length() == 6) {
															// Position 0 counts as no state chosen.
															if (sp_STATE.getSelectedItemPosition() != 0) {
																// Accepts lengths from 6 to 22, both included.
																if (s_PASSWORD.length() >= 6 && s_PASSWORD.length() <= 22) {
																	if (s_CONFIRMPASSWORD.length() > 0) {
																			if (s_PASSWORD.equals(s_CONFIRMPASSWORD)) {
																				 // checkSpecialChar fails on any space, so "Anil
																				 // Kumar" is rejected in a name field.
																				 if (checkSpecialChar(s_USERNAME)) {
																					   if (checkSpecialChar(s_USERMIDDLENAME)) {
																							if (checkSpecialChar(s_USERLASTNAME)) {
																								if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {
																									// The proof section is visible only for registration
																									// type "2", so its extra checks run only then.
																									if (ll_PROOF_layout.getVisibility() == View.VISIBLE) {
																										if (sp_ADDRESSPROOF.getSelectedItemPosition()!=0) {
																											if (ed_AddressProofNo.length()>0) {
																												if (sp_IDPROOF.getSelectedItemPosition()!=0) {
																													if (ed_IdProofNo.length()>0) {
																														// Set only by the second successful upload, so both
																														// images must be on the server first.
																														if (flagUpload) {
																															new GetResult().execute();
																															// Kept disabled until GetResult.onPostExecute turns
																															// it back on, which blocks double submission.
																															bt_REGISTER.setEnabled(false);
																														}
																														else {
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
																									} else {
																										// Type "1" skips every proof and upload check and
																										// submits at once.
																										new GetResult().execute();
																										bt_REGISTER.setEnabled(false);
																									}
																								} else {
																									CustomData.customDialogDisplay(KYC_NONKYC_REGISTRATION.this, "Turn On InterNet Connection..");
																								}
																							} else {
																								Toast.makeText(getApplicationContext(), "Special Charecter Not Allowed in Last Name", Toast.LENGTH_SHORT).show();
																							}
																					   }else {
																						Toast.makeText(getApplicationContext(), "Special Charecter Not Allowed in Middle Name", Toast.LENGTH_SHORT).show();
																						}
																				 }else {
																					Toast.makeText(getApplicationContext(), "Special Charecter Not Allowed in Username", Toast.LENGTH_SHORT).show();
																					}
																			}
																		else {
																				Toast.makeText(getApplicationContext(), "Password and Confirm Password Missmatch", Toast.LENGTH_SHORT).show();
																			}
																	} else {
																			Toast.makeText(getApplicationContext(), "Enter Confirm Password", Toast.LENGTH_SHORT).show();
																		}
																} else {
																		Toast.makeText(getApplicationContext(), "Enter valid length of Password", Toast.LENGTH_SHORT).show();
																	}
															} else {
																	Toast.makeText(getApplicationContext(), "Select State", Toast.LENGTH_SHORT).show();
																}
														} else {
																Toast.makeText(getApplicationContext(), "Enter Valid PIN Code", Toast.LENGTH_SHORT).show();
															}

													} else {
														Toast.makeText(getApplicationContext(), "Enter City", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(getApplicationContext(), "Enter Address", Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(getApplicationContext(), "Invalid length for a contact number", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(getApplicationContext(), "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), "Select date of birth..", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "Enter Mother Maiden Name", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "Enter LastName", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "Enter Middle Name", Toast.LENGTH_SHORT).show();
							}
				} else {
					Toast.makeText(getApplicationContext(), "Enter First Name", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
	}	
	
	
	
	/**
	 * Opens a system chooser for any image MIME type; the request code comes back unchanged in
	 * onActivityResult, which tells the two proof slots apart.
	 */
	public void openGallery(int req_code){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select file to upload"), req_code);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or an empty result is ignored, and the slot keeps its earlier image and
        // name.
        if (requestCode == PICK_IMAGE_REQUEST2 && resultCode == RESULT_OK && data != null && data.getData() != null ){
        	filepathAddress = data.getData();

            try {
            	// Decodes the full image on the UI thread. If this throws, the name below is not
            	// set, so the upload button still sees the earlier text.
            	bitmapAddress = MediaStore.Images.Media.getBitmap(getContentResolver(), filepathAddress);
                    // The name comes from the current time in milliseconds, e.g. 123456 gives
                    // "123456.JPEG". GetResult sends the same name inside the document URL, so it
                    // has to match the name sent with the upload.
                    s_status_addressproof=System.currentTimeMillis()+".JPEG";
                tv_status_addressproof.setText(s_status_addressproof);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == PICK_IMAGE_REQUEST3 && resultCode == RESULT_OK && data != null && data.getData() != null ){
            filepathID = data.getData();

            try {
            	bitmapID = MediaStore.Images.Media.getBitmap(getContentResolver(), filepathID);
                    // ID-proof name, built the same way; it is sent as filename2 and later in
                    // registeridproofupload.
                    s_status_idproofno=System.currentTimeMillis()+".JPEG";
                tv_status_idproofno.setText(s_status_idproofno);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
	
	
	//UPLOADIMAGE

    public String getStringImage(Bitmap bmp){
        // Always re-encodes as JPEG at quality 25, whatever the source format. Base64.DEFAULT
        // inserts line breaks into the text.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 25, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    // Uploads the address proof first (iteration 1), then chains to the ID proof (iteration 2)
    private void uploadImage(){
        // A local task class with a new instance per call, because an AsyncTask runs only once;
        // the second upload is a fresh call to uploadImage from onPostExecute.
        class UploadImage extends AsyncTask<Bitmap,Void,String> {

            ProgressDialog loading;
            RequestHandler rh = new RequestHandler();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String msg = "";
                // The dialog title follows the step in progress; any other iteration value leaves
                // it empty.
                if (uploadImageIteration==1) {
                 msg = "Uploading Address Proof..";
                }
                if (uploadImageIteration==2) {
                    msg = "Uploading ID Proof..";
                }
                // The last argument makes the dialog cancelable; cancelling it only closes the
                // dialog, and the upload keeps running.
                loading = ProgressDialog.show(KYC_NONKYC_REGISTRATION.this, msg, "Please wait...", true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                System.out.println(s);
               
        		// Success is found by the substring "uploded successfully" in the raw reply,
        		// spelled exactly as the check expects.
        		if (uploadImageIteration==1) {
        			if (s!=null) {
        				if (s.contains("uploded successfully")) {
        					// Set to 2 before the recursive call, so the new task picks bitmapID
        					// and the ID-proof keys.
        					uploadImageIteration=2;
        					flagUpload = false;
        					uploadImage();
    					}
					}
        			else 
        			{
        				// Runs only on a null reply. A reply without the success text leaves the
        				// state as it was and only shows the reply below.
        				Toast.makeText(KYC_NONKYC_REGISTRATION.this, "Address file was not uploaded.", Toast.LENGTH_SHORT).show();
        				uploadImageIteration=0;
    					flagUpload = false;
					}
				}
        		else if (uploadImageIteration==2) {
        			if (s!=null) {
        				if (s.contains("uploded successfully")) {
    						// After both images are stored, the choose and upload buttons stop
    						// taking clicks, so the names sent at registration stay the ones
    						// uploaded.
    						flagUpload = true;
    						uploadImageIteration=0;
    						bt_ChooseAddressProof.setClickable(false);
    						bt_ChooseIdProof.setClickable(false);
    						bt_uploadimages.setClickable(false);
    					}
					}
        			else 
        			{
        				Toast.makeText(KYC_NONKYC_REGISTRATION.this, "ID file was not uploaded.", Toast.LENGTH_SHORT).show();
        				flagUpload = false;
        				uploadImageIteration=0;
					}
				}
        		
        		// Shows the raw server reply after every upload step, on top of any message above.
        		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }

            @Override
            protected String doInBackground(Bitmap... params) {
                // bitmapAddress or bitmapID, chosen by the caller. Each is set only when decoding
                // succeeded, and that is also the only time the name view changes.
                Bitmap bitmap = params[0];
                String uploadImage = getStringImage(bitmap);

                // The iteration is read on the background thread; it was set before execute and
                // holds until onPostExecute.
                HashMap<String,String> data = new HashMap<>();
                
                if (uploadImageIteration==1) {
                	  data.put(UPLOAD_KEY1, uploadImage);
                      data.put(UPLOAD_ImageName1, s_status_addressproof);
				}
                if (uploadImageIteration==2) {
                    data.put(UPLOAD_KEY3, uploadImage);
                    data.put(UPLOAD_ImageName3, s_status_idproofno);
				}

                return rh.sendPostRequest(UPLOAD_URL,data);
            }
        }

        UploadImage ui = new UploadImage();
        // Picks the bitmap for the current step; with iteration 0 no task runs.
        if(uploadImageIteration==1) {
        	 ui.execute(bitmapAddress);
		}
        if(uploadImageIteration==2) {
       	 ui.execute(bitmapID);
		}
        
    }
 
	 
	 /**
	  * Returns true only when no character falls outside letters, digits and underscore (case
	  * ignored). "Anil_1" passes, "Anil-K" fails, and an empty string passes.
	  */
	 public boolean checkSpecialChar(String string){

	        Pattern specialCharPattern = Pattern.compile("[^a-z0-9_]", Pattern.CASE_INSENSITIVE);
	        Matcher specialCharMatcher = specialCharPattern.matcher(string);
	        boolean hasSpecialChar = specialCharMatcher.find();
	        if(hasSpecialChar)
	            return false;
	        else
	            return true;
	    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        if (email.isEmpty()) {
            isValid = true;
        } else {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[a-z]{2,4}$";
            Pattern patternForMail = Pattern.compile(expression);
            Matcher mailMatcher = patternForMail.matcher(email);
            if (mailMatcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }
    
    /**
     * Clears the text fields and the three file-name views. Spinners, flagUpload and
     * uploadImageIteration are left as they are.
     */
    public void setEmpty(){
    	 ed_USERNAME.setText("");
    	 ed_USERMIDDLENAME.setText("");
    	 ed_USERLASTNAME.setText("");
    	 ed_MOTHERMAIDENNAME.setText("");
    	 ed_DATEOFBIRTH.setText("");
    	 ed_EMAILID.setText("");
    	 ed_MOBILENO.setText("");
    	 ed_ADDRESS.setText("");
    	 ed_CITY.setText("");
    	 ed_PINCODE.setText(""); 
    	 ed_PASSWORD.setText("");
    	 ed_CONFIRMPASSWORD.setText("");
    	 ed_AddressProofNo.setText("");
    	 ed_IdProofNo.setText("");
    	 tv_status_common.setText(""); 
    	 tv_status_addressproof.setText(""); 
    	 tv_status_idproofno.setText("");
    	 }
	 
	// ///////RESTFULL SERVICES FOR REGISTRATION////////////////////
	private class GetResult extends AsyncTask<String, Void, String> {
	
		/**
		 * Shows the shared progress bar before the request; onPostExecute closes it.
		 */
		@Override
		protected void onPreExecute() {
			CustomData.progressBar(KYC_NONKYC_REGISTRATION.this,
					"Processing...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String data = "";
				// Action name sent as the "action" field.
				method = "registration";
				// Both branches send the same account and personal fields; type "2" also sends the
				// six proof fields.
				if (s_registrationtype.equals("1")) {
					// Keys and values are URL-encoded as UTF-8 and joined with "&" as form data; a
					// city of "New Delhi" goes out as "New+Delhi".
					data = URLEncoder.encode("action", "UTF-8") + "="
							+ URLEncoder.encode(method, "UTF-8");
					// userid and password come from shared preferences, the logged-in account, and
					// are separate from registerpassword, which the user typed.
					data += "&"
							+ URLEncoder.encode("userid", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									Util.getSharedPrefrenceValue(
											getApplication(),
											GlobalConstant.UserId),
									"UTF-8");
					data += "&"
							+ URLEncoder.encode("password", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									Util.getSharedPrefrenceValue(
											getApplication(),
											GlobalConstant.Password),
									"UTF-8");
					data += "&"
							+ URLEncoder.encode("applnType", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									"android", "UTF-8");
					data += "&"
							+ URLEncoder.encode(
									"registrationtype", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									s_registrationtype, "UTF-8");
					data += "&" + URLEncoder.encode("registerfirstname", "UTF-8") + "="
							+ URLEncoder.encode(s_USERNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registermiddlename", "UTF-8") + "="
							+ URLEncoder.encode(s_USERMIDDLENAME, "UTF-8");
					data += "&" + URLEncoder.encode("registerlastname", "UTF-8") + "="
							+ URLEncoder.encode(s_USERLASTNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registermothermaidenname", "UTF-8") + "="
							+ URLEncoder.encode(s_MOTHERMAIDENNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registerdob", "UTF-8") + "="
							+ URLEncoder.encode(s_DATEOFBIRTH, "UTF-8");
					data += "&" + URLEncoder.encode("registeremailid", "UTF-8") + "="
							+ URLEncoder.encode(s_EMAILID, "UTF-8");
					data += "&" + URLEncoder.encode("registermobileno", "UTF-8") + "="
							+ URLEncoder.encode(s_MOBILENO, "UTF-8");
					data += "&" + URLEncoder.encode("registeraddress", "UTF-8") + "="
							+ URLEncoder.encode(s_ADDRESS, "UTF-8");
					data += "&" + URLEncoder.encode("registercity", "UTF-8") + "="
							+ URLEncoder.encode(s_CITY, "UTF-8");
					data += "&" + URLEncoder.encode("registerpincode", "UTF-8") + "="
							+ URLEncoder.encode(s_PINCODE, "UTF-8");
					// If no state was ever selected this is null, and URLEncoder.encode throws;
					// the catch below then reports a connection failure.
					data += "&" + URLEncoder.encode("registerstate", "UTF-8") + "="
							+ URLEncoder.encode(s_selectedstate, "UTF-8");
					data += "&" + URLEncoder.encode("registerpassword", "UTF-8") + "="
							+ URLEncoder.encode(s_PASSWORD, "UTF-8");
				} else {
					data = URLEncoder.encode("action", "UTF-8") + "="
							+ URLEncoder.encode(method, "UTF-8");
					data += "&"
							+ URLEncoder.encode("userid", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									Util.getSharedPrefrenceValue(
											getApplication(),
											GlobalConstant.UserId),
									"UTF-8");
					data += "&"
							+ URLEncoder.encode("password", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									Util.getSharedPrefrenceValue(
											getApplication(),
											GlobalConstant.Password),
									"UTF-8");
					data += "&"
							+ URLEncoder.encode("applnType", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									"android", "UTF-8");
					data += "&"
							+ URLEncoder.encode(
									"registrationtype", "UTF-8")
							+ "="
							+ URLEncoder.encode(
									s_registrationtype, "UTF-8");
					data += "&" + URLEncoder.encode("registerfirstname", "UTF-8") + "="
							+ URLEncoder.encode(s_USERNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registermiddlename", "UTF-8") + "="
							+ URLEncoder.encode(s_USERMIDDLENAME, "UTF-8");
					data += "&" + URLEncoder.encode("registerlastname", "UTF-8") + "="
							+ URLEncoder.encode(s_USERLASTNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registermothermaidenname", "UTF-8") + "="
							+ URLEncoder.encode(s_MOTHERMAIDENNAME, "UTF-8");
					data += "&" + URLEncoder.encode("registerdob", "UTF-8") + "="
							+ URLEncoder.encode(s_DATEOFBIRTH, "UTF-8");
					data += "&" + URLEncoder.encode("registeremailid", "UTF-8") + "="
							+ URLEncoder.encode(s_EMAILID, "UTF-8");
					data += "&" + URLEncoder.encode("registermobileno", "UTF-8") + "="
							+ URLEncoder.encode(s_MOBILENO, "UTF-8");
					data += "&" + URLEncoder.encode("registeraddress", "UTF-8") + "="
							+ URLEncoder.encode(s_ADDRESS, "UTF-8");
					data += "&" + URLEncoder.encode("registercity", "UTF-8") + "="
							+ URLEncoder.encode(s_CITY, "UTF-8");
					data += "&" + URLEncoder.encode("registerpincode", "UTF-8") + "="
							+ URLEncoder.encode(s_PINCODE, "UTF-8");
					data += "&" + URLEncoder.encode("registerstate", "UTF-8") + "="
							+ URLEncoder.encode(s_selectedstate, "UTF-8");
					data += "&" + URLEncoder.encode("registerpassword", "UTF-8") + "="
							+ URLEncoder.encode(s_PASSWORD, "UTF-8");
					// proof details
					data += "&" +URLEncoder.encode("addrproofno", "UTF-8") + "="
							+ URLEncoder.encode(s_ADDRESSPROOFNO, "UTF-8");
					data += "&" + URLEncoder.encode("registeridproofno", "UTF-8") + "="
							+ URLEncoder.encode(s_IDPROOFNO, "UTF-8");
					data += "&" + URLEncoder.encode("registeraddressproof", "UTF-8") + "="
							+ URLEncoder.encode(s_selectedAddressProof, "UTF-8");
					data += "&" + URLEncoder.encode("registeridproof", "UTF-8") + "="
							+ URLEncoder.encode(s_selectedIDproof, "UTF-8");
					// These URLs are MTDOCSurl plus the generated names sent with the uploads.
					data += "&" + URLEncoder.encode("registeraddressproofupload", "UTF-8") + "="
							+ URLEncoder.encode(MTDOCSurl+s_status_addressproof, "UTF-8");
					data += "&" + URLEncoder.encode("registeridproofupload", "UTF-8") + "="
							+ URLEncoder.encode(MTDOCSurl+s_status_idproofno, "UTF-8");
					
				}
				// Blocking call, allowed here because doInBackground runs off the UI thread.
				String strResponse = objRestfull
						.URLCaller(
								"https://portal.example/money-transfer/mtWebservice.php",
								data, "");
				System.out.println("response is........." + strResponse);
				// Parsed before any check, so a reply that is not JSON throws and lands in the
				// catch as status "2".
				jsonObject = new JSONObject(strResponse);
				// Checked first, by substring. The status set here is neither "0" nor "2", so
				// onPostExecute shows nothing and only turns the button back on.
				if (strResponse.contains("response_code")) {
					message = "Password changed. Login again.";
					status = "Authentication Error.";

				} else if (strResponse.contains("status")) {
					// SUCCESS AND FAIL
					status = jsonObject.getString("status");
					// Status "0" gives a message and a transaction id; onPostExecute handles the
					// move to MT_OTP.
					if (status.equals("0")) {
						message = jsonObject.getString("message");
						txn_id=jsonObject.getString("transactionid");
					}
					// For status "1" the move to MT_OTP happens here through runOnUiThread,
					// because onPostExecute has no branch for "1".
					if (status.equals("1")) {// SUCCESSFULL
						message = jsonObject.getString("message");
						txn_id=jsonObject.getString("transactionid");
						// A substring test on the whole reply, not a check of the key.
						if (strResponse.contains("event")) {
							//case 1 partial registration
							event_reg_otp = jsonObject.getString("event");
							// Only the event "partialregotp" moves on; any other event value
							// leaves the user on this screen with no message.
							if (event_reg_otp.equals("partialregotp")) {
								card_no = jsonObject.getString("cardno");
								// The card number is stored before the UI runnable, so MT_OTP can
								// read it when it starts.
								Util.setSharedPrefrenceValue(getApplicationContext(),GlobalConstant.PREFS_NAME, GlobalConstant.MT_CARD_NUMBER,card_no);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"" + message, Toast.LENGTH_SHORT)
												.show();

										Util.setSharedPrefrenceValue(
												getApplicationContext(),
												GlobalConstant.PREFS_NAME, GlobalConstant.MT_REGISTER_Transaction_ID,txn_id);
										
										// Both flags plus finish() take this form off the back
										// stack.
										Intent i = new Intent(KYC_NONKYC_REGISTRATION.this, MT_OTP.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								});
							}
						}
						else {
							//case 2 full registration
							card_no = jsonObject.getString("cardno");
							Util.setSharedPrefrenceValue(getApplicationContext(),GlobalConstant.PREFS_NAME, GlobalConstant.MT_CARD_NUMBER,card_no);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"" + message, Toast.LENGTH_SHORT)
											.show();

									Util.setSharedPrefrenceValue(
											getApplicationContext(),
											GlobalConstant.PREFS_NAME, GlobalConstant.MT_REGISTER_Transaction_ID,txn_id);
									
									Intent i = new Intent(KYC_NONKYC_REGISTRATION.this, MT_OTP.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							});
						}
					}
					// Status "2" carries a server message that onPostExecute shows in a dialog.
					if (status.equals("2")) {
						message = jsonObject.getString("message");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether network, JSON or encoding, becomes status "2" with a
				// generic message.
				status = "2";
				message = "Server connection failed. Please try later.";
			}
			// The result is unused; status, message and txn_id reach onPostExecute through the
			// outer fields.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Wrapped on its own, so a failure here does not skip storing the result or
				// turning the button back on.
				CustomData.progressBarClose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Stores txn_id on every outcome; if this reply had none, the value left from
				// earlier, or "", is stored.
				Util.setSharedPrefrenceValue(
						getApplicationContext(),
						GlobalConstant.PREFS_NAME, GlobalConstant.MT_REGISTER_Transaction_ID,txn_id);
				if (status.equals("0")) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

					Intent i = new Intent(KYC_NONKYC_REGISTRATION.this, MT_OTP.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
				if (status.equals("2")) {
					CustomData.customDialogDisplay(KYC_NONKYC_REGISTRATION.this,
							message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on every outcome, so a failed submit can be retried.
			bt_REGISTER.setEnabled(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * Parsed reply, written in doInBackground and read only there.
	 */
	JSONObject jsonObject;


	/**
	 * Writes the picked date as day-month-year without zero padding: dayOfMonth 5, monthOfYear 2
	 * and year Y give "5-3-Y".
	 */
	class mDateSetListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			df.format(c.getTime());
			// DatePicker months are zero-based, so 1 is added before display.
			ed_DATEOFBIRTH.setText(new StringBuilder().append(dayOfMonth).append("-").append((monthOfYear + 1)).append("-").append(year));
		}
	}
}
