/*
 * Shows the user's money-transfer beneficiaries in a list, opens a payment screen for any of them,
 * and deletes one through server round trips that may ask for an OTP. onCreate starts GetBenList,
 * which sends URL-encoded key=value fields to the web service on a background thread, turns the
 * JSON array reply into Ben_Array, and binds it to the ListView through BenAdapter. A Delete tap
 * stores the row's id in currentBenToDelete and asks for confirmation. DeleteBen then sends the
 * removal request, and when the reply has status "0" and otp "1", openDeleteOTPDialog collects a
 * code into s_deleteOTP for DeleteOTP, which toasts the outcome and reloads the list. The steps
 * pass data only through activity fields, so each one reads what the previous one wrote.
 */
package com.welnono.onlinerechargeapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.MTBenificiaryConstants;
import com.welnono.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTViewBenificiary extends AppCompatActivity {

	/**
	 * Created once in onCreate and reused by all three tasks for every request.
	 */
	RestFullServiceCaller objRestfull;

	BenAdapter ben_adapter;
	ListView lv_Benificiary;

	/**
	 * Action value sent by GetBenList to ask for the beneficiary list.
	 */
	String methodViewBen="viewbenficiary";

	/**
	 * Set by the Delete button just before the confirm prompt. The dialogs and tasks take no
	 * arguments, so DeleteBen and DeleteOTP both read the id from here.
	 */
	String currentBenToDelete="";

	/**
	 * Written in the delete tasks' doInBackground and read in their onPostExecute.
	 */
	String message="",status="",otp="";
	/**
	 * Copied from the OTP dialog before DeleteOTP starts, because its doInBackground reads it on
	 * the worker thread.
	 */
	String s_deleteOTP="";

	/**
	 * Replaced by a new list at the start of each GetBenList run. It stays empty for error or
	 * empty replies, and it keeps only the entries parsed before a JSON exception.
	 */
	private ArrayList<MTBenificiaryConstants> Ben_Array = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mt_view_beneficiary);

		objRestfull=new RestFullServiceCaller();

		lv_Benificiary=findViewById(R.id.lmt_view_benificiaryBENIFICIARYlv);

		// Without a network the list is never given an adapter and only the dialog appears.
		if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
		{
			new GetBenList().execute();
		}
		else
		{
			CustomData.customDialogDisplay(MTViewBenificiary.this,"No internet connection.");
		}

	}

	/**
	 * Binds one beneficiary per row and wires that row's three buttons. The same list reference is
	 * handed to super and kept in data, so getView and the base adapter see identical contents.
	 */
	public class BenAdapter extends ArrayAdapter<MTBenificiaryConstants> {


		int layoutResourceId;
		Context context;
		ArrayList<MTBenificiaryConstants> data = new ArrayList<>();

		public BenAdapter(Context context, int layoutResourceId,ArrayList<MTBenificiaryConstants> data)
		{
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			UserHolder holder;

			// Inflates only when no recycled row is offered, and caches the view lookups in the
			// row's tag so findViewById runs once per row view.
			if(row == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new UserHolder(row);
				row.setTag(holder);
			}
			else
			{
				holder = (UserHolder) row.getTag();
			}

			MTBenificiaryConstants BenData=data.get(position);

			holder.tv_BenNo.setText(BenData.getBenNo());holder.tv_BenName.setText(BenData.getBenName());
			holder.tv_BankName.setText(BenData.getBankName());holder.tv_IFSCcode.setText(BenData.getIFSCcode());
			holder.tv_AccNo.setText(BenData.getAccNo());holder.tv_MobileMMIAadharNo.setText(BenData.getMobileMMIAadharNo());

			// Each button is set for both "1" and "0" because a recycled row keeps the previous
			// beneficiary's state. Any other value, such as the "" that optString gives for a
			// missing key, leaves the recycled row's button exactly as it was.
			if(BenData.getIMPSIfscStatus().equals("1"))
			{
				holder.b_IMPSPay.setEnabled(true);holder.b_IMPSPay.setText("Pay");holder.b_IMPSPay.setBackgroundResource(R.drawable.button);
			}
			if(BenData.getIMPSIfscStatus().equals("0"))
			{
				holder.b_IMPSPay.setEnabled(false);holder.b_IMPSPay.setText("Disabled");holder.b_IMPSPay.setBackgroundColor(Color.DKGRAY);
			}

			// delete status "10" allows deletion, "11" blocks it
			if(BenData.getDeleteStatus().equals("10"))
			{
				holder.b_Delete.setEnabled(true);holder.b_Delete.setText("Delete");holder.b_Delete.setBackgroundResource(R.drawable.button);
			}
			if(BenData.getDeleteStatus().equals("11"))
			{
				holder.b_Delete.setEnabled(false);holder.b_Delete.setText("Disabled");holder.b_Delete.setBackgroundColor(Color.DKGRAY);
			}

			if(BenData.getNEFTstatus().equals("1"))
			{
				holder.b_NEFTPay.setEnabled(true);holder.b_NEFTPay.setText("Pay");holder.b_NEFTPay.setBackgroundResource(R.drawable.button);
			}
			if(BenData.getNEFTstatus().equals("0"))
			{
				holder.b_NEFTPay.setEnabled(false);holder.b_NEFTPay.setText("Disabled");holder.b_NEFTPay.setBackgroundColor(Color.DKGRAY);
			}

			// Read back from the text views just filled, so they equal BenData's fields. They are
			// captured as finals for the listeners, which are replaced on every bind, so a
			// recycled row never acts on the beneficiary it showed before.
			final String benID=holder.tv_BenNo.getText().toString();
			final String accNo=holder.tv_AccNo.getText().toString();
			final String ifscCode=holder.tv_IFSCcode.getText().toString();

			holder.b_IMPSPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(MTViewBenificiary.this,MTPay.class);
					// The IMPS and NEFT listeners differ only in the transType extra, "2" here and
					// "8" below, which MTPay receives along with the id, account and IFSC.
					i.putExtra("benid",benID);i.putExtra("accNo",accNo);i.putExtra("ifsc",ifscCode);i.putExtra("transType","2");
					startActivity(i);
				}
			});

			holder.b_NEFTPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(MTViewBenificiary.this,MTPay.class);
					i.putExtra("benid",benID);i.putExtra("accNo",accNo);i.putExtra("ifsc",ifscCode);i.putExtra("transType","8");
					startActivity(i);
				}
			});

			holder.b_Delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored before the prompt because confirmation and the delete tasks happen
					// later and read the activity field.
					currentBenToDelete=benID;
					DeletePrompt();
				}
			});

			return row;
		}

		/**
		 * Holds the row's child views, looked up once when the row is inflated.
		 */
		public class UserHolder
		{
			TextView tv_SrNo;TextView tv_BenNo;TextView tv_BenName;TextView tv_BankName;
			TextView tv_IFSCcode;TextView tv_AccNo;TextView tv_MobileMMIAadharNo;
			Button b_IMPSPay;Button b_NEFTPay;Button b_Delete;

			LinearLayout ll_IMPslayout;LinearLayout ll_NEFTlayout;

			TextView tv_IMPSDisabled;TextView tv_NEFTDisabled;TextView tv_DELETEDisabled;

			LinearLayout ll_IMPS;LinearLayout ll_NEFT;LinearLayout ll_DELETE;

			public UserHolder(View v)
			{
				tv_BenNo=v.findViewById(R.id.tbenificiary_listBENNOtv);
				tv_BenName=v.findViewById(R.id.tbenificiary_listBENNAMEtv);
				tv_BankName=v.findViewById(R.id.tbenificiary_listBANKNAMEtv);
				tv_IFSCcode=v.findViewById(R.id.tbenificiary_listIFSCtv);
				tv_AccNo=v.findViewById(R.id.tbenificiary_listACCNOtv);
				tv_MobileMMIAadharNo=v.findViewById(R.id.tbenificiary_listMOBILEMMIDAADHARtv);
				b_IMPSPay=v.findViewById(R.id.bbenificiary_listIMPSPAYbt);
				b_NEFTPay=v.findViewById(R.id.bbenificiary_listNEFTPAYbt);
				b_Delete=v.findViewById(R.id.bbenificiary_listDELETEbt);

				ll_IMPslayout=v.findViewById(R.id.llbenificiary_listIMPSLAYOUTll);
				ll_NEFTlayout=v.findViewById(R.id.llbenificiary_listNEFTLAYOUTll);

				tv_IMPSDisabled=v.findViewById(R.id.tbenificiary_listIMPSdisabledtv);
				tv_NEFTDisabled=v.findViewById(R.id.tbenificiary_listNEFTdisabledtv);
				tv_DELETEDisabled=v.findViewById(R.id.tbenificiary_listDELETEdisabledtv);

				ll_IMPS=v.findViewById(R.id.llIMPSlayout);
				ll_NEFT=v.findViewById(R.id.llNEFTlayout);
				ll_DELETE=v.findViewById(R.id.llDELETElayout);


			}
		}
	}

	/**
	 * Loads the beneficiary list on a worker thread and installs a new adapter on the UI thread.
	 */
	private class GetBenList extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			// The progress indicator opened here is closed in onPostExecute whichever reply branch
			// ran.
			CustomData.progressBar(MTViewBenificiary.this,"Loading...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// A fresh list on each run means the reload after a deletion replaces rows instead of
			// appending duplicates.
			Ben_Array = new ArrayList<>();

			try
			{
				// Every key and value is URL-encoded and joined with "&". User id, password and
				// card number come from shared preferences.
				String data=URLEncoder.encode("action","UTF-8")+"="+ URLEncoder.encode(methodViewBen,"UTF-8");

				data+="&"+URLEncoder.encode("userid","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId),"UTF-8");

				data+="&"+URLEncoder.encode("password","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password),"UTF-8");

				data+="&"+URLEncoder.encode("cardno","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER),"UTF-8");

				data+="&"+URLEncoder.encode("applnType","UTF-8")+"="+ URLEncoder.encode("android","UTF-8");

				String strResponse=objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");

				System.out.println("response is........."+strResponse);

				// Any reply containing "response_code" counts as an authentication failure before
				// array parsing is tried. If that reply is not valid JSON, the exception skips the
				// dialog and goes straight to the catch.
				if(strResponse.contains("response_code"))
				{
					// Only parsed to make sure the error response is valid JSON
					new JSONObject(strResponse);
					// doInBackground runs off the main thread, so the dialog and toast are posted
					// with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CustomData.customDialogDisplay(MTViewBenificiary.this,"Authentication Error");
						}
					});

				}
				else if(strResponse.equals("[]") || strResponse.equals("")){
					try
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),"No record found.",Toast.LENGTH_SHORT).show();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Each element becomes one MTBenificiaryConstants. optString returns "" for
					// absent keys, so a row missing a status key matches none of the getView
					// branches.
					JSONArray jArray=new JSONArray(strResponse);

					for(int i=0;i<jArray.length();i++)
					{
						JSONObject jObj=jArray.getJSONObject(i);

						MTBenificiaryConstants robj = new MTBenificiaryConstants(getApplicationContext());

						robj.setBenNo(jObj.optString("beneid"));robj.setBenName(jObj.optString("benename"));
						robj.setBankName(jObj.optString("bankname"));robj.setIFSCcode(jObj.optString("ifsccode"));
						robj.setAccNo(jObj.optString("accountno"));robj.setMobileMMIAadharNo(jObj.optString("mmid"));
						robj.setIMPSIfscStatus(jObj.optString("impsifscenable"));robj.setNEFTStatus(jObj.optString("impsneftenable"));
						robj.setDeleteStatus(jObj.optString("deletestatusCDRM"));

						Ben_Array.add(robj);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The return value is unused; results reach onPostExecute through Ben_Array.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				CustomData.progressBarClose();
				// The adapter is rebuilt on every run, even with an empty list, which clears rows
				// that no longer exist on the server.
				ben_adapter = new BenAdapter(getApplicationContext(),R.layout.benificiary_list,Ben_Array);
				lv_Benificiary.setAdapter(ben_adapter);
			}
			catch (Exception e)
			{
				
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Non-cancelable confirmation. Yes starts DeleteBen when a network is available, and No only
	 * closes the dialog.
	 */
	private void DeletePrompt() {

		AlertDialog.Builder alertDialog=new AlertDialog.Builder(MTViewBenificiary.this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage("Delete Benificiary?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
				{
					new DeleteBen().execute();
				}
				else
				{
					CustomData.customDialogDisplay(MTViewBenificiary.this,"No internet connection.");
				}
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();

	}

	/**
	 * First deletion step: asks the server to remove currentBenToDelete and decides whether an OTP
	 * is required.
	 */
	private class DeleteBen extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			CustomData.progressBar(MTViewBenificiary.this,"Loading...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Cleared so that values from an earlier run cannot trigger the OTP dialog or the
			// success message.
			status="";otp="";

			try
			{
				String data=URLEncoder.encode("action","UTF-8")+"="+ URLEncoder.encode("remove_benef","UTF-8");

				data+="&"+URLEncoder.encode("userid","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId),"UTF-8");

				data+="&"+URLEncoder.encode("password","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password),"UTF-8");

				data+="&"+URLEncoder.encode("ben_id","UTF-8")+"="+
						URLEncoder.encode(currentBenToDelete,"UTF-8");

				data+="&"+URLEncoder.encode("cardno","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER),"UTF-8");

				data+="&"+URLEncoder.encode("applnType","UTF-8")+"="+ URLEncoder.encode("android","UTF-8");

				String strResponse=objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");

				System.out.println("response is........."+strResponse);

				// An authentication reply is checked first, and a JSON body is parsed only when
				// the reply contains "message".
				if(strResponse.contains("response_code"))
				{
					message="Authentication Error.";
				}
				else if(strResponse.contains("message"))
				{
					JSONObject jObj=new JSONObject(strResponse);

					status=jObj.getString("status");
					// message and otp are read only for status "0". getString throws if either key
					// is missing, which ends parsing in the catch.
					if(status.equals("0"))
					{
						message=jObj.getString("message");otp=jObj.getString("otp");
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				CustomData.progressBarClose();

				// Only status "0" gives feedback. Authentication errors and other statuses just
				// close the progress indicator.
				if(status.equals("0"))
				{
					// otp "1" means the server wants an OTP before deleting
					if(otp.equals("1"))
					{
						openDeleteOTPDialog();
					}
					else
					{
						CustomData.customDialogDisplay(MTViewBenificiary.this,"Benificiary deleted successfully");
					}
				}
			}
			catch (Exception e)
			{

			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Reuses the transfer dialog layout, changing the field hint to ask for the OTP.
	 */
	private void openDeleteOTPDialog() {


		View subView = LayoutInflater.from(this).inflate(R.layout.mt_dialog_transfer, null);

		final EditText subEditText = (EditText)subView.findViewById(R.id.emt_dialog_transferTXNPASSet);subEditText.setHint("Enter OTP");

		AlertDialog.Builder builder = new AlertDialog.Builder(MTViewBenificiary.this);
		builder.setCancelable(false);
		builder.setMessage("Enter OTP");
		builder.setView(subView);
		builder.create();

		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The button has already dismissed the dialog, so empty input shows a toast and
				// opens a new one.
				if(subEditText.getText().toString().length()!=0)
				{
					s_deleteOTP=subEditText.getText().toString();

					if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
					{
						new DeleteOTP().execute();
					}else
					{
						Toast.makeText(getApplicationContext(),"No internet connection.",Toast.LENGTH_LONG).show();
					}

				}
				else
				{
					Toast.makeText(MTViewBenificiary.this,"Enter OTP.",Toast.LENGTH_SHORT).show();
					openDeleteOTPDialog();
				}
			}
		});

		// Cancel only closes the dialog. currentBenToDelete keeps its value until the next Delete
		// tap.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id)
			{

			}
		});

		builder.show();
	}

	/**
	 * Second deletion step: sends the typed OTP, shows the server's answer, then reloads the list.
	 */
	private class DeleteOTP extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			CustomData.progressBar(MTViewBenificiary.this,"Processing...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try
			{
				String data=URLEncoder.encode("action","UTF-8")+"="+ URLEncoder.encode("removeBenefOTP","UTF-8");

				data+="&"+URLEncoder.encode("userid","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.UserId),"UTF-8");

				data+="&"+URLEncoder.encode("password","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.Password),"UTF-8");

				data+="&"+URLEncoder.encode("cardno","UTF-8")+"="+
						URLEncoder.encode(Util.getSharedPrefrenceValue(getApplicationContext(), GlobalConstant.MT_CARD_NUMBER),"UTF-8");

				data+="&"+URLEncoder.encode("applnType","UTF-8")+"="+ URLEncoder.encode("android","UTF-8");

				// Sends the same identity fields as DeleteBen, plus the beneficiary id, the typed
				// OTP and a fixed benestatus of "10".
				data+="&"+URLEncoder.encode("ben_id","UTF-8")+"="+ URLEncoder.encode(currentBenToDelete,"UTF-8");

				data+="&"+URLEncoder.encode("otp","UTF-8")+"="+ URLEncoder.encode(s_deleteOTP,"UTF-8");

				data+="&"+URLEncoder.encode("benestatus","UTF-8")+"="+ URLEncoder.encode("10","UTF-8");

				String strResponse=objRestfull.URLCaller("https://recharge-service.example/money-transfer/mtWebservice.php", data, "");

				System.out.println("response is........."+strResponse);

				if(strResponse.contains("response_code"))
				{
					message="Authentication Error";
				}
				else if(strResponse.contains("message"))
				{
					try
					{
						JSONObject jsonObj = new JSONObject(strResponse);

						// The status value is overwritten at once; reading it only makes a reply
						// without "status" throw before message is replaced.
						message=jsonObj.getString("status");

						message=jsonObj.getString("message");

						// A server message containing "Posted Successfully" is shown as the local
						// confirmation text instead.
						if(message.contains("Posted Successfully"))
						{
							message="Benificiary deleted successfully.";
						}

					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				CustomData.progressBarClose();

				// Toasts whatever message holds, then starts GetBenList again so a deleted
				// beneficiary drops out of the list.
				Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();

				// Without a network the list is not refreshed and still shows the beneficiary.
				if(GlobalConstant.isNetworkAvailable(getApplicationContext()))
				{
					new GetBenList().execute();
				}
			}
			catch (Exception e)
			{

			}

			super.onPostExecute(result);
		}
	}
}
