/*
 * Lists audio entries parsed from a property-list XML passed in the launching intent, and starts
 * playback when one is tapped. onCreate parses the plist into rootArray, whose elements are arrays
 * holding a title at index 0 and a media URL at index 1, and copies the titles into TitleOfArray.
 * onStart loads the last chosen row and the storage folder from the FIELDS table through helper,
 * then binds MyCustomAdapter. Each row's icon shows whether a local copy exists in that folder,
 * named by the MD5 of the URL plus DCSTools.subNencCase, and a long press offers to delete that
 * copy. Tapping a row records the choice in FIELDS, saves the plist to a private file, stops
 * b05PlayService and opens b03player.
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

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.org.miroria.android.AudioBibledrm.R;

public class a03menu extends ListActivity {

	  private static final String TAG = "a03menu";
	  /**
	   * Each element is itself an NSArray, and every reader here takes the title from index 0 and
	   * the URL from index 1.
	   */
	  private NSArray rootArray = null;
	  private String[] TitleOfArray = null;
	  /**
	   * TitleSTR and plistXML are static, so each onCreate overwrites the values seen by every
	   * instance of this activity.
	   */
	  private static String TitleSTR;
	  private static String plistXML;
	  
	  private DBOpenHelper helper = null;
	  private SQLiteDatabase db = null;
	  private static final String dbDBNAME = "b02config.db";
	  private static final int dbVERSION = 1;
	  /**
	   * While a03position holds this value, onStart sets no selection, and getView highlights a
	   * row only if one has this index.
	   */
	  private static final int unusePOSITION = 9999;
	  private int a03position = unusePOSITION;
	  /**
	   * Static and filled by getConfig, so it is shared across instances and keeps its last value
	   * when the table has no such row.
	   */
	  private static String store_extsd_path = "";
	  
	  ListView lstChpNode = null;
	  /**
	   * Kept in a field because the dialog's click listener runs later than the long press and
	   * reads it then.
	   */
	  private  int  edit_position = 0;
	  /**
	   * Returns 1 when the local copy for row index exists, else 0. The URL loses its first four
	   * characters, and the extension is the text after its last dot: a URL ending "x.mp4" gives
	   * "mp4", and with no dot lastIndexOf gives -1, so the whole URL becomes the extension. The
	   * name is MD5 of the URL bytes, a dot, the extension and DCSTools.subNencCase; delFileRow
	   * builds the same name to delete what this finds.
	   */
	  public int  CheckDownLoad(int index){
		  int file_in_local = 0;

		    NSArray singleSound = (NSArray)rootArray.objectAtIndex(index);
		    String mp4url = singleSound.objectAtIndex(1).toString().substring(4);
		    String ext_name = mp4url.substring(mp4url.lastIndexOf(".")+1 , mp4url.length());
			String MD5_FileName =  DCSTools.getMD5(mp4url.getBytes())+"."+ext_name;
		    File saveExtFile = new File(store_extsd_path, MD5_FileName+DCSTools.subNencCase);
		   if (saveExtFile.exists()) {
			  System.out.println(saveExtFile.toString());
			   file_in_local = 1;
		   }

		  return file_in_local;
	  }
	  /**
	   * Must run after setContentView, because it looks up the list view of the inflated layout.
	   */
	  public void LongPress() {
		lstChpNode = (ListView)this.findViewById(android.R.id.list); //取得listview

	    // 長按事件
		lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	        			edit_position = position;
			    System.out.println( "onItemLongClick position --> " + edit_position );	                  
			// for Pop up menu
			    
				//建立選單項目
				String[] str_row_delete = getResources().getStringArray( R.array.str_row_delete );
			
				//建立Dialog
				final Dialog dialog = new Dialog(a03menu.this);
				// The a02menu_diag layout must contain a ListView with id listExample, which is
				// filled with the str_row_delete entries.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.a02menu_diag);
				ListView list = (ListView)dialog.findViewById(R.id.listExample);
				dialog.setCancelable(true);
				list.setAdapter(new ArrayAdapter<String>(a03menu.this, android.R.layout.simple_list_item_1 , str_row_delete ));

				//顯示Dialog
				dialog.show();

				//建立並實作Dialog的事件接聽程式
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
					//按下選項後執行的方法
					public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		  	           System.out.println("list.setOnItemClickListener --->> " + edit_position );	                         
						//關閉Dialog
						dialog.dismiss();
						
						//index為使用者選到的項目
						if ( index == 0 ) {
							// 刪除
		                	String sql_insert = "INSERT OR REPLACE INTO FIELDS ( " +
		                        "FIELD_NAME, FIELD_DATA) " +
		                        "VALUES ( 'a01position' ,  '"+String.valueOf(edit_position) +"' )" ;
		                    // Only the first dialog entry acts: it stores the long-pressed index
		                    // under FIELD_NAME 'a01position', then deletes that row's local file.
		                    db = helper.getWritableDatabase();
		                    db.execSQL(sql_insert);
		                    System.out.println("保存頁面點選記錄:"+sql_insert);
		                    delFileRow(edit_position);
		                    // Calling onStart directly reruns getConfig and rebuilds the adapter,
		                    // so the row's icon reflects the deleted file at once.
		                    onStart();
						} 
					}
				};
				//Dialog加入事件
				list.setOnItemClickListener(listener);
			// 註冊選單 --->>給 headlist
			registerForContextMenu(list);
			// Returning true consumes the long press, so the same touch does not also fire
			// onListItemClick.
			return true;
			}       
	    });
		// 註冊選單 --->>給 headlist
		  registerForContextMenu(lstChpNode);
	  }
	  /**
	   * Rebuilds the same file name as CheckDownLoad. The directory part is whatever precedes the
	   * last separator in fileName; with no separator lastIndexOf returns -1, the prefix is empty
	   * and the file is looked up directly under store_extsd_path. A missing file is left alone,
	   * and the result of delete is not checked.
	   */
	  public void delFileRow(int position) {
		  /* delete file byRowitem */
        
		    NSArray singleSound = (NSArray)rootArray.objectAtIndex(position);
		    String mp4url =singleSound.objectAtIndex(1).toString().substring(4);
		    String ext_name = mp4url.substring(mp4url.lastIndexOf(".")+1 , mp4url.length());
			String fileName =  DCSTools.getMD5(mp4url.getBytes())+"."+ext_name;
		    String saveExtPath = store_extsd_path+"/"+fileName.substring(0, fileName.lastIndexOf(File.separatorChar) + 1);

		    File saveExtFile = new File(saveExtPath, fileName + DCSTools.subNencCase);
		    
		    System.out.println(saveExtFile.toString());
            if (saveExtFile.exists()) {
            	saveExtFile.delete();
            }
        
	  }
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.a03menu);

	    // getExtras returns null when the intent carries no extras, so the launching intent must
	    // supply plistXML and TitleSTR.
	    Bundle bundle = getIntent().getExtras();
	    plistXML = bundle.getString("plistXML");
	    TitleSTR = bundle.getString("TitleSTR");

	    /* LongPress */
	    System.out.println("b04ShowText ---- LongPress ();" );
	    LongPress();
	    
	    helper = new DBOpenHelper( this, dbDBNAME, null, dbVERSION );
	    try { 
	      // The XML is handed over as bytes in the platform default charset; on failure the
	      // exception is only printed and rootArray stays null.
	      rootArray = (NSArray) PropertyListParser.parse(plistXML.getBytes());
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

        NSArray singleSound;
        int length =rootArray.getArray().length;
	    TitleOfArray  = new String[ length ];
	    for(int i = 0; i < length; i++)
	    {
	      singleSound = (NSArray)rootArray.objectAtIndex(i);
	      TitleOfArray[i] = singleSound.objectAtIndex(0).toString();
	    }
	  }
	  
	  public void showOptionsMenu() {
	        openOptionsMenu();
	  }  
	  public void onClickShowMenu(View v){
	        // invalidateOptionsMenu has the menu rebuilt through onCreateOptionsMenu before
	        // openOptionsMenu shows it.
	        invalidateOptionsMenu();
	        showOptionsMenu();
	  }
	  
	  
      public static boolean isScreenOrientationPortrait(Context context) {
    	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    	}
  	  /**
  	   * Masks screenLayout down to its size bits; the size constants rise from small to xlarge, so
  	   * comparing against LARGE admits large and xlarge.
  	   */
  	  public static boolean isTablet(Context context) {
  	    // Large or xlarge screens count as tablets
  	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
  	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  	}
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        if (isTablet(getApplicationContext())) {
	          ImageView iv_menu1 = (ImageView)this.findViewById(R.id.show_menu1);
	          ImageView iv_menu2 = (ImageView)this.findViewById(R.id.show_menu2);
	          ImageView iv_menu3 = (ImageView)this.findViewById(R.id.show_menu3);
	          ImageView iv_menu4 = (ImageView)this.findViewById(R.id.show_menu4);
	          ImageView iv_menu5 = (ImageView)this.findViewById(R.id.show_menu);
	            iv_menu1.setVisibility(View.GONE);
	            iv_menu2.setVisibility(View.GONE);
	            iv_menu3.setVisibility(View.GONE);
	            iv_menu4.setVisibility(View.GONE);
	            iv_menu5.setVisibility(View.VISIBLE);
	        }else{
		          ImageView iv_menu1 = (ImageView)this.findViewById(R.id.show_menu1);
		          ImageView iv_menu2 = (ImageView)this.findViewById(R.id.show_menu2);
		          ImageView iv_menu3 = (ImageView)this.findViewById(R.id.show_menu3);
		          ImageView iv_menu4 = (ImageView)this.findViewById(R.id.show_menu4);
		          ImageView iv_menu5 = (ImageView)this.findViewById(R.id.show_menu);
			            iv_menu1.setVisibility(View.GONE);
			            iv_menu2.setVisibility(View.GONE);
			            iv_menu3.setVisibility(View.GONE);
			            iv_menu4.setVisibility(View.GONE);
			            iv_menu5.setVisibility(View.VISIBLE);
	        }
	    }
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {   
              // Item ids 0, 1 and 2 are the values onOptionsItemSelected switches on; the third
              // argument sets display order.
              menu.add(0, 0, 0, this.getText(R.string.str_about))
              .setIcon(android.R.drawable.ic_menu_info_details);

              menu.add(0, 1, 1, this.getText(R.string.str_BookList))
              .setIcon(android.R.drawable.ic_menu_agenda);

              menu.add(0, 2, 2, this.getText(R.string.str_setting))
              .setIcon(android.R.drawable.ic_menu_preferences);

              return super.onCreateOptionsMenu(menu);
        }
 
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {     
              Intent intent=new Intent();
              // Any other id starts nothing and goes straight to the superclass.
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
              }

              return super.onOptionsItemSelected(item);
        }


      @Override
      protected void onStart() {
      	super.onStart();
  		// getConfig must run before the adapter is built, because getView reads a03position and
  		// CheckDownLoad reads store_extsd_path.
  		getConfig();
  		
  		
        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.row01a, TitleOfArray);
  		setListAdapter(adapter);

  		final ListView lv1 =  getListView();
  		// A stored a03position of 5 selects row 4, so the chosen row appears one row below the
  		// top; 0 selects row 0, and 9999 leaves the scroll position unchanged.
  		int position = a03position;
  		
		if ( position < unusePOSITION){
			if ( position > 0 ) {
				position--;
  			lv1.setSelection(position);
			} else {
			lv1.setSelection(position);
			}
		}
      }
      
      /**
       * Reads only the two keys; a key absent from the table leaves its field as it was.
       * a03position must hold a decimal integer, or parseInt throws. The database is closed at the
       * end, so later writers reopen it through helper.
       */
      public void getConfig(){
  		db = helper.getWritableDatabase();
  		if ( !db.isOpen() ) {
  			System.out.println("讀取失敗，getConfig");
  			return ;
  		}
  		
  		String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a03position' , 'store_extsd_path' )";
  		Cursor cursor = db.rawQuery( sql , null );
  			while (cursor.moveToNext()) {      
  				int columnIndex = cursor.getColumnIndex("FIELD_NAME");
  				int columnDATA = cursor.getColumnIndex("FIELD_DATA");

  				String dbFIELD_NAME = cursor.getString(columnIndex);
  				String dbFIELD_DATA = cursor.getString(columnDATA);

				if ( dbFIELD_NAME.equals("a03position") ) {
					a03position = Integer.parseInt(dbFIELD_DATA);
					System.out.println("getConfig (a02) a03position: " + dbFIELD_DATA);
				}
				if ( dbFIELD_NAME.equals("store_extsd_path") ) {
					store_extsd_path = dbFIELD_DATA;
					System.out.println("getConfig (a02) store_extsd_path: " + dbFIELD_DATA);
				}
  			}
  		cursor.close();
  		db.close();
      }

      /**
       * Writes '0' to the 'counter' row in its own open, write and close cycle.
       */
      private void resetCOUNTER() {
    	  
          /* Reset Counter */
          db = helper.getWritableDatabase();
          String sql_insert = "INSERT OR REPLACE INTO FIELDS ( " +
                  "FIELD_NAME, FIELD_DATA) " +
                  "VALUES ( 'counter' ,  '0' )" ;
          db.execSQL(sql_insert);
          db.close();
          System.out.println("resetCOUNTER(): "+sql_insert);
      }
      @Override
      protected void onListItemClick(ListView l, View v, int position, long id) {
    	    
	        /* save plist to file */
	        String fileName = getString(R.string.a01toa02_plist);
	        try {
	          OutputStream fout = openFileOutput(fileName, MODE_PRIVATE);
	          // The parsed array is serialized back to XML, so the file holds the same entries as
	          // the list; the stream is closed even when writing fails.
	          try { fout.write(rootArray.toXMLPropertyList().getBytes()); } finally { fout.close(); }
	        } catch (Exception e) {
	          e.printStackTrace();
	        } 
	        NSArray singleSound = (NSArray)rootArray.objectAtIndex(position);

	        /* Set PlayingTitle */
	        db = helper.getWritableDatabase();
	        String playTitle = singleSound.objectAtIndex(0).toString();
	        String sql_insert = "INSERT OR REPLACE INTO FIELDS ( " +
	                "FIELD_NAME, FIELD_DATA) " +
	                "VALUES ( 'PlayTitleSTR' ,  ? )" ;
	        // The title is arbitrary text and is bound as a parameter, so quotes in it cannot
	        // break the statement; the index rows below hold plain integers and are concatenated.
	        db.execSQL(sql_insert, new Object[] { playTitle });
	        System.out.println(sql_insert + " " + playTitle);

	        /* Set PlayIndex */
	        sql_insert = "INSERT OR REPLACE INTO FIELDS ( " +
	                "FIELD_NAME, FIELD_DATA) " +
	                "VALUES ( 'PlayIndexID' ,  '"+String.valueOf(position) +"' )" ;
	        db.execSQL(sql_insert);
	        System.out.println(sql_insert);

	        /* 保存按標到的頁面Index */
	        String sql_update = "INSERT OR REPLACE INTO FIELDS ( " +
	                "FIELD_NAME, FIELD_DATA) " +
		                "VALUES ( 'a03position' ,  '"+String.valueOf(position) +"' )" ;

        	// This is the row getConfig reads back, so on return onStart highlights and scrolls to
        	// the tapped entry.
        	db.execSQL(sql_update);
            System.out.println("保存頁面點選記錄:"+sql_update);

	        
	        
	        /* KILL Service PlayService */
		    db.close();
            // db is closed first because resetCOUNTER opens its own connection; any running
            // b05PlayService is stopped before b03player is started.
            resetCOUNTER();
     	    stopService(new Intent(this, b05PlayService.class));	
	        
	        Intent intent = new Intent();
	        intent.setClass(this, b03player.class);
	        startActivity(intent);
	      }
	
	  /**
	   * Copies the stream in 1024-byte chunks until read returns -1, closes it, and decodes all
	   * bytes at once with the platform default charset, so a character split across chunks still
	   * decodes whole.
	   */
	  public String read(InputStream is) throws IOException  {
	    ByteArrayOutputStream byteio = new ByteArrayOutputStream();
	    final int BUFFER_SIZE = 1024;
	    byte[] buf = new byte[BUFFER_SIZE];
	    int len = 0;
	    while ((len = is.read(buf)) != -1)
	    {
	      byteio.write(buf, 0, len);
	    }
	    buf = byteio.toByteArray();
	    byteio.close();
	    is.close();
	    return new String(buf);
	  }
	  
	 /**
	  * An inner class, so getView can read the activity's a03position, TitleOfArray and
	  * CheckDownLoad.
	  */
	 public class MyCustomAdapter extends ArrayAdapter<String> {
		    public MyCustomAdapter(Context context, int textViewResourceId,
		        String[] objects) {
		      super(context, textViewResourceId, objects);
		    }
		    @Override
		    public boolean isEnabled(int position) {
		      // Every row is enabled, so every row accepts clicks and long presses.
		      return  true;
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
	    	    LayoutInflater inflater = getLayoutInflater();
	    	    // convertView is replaced by a fresh inflation on each call; the row equal to
	    	    // a03position uses row01playc, and the others use row01play.
	    	    if ( position == a03position ) {
	    	    	convertView = inflater.inflate(R.layout.row01playc, 
		    			      parent, false);	
	    	    	} else  {
	    	    	convertView = inflater.inflate(R.layout.row01play, 
			    			      parent, false);
	    	    	}
	    	    TextView tv = (TextView)convertView.findViewById(R.id.weekofday);
	    	    // The first four characters of the title are dropped for display; a title shorter
	    	    // than four characters makes substring throw.
	    	    tv.setText(TitleOfArray[position].substring(4));
		    	ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
			    
				  // CheckDownLoad tests the file system each time a row is bound, so icons follow
				  // files added or deleted since the last refresh.
				  if (CheckDownLoad(position) ==1) {
					  imageView.setImageResource(R.drawable.ic_save_plist);
				   } else {
					   imageView.setImageResource(R.drawable.icon_right);
				   }
		      return convertView;
		    }
		  }

	}
