/*
 * Builds the same remembered-position title list as the plist-driven menu page, and shows a short
 * toast with the class name on creation. onCreate reads the bundled plist into rootArray and fills
 * TitleOfArray with one title per entry, chosen by locale. onStart loads a01position from the
 * FIELDS table through DBOpenHelper, binds MyCustomAdapter and scrolls close to that row. Clicking
 * a row stores the position, resets a02position to unusePOSITION, empties the file handed to the
 * next page and starts a03menu with the title. The options menu launches b01about, a04book or
 * b02config.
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

public class a12menu extends ListActivity {
	/**
	 * Value 9999 marks "nothing remembered": onStart does not scroll for it, and onListItemClick
	 * stores it as a02position.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Upper bound for the temporary title buffer and sectionOfposition, fixing how many plist
	 * entries onCreate can accept.
	 */
	private static final int NONEGRP = 3000;
	private NSArray rootArray = null; // one Plist file to ALL of content
	private static final String TAG = "a12menu";
	private String[] TitleOfArray = null; // for Adapter parameter
	private String[] sectionOfposition = null; //  to store section location
	/**
	 * Holds the remembered row read by getConfig; getView highlights the row equal to it with the
	 * row01c layout.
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
		Toast.makeText(getApplicationContext(), "a12menu",
				Toast.LENGTH_SHORT).show();
		setContentView(R.layout.a00menu);
		
		
		// The database is opened per use through this helper and closed again, not held open
		// between lifecycle calls.
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		/******************** Read Plist configure files  ********************/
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
			// The stream is closed in finally even if parsing fails; any exception is logged and
			// reported with a long toast.
			try { rootArray = (NSArray) PropertyListParser.parse(input); } finally { input.close(); }
		} catch (Exception ed) {
			ed.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"讀取菜單文檔 失敗",
					Toast.LENGTH_LONG).show();
		}
		/******************** Assign table of contents TitleOfArray **************************/
		
		int actionIndex;
		// Titles go into an oversized buffer first and are then copied to an exactly sized array,
		// so the adapter's count equals the number of plist entries.
		String[] templateArray = new String[NONEGRP];
		sectionOfposition = new String[NONEGRP];
		actionIndex = 0;
		// Each root element is cast to NSArray and read at index 0 or 1, so every entry needs at
		// least two elements.
		for (int i = 0; i < rootArray.count(); ++i) {
			NSArray nsryTemp = (NSArray) rootArray.objectAtIndex(i);
			Locale lc = Locale.getDefault();
			if (lc.equals(Locale.SIMPLIFIED_CHINESE)) {
				templateArray[actionIndex++] = nsryTemp.objectAtIndex(1).toString(); // 簡體中文
			} else {
				templateArray[actionIndex++] = nsryTemp.objectAtIndex(0).toString(); // 繁體中文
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
		// The menu is invalidated before opening so onCreateOptionsMenu rebuilds it each time.
		invalidateOptionsMenu();
		showOptionsMenu();
	}// onClickShowMenu

	// 表示螢幕方向
	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}// isScreenOrientationPortrait

	// 表示螢幕程度
	public static boolean isTablet(Context context) {
		// Sizes large and xlarge both pass, since the masked size value is compared with >= LARGE.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}// isTablet

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Either branch hides show_menu1 to show_menu4 and shows show_menu, so the result does not
		// depend on screen size.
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
		// The ids 0, 1 and 2 given here are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_BookList))
				.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, getText(R.string.str_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}// onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			intent.setClass(a12menu.this, b01about.class);
			startActivity(intent);
			break;
		case 1: // 書籍列表
			intent.setClass(a12menu.this, a04book.class);
			startActivity(intent);
			break;

		case 2:
			intent.setClass(a12menu.this, b02config.class);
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
		// Example: a stored 3 scrolls to row 2, a stored 0 scrolls to row 0, and the sentinel 9999
		// skips scrolling.
		if ( selection < unusePOSITION ){
			if ( selection>0 ) {
				selection -= 1;
				this.setSelection(selection);
			} else {
				this.setSelection(selection);
			}// if
		}// if
	}// onStart

	
	
	
	public void getConfig () {
	    // The handle obtained here is closed at the end of the method, so only a01position carries
	    // the result forward.
	    db = helper.getWritableDatabase();
	    if ( !db.isOpen()) {
	        System.out.println ( "讀取失敗，getConfig" );
	        return;
	    }
	
	    // SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a01position' )
	    String sql;
	    sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS "
	            + "WHERE FIELD_NAME IN ( "
	            + "'a01position'"
	            + " )";

	    
	    Cursor c = db.rawQuery(sql, null);
	
	    String strA;
	    String strB;
	    int    ii, ii2; 
	    // When more than one row matches, the last value read is kept; a stored value that is not
	    // a number makes parseInt throw.
	    while( c.moveToNext() ){
	        ii = c.getColumnIndex ( "FIELD_NAME" );
	        ii2 = c.getColumnIndex ( "FIELD_DATA" );
	        strA = c.getString( ii );  
	        strB = c.getString( ii2 );  
	        if ( strA.equals ( "a01position" ) ){
	            this.a01position = Integer.parseInt( strB );
	        }// if
	
	    }// while
	
	    c.close ();
	    db.close ();
	}// getConfig
	

// 點選@@sub Menu執行項目 @@列的內容 for 2nd
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        String a01toa02file = getString(R.string.a01toa02_plist);

        // create (or empty) the file handed over to the next page
        try {
            // MODE_PRIVATE truncates an existing file, so the next page starts from an empty
            // hand-over file.
            FileOutputStream fos = openFileOutput(a01toa02file,
                    Context.MODE_PRIVATE);
            fos.close();
        } catch (Exception ed) {
            ed.printStackTrace();
        }

        // A01 留下 進入點
        String sql;
        sql = "INSERT OR REPLACE INTO FIELDS"
                + " (FIELD_NAME, FIELD_DATA)"
                + " VALUES ( "
                + "'a01position'"
                + " ,  "
                + "'"
                + String.valueOf(position)
                + "'"
                + " )";
        // The clicked row is stored first so onStart can restore it; then a02position is set to
        // unusePOSITION so the next page forgets its own earlier row.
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
        // Indexing TitleOfArray by list position works because the adapter was built from this
        // same array.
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
			// Layouts are picked in priority order: section entry row01a, remembered row row01c,
			// otherwise row01b.
			if (sectionOfposition[position] != null) {
				convertView = inflater.inflate(R.layout.row01a, parent, false);
			} else if ( position == a01position ) {
				convertView = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.row01b, parent, false);
			}// if
			// Assign the N-TH line row text
			TextView label = (TextView) convertView.findViewById(R.id.weekofday);
			if (sectionOfposition[position] == null) { // Non-section area
				label.setText( TitleOfArray[position] );
			} else { // section area
				// The first three characters of a section title must parse as an integer; e.g.
				// "012..." at position 50 becomes 12 + 39 = 51, shown as "51.012...".
				int position_num = Integer.parseInt(TitleOfArray[position].subSequence(0, 3).toString());
				if ( position > 39 ) {
					position_num += 39;
				}
				label.setText(String.format("%d.", position_num)
						+ TitleOfArray[position]);
			}// if
			return convertView;
		}// getView

		@Override
		public boolean isEnabled(int position) {
			// Returns boolean denoting of the row of the position is Enabled

			if (sectionOfposition[position] != null) {
				// Clickability follows sectionOfposition alone: a row is enabled only when its
				// section entry is non-null.
				return true;
			} else {
				return false;
			}// if
		}// isEnabled
	}// MyCustomAdapter
}// class
