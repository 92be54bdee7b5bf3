/*
 * Shows the stored user id and password read-only and lets the user pick GPRS or SMS connection
 * mode. The chosen mode is kept in sms_gprs_setting, which is loaded from shared preferences and
 * changed by the radio group, and Save acts on it. For GPRS, Save stores the mode and password
 * after a two-second progress display. For SMS, it opens SMSSetting in the main frame, which
 * stores the mode once its own form is saved. Save first requires a password of 6 to 22
 * characters.
 */
package com.welnono.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welnono.onlinerechargeapp.CustomData;
import com.welnono.onlinerechargeapp.R;
import com.welnono.services.GlobalConstant;
import com.welnono.util.Util;

public class Setting extends Fragment 
{
	Button b_save;
	EditText ed_userid,ed_password;
	RadioGroup r_setting;
	RadioButton rb_gprs,rb_sms;
	private CheckBox cb_showpassword;
	private String s_userid=null;
	private String s_password=null;
	/**
	 * Holds "GPRS" or "SMS"; the radio group changes it in memory only, and it reaches preferences
	 * through a GPRS Save here or through SMSSetting.
	 */
	public String sms_gprs_setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.main_setting, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		sms_gprs_setting=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Setting_sms_gprs);

		b_save = (Button) getActivity().findViewById(R.id.bgprssetting_SAVEbt);
		ed_userid = (EditText) getActivity().findViewById(R.id.egprssetting_USERIDed);
		ed_password = (EditText) getActivity().findViewById(R.id.egprssetting_PASSWORDed);
		r_setting = (RadioGroup) getActivity().findViewById(R.id.rgprssetting_SETTINGRADIOGRPrg);
		rb_gprs = (RadioButton) getActivity().findViewById(R.id.rgprssetting_SETTINGRADIOGPRSBTrb);
		rb_sms = (RadioButton) getActivity().findViewById(R.id.rgprssetting_SETTINGRADIOSMSBTrb);
		cb_showpassword = (CheckBox) getActivity().findViewById(R.id.cgprssetting_PASSWORDcb);
		
		ed_userid.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		
		// Show the stored user credentials
		s_userid = Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.UserId);
		s_password = Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.Password);
		
		ed_userid.setText(s_userid);
        // Both credential fields are disabled, so the password that Save reads and stores is the
        // one loaded here.
        ed_userid.setEnabled(false);
        ed_password.setText(s_password);
        ed_password.setEnabled(false);
        
        // Any stored value other than exactly "GPRS" selects SMS. The button is checked before the
        // radio listener is attached, so this initial selection does not run it.
        if(sms_gprs_setting.equals("GPRS"))
		{
        	rb_gprs.setChecked(true);
		}
		else
		{
			rb_sms.setChecked(true);
		}
		
		cb_showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// If checkbox is checked then password visible in edittext
				// otherwise visibility off.
				if (isChecked)
				{
					// Only the input type changes and the text stays, switching between masked and
					// plain display.
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else 
				{
					ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		r_setting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Check IDs other than the two buttons leave the mode unchanged.
				if(checkedId == R.id.rgprssetting_SETTINGRADIOGPRSBTrb)
				{
					sms_gprs_setting="GPRS";
				}
				else if(checkedId == R.id.rgprssetting_SETTINGRADIOSMSBTrb)
				{
					sms_gprs_setting="SMS";
				}
			}
        });

		
		b_save.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				s_password=ed_password.getText().toString();

				// Bounds are inclusive: 6 and 22 characters pass, while 5 and 23 fail.
				if((s_password.length() >= 6)&&(s_password.length() <= 22))
				{
					if(sms_gprs_setting.equals("GPRS"))
					{
						
						// The save runs with this activity even if the user leaves the screen first.
						final Activity activity=getActivity();
						CustomData.progressBar(activity,"Saving...");
						final Handler handler = new Handler();
						// The Handler belongs to the UI thread, and the write happens after 2000
						// ms using sms_gprs_setting and s_password as they are then.
						handler.postDelayed(new Runnable() 
						{
				            @Override
				            public void run()
				            {
				            	//Store data on SharedPreferences for future use
				            	Util.setSharedPrefrenceValue(activity,GlobalConstant.PREFS_NAME,GlobalConstant.Setting_sms_gprs,sms_gprs_setting);
								Util.setSharedPrefrenceValue(activity,GlobalConstant.PREFS_NAME,GlobalConstant.Password,s_password);

								CustomData.customDialogDisplay(activity,"Settings saved successfully.");
								CustomData.progressBarClose();
				            }
				        }, 2000);
						
					}
					else
					{
						//SMS setting fragment
						Fragment fragment = new SMSSetting();
						// The mode is not stored on this path; SMSSetting writes "SMS" when its
						// form is saved.
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						
						//Change the title name if SMS setting fragment
						AppCompatActivity activity=(AppCompatActivity)getActivity();
						// Requires the host activity to be an AppCompatActivity with a support
						// action bar.
						activity.getSupportActionBar().setTitle("SMS Settings");
						
						// replace puts SMSSetting into l_frame_layout, and addToBackStack lets
						// Back return to this screen.
						fragmentTransaction.replace(R.id.l_frame_layout, fragment).addToBackStack(null).commit();
					}
				}
				else
				{
					Toast.makeText(getActivity(), "Password length should be min 6 and max 22.",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
}
