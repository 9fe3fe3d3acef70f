/*
 * Shows one level of a menu that arrives as a plist XML string, with a title, in the starting
 * intent's extras. onCreate parses the XML into an array whose items are themselves arrays, and
 * takes item 0 of each as the row title. onStart reloads the saved a02position from the FIELDS
 * table of b02config.db, builds a fresh adapter that highlights that row, and scrolls near it. A
 * row click writes the whole parsed array back out as XML and stores the title, the clicked index
 * and a02position. It then resets counter to 0, stops b05PlayService and opens b03player.
 */
package tw.org.miroria.android.AudioBible;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.org.miroria.android.AudioBibledrm.R;

// not necessarily 1st level ==> any level, depends on the plist.
public class a02menu extends ListActivity {
	
	/**
	 * These are static, so every instance shares these two values, and each onCreate overwrites
	 * them with its own intent's extras.
	 */
	private static String plistXML;
	private static String TitleSTR;
	/**
	 * 依序存入 .plist 裡面的 array 實體
	 */
	private NSArray rootArray = null;
	/**
	 * rootArray 每一項的標題，這是 ListView 顯示的東西
	 */
	private String[] TitleOfArray = null;

	
	/**
	 *  config 記錄 a02position 時會用。
	 */
	private static final int unusePOSITION = 9999;
    /**
     * Holds unusePOSITION until getConfig finds a stored row. getView compares each position
     * against it to pick the highlighted layout, and onStart scrolls only when it is below
     * unusePOSITION.
     */
    private int a02position = unusePOSITION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    Bundle extras = getIntent().getExtras();
	    // getExtras returns null for an intent with no extras, so this screen must be started with
	    // both plistXML and TitleSTR set.
	    plistXML = extras.getString("plistXML");
	    TitleSTR = extras.getString("TitleSTR");
		setContentView(R.layout.a02menu);
		
		// The helper must exist before onStart, because getConfig opens the database through it.
		helper = new DBOpenHelper(a02menu.this, dbDBNAME
				, null, dbVERSION);

