/*
 * Loads the stored download folder and save flag into the form, and writes both back when the user
 * saves. Both rows live in FIELDS of b02config.db. DBOpenHelper's onCreate inserts both of them,
 * so they exist on a fresh database.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import tw.org.miroria.android.AudioBibledrm.R;

/**
 * Settings: the folder of saved recordings (store_extsd_path) and whether downloads are saved
 * there (saveToSDCard '1').
 */
public class b02config extends Activity {

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private EditText store_extsd_path = null;
	private CheckBox saveToSDCard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b02config);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		((TextView) findViewById(R.id.title_txt)).setText(getText(R.string.app_name) + " ● " + getString(R.string.str_setting));

		store_extsd_path = (EditText) findViewById(R.id.store_extsd_path);
		saveToSDCard = (CheckBox) findViewById(R.id.saveToSDCard);
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		// Only these two rows are read, and other FIELDS rows such as list positions are left
		// alone.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'store_extsd_path' , 'saveToSDCard' )", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("FIELD_NAME"));
			String data = cursor.getString(cursor.getColumnIndex("FIELD_DATA"));
			if (name.equals("store_extsd_path")) store_extsd_path.setText(data);
			// Any stored value other than '1', including '0', leaves the box unchecked.
			if (name.equals("saveToSDCard")) saveToSDCard.setChecked(data.equals("1"));
		}
		cursor.close();
		db.close();
	}

	public void onClickSave(View v) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// INSERT OR REPLACE matches on the FIELD_NAME primary key, so saving overwrites the
		// existing row instead of adding a duplicate.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )";
		db.execSQL(sql, new Object[] { "store_extsd_path", store_extsd_path.getText().toString() });
		db.execSQL(sql, new Object[] { "saveToSDCard", saveToSDCard.isChecked() ? "1" : "0" });
		db.close();
		// The screen closes only after both rows are written; leaving by back writes nothing.
		finish();
	}
}
