/*
 * Lists the daily reading entries from a bundled property-list asset, marks the entries whose two
 * linked files are both stored locally, and lets the user delete those files or start playback.
 * onCreate parses the asset chosen by the "plistXML" extra and the default locale into rootDict.
 * It then copies each entry's two titles into parallel arrays indexed like names1ST. Each onStart
 * reloads the saved row and the storage path from the FIELDS table through getConfig before it
 * rebuilds the adapter, so getConfig runs before CheckDownLoad resolves any path. A tap saves the
 * chosen entry and play state, then opens the player; a long press offers deletion and redraws
 * through onStart.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a32menu   extends ListActivity{

	private static final String TAG = "a32menu";

	/**
	 * Marks that no row is saved; a32position keeps this value until getConfig reads a stored one,
	 * and onStart only scrolls to positions below it.
	 */
	private static final int unusePOSITION  = 9999;
	/**
	 * Size of the temporary title buffers in onCreate, so the asset may hold at most this many
	 * keys.
	 */
	private static final int NONEGRP  = 3000 ;

    /**
     * Row captured by the last long press; the dialog's click handler runs later and reads it from
     * here, so it cannot be a local.
     */
    private int edit_position=0; 
    ListView   lstChpNode = null;   

	/**
	 * Parsed asset root: each key maps to an array whose items 0 and 1 are arrays holding a title
	 * at index 0 and a file reference at index 1.
	 */
	private NSDictionary rootDict = null;
	
	/**
	 * Row n of the list, TitleOfArrayA/B[n], CheckDownLoad(n) and delFileRow(n) all refer to the
	 * key names1ST[n], in the order allKeys returned.
	 */
	private String[] names1ST = null;
	private String[] TitleOfArrayA = null ;
	private String[] TitleOfArrayB = null ;

	private static String plistXML ;
	private static String TitleSTR ;
	/**
	 * Row last tapped, loaded from FIELDS by getConfig; getView inflates the highlighted layout
	 * for it.
	 */
	private int a32position = unusePOSITION ;
	

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db	= null;

	/**
	 * Static, so the directory set by getConfig is shared by every instance and is still empty
	 * until getConfig has found a stored path.
	 */
	private static String store_extsd_path = "";
	
	/**
	 * Returns 1 only when both files of entry pos exist in store_extsd_path, otherwise 0. Each
	 * name is derived from a reference by dropping its first 4 characters, hashing the rest with
	 * DCSTools.getMD5, re-adding the extension and appending DCSTools.subNencCase. For
	 * "xxxxa/b.mp3" the hash covers "a/b.mp3" and the name is the hash, then ".mp3", then the
	 * suffix.
	 */
	public int CheckDownLoad(int pos){
		int file_in_local = 0 ;
		NSArray readings = (NSArray) rootDict.objectForKey( names1ST [pos] );

	    NSArray reading1 = (NSArray) readings.objectAtIndex(0);
	    NSArray reading2 = (NSArray) readings.objectAtIndex(1);
	    
        String strFile1= reading1.objectAtIndex(1).toString().substring(4);
		
    	// Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
    	// string becomes the extension.
    	String ext_name1 = strFile1.substring(strFile1.lastIndexOf(".") +1 , strFile1.length());
    	strFile1 = DCSTools.getMD5(strFile1.getBytes())+"."+ext_name1;
    	
        File file1 = new File(a32menu.store_extsd_path, strFile1+DCSTools.subNencCase);
		// Returns early, so the second file is checked only once the first exists.
		if(!file1.exists()){ return file_in_local ; }
		                            
        String strFile2= reading2.objectAtIndex(1).toString().substring(4);

    	String ext_name2 = strFile2.substring(strFile2.lastIndexOf(".") +1 , strFile2.length());
    	strFile2 = DCSTools.getMD5(strFile2.getBytes())+"."+ext_name2;

        File file2 = new File(a32menu.store_extsd_path, strFile2+DCSTools.subNencCase);
		if(!file2.exists()){ return file_in_local ; }

		System.out.println(file2.toString());
		file_in_local = 1 ;
		return file_in_local ; 
	};

    
 	/**
 	 * Must run after setContentView so android.R.id.list exists. The handler records the row,
 	 * shows a dialog listing R.array.str_row_delete, and on the first item deletes that row's
 	 * files and reruns onStart to refresh the icons.
 	 */
 	public void LongPress(){

	    // 監聽列表的長按事件
	    lstChpNode   = (ListView)findViewById(android.R.id.list);
	    lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

	      @Override
	      public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long arg3) {

	          System.out.println("onItemLongClick position --> "+ position );
	          edit_position = position ;
	          
	          // 讀取 string.xml 設定  選單
	              // 從 string.xml 讀取陣列內容
	              String[] mMenuText = getResources().getStringArray(R.array.str_row_delete);
	           
	              // 建立 Dialog 物件
	              final Dialog dialog = new Dialog(a32menu.this);
	           
	              // 設定沒有標題
	              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	           
	              // 自行定義的 Layout
	              dialog.setContentView(R.layout.a02menu_diag);
	           
	              // 取得自定義 View 元件
	              ListView list = (ListView) dialog.findViewById(R.id.listExample);
	           
	              // 可取消
	              dialog.setCancelable(true);
	           
	              list.setAdapter(new ArrayAdapter<String>(a32menu.this, android.R.layout.simple_list_item_1, mMenuText));

	              // 顯示 Dialog 選單
	              dialog.show();                 
	           
	              // 對大菜單做事件處理   list.setOnItemClickListener
	              // 在 OnItemClickListener 可以知道使用者按了哪一個  主菜單 按鈕 
	              list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
	            	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            		  
			            	System.out.println("list.setOnItemClickListener --->> "+ edit_position) ;
	                   		// 檢查 & 執行 動作 
			            	dialog.dismiss();
	                    	if ( position ==0) {
	                    		 // Records the long-pressed row under the 'a01position' key;
	                    		 // INSERT OR REPLACE overwrites any earlier value for that key.
	                    		 String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '" + String.valueOf(edit_position) + "' )" ;
	                   	         db = helper.getWritableDatabase();
	                   	         db.execSQL(sql);
	                   	         System.out.println("保存頁面點選記錄:"+ sql);   
	                    		 // 刪除檔案
	                    		 delFileRow(edit_position);
	                    		 
	   	                    	 // Calling onStart directly reruns getConfig and rebuilds the
	   	                    	 // adapter, so getView calls CheckDownLoad again and the row's
	   	                    	 // icon reflects the deletion.
	   	                    	 onStart();            	
	                     	    } 
	                        }
	             	});

	              registerForContextMenu(list);
	          return true;
	      }
	    });
	    
	     
	    // 監聽列表的長按事件
	    registerForContextMenu(lstChpNode);

	 }
	
 	/**
 	 * Deletes whichever of entry pos's two files exist. It uses the same name derivation as
 	 * CheckDownLoad; the two must stay in step, or the icon and the deletion would refer to
 	 * different files.
 	 */
 	public void delFileRow(int pos){

		NSArray readings = (NSArray) rootDict.objectForKey( names1ST [pos] );

	    NSArray reading1 = (NSArray) readings.objectAtIndex(0);
	    NSArray reading2 = (NSArray) readings.objectAtIndex(1);
	    
        String strFile1= reading1.objectAtIndex(1).toString().substring(4);
		
    	String ext_name1 = strFile1.substring(strFile1.lastIndexOf(".") +1 , strFile1.length());
    	strFile1 = DCSTools.getMD5(strFile1.getBytes())+"."+ext_name1;
    	
        File file1 = new File(a32menu.store_extsd_path, strFile1+DCSTools.subNencCase);
		System.out.println(file1.toString());
        if (file1.exists()) file1.delete();

        String strFile2= reading2.objectAtIndex(1).toString().substring(4);
		
    	String ext_name2 = strFile2.substring(strFile2.lastIndexOf(".") +1 , strFile2.length());
    	strFile2 = DCSTools.getMD5(strFile2.getBytes())+"."+ext_name2;

        File file2 = new File(a32menu.store_extsd_path, strFile2+DCSTools.subNencCase);
		System.out.println(file2.toString());
        if (file2.exists())	file2.delete();
	};

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "a32menu onCreate ");
        
		//  AudioBible TITLE Bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
            	
        setContentView(R.layout.a31menu);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily);

    	helper = new DBOpenHelper( a32menu.this , dbDBNAME, null, dbVERSION); 
  // =================================================================== //

        Bundle bundle= this.getIntent().getExtras(); 
        // Both extras must be present; plistXML must be a decimal integer for the parse below.
        plistXML =bundle.getString ("plistXML") ;
        TitleSTR =bundle.getString ("TitleSTR") ;

        // The asset number is plistXML + 1, padded to two digits: "0" gives "01" and "11" gives
        // "12".
        int iFileno = Integer.parseInt(plistXML)+1   ;
        String sFileno=String.format("%02d", iFileno) ;
        String sim_tra_daily="sim_daily_" ;
        // Any locale other than exactly zh_CN selects the "tra_daily_" set; zh_SG, for example,
        // gets it too.
        if( !Locale.getDefault().equals( Locale.SIMPLIFIED_CHINESE  ) ) sim_tra_daily="tra_daily_" ;
		// A parse failure only logs and shows a toast and leaves rootDict null, which the allKeys
		// call below then dereferences.
		try{
			rootDict = (NSDictionary) PropertyListParser.parse(this.getAssets().open(sim_tra_daily+sFileno+".plist"));
        }catch(Exception e){
			e.printStackTrace();
			Toast.makeText( getApplicationContext(), "讀取菜單文檔"+" 失敗", Toast.LENGTH_LONG).show();
		}
	
	        names1ST = rootDict.allKeys();

	        // 從根層處理陣列

	        String Titles1ST [] = new String[NONEGRP]; 
	        String Titles2ND [] = new String[NONEGRP]; 
	        int a = 0 ;
	        int b = 0 ;
	        
	        // b is advanced once per key exactly like a, so both buffers end up holding
	        // names1ST.length titles in key order.
	        for(; a< names1ST.length ; a++){

		        NSArray readings = (NSArray) rootDict.objectForKey( names1ST [a] );
		        NSArray reading1= (NSArray) readings.objectAtIndex(0);
		        NSArray reading2= (NSArray) readings.objectAtIndex(1);

		        Titles1ST[ b ] = reading1.objectAtIndex(0).toString() ;
		        Titles2ND[ b ] = reading2.objectAtIndex(0).toString() ;

		    	     b++ ;
	        } 

	        // Trimmed to the exact count so the adapter's row count matches the number of entries.
	        TitleOfArrayA = new String[b];
	        TitleOfArrayB = new String[b];
	        for(int n=0 ;n< b ;n++){
	        	TitleOfArrayA[n] = Titles1ST[n] ;
	        	TitleOfArrayB[n] = Titles2ND[n] ;
	        }

            // Registered once here because the list view outlives every onStart rebuild of the
            // adapter.
            LongPress() ;
 
            
            // Both branches hide the four shortcut icons and show only the menu icon; the tablet
            // branch also pads the home and tabs icons on the right.
            if ( isTablet(getApplicationContext())){// 機器為平板 
            	ImageView ico_home	= (ImageView)findViewById(R.id.show_menu1);
			        ico_home.setPadding(0, 0, 120, 0);

		   		ImageView ico_books	= (ImageView)findViewById(R.id.show_menu2);
		   		ImageView ico_tabs 	= (ImageView)findViewById(R.id.show_menu3);
			        ico_tabs.setPadding(0, 0, 55, 0);


		    	ImageView ico_setup	= (ImageView)findViewById(R.id.show_menu4);
		    	ImageView ico_more	= (ImageView)findViewById(R.id.show_menu);		    	
		    	
			        ico_home.setVisibility(View.GONE);
			        ico_books.setVisibility(View.GONE);
			        ico_tabs.setVisibility(View.GONE);
			        ico_setup.setVisibility(View.GONE);
 
			        ico_more.setVisibility(View.VISIBLE);
			    	
            } else {
             	ImageView ico_home	= (ImageView)findViewById(R.id.show_menu1);
		   		ImageView ico_books	= (ImageView)findViewById(R.id.show_menu2);
		   		ImageView ico_tabs 	= (ImageView)findViewById(R.id.show_menu3);
		    	ImageView ico_setup	= (ImageView)findViewById(R.id.show_menu4);
		    	ImageView ico_more	= (ImageView)findViewById(R.id.show_menu);		    	
		    	
			        ico_home.setVisibility(View.GONE);
			        ico_books.setVisibility(View.GONE);
			        ico_tabs.setVisibility(View.GONE);
			        ico_setup.setVisibility(View.GONE);
			 
			        ico_more.setVisibility(View.VISIBLE);
             
            }

	}

	
	
	/**
	 *  在超大螢幕上暫時以 LARGE 尺寸開啟選單
	 */
	@Override
	public void openOptionsMenu() {
	        // On screens above LARGE the menu is opened while the shared configuration reports
	        // LARGE, and the saved value is then restored. The comparison works because the size
	        // constants rise from small to xlarge.
	        Configuration config = getResources().getConfiguration();
	        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  > Configuration.SCREENLAYOUT_SIZE_LARGE){
	              int originalScreenLayout = config.screenLayout;
	              config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	              super.openOptionsMenu();
	              config.screenLayout = originalScreenLayout;
	        }  else {
	              super.openOptionsMenu();             
	        }  	  

	}



	//  點按螢幕時會呼叫showOptionsMenu()，透過openOptionsMenu()開啟選單	
    public void showOptionsMenu(){
          
    	openOptionsMenu();

    }
	
	   public void onClickShowMenu(View v){
		     // Invalidating first makes onCreateOptionsMenu rebuild the menu before it opens.
		     invalidateOptionsMenu();
		     showOptionsMenu(); 
	   }
	   

	   public void onClickShowMenu1(View v){
 		   Intent intent = new Intent();
		   intent.setClass( this , b01about.class);
		   startActivity(intent);
	   }
	   
       public void onClickShowMenu3(View v){
           Intent intent = new Intent();
           intent.setClass( this , a04book.class);
         	  startActivity(intent);		   
       }
	   
       public void onClickShowMenu4(View v){
         Intent intent = new Intent();
         intent.setClass( this , b02config.class);
       	  startActivity(intent);		   
       }	   

	/**
     * Returns true if the current screen orientation is portrait mode, false
     * otherwise.
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 
     * @return true if the screen is tablet sized or some other wider screen than a normal HVGA phone.
     */
    public static boolean isTablet(Context context) {
        // SCREENLAYOUT_SIZE_LARGE and up are for tablets and TV boxes
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
 
    
	 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //ＭＥＮＵ　按鈕 , order 數字左上是 0 右下倒數（Ｌｏｗ）
		 menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
		 // Item ids 0–2 are the cases handled in onOptionsItemSelected; a new item needs a
		 // matching case there.
		 menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
		 menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);

		 return super.onCreateOptionsMenu(menu);
    }

    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        Intent intent = new Intent();

        switch (item.getItemId()) {
            case 0:
                intent.setClass( this , b01about.class);
                startActivity(intent);
                break;
            case 1:   
                intent.setClass( this, a04book.class);
                startActivity(intent);
                break;
                
            case 2:  
                intent.setClass( this , b02config.class);
                startActivity(intent);
                
                break;               
        }
        // Ids without a case start nothing and are passed straight to the superclass.
        return super.onOptionsItemSelected(item);
    }	     
    
    
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the activity, so a changed storage path, saved row or downloaded
		// file shows up in the rebuilt list.
		getConfig();

    	setListAdapter(new MyCustomAdapter(this, R.layout.row02b, TitleOfArrayA));
    	int selPosition = a32position ;
    	if ( selPosition < unusePOSITION ) {
    		// Scrolls to one row above the saved row, so a saved 5 calls setSelection(4); row 0
    		// stays 0.
    		if (selPosition>0) selPosition -- ;
    		setSelection(selPosition);
    	}
	}

    /**
     * Inflates a new row on every call without reusing convertView, and reads titles from
     * TitleOfArrayA/B by position rather than from the adapter's items.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            
            View row = null;

          // Only the row matching a32position gets the play layout; when a32position still holds
          // 9999, no row of a shorter list matches.
          if ( position == a32position) {
            row = inflater.inflate(R.layout.row02b_play, parent, false);
            
          } else {
            row = inflater.inflate(R.layout.row02b, parent, false);
            
          }
            TextView tv_First = (TextView) row.findViewById(R.id.Text01);
	        
	        // Drops the first 4 characters of each title for display, so every title needs at
	        // least 4 characters.
	        String str1 = TitleOfArrayA[position].substring(4) ; 
	        String str2 = TitleOfArrayB[position].substring(4) ; 
	        
	        tv_First.setText(str1) ;  
            
	        TextView tv_Second = (TextView) row.findViewById(R.id.Text02);
	        
	        tv_Second.setText(str2) ; 	        

	        // Both row layouts must give their icon this support-library id.
	        ImageView imgView = (ImageView) row.findViewById(android.support.v4.R.id.icon);
	          // Checks the file system for each row as it is bound, so scrolling rechecks the
	          // files.
	          if( CheckDownLoad(position)==1 ){
	        	  imgView.setImageResource(R.drawable.ic_save_plist); 
	          }
	          else {  
	        	  imgView.setImageResource(R.drawable.icon_right);
	          }
	        
            return row;
        }

       @Override
       public boolean isEnabled(int position) {
        	// Every row, the highlighted one included, accepts taps and long presses.
        	return true ;
       }
        
    }
    
    
    //  檢查存儲媒體 取得 db 中資料
    public void getConfig() {

    	// Reads 'a32position' and 'store_extsd_path' from FIELDS. A missing key leaves its field
    	// unchanged, so a32position stays at the 9999 value until a row is tapped.
    	db = helper.getWritableDatabase();
  	    if( !db.isOpen() ) {
  	    System.out.println("讀取失敗，getConfig");

  	    return; }
  	    
  	    String query = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a32position' , 'store_extsd_path' )" ;
  	    
  	    Cursor c = db.rawQuery(query, null );

  	    while ( c.moveToNext() ) {
  	      
  	    	int index_P_NAME = c.getColumnIndex("FIELD_NAME"); 
  	    	int index_DATA   = c.getColumnIndex("FIELD_DATA");
   
 	        String P_NAME = c.getString(index_P_NAME);
  	    	String FIELD_DATA = c.getString(index_DATA); // 取得字串資源

  	      if ( P_NAME.equals("a32position"))
  	        a32position =  Integer.parseInt( FIELD_DATA ); //　取得選頁 
  	          
  	      if ( P_NAME.equals("store_extsd_path")) {
	  	      	a32menu.store_extsd_path =  FIELD_DATA ;	
	      	    System.out.println("getConfig (a02) store_extsd_path: "+  FIELD_DATA );	         	    	            
	         }      	          
  	    }
  	    // 关闭游标  
  	    c.close();
  	    // Closes the database, so later writers fetch it again from helper.
  	    db.close();
	}
    

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
  	   
      // Saves the tapped entry's array as an XML property list to the private file named by
      // R.string.a01toa02_plist. It stores the first title as PlayTitleSTR, resets PlayIndexID to
      // 0 and saves the row as a32position, then stops b05PlayService and opens b03player.
      NSArray readings = (NSArray) rootDict.objectForKey( names1ST [position] );

      // Save Task's status with MODE_PRIVATE configuration
      OutputStream outStr = null;  
      try{
          //將 xml 字串寫入檔案
    	  String filename  = this.getString(R.string.a01toa02_plist);
    	  outStr= this.openFileOutput( filename , Context.MODE_PRIVATE);
          
          String plist_xml = readings.toXMLPropertyList();
          byte [] b= plist_xml .getBytes();
          // The finally closes the stream even when write throws; any exception is only logged, so
          // the database writes and the player launch still happen.
          try { outStr.write(b); } finally { outStr.close(); }

      }catch(Exception e){
              e.printStackTrace();
      }
      
      
      db = helper.getWritableDatabase();

      String key = "PlayTitleSTR"  ;
		// Binds the title as a parameter, so quotes inside it stay in the value instead of ending
		// the SQL string.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? ,  ? )" ;
		// PlayTitleSTR stores the title of the entry's first array, its first reading.
		db.execSQL(sql, new Object[] { key, ((NSArray) readings.objectAtIndex(0)).objectAtIndex(0).toString() });
		System.out.println( sql);

		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '" + String.valueOf(0) + "' )" ;
		db.execSQL(sql);
		System.out.println( sql);
      
      
		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a32position' ,  '" + String.valueOf(position) + "' )" ;
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:"+ sql);
		db.close();

        stopService( new Intent(this, b05PlayService.class) );

   	    Intent intent = new Intent();
   	    intent.setClass(a32menu.this, b03player.class);          
   	    startActivity(intent);    
   	    
   }     
 
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("a32menu" +" ---- onDestroy----");
    }    

	
}
