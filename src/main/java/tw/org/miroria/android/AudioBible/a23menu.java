/*
 * Lists one month's daily entries from an asset property list and opens the chosen entry in
 * a03menu. onCreate picks the month from the 'plistXML' extra and chooses a simplified or
 * traditional asset by the default locale. For each top-level key it takes the first string of the
 * first and second inner arrays as a row's two columns, and it keeps the key in sectionOfposition
 * at the same index. onStart restores 'a23position' from the FIELDS table and rebuilds the
 * adapter. A click saves the new position, writes 9999 under 'a02position', and passes that key's
 * subtree as XML to a03menu.
 */
package tw.org.miroria.android.AudioBible;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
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
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a23menu extends ListActivity {

	private static final String TAG = "a23menu" ; 

	private  NSDictionary rootDict = null;
	/**
	 * Top-level keys in the order allKeys returns them; this order sets the row order.
	 */
	private String[] names1ST= null;

	/**
	 * Left and right column texts; both are cut to exactly newgroupId entries, so the adapter's
	 * count equals the number of keys.
	 */
	private String[] TitleOfArrayA = null;
	private String[] TitleOfArrayB = null;
	private static final int NONEGRP = 3000;  //不存在的群組
	/**
	 * Maps a list position to its top-level key. It is sized NONEGRP, so a plist with more than
	 * 3000 keys throws ArrayIndexOutOfBoundsException, and slots past the last row stay null.
	 */
	private String[] sectionOfposition = new String[NONEGRP];
	/**
	 * Here this holds a month index as a decimal string, not XML.
	 */
	private static String plistXML;
	/**
	 * 9999 (unusePOSITION) means no stored selection. It is filled from the 'a23position' row.
	 */
	private int a23position=unusePOSITION;

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
    private static final int unusePOSITION = 9999;
	
    /**
     * The 'plistXML' extra must parse as an integer. For example, "0" gives month 1, formatted
     * "01", which opens sim_daily_01.plist or tra_daily_01.plist. Only a default locale equal to
     * Locale.SIMPLIFIED_CHINESE selects the sim_ file; every other locale gets tra_.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate ");
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.a13menu); 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily);

		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		Bundle bd = this.getIntent().getExtras();
		plistXML  = bd.getString("plistXML");
		
		int getmonthID = Integer.parseInt(plistXML)+1; //月份索引由 0 起算，轉為 01 起的月份編號
		String monthID = String.format("%02d",getmonthID);

		try {
			if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
		        rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("sim_daily_"+monthID+".plist"));
			}else{
		        rootDict = (NSDictionary) PropertyListParser.parse(getAssets().open("tra_daily_"+monthID+".plist")); 
			}
		} catch (Exception e){
        	// If an asset fails to open or parse, the toast is shown but rootDict stays null, so
        	// the allKeys call below throws.
        	e.printStackTrace();
        	Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
        } 
		//菜單檔案有3層，第一層取得 readings，第二層取 reading1、reading2，第三層取標題
		
		//讀取第一層的群組標題(A)和編號(B)
		names1ST = rootDict.allKeys();
		
		String[] tmpNameA = new String[NONEGRP];
		String[] tmpNameB = new String[NONEGRP];
		int newgroupId = 0;
		// Each key's value must be an NSArray holding at least two NSArrays. Element 0 of each
		// inner array gives that row's column text.
		for (String name1ST : names1ST) {
			//使用for迴圈依次寫出每個群組
			NSArray readings = (NSArray)rootDict.objectForKey(name1ST);
			//拆解第2層，取出Item
			NSArray reading1 = (NSArray)readings.objectAtIndex(0);
			NSArray reading2 = (NSArray)readings.objectAtIndex(1);
			tmpNameA[newgroupId] = reading1.objectAtIndex(0).toString();
			tmpNameB[newgroupId] = reading2.objectAtIndex(0).toString();
			sectionOfposition[newgroupId] = name1ST; //群組的鍵，點選時取出當天的單元
			newgroupId++;
		}
		
		TitleOfArrayA = new String[newgroupId];
		TitleOfArrayB = new String[newgroupId];
		
		for (int i = 0; i < newgroupId; i++) 
        {
			TitleOfArrayA[i] = tmpNameA[i];
			TitleOfArrayB[i] = tmpNameB[i];
        }

    }

    public void showOptionsMenu() {
        openOptionsMenu();
    }

    public void onClickShowMenu(View v) {
        // close a visible menu and opens a new menu
        invalidateOptionsMenu(); 
        showOptionsMenu();
    }      
    
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    } 

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * Runs only for configuration changes that the activity handles itself. Both branches hide the
     * four separate menu images and show the single menu image.
     */
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
		
        if (isTablet(getApplicationContext())) {
            ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
            ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
            ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
            ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
            ImageView show_menu5 = (ImageView) findViewById(R.id.show_menu);
            show_menu1.setVisibility(View.GONE);
            show_menu2.setVisibility(View.GONE);
            show_menu3.setVisibility(View.GONE);
            show_menu4.setVisibility(View.GONE);
            show_menu5.setVisibility(View.VISIBLE);
        } else {
            ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
            ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
            ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
            ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
            ImageView show_menu5 = (ImageView) findViewById(R.id.show_menu);
            show_menu1.setVisibility(View.GONE);
            show_menu2.setVisibility(View.GONE);
            show_menu3.setVisibility(View.GONE);
            show_menu4.setVisibility(View.GONE);
            show_menu5.setVisibility(View.VISIBLE);
            
        }
             
    }  
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }
    
    
    /**
     * Ids 0, 1 and 2 match those added in onCreateOptionsMenu; any other id goes only to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent();
        switch (item.getItemId()) {
            case 0: intent.setClass(a23menu.this, b01about.class);   startActivity(intent);    break;
            case 1: intent.setClass(a23menu.this, a04book.class); startActivity(intent);      break;
            case 2: intent.setClass(a23menu.this, b02config.class);  startActivity(intent);   break;
         }
        
         return super.onOptionsItemSelected(item);
    }
    

    /**
     * getConfig runs before the adapter is built so the selection uses the current a23position.
     * For example, a stored 3 selects row 2 and a stored 0 selects row 0.
     */
    @Override   
    protected void onStart() {
        super.onStart();  

        getConfig();
        setListAdapter(new MyCustomAdapter(this,R.layout.row02b,TitleOfArrayA));
        
        //設為原先的選定位置，位置大於 0 時選定前一列
        if(a23position < unusePOSITION ) {
        	if(a23position > 0 ) {
        		setSelection(a23position-1);  
        	}
        	else {
        		setSelection(a23position);
        	}
        }
        
    }
    
    /**
     * Reads only 'a23position'. The value must be a decimal integer, or Integer.parseInt throws.
     */
    public void getConfig() {
    //開啟資料庫
    	db = helper.getWritableDatabase();
        // When the database is not open, a23position keeps its earlier value.
        if (!db.isOpen()){
    	   System.out.println("讀取失敗，getConfig");
           return;}
         
        Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a23position' )"  
                                 , null); 
         while( c.moveToNext() ){ 
         int   ColumnIndex_NAME = c.getColumnIndex("FIELD_NAME");  
         int   ColumnIndex_DATA = c.getColumnIndex("FIELD_DATA");  

         String Field_NAME = c.getString(ColumnIndex_NAME);  
         String Field_DATA = c.getString(ColumnIndex_DATA);
         
	     if(Field_NAME.equals("a23position")){a23position=Integer.parseInt(Field_DATA);}
  
         }
         c.close();
         db.close();

	}

 	
    //TitleSTR 左排課別標題，Content 右排內容
    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, 
                                                  String[]objects)
        {
            super(context,textViewResourceId,objects);
        }
        /**
         * Inflates row02b anew on each call, ignoring convertView. Both texts drop their first
         * four characters, so every title needs at least four.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater mInflater = getLayoutInflater();
            View row = mInflater.inflate(R.layout.row02b, parent, false);
            
            TextView label = (TextView)row.findViewById(R.id.Text01);
            label.setText(TitleOfArrayA[position].substring(4));

            label = (TextView)row.findViewById(R.id.Text02);
            label.setText(TitleOfArrayB[position].substring(4));
                        
          return row;
        }
        /**
         * Every row in the list is enabled, because sectionOfposition holds a non-null key for
         * each index below the row count.
         */
        public boolean isEnabled(int i) {
        	if (sectionOfposition[i] != null){
                return true;
        	} else {
				return false;
			}
        }
    }
    
    //點選群組第一集的單元後的下一頁
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opening the a01toa02_plist file in private mode and closing it at once leaves it empty.
        // Then the click saves 'a23position' and writes 9999 (unusePOSITION) under 'a02position'.
        String fileName = getString(R.string.a01toa02_plist);
		try { 
			openFileOutput(fileName,Context.MODE_PRIVATE).close();
        } catch(Exception e) { 
        	e.printStackTrace();
        }
        
        String sql = "";

        //保存頁面點選記錄
        sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'a23position\' ,  \'"
        		+ String.valueOf(position)+ "\' )";
        db = helper.getWritableDatabase();
        db.execSQL(sql);
        System.out.println("保存頁面點選記錄:" + sql);
        sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'a02position\' ,  \'"
        		+ String.valueOf(unusePOSITION)+ "\' )";
	    db = helper.getWritableDatabase();
	    db.execSQL(sql);
	    System.out.println("取消下一頁點選記錄:" + sql);
        db.close();
        
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putString("TitleSTR", TitleOfArrayA[position]);
        // The title and the XML of the chosen key's subtree go under 'TitleSTR' and 'plistXML',
        // the same extra names that a22menu's onCreate reads.
        bd.putString("plistXML", rootDict.objectForKey(sectionOfposition[position]).toXMLPropertyList());

        intent.setClass(a23menu.this, a03menu.class);
        intent.putExtras(bd);
        startActivity(intent);

	}

}
