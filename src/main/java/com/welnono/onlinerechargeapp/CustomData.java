/*
 * Static helpers shared by the app's screens. customDialogDisplay shows a one-button message
 * dialog. customDialogDisplay2 shows a yes/no dialog whose yes button acts on an action string,
 * either to start an update download or to log out. progressBar and progressBarClose open and
 * close a single progress dialog held in one static field, so each open should be paired with a
 * close. replyMessage posts a form and returns the reply's message. logout clears the saved
 * session and returns to the login screen after a delay. UpdateApp downloads an APK in the
 * background and opens the installer only when the file's signatures match the installed app's.
 */
package com.welnono.onlinerechargeapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;
import com.welnono.services.RestFullServiceCaller;
import com.welnono.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * All common function that is used in whole project...
 */

public class CustomData
{
    /**
     * Writes a static field, so the most recently constructed instance sets the context for all of
     * them.
     */
    public CustomData(Context contex)
    {
        this.ctx = contex;
    }

    static Context ctx;

    /**
     * One slot shared by every caller: progressBar replaces the reference without dismissing an
     * earlier dialog.
     */
    static ProgressDialog progress = null;

    //Custom alert dialog.
    public static void customDialogDisplay(Activity ctx, String s)
    {
        final Dialog dialog = new Dialog(ctx);

        // The no-title feature has to be requested before setContentView, or Android rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog1button);

        // Set after the content is in place, so the dialog fills the screen width but is only as
        // tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnYes = (Button) dialog.getWindow().findViewById(R.id.btn_OK);

        TextView txtMessage = (TextView) dialog.getWindow().findViewById(R.id.txt_dialog1);

        txtMessage.setText(s);

        // Back and outside taps do not close it; only the OK button does.
        dialog.setCancelable(false);

        // A transparent window background lets the layout's own background shape show instead of
        // the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //Custom alert dialog
    public static void customDialogDisplay2(Activity ctx, String s, String action)
    {
        //Get the calling activity in local context
        final String actionFromUser = action;
        // Final copies so the anonymous click listener below can capture them.
        final Activity activity = ctx;

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog2buttons);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnYes = (Button) dialog.getWindow().findViewById(R.id.btn_yes);

        Button btnNo = (Button) dialog.getWindow().findViewById(R.id.btn_no);

        TextView txtMessage = (TextView) dialog.getWindow().findViewById(R.id.txt_dialog2);

        txtMessage.setText(s);

        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Yes or OK button
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "update" starts a download, "logout" ends the session, and any other action only
                // closes the dialog.
                switch (actionFromUser)
                {
                    case "update":
                        //Download an updated version
                        try
                        {
                            // Closes the dialog first so the progress dialog from UpdateApp is the
                            // only one on screen.
                            dialog.dismiss();

                            CustomData.UpdateApp atualizaApp = new CustomData.UpdateApp(activity);
                            // doInBackground uses this context both for the signature check and to
                            // start the installer, so it must be set before execute.
                            atualizaApp.setContext(activity);
                            if(GlobalConstant.isNetworkAvailable(activity))
                            {
                                atualizaApp.execute("https://recharge.example/android/OnlineRechargeApp.apk");
                            }
                            else
                            {
                                dialog.dismiss();
                                Toast.makeText(activity,"No internet connection.",Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                        break;
                    case "logout":
                        //logout from  the application
                        logout(activity);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });

        //No button
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the new dialog in the shared slot as well as returning it, so progressBarClose can
     * find it later.
     */
    public static ProgressDialog progressBar(Activity ctx, String msg)
    {
        progress = new ProgressDialog(ctx);

        /*****************************************
         * set message of the dialog
         *****************************************/
        progress.setMessage(msg);
        progress.setCancelable(false);
        progress.show();

        return progress;
    }


    /*****************************************
     * Progress bar close
     *****************************************/
    public static void progressBarClose()
    {
        // The null check makes closing repeatable: a second call, or one with nothing open, does
        // nothing.
        if (progress != null)
        {
            progress.dismiss();
            progress = null;
        }
    }

    //Posts a form to the web service: returns its reply's message, or the connection failure.
    public static String replyMessage(String data) throws Exception
    {
        // A literal "Error" reply becomes a user-facing message. Any other reply must be JSON with
        // a "message" key, or a JSONException reaches the caller.
        String strResponse = new RestFullServiceCaller().URLCaller("https://api.example/api/webservices.php", data, "");
        if (strResponse.equals("Error"))
        {
            return "Server connection failed. Please try later.";
        }
        return new JSONObject(strResponse).getString("message");
    }

    //Logut from the running active
    public static void logout(Activity MyActivity)
    {
        // The progress dialog stays up for the delay below and is closed inside the delayed
        // runnable.
        progressBar(MyActivity,"Logging out...");

        final Activity ThisActivity = MyActivity;

        /*✔Clear prefrences on logout of the user....
        Short description
        ✔Helper to the logout the current user and clear his/her all
        Shared Prefrence data.  */
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Login_Status, "No");

        // Each saved session value is overwritten with null, and the login status above is set to
        // "No", so the next launch is treated as logged out.
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.UserName,null);

        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.PinNumber,null);

        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.UserId,null);

        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.AboutUs,null);

        // Reset to "GPRS" rather than cleared, so the next session starts on the network path that
        // CreditTransfer checks for.
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Setting_sms_gprs,"GPRS");

        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.WelcomeText,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.MobileNumber,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Sales_ContactNumber,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Sales_Email,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Sales_Timing,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Support_Timing,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Support_Email,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Support_ContactNumber,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Billing_ContactNumber,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Billing_Email,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.Billing_Timing,null);

        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.ProfilePicPath,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.UserType,null);
        Util.setSharedPrefrenceValue(ThisActivity, GlobalConstant.PREFS_NAME, GlobalConstant.CoparentID,null);


        /********************************************************************
         * ✔Calling the LoginActivity................
         ********************************************************************/
        Handler handler = new Handler();

        // A Handler created with no arguments posts to the calling thread's looper. The delay is
        // 3000 ms, after which the login screen opens and this activity finishes, so Back does not
        // return to it.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                progressBarClose();

                Intent winLoginscreen = new Intent(ThisActivity, LoginActivity.class);
                ThisActivity.startActivity(winLoginscreen);
                ThisActivity.finish();
            }
        }, 3000);
    }

    /**  Proceso de update do app ... */
    public static class UpdateApp extends AsyncTask<String,Void,String>

    {
        /**
         * Used only to host the progress dialog; the installer launch uses the separate context
         * field.
         */
        final Activity ThisActivity;

        UpdateApp(Activity MyActivity)
        {
            ThisActivity = MyActivity;
        }

        /**
         * Must be set through setContext before execute; both the signature check and
         * startActivity read it.
         */
        private Context context;

        public void setContext(Context contextf)
        {
            this.context = contextf;
        }

        @Override
        protected void onPreExecute()
        {
            progressBar(ThisActivity,"Downloading...");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            try
            {
                // Only the first argument is read, as the download URL.
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();

                // A fixed download folder; mkdirs creates it when missing and does nothing if it
                // already exists.
                String PATH = "/mnt/sdcard/Download/";
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file,"HappyRecharge"+".apk");
                // Removes an earlier download so the new file is written from scratch.
                if(outputFile.exists())
                {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();

                // The installer is never launched for a mismatching file; the file is deleted and
                // an error is logged instead.
                if (!isSignedLikeInstalledApp(context, outputFile))
                {
                    outputFile.delete();
                    Log.e("UpdateAPP", "Update error. Package signature does not match.");
                    return "";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the downloaded file through a file URI with the APK MIME type, so the
                // system installer handles it.
                intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/Download/HappyRecharge.apk")), "application/vnd.android.package-archive");
                // NEW_TASK is required when starting an activity from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                // Any failure, including a network, file or package lookup error, is only logged;
                // onPostExecute still closes the progress dialog.
                Log.e("UpdateAPP", "Update error. " + e.getMessage());
            }
            return "";
        }

        /**
         * Returns true only when the archive can be parsed, has at least one signature, names the
         * same package as this app, and its signature array equals the installed app's element by
         * element in the same order.
         */
        private static boolean isSignedLikeInstalledApp(Context context, File apkFile) throws PackageManager.NameNotFoundException
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null
                    && archive.signatures != null
                    && archive.signatures.length > 0
                    && installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Closes the download progress dialog whatever the outcome; any exception while
                // closing is ignored.
                progressBarClose();
            }
            catch (Exception e)
            {
            }

            super.onPostExecute(result);
        }
    }
}