		try {
			// The string is encoded with the platform default charset before parsing. A parse
			// failure is only printed and leaves rootArray null, so the getArray call below then
			// throws.
			rootArray = (NSArray) PropertyListParser.parse(plistXML.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		java.lang.Object[] _rootArray = rootArray.getArray();
		int rootArrayLEN = _rootArray.length ;
		
		TitleOfArray = new String[rootArrayLEN];
		for (int i=0; i<rootArrayLEN; i++) {
			// the object in the rootarray is still NSArray
			NSArray _array = (NSArray) rootArray.objectAtIndex(i);
			// Only the first element of each inner array is read. It must begin with a
			// four-character prefix, which getView strips.
			TitleOfArray[i] = _array.objectAtIndex(0).toString();
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at once
	 * with the platform default charset, so multi-byte characters split across chunks still decode
	 * whole. Both streams are closed only when the loop finishes without an exception.
	 */
	public String read(InputStream in) throws IOException {
		   ByteArrayOutputStream bo = new ByteArrayOutputStream();
		   byte b[] = new byte[1024];
		   int n;
		   while ((n = in.read(b)) != -1) {
		      bo.write(b, 0, n);
		   }
		   b = bo.toByteArray();
		   bo.close();
		   in.close();
		   return new String(b);
		}
	
	public void showOptionsMenu(){   
		   openOptionsMenu();   
	}   
	public void onClickShowMenu(View v) {   
		   // Invalidating first makes the system call onCreateOptionsMenu again before the menu
		   // opens.
		   this.invalidateOptionsMenu();
		   this.showOptionsMenu();   
	}
	
	public static boolean isScreenOrientationPortrait(Context context) {
	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Masks out the size bits of screenLayout. The size constants rise from small to xlarge, so
	 * both large and xlarge screens count as tablets.
	 */
	public static boolean isTablet(Context context) { //True if this is a tablet.
	    return (context.getResources().getConfiguration().screenLayout 
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	} 

	@SuppressWarnings("static-access")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Both branches apply the same visibility, so after any configuration change the four
	    // numbered icons are gone and only show_menu is visible.
	    if ( this.isTablet(this.getApplicationContext())) {
	    	ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView show_menu = (ImageView) findViewById(R.id.show_menu);
			
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			show_menu3.setVisibility(View.GONE);
			show_menu4.setVisibility(View.GONE);
			show_menu.setVisibility(View.VISIBLE);
	    } else {
	    	ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView show_menu = (ImageView) findViewById(R.id.show_menu);
			
			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			show_menu3.setVisibility(View.GONE);
			show_menu4.setVisibility(View.GONE);
			show_menu.setVisibility(View.VISIBLE);
	    }	    
	   
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 and 1 given here are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return (super.onCreateOptionsMenu(menu));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
			case 0:
				intent.setClass(this, b01about.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(this, b02config.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		return (super.onOptionsItemSelected(item));
	}

	//---------------------------------------
	
	// ---read from sqlite ---
	@Override
	protected void onStart() {
		super.onStart();
		// getConfig must run before the adapter is built so that getView already sees the stored
		// a02position. Building a new adapter on each onStart refreshes the highlight after
		// returning from the player.
		getConfig();

		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
		
		int selection = a02position;
		if(selection < unusePOSITION) {
			// 往上多留一列，讓點選過的項目不會貼在頂端
			if (selection > 0) selection--;
			// Example: a stored 5 scrolls to row 4, and a stored 0 stays at row 0.
			setSelection( selection );
		}
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		//這個方法決定列出來的畫面
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			//建立並初始化Row view
			View row;
			LayoutInflater inflater = getLayoutInflater();
			// convertView is not reused; a row is inflated on every call, with row01playc only for
			// the stored position.
			if ( position == a02position ) {
				row = inflater.inflate(R.layout.row01playc, parent, false);
			} else {
				row = inflater.inflate(R.layout.row01play, parent, false);
			}
			
			TextView titleView = (TextView) row.findViewById(R.id.weekofday);

			// Example: the title "012 Foo" at position 0 shows "1.Foo". The number comes from the
			// position, not the title prefix, and a title shorter than four characters makes
			// substring throw.
			titleView.setText(String.format("%d.", position+1)
					+ TitleOfArray[position].substring(4)); //跳過左邊的數字
				
			return (row);
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}		
	}
	
	/** define constant values for DBOpenHelper */
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	/**
	 * Reads only the a02position row. If none exists, the field keeps its value, and non-numeric
	 * data makes parseInt throw NumberFormatException. The connection is closed before returning.
	 */
	public void getConfig() {
		db = helper.getWritableDatabase();
		// 讀取設定
		if ( !db.isOpen() ) {
			System.out.println("讀取失敗，getConfig");
		} else {
			String selectQueryAll = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS " +
					"WHERE FIELD_NAME IN ( 'a02position' ) " ;
    		 Cursor cursor = db.rawQuery(selectQueryAll , null);
    		 

    		 while (cursor.moveToNext()) {
    		     int colIndex1 = cursor.getColumnIndex("FIELD_NAME");
    		     int colIndex2 = cursor.getColumnIndex("FIELD_DATA");
    		     String strFIELD = cursor.getString(colIndex1);
    		     String strDATA = cursor.getString(colIndex2);
    		     if ( strFIELD.equals("a02position") ) {
    		     // 只允許 case sensitive 的讀取 config 設定。
    		    	 a02position = Integer.parseInt(strDATA);
    		    	 System.out.println("getConfig (a02) a02position: "+strDATA);
    		     }
    		}
    		 
    		 cursor.close();
    		 db.close();
    		 
		}
		 
	}
	
	private void resetCOUNTER() {
		db = helper.getWritableDatabase();
		// 把 counter 欄位歸零
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )";
		// INSERT OR REPLACE adds the row, or replaces an existing one when FIELD_NAME conflicts on
		// a unique key. This method opens and closes its own connection.
		db.execSQL(sql);
		db.close();
		System.out.println( "resetCOUNTER(): "+sql);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The player plays the list from the file named by R.string.a01toa02_plist.
		try {
			// The whole root array is written, not only the clicked row; the chosen row travels
			// separately as PlayIndexID. A write failure is only printed, and the click still goes
			// on to the database and the player.
			OutputStream fout = openFileOutput(getString(R.string.a01toa02_plist), MODE_PRIVATE);
			try { fout.write(rootArray.toXMLPropertyList().getBytes()); } finally { fout.close(); }
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = helper.getWritableDatabase();
		// 標題以參數綁定，避免含單引號時破壞 SQL
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )";
		db.execSQL(sql, new Object[] { TitleSTR });
		System.out.println( sql + " " + TitleSTR);
		String sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '" 
				+ String.valueOf(position) + "' )";
		// PlayIndexID and a02position receive the same zero-based position; for example, the third
		// row stores '2'.
		db.execSQL(sql2);
		System.out.println( sql2);
		String sql1 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" 
				+ String.valueOf(position) + "' )";

		db.execSQL(sql1);
		System.out.println("保存頁面點選記錄:"+sql1);
		
		db.close();

		// Runs after db.close because resetCOUNTER opens and closes its own connection.
		resetCOUNTER();
		
		Intent serviceIntent = new Intent(this,b05PlayService.class);
		// Any running b05PlayService is stopped before b03player is started.
		stopService(serviceIntent);
		
	    Intent intent = new Intent();
	    intent.setClass(this, b03player.class);
		startActivity(intent);
	}

}
