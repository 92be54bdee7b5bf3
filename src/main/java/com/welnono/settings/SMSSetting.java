/*
 * Edits the SMS keyword and server number used for SMS mode. The fields start with built-in
 * defaults and then show values from shared preferences when reading them succeeds. Save requires
 * a non-empty keyword and a server number exactly ten characters long. After a two-second progress
 * display it stores both values and sets the connection mode to "SMS". Cancel puts back the values
 * held in s_keyword and s_serverno.
 */
package com.welnono.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.onlinerechargeapp.CustomData;
import com.welnono.onlinerechargeapp.R;
import com.welnono.services.GlobalConstant;
import com.welnono.util.Util;

/**
 * Fragment holding SMS Setting window
 */
public class SMSSetting extends Fragment {

    Button b_save,b_cancel;
    EditText ed_keyword,ed_serverno;
    /**
     * s_keyword and s_serverno hold the defaults at start and afterwards the text read by the
     * latest Save click, which Cancel restores even when that Save failed validation.
     */
    String s_keyword=null;
    String s_serverno=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.sms_setting, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        b_save=(Button)getActivity().findViewById(R.id.bsmssetting_SAVEbt);
        b_cancel=(Button)getActivity().findViewById(R.id.bsmssetting_CANCELbt);
        ed_keyword=(EditText)getActivity().findViewById(R.id.esmssetting_KEYed);
        ed_serverno=(EditText)getActivity().findViewById(R.id.esmssetting_SERVERNOed);

        ed_keyword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed_serverno.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Default keyword and server number
        s_keyword="R";
        // Shown in the fields when reading or applying the stored values throws.
        s_serverno="5550100000";

        try
        {
        	String tempKey=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_KEY);
        	String tempNo=Util.getSharedPrefrenceValue(getActivity(),GlobalConstant.SMS_SERVER_NUMBEr);

        	if(tempKey.equals(null))
        	{
        		ed_keyword.setText(s_keyword);
                ed_serverno.setText(s_serverno);
        	}
        	else
        	{
        		ed_keyword.setText(tempKey);
                ed_serverno.setText(tempNo);
        	}
        }
        catch(Exception e)
        {
        	// Both fields are reset to the defaults together, even if one stored value was already
        	// shown.
        	e.printStackTrace();
        	ed_keyword.setText(s_keyword);
            ed_serverno.setText(s_serverno);
        }



        b_save.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				s_keyword=ed_keyword.getText().toString();
				s_serverno=ed_serverno.getText().toString();

				if(s_keyword.length() > 0)
				{
					// Only the length is checked, so any ten characters pass while nine or eleven
					// are rejected.
					if(s_serverno.length() == 10)
					{
						// The save runs with this activity even if the user leaves the screen first.
						final Activity activity=getActivity();
						CustomData.progressBar(activity,"Saving...");
						// The Handler is created on the UI thread in onClick, so the delayed save
						// and dialog run there after 2000 ms, writing s_keyword and s_serverno as
						// they are at that moment.
						final Handler handler = new Handler();
				        handler.postDelayed(new Runnable()
				        {
				            @Override
				            public void run()
				            {
				            	//Store data on SharedPreferences for future use
				            	Util.setSharedPrefrenceValue(activity,GlobalConstant.PREFS_NAME, GlobalConstant.SMS_KEY,s_keyword);
				            	Util.setSharedPrefrenceValue(activity,GlobalConstant.PREFS_NAME, GlobalConstant.SMS_SERVER_NUMBEr,s_serverno);
				            	// Saving here switches the app's connection mode to SMS, the value
				            	// Setting reads to choose its radio button.
				            	Util.setSharedPrefrenceValue(activity,GlobalConstant.PREFS_NAME, GlobalConstant.Setting_sms_gprs,"SMS");

				            	CustomData.customDialogDisplay(activity,"Settings saved successfully.");
				            	// The progress indicator is closed only after the success dialog
				            	// has been shown.
				            	CustomData.progressBarClose();
				            }
				        }, 2000);
					}
					else
					{
						Toast.makeText(getActivity(), "Invalid length for server number.",Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getActivity(), "Enter Keyword.",Toast.LENGTH_SHORT).show();
				}
			}
		});

        b_cancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				ed_keyword.setText(s_keyword);
                ed_serverno.setText(s_serverno);
			}
		});
    }
}
