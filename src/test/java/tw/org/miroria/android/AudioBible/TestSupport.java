package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import tw.org.miroria.android.AudioBibledrm.R;

/** What the tests share: FIELDS, list rows, the screen a screen starts, and the phone's decoder. */
final class TestSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String field(String name) {
		SQLiteDatabase db = new DBOpenHelper(app(), "b02config.db", null, 1).getWritableDatabase();
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { name });
		String data = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return data;
	}

	static void setField(String name, String data) {
		SQLiteDatabase db = new DBOpenHelper(app(), "b02config.db", null, 1).getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[] { name, data });
		db.close();
	}

	/** Every recording plays `ms` milliseconds; each source the player is given lands in `played`. */
	static void decoder(List<DataSource> played, int ms) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(ms, 0);
		});
	}

	static NSObject parse(String asset) throws Exception {
		return PropertyListParser.parse(app().getAssets().open(asset));
	}

	/** An Old Testament book's chapters in audiomenu_tra, e.g. "001 創世記". */
	static NSArray oldTestamentBook(String key) throws Exception {
		return (NSArray) ((NSDictionary) ((NSDictionary) parse("audiomenu_tra.plist")).objectForKey("001 舊約")).objectForKey(key);
	}

	/** The address of a list's item, without its prefix. */
	static String address(NSArray list, int item) {
		return ((NSArray) list.objectAtIndex(item)).objectAtIndex(1).toString().substring(4);
	}

	/** The list a list screen hands the player. */
	static NSObject handedList() throws Exception {
		return PropertyListParser.parse(app().openFileInput(app().getString(R.string.a01toa02_plist)));
	}

	/** Where CheckDownLoad looks for the saved recording of an address. */
	static File savedFile(String folder, String url) {
		return new File(folder, DCSTools.getMD5(url.getBytes()) + "." + url.substring(url.lastIndexOf('.') + 1) + DCSTools.subNencCase);
	}

	static View row(ListActivity screen, int position) {
		return screen.getListAdapter().getView(position, null, screen.getListView());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String rowText(ListActivity screen, int position) {
		return text(row(screen, position), R.id.weekofday);
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	static String title(Activity screen) {
		return text(screen.getWindow().getDecorView(), R.id.title_txt);
	}

	static void click(ListActivity screen, int position) {
		screen.getListView().performItemClick(row(screen, position), position, position);
	}

	/** The screen `from` started, started as the phone would start it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The play service b03player started. */
	static b05PlayService service(b03player player) {
		Intent intent = shadowOf(player).getNextStartedService();
		assertEquals(b05PlayService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(b05PlayService.class, intent).create().startCommand(0, 1).get();
	}

	/** Runs the main looper until `done` holds, for background threads that post back to it. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, done.getAsBoolean());
	}
}
