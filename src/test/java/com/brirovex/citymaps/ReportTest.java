/*
 * Drives the map report screen reached from Paris' detail page: OpenReport opens it, and Send
 * fills in the confirm code and message and presses the upload button. One test sends a valid
 * report and checks the line the server stored, the success toast and the return to the detail
 * page. The other checks that an empty or wrong code leaves the screen open and stores nothing.
 */
package com.brirovex.citymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTest {
	/** From Paris' page: Report Map, then OK on the confirm dialog. */
	static UploadFragment OpenReport(MainActivity main) {
		DetailTest.OpenDetail(main, "Paris [FR]");
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals("Report Map", menu.findItem(0).getTitle());
		menu.performIdentifierAction(0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the dialog click posted to the main looper, so the report screen is in place
		// before its title and label are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Report Map", main.getActionBar().getTitle());
		assertEquals("Map: Paris ", ((TextView) main.findViewById(R.id.txtMapReport)).getText().toString());
		return (UploadFragment) main.getFragmentManager().findFragmentById(R.id.fragment);
	}

	static void Send(MainActivity main, String code, String message) {
		((TextView) main.findViewById(R.id.editCode)).setText(code);
		((TextView) main.findViewById(R.id.editMessage)).setText(message);
		main.findViewById(R.id.btnUploadImage).performClick();
	}

	@Test
	public void ReportReachesServerAndGoesBack() throws Exception {
		MainActivity main = OpenMain();
		UploadFragment report = OpenReport(main);
		String code = ((TextView) main.findViewById(R.id.txtConfirmCode)).getText().toString();
		assertEquals(6, code.length());
		// The lower-cased code is still accepted, so case alone does not fail the check. Sent raw,
		// the & and = in the message would split into extra pairs in DataServer.Query, so the
		// exact stored line at 50 checks that they arrive intact.
		Send(main, code.toLowerCase(), "Bridge & spawn=broken");
		WaitFor(() -> ShadowToast.showedToast("Report this map success! Thank you!"));
		WaitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment) instanceof DetailFragment);
		assertEquals("Paris [FR]\tBridge & spawn=broken\n",
				new String(Files.readAllBytes(new File(Data, "reports.txt").toPath()), "UTF-8"));
		assertFalse(report.mProgressDialog.isShowing());
		assertEquals("Paris ", main.getActionBar().getTitle());
	}

	@Test
	public void WrongCodeSendsNothing() throws Exception {
		MainActivity main = OpenMain();
		OpenReport(main);
		Send(main, "", "broken");
		assertEquals("Please enter confirm code!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Send(main, "WRONG1", "broken");
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment) instanceof UploadFragment);
		// DataServer creates reports.txt on the first report it receives, so the file's absence
		// shows that neither attempt reached report.php.
		assertFalse(new File(Data, "reports.txt").exists());
	}
}
