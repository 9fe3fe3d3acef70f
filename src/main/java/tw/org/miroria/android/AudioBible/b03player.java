/*
 * Shows which item of the handed-on list the play service is at, and forwards pause/play and stop
 * to it. The list is parsed from the private file R.string.a01toa02_plist. The title and index are
 * read again from FIELDS on every resume, because the service advances PlayIndexID there as items
 * finish.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import tw.org.miroria.android.AudioBibledrm.R;

/**
 * The player screen: starts b05PlayService on the list a list screen handed on, shows the item
 * the service is at, and sends it pause/play and stop.
 */
public class b03player extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private NSArray rootArray = null;
	private String PlayTitleSTR = "";
	private int PlayIndexID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b03player);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		try {
			rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This start carries no COMMAND extra. The service begins playing only on its first start,
		// so reopening this screen does not restart the item.
		startService(new Intent(this, b05PlayService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 顯示播放服務目前所在的項目
		getConfig();
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " ● " + PlayTitleSTR.substring(4));
		// Each entry is itself an array whose element 0 is a title with a 4-character prefix,
		// which substring(4) drops. PlayTitleSTR is cut the same way.
		NSArray singleSound = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		((TextView) findViewById(R.id.play_title)).setText(singleSound.objectAtIndex(0).toString().substring(4));
	}

	public void getConfig() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'PlayTitleSTR' , 'PlayIndexID' )", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("FIELD_NAME"));
			String data = cursor.getString(cursor.getColumnIndex("FIELD_DATA"));
			if (name.equals("PlayTitleSTR")) PlayTitleSTR = data;
			if (name.equals("PlayIndexID")) PlayIndexID = Integer.parseInt(data);
		}
		cursor.close();
		db.close();
	}

	public void onClickPause(View v) {
		// Once the service is running, this start only delivers PAUSE, which toggles between
		// pausing and resuming.
		startService(new Intent(this, b05PlayService.class).putExtra(b05PlayService.COMMAND, b05PlayService.PAUSE));
	}

	public void onClickStop(View v) {
		stopService(new Intent(this, b05PlayService.class));
	}
}
