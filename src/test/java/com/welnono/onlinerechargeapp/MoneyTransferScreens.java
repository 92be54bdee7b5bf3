package com.welnono.onlinerechargeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Steps shared by the money-transfer tests. */
public abstract class MoneyTransferScreens extends AppTest {

	/** Logs the retailer in and opens the money-transfer drawer item. */
	protected MT_AgentView agentView() throws Exception {
		MainActivity main = login();
		openDrawerItem(main, R.id.nav_money_transfer);
		return next(main, MT_AgentView.class);
	}

	/** Chooses an item of an MT menu and returns the screen it starts. */
	protected static <T extends Activity> T open(Activity menu, int position, Class<T> type) {
		((ListView) menu.findViewById(R.id.lmt_agent_viewAGENVIEWlv)).performItemClick(null, position, position);
		return next(menu, type);
	}

	/** Logs a sender in on MTLogin2 by PIN and returns the sender's menu. */
	protected MT_CustomerView pinLogin(MTLogin2 login, String mobile, String pin) throws Exception {
		type(login, R.id.emt_login2_MOBILENOet, mobile);
		type(login, R.id.emt_login2_PINed, pin);
		login.findViewById(R.id.bmt_login2_PINLOGINbt).performClick();
		// The login screen finishes only once the server accepts the PIN, so reading the next
		// screen any earlier could miss it.
		waitFor(login::isFinishing);
		return next(login, MT_CustomerView.class);
	}

	/** The alert dialog (support library) once it shows. */
	protected static AlertDialog alert() throws Exception {
		// The latest dialog may be another kind or not yet showing, so wait for both before
		// casting.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the dialog's one field (mt_dialog_transfer) and presses its positive button. */
	protected static void answer(String text) throws Exception {
		AlertDialog dialog = alert();
		((TextView) dialog.findViewById(R.id.emt_dialog_transferTXNPASSet)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Chooses a picture for a proof through the button's gallery request, as the gallery would answer it. */
	protected static void pickImage(Activity screen, int button, String name) {
		screen.findViewById(button).performClick();
		// Take the started request first: receiveResult answers that exact intent, so the screen
		// gets its own request code back.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Each name gives its proof a content URI of its own.
		Uri picture = Uri.parse("content://media/external/images/media/" + name);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4x4 PNG gives the screen real image bytes to decode; PNG ignores the quality of 100.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}
}
