/*
 * Drives the second menu level, whose top-level choice comes in the intent extras as BookNum and
 * TitleSTR. onCreate loads a plist dictionary chosen by locale and picks its BookNum-th key. It
 * lists the keys of that entry's dictionary as rows. onStart restores the last tapped row from the
 * FIELDS table in b02config.db, which a13menu also uses, and adjusts the menu buttons for screen
 * size and orientation. A tap writes the chosen sub-entry as XML to an internal file, saves the
 * index, resets a02position, and opens a22menu with that XML and the row's key.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a21menu extends ListActivity {

	private static final String TAG = "a21menu";

	private NSDictionary rootDict =null;
	private int BookNum = 0 ;
	private String[] TitleOfArray =null;
	/**
	 * Top-level keys of rootDict, in the order allKeys() returns them; BookNum indexes into this
	 * array.
	 */
	private String[] names1ST =null;
	/**
	 * Dictionary stored under the BookNum-th top-level key; onListItemClick serializes its values.
	 */
	private NSDictionary partDict =null;
	/**
	 * Second-level keys; row N of the list corresponds to names2ND[N] and to its value in
	 * partDict.
	 */
	private String[] names2ND =null;

	/**
	 * Row index saved in FIELDS under 'a21position'; 9999 means none, so nothing is highlighted or
	 * scrolled to.
	 */
	private int a21position =unusePOSITION;//狀態存
	private static final int unusePOSITION =9999;

	private DBOpenHelper  helper = null;
	private SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ");
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.a21menu);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily );
		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 when BookNum is absent, and getExtras() yields null when the activity
		// is started without extras.
		BookNum = bundle.getInt("BookNum");    // 讀取前一個活動存入的資料
		String TitleSTR = bundle.getString("TitleSTR");  // 讀取前一個活動存入的資料
		TextView titletxtTXT = (TextView)findViewById(R.id.title_txt);
		titletxtTXT.setText( this.getText(R.string.app_name)+" ● "+TitleSTR );

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		
		//讀取根檔案root
		try {
			//這裡讀入檔案的設定跟解析XML檔在一起.
			AssetManager assetManager = this.getAssets();
			Locale aLocale = Locale.getDefault();  
			if (aLocale.equals(Locale.SIMPLIFIED_CHINESE))
			{
				// Only the exact zh_CN locale reads the simplified-script file; every other
				// locale, including zh_TW, reads audiomenu_tra.plist.
				rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open("audiomenu_sim.plist"));  
			}
			else
			{
				rootDict = (NSDictionary) PropertyListParser.parse(assetManager.open("audiomenu_tra.plist"));  
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
    	}

		//---->從1st Layer的 Key
		// BookNum indexes the key order that allKeys() returns. A value outside that range throws
		// ArrayIndexOutOfBoundsException.
		names1ST = rootDict.allKeys();		
		String key1ST = names1ST[BookNum];
		partDict = (NSDictionary) rootDict.objectForKey(key1ST);
		//---->從2nd Layer的 Key
		names2ND = partDict.allKeys();
		
		// The copy keeps allKeys() order, so list positions match names2ND indices when
		// onListItemClick looks them up.
		int TitleArrLength = names2ND.length;
		TitleOfArray = new String[TitleArrLength];
		for ( int pos=0 ; pos < TitleArrLength ;  pos++ ) {
			TitleOfArray[pos] = names2ND[pos] ;
		}//end of for loop     
   
		// Only the single show_menu image stays visible.
		if (isTablet(getApplicationContext())) {
			// the program run on large-screen device
			ImageView showmenu1IMG = (ImageView)findViewById(R.id.show_menu1);
			ImageView showmenu2IMG = (ImageView)findViewById(R.id.show_menu2);
			ImageView showmenu3IMG = (ImageView)findViewById(R.id.show_menu3);
			ImageView showmenu4IMG = (ImageView)findViewById(R.id.show_menu4);
			ImageView showmenuIMG = (ImageView)findViewById(R.id.show_menu);
			showmenu1IMG.setVisibility(View.GONE);
			showmenu2IMG.setVisibility(View.GONE);
			showmenu3IMG.setVisibility(View.GONE);
			showmenu4IMG.setVisibility(View.GONE);
			showmenuIMG.setVisibility(View.VISIBLE);
		} else {
			// the program run on non-large-screen device
			ImageView showmenu1IMG = (ImageView)findViewById(R.id.show_menu1);
			ImageView showmenu2IMG = (ImageView)findViewById(R.id.show_menu2);
			ImageView showmenu3IMG = (ImageView)findViewById(R.id.show_menu3);
			ImageView showmenu4IMG = (ImageView)findViewById(R.id.show_menu4);
			ImageView showmenuIMG = (ImageView)findViewById(R.id.show_menu);
			showmenu1IMG.setVisibility(View.GONE);
			showmenu2IMG.setVisibility(View.GONE);
			showmenu3IMG.setVisibility(View.GONE);
			showmenu4IMG.setVisibility(View.GONE);
			showmenuIMG.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openOptionsMenu() {
	    // On xlarge screens, screenLayout is set to SCREENLAYOUT_SIZE_LARGE only for the super
	    // call. The whole field is replaced, not just its size bits, and is restored right after.
	    Configuration config = getResources().getConfiguration();
	    // 超大螢幕時暫時改為 large 尺寸再開啟選單
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        // The original screenLayout has to be put back, or later reads of the shared
	        // Configuration, such as isTablet, would see the faked size.
	        config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}
	
	public void showOptionsMenu() {
		this.openOptionsMenu();
	}

	public void onClickShowMenu(View v) {
		// the program run on large-screen device
		// OR the program run on non-large-screen device
		this.invalidateOptionsMenu(); 
		// invalidateOptionsMenu makes onCreateOptionsMenu run again before this class's
		// openOptionsMenu shows the menu.
		this.showOptionsMenu() ;
	}
	
	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation 
				== Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each onClickShowMenuN handler opens the same screen as the options item with the matching
	 * label: about, book list or settings.
	 */
	public void onClickShowMenu1(View v) {
		   Intent mIntent = new Intent();
		   mIntent.setClass(a21menu.this, b01about.class);
		   startActivity(mIntent);
	};

	public void onClickShowMenu3(View v) {
		   Intent mIntent = new Intent();
		   mIntent.setClass(a21menu.this, a04book.class);//a04 book
		   startActivity(mIntent);
	};
	
	public void onClickShowMenu4(View v) {
		   Intent mIntent = new Intent();
		   mIntent.setClass(a21menu.this, b02config.class);
		   startActivity(mIntent);
	};
	
	//選單選項設定
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	menu.add(0, 0, 0 , this.getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
    	menu.add(0, 1, 1 , this.getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
    	menu.add(0, 2, 2 , this.getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {  
	    //選單項目的switch進行判斷  
		Intent mIntent = new Intent();
	    // Cases 0 to 2 match the ids added in onCreateOptionsMenu; other ids only reach the
	    // superclass.
	    switch (item.getItemId()) {
	    case 0:  
	    	mIntent.setClass(a21menu.this, b01about.class);
	    	startActivity(mIntent);
	        break;  
	    case 1:  
	    	mIntent.setClass(a21menu.this, a04book.class);//a04 book
	    	startActivity(mIntent);
	        break;  
	    case 2:  
	    	mIntent.setClass(a21menu.this, b02config.class);
	    	startActivity(mIntent);
	        break;  
	    }
	    return super.onOptionsItemSelected(item);  
	}//end of onOptionsItemSelected
	
	@Override
	protected void onStart()
	{
		super.onStart();		
		//-----------開啟CFG係存-----------------
		getConfig();		
		//-----------自製的(Custom)TextViewAdapter-----------
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.row01a, TitleOfArray);
		setListAdapter(adapter);
		// The list scrolls one row above the saved index, e.g. a saved 7 gives setSelection(6), so
		// the saved row is not pinned to the top; 0 is used as is.
		if ( this.a21position < unusePOSITION)//依據狀態加上預設的選取
		{
			if (this.a21position>0) {
				setSelection(this.a21position - 1);
			}else {
				setSelection(this.a21position);
			}
		}

		// Unlike onCreate, this pass also checks orientation: a tablet in portrait hides all five
		// images, including show_menu, while landscape and small screens keep show_menu visible.
		if (isTablet(getApplicationContext())) {
			// the program run on large-screen device
			ImageView showmenu1IMG = (ImageView)findViewById(R.id.show_menu1);
			ImageView showmenu2IMG = (ImageView)findViewById(R.id.show_menu2);
			ImageView showmenu3IMG = (ImageView)findViewById(R.id.show_menu3);
			ImageView showmenu4IMG = (ImageView)findViewById(R.id.show_menu4);
			ImageView showmenuIMG = (ImageView)findViewById(R.id.show_menu);
			if (isScreenOrientationPortrait(this)) {
				showmenu1IMG.setVisibility(View.GONE);
				showmenu2IMG.setVisibility(View.GONE);
				showmenu3IMG.setVisibility(View.GONE);
				showmenu4IMG.setVisibility(View.GONE);
				showmenuIMG.setVisibility(View.GONE);
			} else {
				showmenu1IMG.setVisibility(View.GONE);
				showmenu2IMG.setVisibility(View.GONE);
				showmenu3IMG.setVisibility(View.GONE);
				showmenu4IMG.setVisibility(View.GONE);
				showmenuIMG.setVisibility(View.VISIBLE);
			}
		} else {
			// the program run on non-large-screen device
			ImageView showmenu1IMG = (ImageView)findViewById(R.id.show_menu1);
			ImageView showmenu2IMG = (ImageView)findViewById(R.id.show_menu2);
			ImageView showmenu3IMG = (ImageView)findViewById(R.id.show_menu3);
			ImageView showmenu4IMG = (ImageView)findViewById(R.id.show_menu4);
			ImageView showmenuIMG = (ImageView)findViewById(R.id.show_menu);
			showmenu1IMG.setVisibility(View.GONE);
			showmenu2IMG.setVisibility(View.GONE);
			showmenu3IMG.setVisibility(View.GONE);
			showmenu4IMG.setVisibility(View.GONE);
			showmenuIMG.setVisibility(View.VISIBLE);
		}
	}

	//get SQLite field data
	public void getConfig(){
		// 取得可寫入的資料庫物件
		db = helper.getWritableDatabase();
		if (!db.isOpen()) {// 如果資料庫不存在
			System.out.println("讀取失敗，getConfig");
			return;
		}
		
		// If no 'a21position' row exists, a21position keeps its previous value, which is 9999 on
		// first launch.
		Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a21position' )", null);
        while (c.moveToNext()) {// 逐筆讀取資料
        	int colName = c.getColumnIndex("FIELD_NAME");
        	int colData = c.getColumnIndex("FIELD_DATA");
        	String rName = c.getString(colName);
        	String rData = c.getString(colData);
			if ( rName.equals ("a21position")) {
				// A non-numeric FIELD_DATA value throws NumberFormatException and stops onStart.
				this.a21position =  Integer.parseInt(rData);
			}
		}

        c.close();
		db.close();
	}    

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{		
	    //   COPY到 內部儲存
		String filepara = "a21_To_a22.plist";

		try {
			OutputStream out = openFileOutput(filepara, MODE_PRIVATE);
			// getBytes() uses the platform default charset. The inner finally closes the stream
			// even when write throws, and the outer catch then only logs the error.
			try { out.write( partDict.objectForKey(names2ND[position]).toXMLPropertyList().getBytes() ); } finally { out.close(); }

		}catch (Exception e){
			e.printStackTrace();
		}
		
		//先寫入 點選記錄====================>a21position
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a21position' ,  '"+String.valueOf(position)+"' )";
		// INSERT OR REPLACE keeps a single 'a21position' row, overwriting the previous tap.
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:" + sql ); 

		//清除 a02點選記錄
		// Resets the next screen's stored selection to 9999 (none), so it opens without a
		// preselected row.
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"+String.valueOf(unusePOSITION)+"' )";
		db = helper.getWritableDatabase();
		db.execSQL(sql); 
		System.out.println("取消下一頁點選記錄:" + sql );

		db.close();

		Intent mIntent = new Intent();
        Bundle bundle = new Bundle();    
        // The same XML that was written to a21_To_a22.plist is also passed directly to a22menu as
        // the plistXML extra.
        bundle.putString("plistXML", partDict.objectForKey(names2ND[position]).toXMLPropertyList() );              // 新增資料
        bundle.putString("TitleSTR", TitleOfArray[position] );     // 新增資料

        mIntent.setClass(a21menu.this, a22menu.class);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String> {
 
		public MyCustomAdapter(Context c, int textViewResourceId, String[] strArr) {
				super(c, textViewResourceId, strArr);
		}

 		@Override
 		public View getView(int pos, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row ;

			//判斷 是否有選取
			if(pos==a21position){
				// The saved row gets layout row01c and all others get row01b; convertView is never
				// reused, so each call inflates a new row.
				row = inflater.inflate(R.layout.row01c, parent, false );
			}
			else
			{ 
				row = inflater.inflate(R.layout.row01b, parent, false );
			}
			TextView label = (TextView) row.findViewById(R.id.weekofday);
			// The first four characters of each key are dropped from the label, e.g. "abcdName"
			// shows as "Name"; a key shorter than four characters throws
			// StringIndexOutOfBoundsException.
			label.setText( TitleOfArray[pos].substring(4) );
			return row;
		}//End of View getView

		/**
		 * Every row, whatever its position, reports itself enabled and so reaches onListItemClick.
		 */
		@Override
		public boolean isEnabled(int pos) {
			//為true為可點擊，false為不可點擊
			//true:點選有效果，false點選無效果
			return true; 
		}


	}//end of public class MyCustomAdapter extends ArrayAdapter<String>	    

	//database
	private static final String dbDBNAME = "b02config.db";
	/**
	 * The database name and version must match a13menu's, because both read and write the same
	 * FIELDS table, including the a02position reset.
	 */
	private static final int dbVERSION = 1;

 
}//end of public class a21menu extends ListActivity ...
