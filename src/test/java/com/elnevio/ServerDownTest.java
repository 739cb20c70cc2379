/*
 * Points the app's HTTP proxy at a port nothing listens on, so every request fails, and checks
 * that start-up and caption submission still behave. Afterwards startServer points the proxy back
 * at the running server for later test classes.
 */
package com.elnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The app with the caption server out of reach. */
public class ServerDownTest extends Phone {

	@BeforeClass
	public static void serverDown() throws Exception {
		// Port 0 asks the system for a free port. Closing the socket at once leaves that port
		// unused, so connections to it are refused. Phone.startServer runs first as the superclass
		// @BeforeClass and has already set the host, so only the port changes here.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	@AfterClass
	public static void serverUp() throws Exception {
		startServer();
	}

	@Test
	public void appStartsOnItsBundledCaptions() throws Exception {
		XMApplication app = (XMApplication) RuntimeEnvironment.getApplication();
		// Polls until the online list has been set. With no server it must be empty, while the
		// full caption list still holds 13 entries.
		assertTrue(waitFor(() -> app.getOnlineCaptionList() != null));
		assertTrue(app.getOnlineCaptionList().isEmpty());
		assertEquals(13, app.getCaptionList().size());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.btnFromLocal).isShown());
	}

	@Test
	public void failedSubmitKeepsTheDraft() throws Exception {
		CaptionsDetailActivity activity = Robolectric.buildActivity(CaptionsDetailActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etAuthor)).setText("Ann");
		((EditText) activity.findViewById(R.id.etContent)).setText("Not sent yet");
		activity.findViewById(R.id.btnSubmit).performClick();
		// Polls because the failure toast arrives only after the request gives up.
		assertTrue(waitFor(() -> "Submit failed, your draft is kept".equals(ShadowToast.getTextOfLatestToast())));
		// A failed submit keeps the typed content in the field, stores it in the "tmpCaption"
		// preferences, and leaves the submit button clickable.
		assertEquals("Not sent yet", ((EditText) activity.findViewById(R.id.etContent)).getText().toString());
		assertEquals("Not sent yet", activity.getSharedPreferences("tmpCaption", Context.MODE_PRIVATE).getString("content", null));
		assertTrue(activity.findViewById(R.id.btnSubmit).isClickable());
	}
}
