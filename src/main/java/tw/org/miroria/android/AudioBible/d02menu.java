/*
 * Lists the top-level keys of the asset plist chosen by the number that d01menu passes in, and on
 * a tap hands the chosen entry to the player screen. onCreate parses daily_NN.plist into rootDict
 * and fills names1ST and TitleOfArray in the same order, so one list position indexes both. A tap
 * writes that key's NSArray as an XML plist to a private file and stores the title, a zero play
 * index and the tapped position in the FIELDS table. It then stops b05PlayService and starts
 * b03player. onStart reads 'd02position' back through getConfig to highlight the last-tapped row
 * and scroll near it.
 */
package tw.org.miroria.android.AudioBible;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;

import tw.org.miroria.android.AudioBibledrm.R;

public class d02menu extends ListActivity {

	/**
	 * Same sentinel as in d01menu. d01menu writes it into 'd02position' before opening this
	 * screen, so no row matches and none is highlighted at first, as long as the list has fewer
	 * than 9999 rows.
	 */
	final private static int unusePOSITION = 9999;

	// --------------------------------------------
	// 宣告 Plist 物件
	// -------------------------------------------
	private NSDictionary rootDict = null;
	/**
	 * Top-level keys of rootDict. TitleOfArray is filled from this array index for index, so
	 * positions agree.
	 */
	private String[] names1ST = null;

	// ---------------------------------------------
	// 宣告 Title 字串變數
	// ---------------------------------------------
	private String[] TitleOfArray = null;
	// ---------------------------------------------
	//
	// 宣告讀取目前點選位置 月日
	// ---------------------------------------------
	private int d02position = unusePOSITION;
	// ---------------------------------------------
	//
	// 宣告寫入db 物件
	// ---------------------------------------------
	private DBOpenHelper helper = null;
	/**
	 * helper is created once in onCreate. db is fetched again from it each time it is needed and
	 * closed at the end of that use.
	 */
	private SQLiteDatabase db = null;
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	// ---------------------------------------
	// listener 有選擇目錄後
	// ---------------------------------------
	@Override
	protected void onListItemClick(ListView l, View v, int position,// 点击item后的动作
			long id) {
		// --------------------------------------
		// 由 rootDict 取得所選項目的 NSArray
		// --------------------------------------
		NSArray innerArr = (NSArray) rootDict.objectForKey(names1ST[position]);

		// The toast shows how many elements the chosen key's array holds.
		Toast.makeText(this, "不處理" + String.valueOf(innerArr.count()),
				Toast.LENGTH_SHORT).show();
		// -------------------------------------
		// 將 innerArr 以 XML plist 存到內部檔案，供另一個 activity 讀取
		// ---------------------------------------
		String fileName = getString(R.string.a01toa02_plist);
		try {
			// MODE_PRIVATE without the append flag replaces any earlier file of that name, so the
			// file holds only the most recently chosen array.
			OutputStream output = this.openFileOutput(fileName,
					MODE_PRIVATE);
			// getBytes encodes the XML text with the platform's default charset.
			byte[] buffer = innerArr.toXMLPropertyList().getBytes();
			output.write(buffer);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -------------------------------------------+
		// 儲存變數，PlayTitleSTR: d01Title, PlayIndexID : 0 (播放index)
		// ------------------------------------------
		db = helper.getWritableDatabase();

		// The full key is stored, including the four leading characters that getView hides.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' , "
				+ " '"
				+ TitleOfArray[position]
				+ "' "
				+ ")";
		db.execSQL(sql);
		System.out.println(sql);
		// ----------------------------------------
		// 重置播放所有 PlayIndexID 0 -----------
		// --------------------------------------
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' , "
				+ " '" + String.valueOf(0) + "' " + ")";

		// The play index is set to 0 so the newly chosen list is played from its first element.
		db.execSQL(sql);
		System.out.println(sql);
		// The 0-based tapped index is stored so that, when this screen starts again, getConfig
		// reads it and onStart highlights that row.
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd02position' , "
				+ " '" + String.valueOf(position) + "' " + ")";
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:" + sql);

		db.close();
		// Stops b05PlayService, if it is running, before the player screen opens with the new
		// list.
		stopService(new Intent(this, b05PlayService.class));

		// 传递参数进入下一页
		Intent intent = new Intent();
		// The file and the database writes above finish before this call, so the started screen
		// can read them.
		intent.setClass(d02menu.this, b03player.class);
		startActivity(intent);
	}

	// ---------------------------------------
	// onCreate() 程序进入时，只进行一次
	// ---------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 啟用自訂標題列(Window.FEATURE_CUSTOM_TITLE)
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.d02menu);

		// 設定自訂標題列的版面(Window.FEATURE_CUSTOM_TITLE)
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		// ---------------------------------------
		// 開啟 DB
		// ---------------------------------------
		helper = new DBOpenHelper(this, // context
				dbDBNAME, // 檔案名稱
				null, // cursor cursorFactory
				dbVERSION);
		// ----------------------------------------------------
		// getExtras 傳遞 d01position
		// ----------------------------------------------------
		Bundle bundle2 = this.getIntent().getExtras();

		// This is the 1-based text "1" to "12" sent by d01menu.
		String d01position = bundle2.getString("d01position");
		System.out.println("169,d01position " + d01position);
		// --------------------------------------------
		// 目標讀取的檔名 daily_01.plist
		// --------------------------------------------
		int positionInt = Integer.parseInt(d01position);
		// %02d pads the number to two digits: "3" gives daily_03.plist and "12" gives
		// daily_12.plist.
		String filePathReadOnly = "daily_"
				+ String.format("%02d", positionInt) + ".plist";

