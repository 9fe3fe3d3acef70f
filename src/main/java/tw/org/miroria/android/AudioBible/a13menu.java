/*
 * Shows a scrollable list of titles read from the bundled plist asset f02Months.plist and
 * remembers which row was last tapped. onCreate parses the asset and builds TitleOfArray. onStart
 * reads the saved row index from the FIELDS table in b02config.db, attaches MyCustomAdapter, and
 * scrolls to that row. A tap saves the new index and resets the a02position entry. It then opens
 * a23menu with the row index and its title. The options menu and its button open the about, book
 * list and settings screens.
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

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a13menu extends ListActivity {

	private static final String TAG = "a13menu";

	/**
	 * Parsed root of the plist asset; each element is itself an array whose element 0 supplies one
	 * row title.
	 */
	private NSArray rootArray =null;
	private String[] TitleOfArray =null;
	/**
	 * Holds one marker per row; getView treats a non-null entry as a group row, with layout row01a
	 * and a numbered label.
	 */
	private String[] sectionOfposition = new String[NONEGRP];

	/**
	 * Row index last saved in FIELDS under 'a13position', loaded by getConfig. The value 9999
	 * (unusePOSITION) means nothing is saved, so no row is scrolled to or highlighted.
	 */
	private int a13position =unusePOSITION;//狀態存
	private static final int unusePOSITION =9999;
	private static final int NONEGRP =3000;

	private DBOpenHelper  helper = null;
	private SQLiteDatabase db = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getApplicationContext(), TAG, Toast.LENGTH_SHORT).show();
		Log.i(TAG, "onCreate ");
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a13menu);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily );

		// Only the helper is kept; getConfig and onListItemClick each open a writable database
		// from it and close it again.
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		try {
			//這裡讀入檔案的設定跟解析XML檔在一起.
			AssetManager assetManager = getAssets();
			Locale aLocale = Locale.getDefault();
			if (aLocale.equals(Locale.SIMPLIFIED_CHINESE))
			{
				rootArray = (NSArray) PropertyListParser.parse(assetManager.open("f02Months.plist"));
			}
			else
			{
				rootArray = (NSArray) PropertyListParser.parse(assetManager.open("f02Months.plist"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗",Toast.LENGTH_LONG).show();
		}

		// If the parse above failed, rootArray is still null here and the count() call in the loop
		// throws.
		int pos =0;
		int arrtmp=0;
		String[] TitleStrArrTmp = new String[NONEGRP];

		// 每個項目取第一個元素作為標題
		while (arrtmp < rootArray.count()) {
			NSArray dateArr = (NSArray) rootArray.objectAtIndex(arrtmp);
			TitleStrArrTmp[pos] = dateArr.objectAtIndex(0).toString();
			pos++;
			arrtmp++;
		}// end of while loop

		// pos now equals the number of root entries, e.g. 12 arrays give a TitleOfArray of length
		// 12, so the adapter sees no empty slots.
		int TitleArrLength = pos;
		TitleOfArray = new String[TitleArrLength];
		for (pos = 0; pos < TitleArrLength; pos++) {
			TitleOfArray[pos] = TitleStrArrTmp[pos];
		}// end of for loop

	}//end of onCreate

	public void showOptionsMenu() {
		this.openOptionsMenu();
	}

	/**
	 * Calling invalidateOptionsMenu first makes the framework rebuild the menu through
	 * onCreateOptionsMenu before it opens.
	 */
	public void onClickShowMenu(View v) {
		// the program run on large-screen device
		// OR the program run on non-large-screen device
		invalidateOptionsMenu();
		this.showOptionsMenu();
	}

	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On either screen size, the four show_menuN images are hidden and only the single
		// show_menu button is shown.
		if ( isTablet(getApplicationContext()) ) {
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

	//選單選項設定
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids 0, 1 and 2 given here are the cases that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, this.getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, this.getText(R.string.str_BookList))
				.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, this.getText(R.string.str_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		//選單項目的switch進行判斷
		Intent mIntent = new Intent();
		// Any id other than 0, 1 or 2 starts nothing and is only passed to the superclass.
		switch (item.getItemId()) {
			case 0:
				mIntent.setClass(a13menu.this, b01about.class);
				startActivity(mIntent);
				break;
			case 1:
				mIntent.setClass(a13menu.this, a04book.class);
				startActivity(mIntent);
				break;
			case 2:
				mIntent.setClass(a13menu.this, b02config.class);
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

		// getConfig has to run before the adapter is built, because getView compares each row
		// against a13position to pick the highlighted layout.
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.row01a, TitleOfArray);
		setListAdapter(adapter);
		// The list scrolls to the row before the saved one, so that row stays in view above it;
		// e.g. a saved 5 gives setSelection(4), while 0 stays 0.
		if ( this.a13position < unusePOSITION)//依據狀態加上預設的選取
		{
			if (this.a13position>0) {
				setSelection(this.a13position - 1);
			}else {
				setSelection(this.a13position);
			}
		}

	}//end of onStart

	//get SQLite field data
	public void getConfig(){
		// 取得可寫入的資料庫物件
		db = helper.getWritableDatabase();
		if (!db.isOpen()) {// 如果資料庫不存在
			System.out.println("讀取失敗，getConfig");
			return;
		}

		// Only the 'a13position' row is requested; if it is absent, the loop body never runs and
		// a13position keeps its current value.
		Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a13position' )", null);
		while (c.moveToNext()) {// 逐筆讀取資料
			int colName = c.getColumnIndex("FIELD_NAME");
			int colData = c.getColumnIndex("FIELD_DATA");
			String rName = c.getString(colName);
			String rData = c.getString(colData);

			if ( rName.equals ("a13position") ) {
				// A FIELD_DATA value that is not an integer throws NumberFormatException here.
				this.a13position = Integer.parseInt(rData);
			}
		}
		c.close();
		db.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Opening this file in MODE_PRIVATE and closing it at once leaves an empty file, creating
		// it if needed and emptying it otherwise.
		String filepara = getString(R.string.a01toa02_plist) ;
		try {
			OutputStream out = openFileOutput(filepara, MODE_PRIVATE);
			out.close();
		}catch (Exception e){
			e.printStackTrace();
		}


		//先寫入 點選記錄====================>a13position
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a13position' ,  '"+String.valueOf(position)+"' )";
		// INSERT OR REPLACE overwrites any earlier 'a13position' row, so FIELDS keeps a single
		// current value per name.
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:" + sql);

		//清除 a02點選記錄
		// Resets the next screen's stored selection to 9999 (none), so it opens without a
		// preselected row.
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"+String.valueOf(unusePOSITION)+"' )";
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("取消下一頁點選記錄:" + sql);

		db.close();

		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();

		// Unlike a21menu, here the plistXML extra carries only the row index as text, e.g. "3",
		// rather than plist XML.
		bundle.putString("plistXML", String.valueOf(position));              // 新增資料
		bundle.putString("TitleSTR", TitleOfArray[position] );     // 新增資料

		mIntent.setClass(a13menu.this, a23menu.class);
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
			//判斷 是否為group
			if( sectionOfposition[pos]!= null ) {
				row = inflater.inflate(R.layout.row01a, parent, false );
			}
			else
			{
				// Outside group rows, the saved row uses layout row01c and every other row uses
				// row01b.
				if(pos==a13position){
					row = inflater.inflate(R.layout.row01c, parent, false );
				}
				else
				{
					row = inflater.inflate(R.layout.row01b, parent, false );
				}
			}//end of  判斷 是否為group

			// Each row layout has to contain a TextView with id weekofday, which receives the
			// label.
			TextView label = (TextView) row.findViewById(R.id.weekofday);
			if( sectionOfposition[pos]==null){
				label.setText(  TitleOfArray[pos]  );
			}
			else
			{
				String strNum = (String) TitleOfArray[pos].subSequence(0, 3);
				int num =  Integer.parseInt(strNum);
				if (pos>39){
					num=39+num;
				}
				label.setText( String.format("%d.", num) + TitleOfArray[pos]  );
			}
			return row;
		}//End of View getView

		@Override
		public boolean isEnabled(int pos) {
			//為true為可點擊，false為不可點擊
			//true:點選有效果，false點選無效果
			return true;
		}

	}//end of public class MyCustomAdapter extends ArrayAdapter<String>

	//database
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
}//end of public class a13menu extends ListActivity ...
