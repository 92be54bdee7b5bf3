/*
 * Inflates R.layout.help as this fragment's view. It passes false for attachToRoot because the
 * fragment manager adds the returned view to the container itself.
 */
package com.welnono.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnono.onlinerechargeapp.R;

/** The support screen that ChangePassword shows once the password is changed. */
public class Help extends Fragment {

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.help, container, false);
		return rootView;
	}
}
