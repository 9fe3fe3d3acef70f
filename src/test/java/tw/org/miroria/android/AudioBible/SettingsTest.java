/*
 * Opens b02config from launcher menu item 3, checks its defaults, saves a new folder with saving
 * turned off, then proves both settings took effect through a22menu and the play service.
 */
package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.AudioBible.TestSupport.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dd.plist.NSArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tw.org.miroria.android.AudioBibledrm.R;

/** b02config shows and keeps store_extsd_path and saveToSDCard (job 10). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The folder is deleted after the test, so saved files do not leak into other runs.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void settingsAreShownChangedAndKept() throws Exception {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		shadowOf(main).clickMenuItem(3);
		b02config settings = next(main, b02config.class);
		assertEquals("AudioBible ● 設定", title(settings));
		EditText folder = settings.findViewById(R.id.store_extsd_path);
		CheckBox save = settings.findViewById(R.id.saveToSDCard);
		// By default recordings go to the app's external files folder and saving is on.
		assertEquals(main.getExternalFilesDir(null).getAbsolutePath(), folder.getText().toString());
		assertTrue(save.isChecked());

		File newFolder = tmp.newFolder();
		folder.setText(newFolder.getPath());
		save.setChecked(false);
		settings.findViewById(R.id.btn_save).performClick();
		// Saving writes the settings and finishes the screen.
		assertTrue(settings.isFinishing());

		NSArray genesis = oldTestamentBook("001 創世記");
		String first = address(genesis, 0);
		String second = address(genesis, 1);
		// A file for the first chapter in the new folder marks only row 0 as saved, showing the
		// new folder is read.
		Files.write(savedFile(newFolder.getPath(), first).toPath(), new byte[] { 1 });
		a22menu chapters = Robolectric.buildActivity(a22menu.class,
				new Intent().putExtra("plistXML", genesis.toXMLPropertyList()).putExtra("TitleSTR", "001 創世記")).setup().get();
		assertEquals(R.drawable.ic_save_plist, icon(row(chapters, 0)));
		assertEquals(R.drawable.icon_right, icon(row(chapters, 1)));

		// Not saved, and saving is off: the service plays the address at once, without a download.
		List<DataSource> played = new ArrayList<>();
		decoder(played, 1000);
		click(chapters, 1);
		service(next(chapters, b03player.class));
		// Saving is off, so the address is played at once with nothing downloaded, and the folder
		// still holds only the one file.
		assertEquals(List.of(DataSource.toDataSource(second)), played);
		assertEquals(1, newFolder.list().length);
	}
}
