/*
 * Shows a list of titles parsed from a property-list XML string passed in the launching intent's
 * extras, marks each row whose file already exists in a stored folder, and lets the user play a
 * row or delete its local file. onCreate parses the plist into rootArray and copies element 0 of
 * each inner array into TitleOfArray. Each onStart then reloads a03position and store_extsd_path
 * from the FIELDS table and rebuilds the adapter, so the row icons follow the current files.
 * CheckDownLoad and delFileRow derive a row's local file name the same way, from the MD5 of its
 * element 1 minus the first four characters. Picking a row writes play state to the database,
 * stops b05PlayService and starts b03player.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.org.miroria.android.AudioBibledrm.R;

public class a22menu extends ListActivity {

	private static final String TAG = "a22menu" ;
	
	private WebView webViewMIRORIA;
	private  NSArray rootArray = null;
	/**
	 * Holds element 0 of each inner array, in rootArray order. The adapter and the row labels
	 * index it by list position, so onCreate must fill it before onStart builds the adapter.
	 */
	private String[] TitleOfArray = null;
	private static String plistXML;
	private static String TitleSTR;
	/**
	 * The row that gets the highlighted layout and is scrolled to. unusePOSITION (9999) means
	 * nothing is stored; getConfig loads it from 'a03position' and a row click writes it.
	 */
	private int a03position=unusePOSITION;
	/**
	 * The folder searched for local files. It is empty until getConfig reads 'store_extsd_path',
	 * and because it is static the last value read carries over to later instances.
	 */
	private static String store_extsd_path = "";

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
	private static String miroriaVideoURL = "http://video.example/googleanalytics4audioapps.html";
    /**
     * Marker for "no saved position": onStart restores a selection only when the stored value is
     * below it.
     */
    private static final int unusePOSITION = 9999;
    
	
	/**
	 * Returns 1 when row i's file exists in store_extsd_path, else 0. The URL is element 1 of row
	 * i without its first four characters, and the type is the text after the last dot: a URL
	 * ending in "a.mp3" gives "mp3", and the name is DCSTools.getMD5 of the URL bytes plus ".mp3"
	 * plus DCSTools.subNencCase. With no dot in the URL, lastIndexOf gives -1, so the whole URL
	 * becomes the type.
	 */
	public int CheckDownLoad(int i) {
		int file_in_local = 0;
		NSArray arrayA = (NSArray) rootArray.objectAtIndex(i);
		String strHttpURL = arrayA.objectAtIndex(1).toString().substring(4);
		String strFileType = strHttpURL.substring(strHttpURL.lastIndexOf(".") + 1,
				strHttpURL.length());
		String md5Name = DCSTools.getMD5(strHttpURL.getBytes()) + "."
				+ strFileType;

		File file = new File(store_extsd_path, md5Name + DCSTools.subNencCase);
		if (file.exists()) {
			file_in_local = 1;
			System.out.println(file.toString());
		}

		return (file_in_local);
	}

    ListView lstChpNode = null;
    private int edit_position = 0;  
    
    /**
     * Installs a long-press handler on the list. It records the pressed row, then shows a dialog
     * listing R.array.str_row_delete. Picking entry 0 stores the row under 'a01position', deletes
     * that row's local file and reruns onStart so the icons are redrawn. onCreate calls it after
     * setContentView, because findViewById needs the layout.
     */
    public void LongPress(){
    	
    	lstChpNode = (ListView) this.findViewById(android.R.id.list);
    	lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
		    	System.out.println("onItemLongClick position --> "+position);
		    	// Kept in a field because the dialog's click listener gets its own position, which
		    	// refers to the dialog entry rather than the list row.
		    	edit_position=position;
		    	
		    	String[] str_row_delete = getResources().getStringArray(
								R.array.str_row_delete);
				final Dialog dialog = new Dialog(a22menu.this);
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.a02menu_diag);
				
				ListView list = (ListView) dialog.findViewById(R.id.listExample);
				dialog.setCancelable(true);
				list.setAdapter(new ArrayAdapter<String>(a22menu.this,
							android.R.layout.simple_list_item_1,str_row_delete));
				dialog.show();
	
				//----按單集刪除-----------------------------------------	   
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					   
				    public void onItemClick(AdapterView<?> parent, View view,
						    int position, long id) {
						System.out.println("list.setOnItemClickListener --->> "+edit_position);
				    	dialog.dismiss();
						if (position == 0){// 按SD卡單集刪除
					    	//記錄點選位置
					    	String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'a01position\' ,  \'" + String.valueOf(edit_position)+ "\' )";
					    	db = helper.getWritableDatabase();
							db.execSQL(sql);
							System.out.println("保存頁面點選記錄:" + sql);
							delFileRow(edit_position);
	
							//SD卡有無檔案，回復圖案,先清除再繪出該頁面
							onStart();
						}
				    }
				});
				registerForContextMenu(list);
				
				// Returning true marks the long press as handled.
				return true;
			}
		});
        registerForContextMenu(lstChpNode);
    }
    
    /**
     * Builds the same MD5-based name as CheckDownLoad and deletes that file if it exists.
     * GENfolder is store_extsd_path plus "/" plus whatever part of md5Name comes before its last
     * separator. When md5Name has no separator, lastIndexOf gives -1, the substring is empty, and
     * the folder is just store_extsd_path + "/".
     */
    public void delFileRow(int position) {

		NSArray arrayA = (NSArray) rootArray.objectAtIndex(position);
		String strHttpURL = arrayA.objectAtIndex(1).toString().substring(4);
		String strFileType = strHttpURL.substring(strHttpURL.lastIndexOf(".") + 1,
				strHttpURL.length());
		String md5Name = DCSTools.getMD5(strHttpURL.getBytes()) + "."
				+ strFileType;

		String GENfolder = store_extsd_path + "/"
				+ md5Name.substring(0, (md5Name.lastIndexOf(File.separatorChar) + 1));
		File file = new File(GENfolder, md5Name + DCSTools.subNencCase);
		System.out.println(file.toString());
		if (file.exists()) {
			file.delete();
		}

	}
    
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    } 
    
    /**
     * True for both large and xlarge screens, because the masked size values rise from small
     * through xlarge.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Needs the extras 'plistXML' and 'TitleSTR'. requestWindowFeature must come before
     * setContentView and setFeatureInt after it, or the custom title bar is not applied.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "a22menu onCreate ");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.a22menu); 
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

        
		//載入欲從清單點選的檔案索引號
        Bundle bd = this.getIntent().getExtras();
        plistXML = bd.getString("plistXML");
        TitleSTR  = bd.getString("TitleSTR"); 
        
//已經存在的課別清單去掉最左邊的1-9與10-99的課別編號不印出來,只要顯示課別單元名字即可
		TextView tv = (TextView) findViewById(R.id.title_txt);
		// TitleSTR must be at least four characters long, or substring throws.
		tv.setText(getText(R.string.app_name) + " \u25CF "
                + TitleSTR.substring(4));
		
		System.out.println("b04ShowText ---- LongPress ();");
        LongPress();
        
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

        //解析 plist
        try 
        {
        	// If parsing fails, the exception is only printed and rootArray stays null, so the
        	// loop below then throws a NullPointerException.
        	rootArray = (NSArray) PropertyListParser.parse(plistXML.getBytes()) ;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        } 
        
        //將標題存入 TitleOfArray
        TitleOfArray = new String[rootArray.getArray().length];
        for (int i = 0; i < TitleOfArray.length; i++) 
        {
            NSArray arrayA  = (NSArray) rootArray.objectAtIndex(i);
            TitleOfArray[i] = arrayA.objectAtIndex(0).toString();
        }
    }
     
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
    }  
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        return super.onCreateOptionsMenu(menu);
    }
    
    public void openOptionsMenu() {
        /* On xlarge screens, temporarily report a large screen layout
         * while opening the menu, then restore it
         */
        Configuration config = getResources().getConfiguration();
        // Only the size class above LARGE, xlarge, takes this branch; the saved value is put back
        // right after the menu opens.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }    
    
    public void showOptionsMenu() {
    	openOptionsMenu();
    }
    
    /**
     * A click handler bound from the layout. invalidateOptionsMenu makes the framework rebuild the
     * menu through onCreateOptionsMenu before it is opened again.
     */
    public void onClickShowMenu(View v) {
    	//close a visible menu and opens a new menu
    	invalidateOptionsMenu(); 
    	showOptionsMenu();
    }    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        // Ids 0, 1 and 2 match those given in onCreateOptionsMenu; any other id goes straight to
        // the superclass.
        switch (item.getItemId()) {
            case 0: intent.setClass(a22menu.this, b01about.class);   startActivity(intent);    break;
            case 1: intent.setClass(a22menu.this, a04book.class); startActivity(intent);      break;
            case 2: intent.setClass(a22menu.this, b02config.class);  startActivity(intent);   break;
         }
        
         return super.onOptionsItemSelected(item);
    }
    
    /**
     * Layout click handlers; this one and the next two open the same screens as menu items 0, 1
     * and 2.
     */
    public void onClickShowMenu1(View v) {
    	Intent intent = new Intent();
    	intent.setClass(a22menu.this, b01about.class);
        startActivity(intent);
    }     

    public void onClickShowMenu3(View v) {
    	Intent intent = new Intent();
    	intent.setClass(a22menu.this, a04book.class);
        startActivity(intent);
	} 
    
    public void onClickShowMenu4(View v) {
    	Intent intent = new Intent();
    	intent.setClass(a22menu.this, b02config.class);
        startActivity(intent);
	}     
    
    /**
     * Runs on every return to this screen. getConfig must run first, because the adapter reads
     * a03position and store_extsd_path, and the new adapter redraws the download icons.
     */
    @Override  
    protected void onStart() {
        super.onStart();  
		
        getConfig();
        setListAdapter(new MyCustomAdapter(this,R.layout.row01a,TitleOfArray));
        
        //設為原先的選定位置，位置大於 0 時選定前一列
        if(a03position < unusePOSITION ) {
        	if(a03position > 0 ) {
        		setSelection(a03position-1);  
        		
        	}
        	else {
        		setSelection(a03position);
        	}
        }
                
        //依裝置大小調整選單圖示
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
    
    /**
     * Reads only the 'a03position' and 'store_extsd_path' rows, and a key missing from the table
     * leaves its field unchanged. The stored a03position must be a decimal integer, or
     * Integer.parseInt throws NumberFormatException. The database is closed before returning.
     */
    public void getConfig() {
    //開啟資料庫
    	db = helper.getWritableDatabase();
        // When the database is not open, the earlier field values are kept.
        if (!db.isOpen()){
    	   System.out.println("讀取失敗，getConfig");
           return;}
         
        Cursor c = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a03position' , 'store_extsd_path' )"  
                                 , null); 
         while( c.moveToNext() ){ 
         int   ColumnIndex_NAME = c.getColumnIndex("FIELD_NAME");  
         int   ColumnIndex_DATA = c.getColumnIndex("FIELD_DATA");  

         String Field_NAME = c.getString(ColumnIndex_NAME);  
         String Field_DATA = c.getString(ColumnIndex_DATA);
         
	     if(Field_NAME.equals("a03position")){a03position=Integer.parseInt(Field_DATA);System.out.println("getConfig (a02) a03position: "+Field_DATA);}
	     if(Field_NAME.equals("store_extsd_path")){store_extsd_path=Field_DATA ;System.out.println("getConfig (a02) store_extsd_path: "+Field_DATA);}
  
         }
         c.close();
         db.close();

	}

    //歸零COUNTER計數器
    private void resetCOUNTER(){

        // Writes the string "0" under 'counter'. INSERT OR REPLACE replaces an earlier row only
        // when FIELD_NAME is a unique or primary key.
        db = helper.getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'counter\' ,  \'" + "0" + "\' )";
        db.execSQL(sql);
        db.close();
        System.out.println("resetCOUNTER(): "+sql);
    	
    }
 	
    //列出課別標題，已下載的項目顯示存檔圖示
    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, 
                                                  String[]objects)
        {
            super(context,textViewResourceId,objects);
        }
        /**
         * Inflates a new row on each call without reusing convertView. The row at a03position gets
         * row01playc and the others get row01play. The label drops the title's first four
         * characters. The icon is ic_save_plist when CheckDownLoad finds the file and icon_right
         * otherwise, so every drawn row checks the file system.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater mInflater = getLayoutInflater();
            View row = null;
			if (position == a03position) {
				row = mInflater.inflate(R.layout.row01playc, parent, false);
			} else {
				row = mInflater.inflate(R.layout.row01play, parent, false);
			}

            TextView label = (TextView)row.findViewById(R.id.weekofday);
            label.setText(TitleOfArray[position].substring(4));

			ImageView im = (ImageView) row.findViewById(R.id.icon);
			
			if (CheckDownLoad(position)==1) {
				im.setImageResource(R.drawable.ic_save_plist);
			} else {
				im.setImageResource(R.drawable.icon_right);
			}

            
            return row;
        }
        public boolean isEnabled(int i) {
            return true;
        }
    }
    
    //點選課別單元後的下一頁
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Saves the whole list as XML to the private file named by R.string.a01toa02_plist, then
        // stores the title, 'PlayIndexID' and 'a03position' for the player. A failed file write is
        // only printed, and the click carries on.
        byte[] b;
        String fileName = getString(R.string.a01toa02_plist);
		try { 
			b = rootArray.toXMLPropertyList().getBytes(); 
		    OutputStream out = openFileOutput(fileName,
		    Context.MODE_PRIVATE);
		    try { out.write(b); } finally { out.close(); }
        } catch(Exception e) { e.printStackTrace();} 
        
        NSArray childnode = (NSArray) rootArray.objectAtIndex(position);
		
	    String sql = "";
	
	    db = helper.getWritableDatabase();
	
	    String playTitle = childnode.objectAtIndex(0).toString();
	    sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'PlayTitleSTR\' ,  ? )";
	    // The title is bound as a parameter, so quotes inside it stay part of the value.
	    db.execSQL(sql, new Object[] { playTitle });
	    System.out.println(sql + " " + playTitle);
	    sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'PlayIndexID\' ,  \'"
	    		+ String.valueOf(position) + "\' )";
	    db.execSQL(sql); 
	    System.out.println(sql);
	    //保存頁面點選記錄
	    sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( \'a03position\' ,  \'"
	    		+ String.valueOf(position)+ "\' )";
	    db.execSQL(sql);
	    System.out.println("保存頁面點選記錄:" + sql);
	 
	    // Closed before resetCOUNTER, which opens and closes the database itself.
	    db.close();
	    resetCOUNTER();
	    
	
	    this.stopService(new Intent(a22menu.this, b05PlayService.class));
	    //下一頁
	    Intent intent = new Intent();
	    intent.setClass(a22menu.this, b03player.class);
	    startActivity(intent);
        
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks, closes it, and decodes the bytes with the
	 * platform's default charset.
	 */
	public String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1){
         bos.write(buf,0,len);
        	
        }
        byte[] data = bos.toByteArray( );
        bos.close( );
        in.close();
		return new String(data);
    } 
}
