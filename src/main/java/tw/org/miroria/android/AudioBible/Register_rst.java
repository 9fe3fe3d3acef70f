/*
 * Sends the typed serial as a form body to the address in R.string.register_rst_url and shows the
 * first line of the reply in reg_answer. The request runs on its own thread, and the text is
 * passed back through runOnUiThread because views may only be changed on the UI thread.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import tw.org.miroria.android.AudioBibledrm.R;

/**
 * Serial reset: sends the serial to the licence server at R.string.register_rst_url and shows its
 * answer. Granting the reset is the server's alone.
 */
public class Register_rst extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, or the custom title feature can no longer be
		// requested.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register_rst);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " ● " + getString(R.string.str_ResetREG));
	}

	public void onClickSend(View v) {
		// The serial is read here on the UI thread. The worker thread uses only these final copies
		// and never touches the views.
		final String serial = ((EditText) findViewById(R.id.reg_serial)).getText().toString();
		final String url = getString(R.string.register_rst_url);
		new Thread(new Runnable() {
			public void run() {
				String answer;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(("serial=" + URLEncoder.encode(serial, "UTF-8")).getBytes("UTF-8"));
					out.close();
					// Replies with a code of 400 or above carry their body on the error stream, so
					// the server's refusal text is still shown instead of ending up in the
					// IOException path.
					BufferedReader in = new BufferedReader(new InputStreamReader(
							conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"));
					answer = in.readLine();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					answer = "伺服器沒有回應";
				}
				final String text = answer;
				runOnUiThread(new Runnable() {
					public void run() {
						((TextView) findViewById(R.id.reg_answer)).setText(text);
					}
				});
			}
		}).start();
	}
}
