/*
 * Lists the groups read from a plist asset, using the first element of each group as its row
 * title, and opens a32menu for the row the user picks. On start it reads a saved row position from
 * the FIELDS table through DBOpenHelper, scrolls near that row and draws it with its own layout. A
 * click empties a plist file in private storage, saves the clicked position back to FIELDS, and
 * passes the position and title to a32menu. The options menu and the image buttons open b01about,
 * a04book or b02config.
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
import com.dd.plist.PropertyListParser;

import java.io.FileOutputStream;

import tw.org.miroria.android.AudioBibledrm.R;

public class a31menu extends ListActivity {

	/**
	 * Parsed root of f02Months.plist; onCreate reads each element as an NSArray whose item 0 is
	 * that group's title.
	 */
	private	NSArray rootArray = null;

    private	static final String TAG = "a31menu";
    private	static final String dbDBNAME = "b02config.db";
    private	static final int dbVERSION = 1;  
    /**
     * Capacity of the temporary title buffer and of sectionOfposition, so at most 3000 groups fit.
     */
    private	static final int NONEGRP = 3000;
    /**
     * Sentinel for "no saved position"; onStart scrolls only when a31position is below it.
     */
    private	static final int unusePOSITION = 9999;

    private	String PlayTitleSTR;
    private	String[] TitleOfArray = null;
    /**
     * Entries start null; getView shows a null entry's title as is and prefixes a number for a
     * non-null one.
     */
    private String[] sectionOfposition=new String[NONEGRP];
    
    private	TextView text_Subject = null;
    /**
     * Row saved by the last click, loaded by getConfig; getView also uses it to choose the
     * highlighted layout.
     */
    private	int a31position = unusePOSITION;

    private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ");
     
        // 啟用標題工具列 
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);			//建立外觀-標題
		setContentView(R.layout.a31menu);
		                
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily);
		Bundle extras = getIntent().getExtras();
	    // The launching intent must carry extras holding "TitleSTR"; onListItemClick sends the
	    // same key on to a32menu.
	    PlayTitleSTR = extras.getString("TitleSTR");
        text_Subject = (TextView) findViewById(R.id.title_txt);
        text_Subject.setText(getText(R.string.app_name) + " ● " + PlayTitleSTR);

        // 管理資料庫
        helper = new DBOpenHelper(a31menu.this, dbDBNAME, null, dbVERSION); 	//建立資料庫        

		try {

            AssetManager assetManager = getAssets();

            // 讀入依月份排列的菜單文檔
            rootArray = (NSArray) PropertyListParser.parse(assetManager.open("f02Months.plist"));


		} catch (Exception e){

			e.printStackTrace(); 
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();

		} 


        String[] onemonth = new String[NONEGRP];
        int ii = 0, iii = 0;

        // Copies each group's title in plist order, so row n of the list is group n of the plist.
        for (ii=0; ii < rootArray.count(); ii++)   //提取出每一組的標題
        {
        	onemonth[iii] = ((NSArray) rootArray.objectAtIndex(ii)).objectAtIndex(0).toString();
        	iii++;
        }

        // Trims the buffer to the real count, so the adapter gets exactly one row per group and no
        // null rows.
        TitleOfArray = new String[iii];
        for(ii = 0; ii < iii;ii++){
        	TitleOfArray[ii] = onemonth[ii];
        	
        }

    	//依平板或手機設定選單按鈕
    	if (isTablet(getApplicationContext())) {
        	ImageView showmenu1 = (ImageView)findViewById(R.id.show_menu1);
            ImageView showmenu2 = (ImageView)findViewById(R.id.show_menu2);
        	ImageView showmenu3 = (ImageView)findViewById(R.id.show_menu3);
            ImageView showmenu4 = (ImageView)findViewById(R.id.show_menu4);
            ImageView showmenu = (ImageView)findViewById(R.id.show_menu);
        	showmenu1.setVisibility(View.GONE);
        	showmenu2.setVisibility(View.GONE);
            showmenu3.setVisibility(View.GONE);
            showmenu4.setVisibility(View.GONE);
            showmenu.setVisibility(View.VISIBLE);
    	}
    	else{
    		ImageView showmenu1 = (ImageView)findViewById(R.id.show_menu1);
            ImageView showmenu2 = (ImageView)findViewById(R.id.show_menu2);
        	ImageView showmenu3 = (ImageView)findViewById(R.id.show_menu3);
            ImageView showmenu4 = (ImageView)findViewById(R.id.show_menu4);
            ImageView showmenu = (ImageView)findViewById(R.id.show_menu);
        	showmenu1.setVisibility(View.GONE);
        	showmenu2.setVisibility(View.GONE);
            showmenu3.setVisibility(View.GONE);
            showmenu4.setVisibility(View.GONE);
            showmenu.setVisibility(View.VISIBLE);
    	}

    }
	
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the configuration reports LARGE while the superclass opens
		// the menu, then the saved value is put back.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	//	bot_menu event  //----------------------------------------------------------------  
	public void showOptionsMenu() {
		openOptionsMenu();
	}

	public void onClickShowMenu(View v) {
		// Invalidating first makes the menu rebuild through onCreateOptionsMenu before it is
		// opened.
		invalidateOptionsMenu();		//使目前補顯示之options menu無效
		showOptionsMenu();			//intent to Option Menu
	}
	
	public void onClickShowMenu1(View v) {
		Intent intent = new Intent();
		intent.setClass(a31menu.this, b01about.class);
		startActivity(intent);
	}

	public void onClickShowMenu3(View v) {
		Intent intent = new Intent();
		intent.setClass(a31menu.this, a04book.class);
		startActivity(intent);
	}
	
	public void onClickShowMenu4(View v) {
		Intent intent = new Intent();
		intent.setClass(a31menu.this, b02config.class);
		startActivity(intent);
	}
	
	 //判斷方向用 
	public static boolean isScreenOrientationPortrait(Context context) {    
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;    
   }
    
	//判断是平板还是手机
	public static boolean isTablet(Context context) {
	    // LARGE and larger screen sizes count as tablets.
	    return (context.getResources().getConfiguration().screenLayout 
	            & Configuration.SCREENLAYOUT_SIZE_MASK) 
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	} 
	
	
	//	產生 Options Menu //------------------------------------------------------------------  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 0, 1 and 2 are the cases onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);  
		menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);  
		menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);  

		return super.onCreateOptionsMenu(menu); 
	}  

	// Reacting to Options Menu //------------------------------------------------------------  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = new Intent();
		switch (item.getItemId()) {  
	    	case 0:
				intent.setClass(a31menu.this, b01about.class);
				startActivity(intent);
	      	break;  
	    	case 1:
				intent.setClass(a31menu.this, a04book.class);
				startActivity(intent);
		  	break;  
			case 2:
				intent.setClass(a31menu.this, b02config.class);
				startActivity(intent);
			break;
	  	}  
	  	return super.onOptionsItemSelected(item); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads a31position before the adapter is built, so getView can already highlight the
		// saved row.
		getConfig();	//讀回關機前的頁面設定檔
		setListAdapter(new MyCustomAdapter(this,R.layout.row01a, TitleOfArray));   
        // Scrolls one row above the saved one so it is not at the very top; a saved 5 selects row
        // 4, while a saved 0 stays at 0.
        if(a31position < unusePOSITION ) {
        	if (a31position >0 ) 
        		setSelection(a31position-1);		//先捲動至起始位置
        	else
        		setSelection(a31position);
        }
    	if (isTablet(getApplicationContext())) {
        	ImageView menu1 = (ImageView)findViewById(R.id.show_menu1);
        	menu1.setPadding(0, 0, 120, 0);
        	ImageView menu2 = (ImageView)findViewById(R.id.show_menu2);
        	ImageView menu3 = (ImageView)findViewById(R.id.show_menu3);
        	menu3.setPadding(0, 0, 55, 0);
            ImageView menu4 = (ImageView)findViewById(R.id.show_menu4);
            ImageView menu = (ImageView)findViewById(R.id.show_menu);
			// Tablets hide every button in portrait and show only show_menu in landscape.
			if (isScreenOrientationPortrait(this)) {
				menu1.setVisibility(View.GONE);
				menu2.setVisibility(View.GONE);
				menu3.setVisibility(View.GONE);
				menu4.setVisibility(View.GONE);
				menu.setVisibility(View.GONE);
			}
	        else {
	        	menu1.setVisibility(View.GONE);
	        	menu2.setVisibility(View.GONE);
	        	menu3.setVisibility(View.GONE);
	            menu4.setVisibility(View.GONE);
	            menu.setVisibility(View.VISIBLE);
			}
    	}
    	else{
    		ImageView menu1 = (ImageView)findViewById(R.id.show_menu1);
            ImageView menu2 = (ImageView)findViewById(R.id.show_menu2);
        	ImageView menu3 = (ImageView)findViewById(R.id.show_menu3);
            ImageView menu4 = (ImageView)findViewById(R.id.show_menu4);
            ImageView menu = (ImageView)findViewById(R.id.show_menu);
        	menu1.setVisibility(View.GONE);
        	menu2.setVisibility(View.GONE);
            menu3.setVisibility(View.GONE);
            menu4.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);
    	}    

    }

	public void getConfig(){
		//讀回頁面設定檔
        db = helper.getWritableDatabase();  
        if (!db.isOpen()) {
            System.out.println("讀取失敗，getConfig");
            return;
        }
        // Only the a31position entry is read; FIELDS holds name and value pairs as text.
        String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS "
        			+ "WHERE FIELD_NAME IN ( 'a31position' )";
        // 建立Cursor查詢傳回
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			//或得每一筆資料的值
			int nCol1 = cursor.getColumnIndex("FIELD_NAME");
			int nCol2 = cursor.getColumnIndex("FIELD_DATA");
			String sFIELD_NAME = cursor.getString(nCol1); 
	  		String sFIELD_DATA = cursor.getString(nCol2); 
            if (sFIELD_NAME.equals("a31position")) {
                // The stored text must be a plain integer, or parseInt throws
                // NumberFormatException.
                a31position = Integer.parseInt(sFIELD_DATA);
                System.out.println("getConfig (a31) a31position: "+ sFIELD_DATA);
           }
		}
		cursor.close();
		
	  //關閉資料庫
		db.close();
    }
	        
	@Override
	protected void onListItemClick(ListView l, View v, int position, long rowid)
	{
		//當點下時，連到其它程式
		String TitleSTR = "";	// 紀錄 目錄名稱 
		Intent intent = new Intent();

		//清空plist指示檔 
        String FilePath = getString(R.string.a01toa02_plist);		//plist檔案
    	
		try {	
			// MODE_PRIVATE opens the file for overwriting, so closing it straight away
			// leaves it empty.
			FileOutputStream cfos = openFileOutput(FilePath, MODE_PRIVATE); 
		    cfos.close();
       } catch(Exception e){ e.printStackTrace(); }
       
		//寫入到資料庫
		String sql = "INSERT OR REPLACE INTO FIELDS " +
			        "(FIELD_NAME, " +
			        "FIELD_DATA) " +
			        "VALUES " +
			        "( 'a31position' , " +
			        " '" + String.valueOf(position)+ "' " +
			        ")";
		// The position is an int written as digits, so clicking row 7 stores '7', which getConfig
		// later parses back.
		db = helper.getWritableDatabase();  
		//執行sql
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:"  + sql);
		db.close();
		       
		//開始由position 帶入plist至Plist指示檔
		Bundle bundle = new Bundle();
		// position indexes TitleOfArray directly, since the adapter shows that array in the same
		// order.
		TitleSTR = TitleOfArray[position];
		// a32menu gets the group index as a string under "plistXML" and the title under
		// "TitleSTR".
		bundle.putString("plistXML", String.valueOf(position));
		bundle.putString("TitleSTR",TitleSTR);
		intent.setClass(a31menu.this, a32menu.class);
		intent.putExtras(bundle);	
		startActivity(intent);
   }
	
	/**
	 * Inner class so getView can read the activity's a31position, sectionOfposition and
	 * TitleOfArray.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		public MyCustomAdapter(Context context,int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup Parent)
		{
			LayoutInflater inflater =  getLayoutInflater();

			View row;
			// The saved row uses row01c and all others row01b; convertView is ignored, so a new
			// row is inflated on every call.
			if (position == a31position) {
				row = inflater.inflate(R.layout.row01c, Parent, false);
			} 
			else  {
				row = inflater.inflate(R.layout.row01b, Parent, false);
			}

			TextView weekofday = (TextView) row.findViewById(R.id.weekofday);

	        if (sectionOfposition[position] == null) {
	                weekofday.setText(TitleOfArray[position]);
	        	}
	            else {
	            // 以標題前三碼作為編號
	            	String strNum = TitleOfArray[position].subSequence(0, 3).toString();
	            	int num = Integer.parseInt(strNum);
	            	if (position > 39 ) num=num+39;
	                String rowText = String.format("%d.", num) + TitleOfArray[position];
	                	weekofday.setText(rowText);
	            	}
	
			return row;

		}
		@Override
		public boolean isEnabled(int position)
		{
			// Every row stays clickable, whatever its layout.
			return true;	//顯示項目**************************
		}
	}

}
