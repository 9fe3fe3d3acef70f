/*
 * Builds a two-level, sectioned list from a plist dictionary in the app assets, choosing the
 * simplified or traditional file by the default locale. onCreate flattens the dictionary into
 * TitleOfArray, with each top-level key as a header row followed by its sub-keys. It fills the
 * parallel sectionOfposition array with null for headers and "index###name" for items. onStart
 * loads a01position from the FIELDS table, may request storage permission, and rebuilds an adapter
 * that disables headers and highlights the stored row. A click resolves the item's NSArray, writes
 * it as XML to a private file, records a01position, clears a02position and opens a03menu with the
 * XML and title.
 */
package tw.org.miroria.android.AudioBible;

import android.Manifest;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a04book extends ListActivity {
	
	/**
	 * Fixed capacity of the flattened list. More than 3000 headers plus items overflow the
	 * temporary arrays in onCreate and throw ArrayIndexOutOfBoundsException.
	 */
	private final static int NONEGRP = 3000 ;
	private static final String TAG = "a04book";
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	/**
	 * 依序存入 .plist 裡面的 array 實體
	 */
	private NSDictionary rootDict = null;
	/**
	 * 依序存入 .plist 裡面的 Key
	 */
	private String[] names1ST = null;
	/**
	 * 把 1st level 與 2nd level 按照順序串接起來，這是 ListView 顯示的東西
	 */
	private String[] TitleOfArray = null;
	/**
	 * Indexed like TitleOfArray. null marks a header row; otherwise the value is the top-level
	 * key's index and the sub-key, joined by ###.
	 */
	private String[] sectionOfposition = new String[NONEGRP];
	/**
	 *  config 記錄 a01position 時會用.
	 */
	private static final int unusePOSITION = 9999;
	/**
	 * Holds unusePOSITION until getConfig finds a stored row. The list is capped at NONEGRP rows,
	 * so 9999 never matches a real position.
	 */
	private int a01position = unusePOSITION;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //要在 setContentView 先設定
		setContentView(R.layout.a01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily);
		
		// The helper is needed by getConfig in onStart and by onListItemClick.
		helper = new DBOpenHelper(a04book.this, dbDBNAME
				, null, dbVERSION);
		try {
			java.util.Locale lang = Locale.getDefault();
			// Locale.equals compares every part, so only a default locale exactly equal to zh_CN
			// gets the simplified file. Any other locale, including other Chinese ones, gets the
			// traditional file.
			if ( lang.equals(Locale.SIMPLIFIED_CHINESE) ) {
				rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("audiomenu_sim.plist"));
			} else {
				rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("audiomenu_tra.plist"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, rootDict stays null, so the allKeys call below throws even though
			// the toast was shown.
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}

        // -------------------------------------------------------
		// 先把 1st level title 抓出來
		names1ST = rootDict.allKeys();
		
		String[] TitleArray  = new String[NONEGRP];
		int posArray = 0;
		// Example: keys A (with x, y) and B (with z) give TitleOfArray A, x, y, B, z and
		// sectionOfposition null, 0###x, 0###y, null, 1###z.
		for (int i=0 ; i<names1ST.length ; i++) {
			// Each top-level value must be a dictionary, or the cast throws ClassCastException.
			NSDictionary array2nd = (NSDictionary) rootDict.objectForKey( names1ST[i] );
			//先抓第一項做為特有的標題 row
			sectionOfposition[posArray] = null;
			TitleArray[posArray++] = names1ST[i];
			// 再抓所有子標題
			String[] subKeys =  array2nd.allKeys();
			for (String name : subKeys) {
				sectionOfposition[posArray] = String.valueOf(i)+"###"+name;
				TitleArray[posArray++] = name;
			}
		}
		// Copies only the used part of the 3000-slot buffer so the adapter sees exactly posArray
		// rows.
		TitleOfArray = new String[posArray];
		for (int i=0; i<posArray; i++) {
			TitleOfArray[i] = TitleArray[i];
		}

        // -------------------------------------------------------
	}

	public void showOptionsMenu(){   
		openOptionsMenu();
	}
	
	public void onClickShowMenu(View v) {
		this.invalidateOptionsMenu();
		this.showOptionsMenu();
	}
	
	public static boolean isScreenOrientationPortrait(Context context) {
	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isTablet(Context context) { //True if this is a tablet.
	    return (context.getResources().getConfiguration().screenLayout 
	            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	} 

	@SuppressWarnings("static-access")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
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
		menu.add(0, 0, 0, getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_BookList))
				.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, getText(R.string.str_setting))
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
				intent.setClass(this, a04book.class);
				startActivity(intent);
				break;
			case 2:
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
		getConfig();

		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
				
		int selection = a01position;
		if(selection < unusePOSITION) {
			// 往上多留一列，讓點選過的項目不會貼在頂端
			if (selection > 0) selection--;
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
			// Header rows always get row01a, even when their position equals a01position;
			// highlighting applies only to items.
			if ( sectionOfposition[position] == null ) {
				// 分組標題使用 R.layout.row01a 為 row view
				row = inflater.inflate(R.layout.row01a, parent, false);
			} else if ( position == a01position ) {
				row = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				row = inflater.inflate(R.layout.row01b, parent, false);
			}

	        // inflater.inflate( , false) 這個設定，朔造一個新的 layout instance.
	        // inflater.inflate( , true) 這個設定，在目前的 layout 中，加入一個新的 layout instance.
	        
			TextView titleView = (TextView) row.findViewById(R.id.weekofday);
			if ( sectionOfposition[position] == null ) {
				// Headers also drop their first four characters.
				titleView.setText(TitleOfArray[position].substring(4));
			} else  {
				// Items must start with a three-digit number and a separator. For example, "005
				// Foo" is shown as "5.Foo", but at a position above 39 it becomes "44.Foo",
				// because 39 is added to the parsed number there.
				int num = Integer.parseInt( (String) TitleOfArray[position].subSequence(0, 3) );
				if ( position > 39 ) {
					titleView.setText(String.format("%d.", num+39)
							+ TitleOfArray[position].substring(4)); //跳過左邊的數字
				} else {
					titleView.setText(String.format("%d.", num) 
							+ TitleOfArray[position].substring(4)); //跳過左邊的數字
				}
			}
				
			return (row);
		}
		@Override
		public boolean isEnabled(int position) { // 最重要，disable 的 item 要改寫這個函式
			// Headers report false, so the list does not deliver clicks for them; this keeps
			// onListItemClick from splitting a null entry.
			if ( sectionOfposition[position] == null )
				return false;
			else
				return true;
		}		
	}
	
	public void getConfig() {
		db = helper.getWritableDatabase();
		// 讀取設定
		if ( !db.isOpen() ) {
			System.out.println("讀取失敗，getConfig");
		} else {
			// saveToSDCard is selected too, but the loop below only acts on a01position.
			String selectQueryAll = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS " +
					"WHERE FIELD_NAME IN ( 'a01position' " +
					" , 'saveToSDCard') " ;
    		 Cursor cursor = db.rawQuery(selectQueryAll , null);
    		 
    		 while (cursor.moveToNext()) {
    		     int colIndex1 = cursor.getColumnIndex("FIELD_NAME");
    		     int colIndex2 = cursor.getColumnIndex("FIELD_DATA");
    		     String strFIELD = cursor.getString(colIndex1);
    		     String strDATA = cursor.getString(colIndex2);
    		     // A missing row leaves a01position unchanged, and non-numeric data makes parseInt
    		     // throw.
    		     if ( strFIELD.equals("a01position") ) { a01position = Integer.parseInt(strDATA); }
    		 }
    		 // 要經過 user prompt 才能寫 external storage
    		 if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    				 != PackageManager.PERMISSION_GRANTED ) {
    			 ActivityCompat.requestPermissions(this,
    					 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
    							 Manifest.permission.READ_EXTERNAL_STORAGE},
    					 3);
    		 }

    		 // The cursor and connection are closed only in the branch where the database is open.
    		 cursor.close();
    		 db.close();

		}
		 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// section[0] is the top-level index used to find the sub-dictionary. The sub-key is taken
		// from TitleOfArray, which holds the same name.
		String[] section = sectionOfposition[position].split("###");
		
		NSDictionary array2nd = (NSDictionary) rootDict.objectForKey( names1ST[Integer.parseInt(section[0]) ] );
		// The selected value must be an NSArray; the same array is later passed to a03menu as XML.
		NSArray  plistarrayXML = (NSArray) array2nd.objectForKey( TitleOfArray[position] );
		String plistXML = getString(R.string.a01toa02_plist);
		try {
			OutputStream stream;
			stream = openFileOutput(plistXML, MODE_PRIVATE);
			// A write failure is only printed. The database updates and the a03menu launch still
			// run, and a03menu receives the XML through the extras.
			try { stream.write(plistarrayXML.toXMLPropertyList().getBytes()); } finally { stream.close(); }
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, clicking the sixth row stores '5', which onStart later uses to highlight
		// the row and scroll to it.
		String sql1 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '" 
				+ String.valueOf(position) + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(sql1);
		System.out.println("保存頁面點選記錄:"+sql1);
		// Storing unusePOSITION ('9999') for a02position means a screen that reads this setting,
		// such as a02menu, finds no row to highlight or scroll to.
		String sql2 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '" 
				+ String.valueOf(unusePOSITION) + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(sql2);
		System.out.println("取消下一頁點選記錄:"+sql2);
		
		db.close();
		
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    // The XML and the clicked title go to a03menu as the extras plistXML and TitleSTR, the
	    // same keys a02menu reads.
	    bundle.putString("plistXML", plistarrayXML.toXMLPropertyList());
	    bundle.putString("TitleSTR", TitleOfArray[position]);
	    intent.setClass(this, a03menu.class);
	    intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/** define constant values for DBOpenHelper */
	private static final String dbDBNAME = "b02config.db";
	/**
	 * Passed with dbDBNAME to DBOpenHelper. Both files use the same name and version, so they open
	 * the same settings database.
	 */
	private static final int dbVERSION = 1;

}