		// --------------------------------------------
		// 使用Plist元件讀取plist檔案
		// -------------------------------------------
		System.out.println(filePathReadOnly);

		try {
			// The file is read from the app's assets. If reading fails, the stack trace is printed
			// and a toast is shown, and rootDict stays null.
			rootDict = (NSDictionary) PropertyListParser.parse(getAssets()
					.open(filePathReadOnly));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",
					Toast.LENGTH_LONG).show();
		}
		// -------------------------------------------
		// 由 RootDict 元件 取得第一階層元素值 取得( names1ST )
		// -------------------------------------------
		names1ST = rootDict.allKeys();

		// ---------------------------------------
		// 由 plist 檔 取得 目錄名稱 Title
		// ---------------------------------------
		int count = names1ST.length;
		// There is one row for each top-level key of the plist.
		TitleOfArray = new String[count];
		for (int i = 0; i < count; i++) {
			TitleOfArray[i] = names1ST[i];
		}
		// ---------------------------------------
		// MyCustomAdapter 客製化的List
		// ---------------------------------------
		ArrayAdapter<String> listAdapter = new MyCustomAdapter(this,
				R.layout.row01a, TitleOfArray);
		// onStart replaces this adapter after reading the stored position.
		setListAdapter(listAdapter);

	}

	// 复写onCreateOptionsMenu方法，显示选项菜单
	// 接口Menu在类Activity中已定义，可以直接使用
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getText(R.string.str_about)); // groupId, itemId, order,
														// title
		menu.add(0, 1, 1, getText(R.string.str_setting));
		return super.onCreateOptionsMenu(menu);
	}

	// ---------------------------------------
	// 选项菜单的Item被选择了的时候,通过调用该方法,参数就是所选择了的MenuItem
	// ---------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Ids 0 and 1 match the items added in onCreateOptionsMenu. Any other id only reaches the
		// superclass call.
		switch (item.getItemId()) {
		case 0:
			intent.setClass(this, b01about.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(this, b02config.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------
	// onStart 返回本頁時 reload
	// ---------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		// ---------------------------------------
		// getConfig : d02position
		// ---------------------------------------
		getConfig();
		// ---------------------------------------
		// MyCustomAdapter 客製化的List & listener
		// -----------------------------------------
		ArrayAdapter<String> listAdapter = new MyCustomAdapter(this,
				R.layout.row01a, TitleOfArray);
		setListAdapter(listAdapter);

		// Same positioning as in d01menu. For example, a stored 3 selects row 2, so the
		// highlighted row shows just below the top, while 0 selects 0.
		if (d02position < unusePOSITION) {

			if (d02position > 0) {
				setSelection(d02position - 1);

			} else
				setSelection(d02position);
		}
	}

	// -------------------------------------------------------------
	// 取得 getConfig : d02position
	// ------------------------------------------------------------
	public void getConfig() {
		// ----------------------------------
		// 開啟DB檔取得 選記錄
		// ------------------------------------

		db = helper.getWritableDatabase();
		// This early return leaves the database unclosed and d02position unchanged.
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		// 找到 d02position
		// -------------------------------------------
		String where = "FIELD_NAME IN ( 'd02position' )";
		String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE " + where;
		Cursor cursor = db.rawQuery(sql, null);

		// If several rows match, the last one read sets d02position. If no row matches, the field
		// keeps its value.
		while (cursor.moveToNext()) {
			int idx1 = cursor.getColumnIndex("FIELD_NAME");
			int idx2 = cursor.getColumnIndex("FIELD_DATA");

			String str1 = cursor.getString(idx1);
			String str2 = cursor.getString(idx2);
			if (str1.equals("d02position")) {
				// The stored text is either a tapped index written by onListItemClick or '9999'
				// written by d01menu.
				d02position = Integer.parseInt(str2);
				System.out.println("getConfig (a02) d02position: " + str2);
			}
		}
		// 释放
		cursor.close();

		db.close();

	}

	// ---------------------------------------
	// 與 onCreateOptionsMenu 有關
	// ---------------------------------------
	public void showOptionsMenu() {
		this.openOptionsMenu();
	}

	public void onClickShowMenu(View v) {
		// invalidateOptionsMenu makes the menu be rebuilt through onCreateOptionsMenu, and
		// openOptionsMenu then shows it.
		this.invalidateOptionsMenu();
		showOptionsMenu();
	}

	// 客製化的List & listener
	// -----------------------------------------------------------------
	public class MyCustomAdapter extends android.widget.ArrayAdapter<String> {
		// -------------------------------------------------------------
		// 列
		// ----------------------------------------------------
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			LayoutInflater inflater = getLayoutInflater();
			// Only the row whose index equals the stored position gets the row01c layout.
			if (position == d02position) {
				row = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				row = inflater.inflate(R.layout.row01b, parent, false);
			}
			// The row text is the key minus its first four characters, e.g. a key "ABCDEntry"
			// shows "Entry". onListItemClick still uses and stores the full key.
			TextView title = (TextView) row.findViewById(R.id.weekofday);
			// 去掉標題前 4 個字元
			title.setText(TitleOfArray[position].substring(4));

			return row;
		}
	}
}
