package tw.org.miroria.android.AudioBible;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens b02config.db, whose FIELDS table keeps one FIELD_DATA a FIELD_NAME: the rows each screen
 * remembers, what the player plays, and the settings b02config shows.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private final Context context;

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE FIELDS (FIELD_NAME TEXT PRIMARY KEY, FIELD_DATA TEXT)");
		// 預設值：下載的錄音存在 App 的外部檔案夾，並且保存到 SD 卡
		String sql = "INSERT INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )";
		db.execSQL(sql, new Object[] { "store_extsd_path", context.getExternalFilesDir(null).getAbsolutePath() });
		db.execSQL(sql, new Object[] { "saveToSDCard", "1" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
