package com.welnono.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnono.services.GlobalConstant;

public class Util {

	// To get the upper class reference and hidden the Keyboard
	public static void hiddenKeyboard(View v, Context con) {
		// The view must be attached to a window to supply the token that the input method hides
		// against.
		InputMethodManager keyboard = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
	
	// To set values to shared prefrences
		public static void setSharedPrefrenceValue(Object objCurrentClassReference, String strPrefenceFileName, String strKey, String strValue) {
			// Create the editior
			System.out.println(" setting values.....................");
			// The reference must be a ContextWrapper, such as an Activity, or the cast throws.
			SharedPreferences sharedPreferencesForStoringData = ((ContextWrapper) objCurrentClassReference).getSharedPreferences(strPrefenceFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedPrefencesEditor = sharedPreferencesForStoringData.edit();
			sharedPrefencesEditor.putString(strKey, strValue);
			// commit writes synchronously on the calling thread and returns only when the write is
			// done.
			sharedPrefencesEditor.commit();
		}

		// To retrieve the data from prefernece..........
		public static String getSharedPrefrenceValue(Object objCurrentClassReference, String key) {
			// This always reads GlobalConstant.PREFS_NAME. Values saved by the setter under
			// another file name are not seen here.
			SharedPreferences sharedPreferencesForRetrievingData = ((ContextWrapper) objCurrentClassReference).getSharedPreferences(GlobalConstant.PREFS_NAME, Context.MODE_PRIVATE);
			// Returns null when the key was never stored.
			String value = sharedPreferencesForRetrievingData.getString(key, null);
			System.out.println("in get prefrence..................." + key);
			return value;
		}

		// The amount typed in a form as a whole number, or 0 for text that is not one (such as
		// "12.5" or a number too large for an int), which the forms refuse as an invalid amount.
		public static int wholeAmount(String amount) {
			try {
				return Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

}
