/*
 * Walks the serial reset path from the launcher: the first prompt's neutral button starts nothing,
 * menu item 1 asks for confirmation, and confirming starts Register_rst. Sending a serial posts it
 * to an HTTP server on localhost port 8081 and shows the reply text; a server is opened only
 * around the first send, capturing its body and answering 403. The second send, after that server
 * has stopped, must show the no-answer message.
 */
package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.AudioBible.TestSupport.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import tw.org.miroria.android.AudioBibledrm.R;

/** The serial reset asks first, then sends the serial to the licence server and shows its answer (job 12). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void resetAsksThenShowsTheServersRefusalOrThatNoAnswerCame() throws Exception {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		// Cleared, so the null check below sees only what the neutral button started.
		shadowOf(main).clearNextStartedActivities();
		main.onClickShowMenu2(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		shadowOf(main).clickMenuItem(1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("進行序號重設作業", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Register_rst reset = next(main, Register_rst.class);
		assertEquals("AudioBible ● 序號重設", title(reset));

		// The licence server this test runs where register_rst_url points: it refuses, as the stand-in does.
		List<String> received = new ArrayList<>();
		// Port 8081 is fixed, so the test fails if it is already taken.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		server.createContext("/", exchange -> {
			// Keeps the raw body, which must be the form pair serial=AB-12.
			received.add(new String(exchange.getRequestBody().readAllBytes()));
			byte[] body = "refused".getBytes();
			exchange.sendResponseHeaders(403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		TextView answer = reset.findViewById(R.id.reg_answer);
		try {
			((EditText) reset.findViewById(R.id.reg_serial)).setText("AB-12");
			reset.findViewById(R.id.btn_send).performClick();
			// The reply arrives from a background thread posting back to the main looper.
			waitFor(() -> answer.getText().length() > 0);
		} finally {
			// Stopping in finally frees the port even on failure and leaves no server for the
			// second send.
			server.stop(0);
		}
		assertEquals("refused", answer.getText().toString());
		assertEquals(List.of("serial=AB-12"), received);

		// Cleared, so the wait below can only end on the second send's own message.
		answer.setText("");
		reset.findViewById(R.id.btn_send).performClick();
		waitFor(() -> answer.getText().length() > 0);
		assertEquals("伺服器沒有回應", answer.getText().toString());
	}
}
