package tw.org.miroria.android.AudioBible;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import tw.org.miroria.android.AudioBibledrm.R;

/**
 * The start: `mvn -q test -Dtest=AppStart` launches a00menu as the phone's launcher would, with
 * Robolectric as the phone, and prints the title bar and the rows the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// The phone's decoder: every recording plays three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		a00menu screen = Robolectric.buildActivity(a00menu.class).setup().get();
		System.out.println(((TextView) screen.getWindow().getDecorView().findViewById(R.id.title_txt)).getText());
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			System.out.println("  " + row.getText());
		}
	}
}
