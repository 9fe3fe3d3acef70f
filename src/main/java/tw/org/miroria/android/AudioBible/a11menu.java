/*
 * Shows a list of titles read from a bundled plist and remembers which row was picked last.
 * onCreate parses the asset into rootArray and copies one title per entry into TitleOfArray. It
 * takes the second element of each entry for the simplified Chinese locale and the first
 * otherwise. Each onStart reads the stored a01position from the FIELDS table through DBOpenHelper,
 * binds MyCustomAdapter and scrolls near that row. A row click saves its position, resets
 * a02position to unusePOSITION, empties the hand-over file and opens a03menu with the row's title.
 */
package tw.org.miroria.android.AudioBible;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a11menu extends ListActivity {
	/**
	 * Sentinel meaning "no row remembered": onStart skips scrolling for it, and it is written as
	 * a02position when a row is picked here.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Capacity of the scratch arrays built in onCreate, so the plist may hold at most this many
	 * entries.
	 */
	private static final int NONEGRP = 3000;
	private NSArray rootArray = null; // one Plist file to ALL of content
	private static final String TAG = "a11menu";
	private String[] TitleOfArray = null; // for Adapter parameter
	private String[] sectionOfposition = null; // to store section location
	/**
	 * Last picked row, loaded by getConfig; stays unusePOSITION until a stored value exists, and
	 * getView draws the matching row with row01c.
	 */
	private int a01position = unusePOSITION;

	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	private static String miroriaVideoURL = "http://videocloud.example/googleanalytics4audioapps.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a00menu);
		// The helper is kept for the activity's life, while each database use below opens a fresh
		// handle and closes it again.
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		/******************** Read Plist configure files ********************/
		String filepath = "";
		try {
			AssetManager as = getAssets();
			Locale lc = Locale.getDefault();
			if (lc.equals(Locale.SIMPLIFIED_CHINESE)) {
				filepath = "f0menu.plist";
			} else {
				filepath = "f0menu.plist";
			}
			InputStream input = as.open(filepath); // 全部
			// The finally block closes the asset stream whether or not parsing throws; a failure
			// shows a long toast instead of stopping here.
			try { rootArray = (NSArray) PropertyListParser.parse(input); } finally { input.close(); }
		} catch (Exception ed) {
			ed.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",
					Toast.LENGTH_LONG).show();
			
		}

		/******************** Assign table of contents TitleOfArray **************************/

		int actionIndex;
		// Titles are first gathered into a fixed NONEGRP-sized buffer, then copied into an array
		// of exact length so the adapter reports the real row count.
		String[] templateArray = new String[NONEGRP];
		sectionOfposition = new String[NONEGRP];
		actionIndex = 0;
		// Every root entry is cast to NSArray, so each one must itself be an array holding at
		// least two strings.
		for (int i = 0; i < rootArray.count(); ++i) {
			NSArray nsryTemp = (NSArray) rootArray.objectAtIndex(i);
			Locale lc = Locale.getDefault();
			if (lc.equals(Locale.SIMPLIFIED_CHINESE)) {
				templateArray[actionIndex++] = nsryTemp.objectAtIndex(1)
						.toString(); // 簡體中文
			} else {
				templateArray[actionIndex++] = nsryTemp.objectAtIndex(0)
						.toString(); // 繁體中文
			}// if-else
		}// for
		
		
		TitleOfArray = new String[actionIndex];
		for (int i = 0; i < actionIndex; ++i) {
			TitleOfArray[i] = templateArray[i];
		}
	}// onCreate

	public void showOptionsMenu() {
		openOptionsMenu();
	}// showOptionsMenu

	public void onClickShowMenu(View view) {
		// Invalidating first makes the platform call onCreateOptionsMenu again before the menu is
		// shown.
		invalidateOptionsMenu();
		showOptionsMenu();
	}// onClickShowMenu

	// 表示螢幕方向
	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}// isScreenOrientationPortrait

	// 表示螢幕程度
	public static boolean isTablet(Context context) {
		// Masking out the size bits and comparing with LARGE counts both large and xlarge screens
		// as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}// isTablet

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both branches do the same thing: the four show_menu1..4 images are hidden and the single
		// show_menu button is shown.
		if (isTablet(getApplicationContext())) {
			// set configurable menu invisible
			ImageView imgView = (ImageView) findViewById(R.id.show_menu1);
			ImageView imgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView imgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView imgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView imgViewBtn = (ImageView) findViewById(R.id.show_menu);
			imgView.setVisibility(View.GONE);
			imgView2.setVisibility(View.GONE);
			imgView3.setVisibility(View.GONE);
			imgView4.setVisibility(View.GONE);
			// set unconfigurable menu button visible
			imgViewBtn.setVisibility(View.VISIBLE);
		} else {
			// set configurable menu invisible
			ImageView imgView = (ImageView) findViewById(R.id.show_menu1);
			ImageView imgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView imgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView imgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView imgViewBtn = (ImageView) findViewById(R.id.show_menu);
			imgView.setVisibility(View.GONE);
			imgView2.setVisibility(View.GONE);
			imgView3.setVisibility(View.GONE);
			imgView4.setVisibility(View.GONE);
			// set unconfigurable menu button visible
			imgViewBtn.setVisibility(View.VISIBLE);
		}// isTablet

	}// onConfigurationChanged

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 here are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}// onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(a11menu.this, b01about.class);
			startActivity(intent);
			break;
		case 1: // 書籍列表
			intent.setClass(a11menu.this, a04book.class);
			startActivity(intent);
			break;

		case 2:
			intent.setClass(a11menu.this, b02config.class);
			startActivity(intent);
			break;

		}// switch
		return super.onOptionsItemSelected(item);
	}// onOptionItemSelected

	@Override
	protected void onStart() {
		super.onStart();

		// 讀取設定值 a01position
		this.getConfig();

		ArrayAdapter<String> adapter;
		adapter = new MyCustomAdapter(this, R.layout.row01a, TitleOfArray);
		this.setListAdapter(adapter);

		// scroll to the row above the last chosen one, leaving the stored value untouched
		int selection = a01position;
		// Example: a stored 5 scrolls to row 4, a stored 0 stays at row 0, and 9999 leaves the
		// list where it is.
		if (selection < unusePOSITION) {
			if (selection > 0) {
				selection -= 1;
				setSelection(selection);
			} else {
				setSelection(selection);
			}// if
		}// if
	}// onStart

	public void getConfig() {
		// The handle is closed at the end of this method, so a01position is the only state it
		// leaves behind.
		db = helper.getWritableDatabase();
		if (!db.isOpen()) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		// SELECT FIELD_NAME , FIELD_DATA FROM FIELDS
        // WHERE FIELD_NAME IN ( 'a01position' )
        String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS "
                + "WHERE FIELD_NAME IN ( "
                + "'a01position'"
                + " )";

		Cursor c = db.rawQuery(sql, null);
		// If several rows carry the name, the last one read wins; Integer.parseInt throws on a
		// non-numeric stored value.
		while (c.moveToNext()) {
			int iiname = c.getColumnIndex("FIELD_NAME");
			int iidata = c.getColumnIndex("FIELD_DATA");
			String strname = c.getString(iiname);
			String strdata = c.getString(iidata);
			if (strname.equals("a01position")) {
				this.a01position = Integer.parseInt(strdata);
			}// if

		}// while

		c.close();
		db.close();
	}// getConfig


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String a01toa02file = getString(R.string.a01toa02_plist);

		// create (or empty) the file handed over to the next page
		try {
			// Opening in MODE_PRIVATE truncates any earlier content, leaving an empty file for the
			// next page to fill.
			FileOutputStream fos = openFileOutput(a01toa02file,
					Context.MODE_PRIVATE);
			fos.close();
		} catch (Exception ed) {
			ed.printStackTrace();
		}// try-catch

		// A01 留下 進入點
		String sql = "INSERT OR REPLACE INTO FIELDS"
		        + " (FIELD_NAME, FIELD_DATA)"
		        + " VALUES ( "
		        + "'a01position'"
		        + " ,  "
		        + "'"
		        + String.valueOf(position)
		        + "'"
		        + " )";
		// The first write stores the clicked row for the next onStart; the second resets the next
		// page's remembered row to unusePOSITION.
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:" + sql);

		// A02 取消 下一頁 經歷 history
		sql = "INSERT OR REPLACE INTO FIELDS"
		        + " (FIELD_NAME, FIELD_DATA)"
		        + " VALUES ( "
		        + "'a02position'"
		        + " ,  "
		        + "'"
		        + String.valueOf(unusePOSITION)
		        + "'"
		        + " )";
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("取消下一頁點選記錄:" + sql);

		db.close();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The title is taken by list position, which matches TitleOfArray because the adapter was
		// built from that same array.
		bundle.putString("TitleSTR", this.TitleOfArray[position]);
		intent.setClass(this, a03menu.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}// onListItemClick

	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {

			super(context, textViewResourceId, objects);
		}// MyCustomAdapter

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// Row layout is chosen in order: a section entry gets row01a, the remembered row
			// row01c, any other row row01b.
			if (sectionOfposition[position] != null) {
				convertView = inflater.inflate(R.layout.row01a, parent, false);
			} else if (position == a01position) {
				convertView = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.row01b, parent, false);
			}// if
			// Assign the N-TH line row text
			TextView label = (TextView) convertView.findViewById(R.id.weekofday);
			if (sectionOfposition[position] == null) { // Non-section area
				
				label.setText(TitleOfArray[position]);
				
			} else { // section area
				// Section titles must begin with three digits; e.g. "005..." at position 45 gives
				// 5 + 39 = 44 and the label "44.005...".
				int position_num = Integer.parseInt(TitleOfArray[position].subSequence(0, 3).toString());
				if ( position > 39 ) {
					position_num += 39;
				}
				label.setText(String.format("%d.", position_num) + TitleOfArray[position]);
				
			}// if
			return convertView;
		}// getView

		@Override
		public boolean isEnabled(int position) {
			// Returns boolean denoting of the row of the position is Enabled

			if (sectionOfposition[position] != null) {
				// Only rows with a non-null section entry accept clicks, so onListItemClick fires
				// for those rows alone.
				return true;
			} else {
				return false;
			}// if
		}// isEnabled
	}// MyCustomAdapter
}// class
