/*
 * Shows a fixed list of twelve entries, "01" to "12", and opens d02menu for the one tapped,
 * passing its 1-based number. The last tap is kept as the 'd01position' entry in the FIELDS table
 * of b02config.db, reached through DBOpenHelper. onCreate sets that entry to the sentinel, and
 * onListItemClick stores the tapped index. onStart reads the entry back through getConfig, so the
 * adapter draws that row with the highlight layout and the list is scrolled near it. A tap also
 * sets 'd02position' to the sentinel, so the next screen starts with no row highlighted.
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

import tw.org.miroria.android.AudioBibledrm.R;

public class d01menu extends ListActivity {

	/**
	 * Sentinel for "nothing selected". It is larger than every index of the twelve rows, so no row
	 * matches it in getView, and onStart skips setSelection.
	 */
	final private static int unusePOSITION = 9999;
	private String[] TitleOfArray = null;

	/**
	 * Index of the highlighted row as read back in getConfig. It is 0-based, unlike the number
	 * sent to d02menu.
	 */
	private int d01position = unusePOSITION;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	@Override
	protected void onListItemClick(ListView l, View v, int position,// 点击item后的动作
			long id) {

		db = helper.getWritableDatabase();

		// Stores the 0-based index as text, e.g. tapping "03" stores '2'. getConfig parses that
		// text back into an int when this screen starts again.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' , " + 
				" '" + String.valueOf(position) + "' " + ")";
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:"+sql);
		
		// ------------------------------------------
		// 把下一页有选记录取消
		// ------------------------------------------
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd02position' , " + 
				" '" + String.valueOf(unusePOSITION) + "' " + ")";
		db =helper.getWritableDatabase();
		// Setting 'd02position' to the sentinel means d02menu, opened for a newly chosen entry,
		// highlights none of its rows until one of them is tapped.
		db.execSQL(sql);
		System.out.println("取消下一頁點選記錄:"+sql);
		db.close();
		
		// 传递参数进入下一页
		// --------------------------------------------
		Intent intent = new Intent();
		intent.setClass(d01menu.this, d02menu.class);
		Bundle bundle = new Bundle();
		// The extra is 1-based text: tapping "03" (position 2) sends "3", which d02menu turns into
		// the asset name daily_03.plist.
		bundle.putString("d01position", String.valueOf( position+1));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// ---------------------------------------
	// onCreate() 程序进入时只进行一次
	// ---------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 啟用自訂標題列(Window.FEATURE_CUSTOM_TITLE)
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		// 設定自訂標題列的版面(Window.FEATURE_CUSTOM_TITLE)
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

		// ---------------------------------------
		// 開啟 DB
		// ---------------------------------------
		helper = new DBOpenHelper(this, // context
				dbDBNAME, // 檔案名稱
				null, // cursor cursorFactory
				dbVERSION);

		// ---------------------------------------
		// 目錄名稱 Title: 01 .. 12
		// ---------------------------------------
		String[] titles = { "01", "02", "03", "04", "05", "06", "07","08", "09", "10", "11", "12" };
		int count = titles.length;

		// TitleOfArray serves both as the adapter's items and as the text source getView reads for
		// each row.
		TitleOfArray = new String[count];
		for (int i = 0; i < count; i++) {
			TitleOfArray[i] = titles[i];
		}

	
		// Setting the stored value to the sentinel on creation means a freshly created screen
		// shows no highlight. A highlight appears only when onStart runs after a tap stored a real
		// index.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' , " + 
				" '" + String.valueOf(unusePOSITION) + "' " + ")";
		db =helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("取消本頁點選記錄:"+sql);
		db.close();
		// ---------------------------------------
		// 把目錄 titleOfArray 資料 放入 listAdapter ， MyCustomAdapter 是客製化
		// 的List & listener
		// ----------------------------------------
		ArrayAdapter<String> listAdapter = new MyCustomAdapter(this,
				R.layout.row01a, TitleOfArray);
		// onStart sets a new adapter again after reading the stored position.
		setListAdapter(listAdapter);

	}

	// ---------------------------------------
	// onCreateOptionsMenu() 程序進入時，只進行一次
	// ---------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 given here are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about)); // groupId, itemId, order,
														// title
		menu.add(0, 1, 1, getText(R.string.str_setting));
		return super.onCreateOptionsMenu(menu);
	}

	// 选项菜单的Item被选择了的时候,通过调用该方法,参数就是所选择了的MenuItem
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Any other id starts nothing and goes straight to the superclass call.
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
	// onStart( 其他 Activity 回到本 Activity
	// ---------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		// ---------------------------------------
		// getConfig : d01position
		// ---------------------------------------
		getConfig();
		// ---------------------------------------
		// 把目錄 titleOfArray 資料 放入 listAdapter MyCustomAdapter 客製化的List &
		// listener
		// -----------------------------------------
		ArrayAdapter<String> listAdapter = new MyCustomAdapter(this,R.layout.row01a, TitleOfArray);
		// A new adapter is set on every start so getView uses the d01position just read by
		// getConfig.
		setListAdapter(listAdapter);
		System.out.println("onStart()，d01position"+String.valueOf(d01position));
		
		// The list is positioned on the row before the highlighted one, so the highlighted row
		// shows just below it. For example, a stored 5 selects 4, while a stored 0 selects 0
		// because no row comes before it.
		if ( d01position< unusePOSITION){
			
			if ( d01position > 0   ){
				setSelection( d01position -1 );  
				
			}else
				setSelection( d01position  );
		}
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

		/**
		 * Every row accepts taps, and each tap reaches onListItemClick.
		 */
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			LayoutInflater inflater = getLayoutInflater();
			// The stored row uses row01c and every other row uses row01b. A new view is inflated
			// on each call instead of reusing convertView, so a view built with one layout is
			// never shown for a row that needs the other.
			if (position == d01position) {
				row = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				row = inflater.inflate(R.layout.row01b, parent, false);
			}
			// Both row layouts must contain a TextView with the id weekofday.
			TextView title = (TextView) row.findViewById(R.id.weekofday);
			title.setText(TitleOfArray[position]);

			return row;
		}
	}

	// ----------------------------------------------------------
	// getConfig
	// -------------------------------------------------------
	public void getConfig() {

		// ----------------------------------
		// 開啟DB檔取得 選記錄
		// ------------------------------------
		db = helper.getWritableDatabase();
		// 確認db是否開啟
		if (!db.isOpen()) {
			// On this path the database is not closed and d01position is not changed, so the
			// earlier value stays.
			System.out.println("讀取失敗，getConfig");
		} else {
			// 找到 d01position
			// -------------------------------------------
			String where = "FIELD_NAME IN ( 'd01position' )";
			String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE "
					+ where;
			Cursor cursor = db.rawQuery(sql, null);

			// Every matching row is read. If several come back, the last one read sets
			// d01position, and if none come back the field keeps its value.
			while (cursor.moveToNext()) {
				int idx1 = cursor.getColumnIndex("FIELD_NAME");
				int idx2 = cursor.getColumnIndex("FIELD_DATA");

				String str1 = cursor.getString(idx1);
				String str2 = cursor.getString(idx2);

				if (str1.equals("d01position")) {
					// This class only ever writes integer text here, such as '2' or '9999'.
					d01position = Integer.parseInt(str2);
					System.out.println("getConfig (d01) d01position: " + str2);
				}
			}
			// 释放
			cursor.close();
			db.close();
		}

	}

}
