/*
 * Builds the app's main list from the bundled menu plist and routes each row tap to another
 * activity. showList picks each row's title from a per-entry array by locale, and fills the first
 * title with a date that the day buttons shift through acc_date. Tapping a row saves its position
 * and resets two other keys in the FIELDS table of b02config.db. Row 0 also loads that day's entry
 * from a monthly plist, writes it to a private file and opens b03player. onStart reads the saved
 * position back through getConfig, rebuilds the list so that row is highlighted, and scrolls to
 * it; the image buttons and the options menu open the about, reset, book list and settings
 * screens.
 */
package tw.org.miroria.android.AudioBible;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

public class a00menu extends ListActivity {

	private static final String TAG = "a00menu";
	/**
	 * Sizes sectionOfposition, which getView indexes by list position, so the menu must stay under
	 * 3000 rows.
	 */
	private static final int NONEGRP = 3000;
	/**
	 * Sentinel meaning no saved row: onStart scrolls only when a00position is below it, and a tap
	 * writes it into a02position.
	 */
	private static final int unusePOSITION = 9999;
	private static String miroriaVideoURL = "http://videocloud.example/googleanalytics4audioapps.html";

	private NSArray rootArray = null;
	private String[] TitleOfArray = null;
	private String[] sectionOfposition = new String[NONEGRP];
	/**
	 * Number of days before today shown in the first row; getToday subtracts this many days, so a
	 * positive value means an earlier date.
	 */
	private int acc_date = 0;
	/**
	 * Last tapped row, loaded by getConfig; getView gives this row the row01c layout instead of
	 * row01b.
	 */
	private int a00position = unusePOSITION;

	/**
	 * Created once in onCreate; db is reassigned on each getWritableDatabase call and closed at
	 * the end of getConfig and onListItemClick.
	 */
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	public void showOptionsMenu()
	{
		this.openOptionsMenu();
	}

	public void onClickShowMenu(View v)
	{
		// Invalidating first makes the menu get rebuilt through onCreateOptionsMenu before it is
		// shown.
		invalidateOptionsMenu();
		showOptionsMenu();
	}


	/**
	 * The four onClickShowMenu handlers do the same as option items 0 to 3 in
	 * onOptionsItemSelected.
	 */
	public void onClickShowMenu1(View v)
	{
		Intent it = new Intent();

		it.setClass(this, b01about.class);
		startActivity(it);
	}

	public void onClickShowMenu2(View v)
	{
		ShowRESET(this);
	}

	public void onClickShowMenu3(View v)
	{
		Intent it = new Intent();

		it.setClass(this, a04book.class);
		startActivity(it);
	}

	public void onClickShowMenu4(View v)
	{
		Intent it = new Intent();

		it.setClass(this, b02config.class);
		startActivity(it);
	}

	public void btn_date_rst(View v)
	{
		acc_date = 0;
		showList();
	}

	public void btn_date_pre(View v)
	{
		// Incrementing moves one day back, because getToday subtracts acc_date days from now.
		acc_date++;
		showList();
	}

	public void btn_date_nex(View v)
	{
		acc_date--;
		showList();
	}

	/**
	 * Re-parses the asset on every call, so each date button rebuilds the titles and sets a new
	 * adapter.
	 */
	public void showList()
	{
		String nowDate = getToday(acc_date);
		int i;

		try {
			AssetManager assetManager = getAssets();

			// Both locales read the same file; the language is picked later by column, index 1 for
			// Simplified Chinese and index 0 otherwise.
			if( java.util.Locale.getDefault().equals(java.util.Locale.SIMPLIFIED_CHINESE) ) {
				rootArray = (NSArray) PropertyListParser.parse(assetManager.open("f0menu.plist"));
			}
			else {
				rootArray = (NSArray) PropertyListParser.parse(assetManager.open("f0menu.plist"));
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
		}

		TitleOfArray = new String[rootArray.count()];
		int ii = 0;

		for (i = 0; i < rootArray.count(); i++) {
			// Each top-level entry must itself be an array holding at least two strings.
			NSArray subArray = (NSArray)rootArray.objectAtIndex(i);

			// The first title is used as a String.format pattern with the "MM-dd" date as its
			// argument.
			if(i == 0) {
				if( java.util.Locale.getDefault().equals( java.util.Locale.SIMPLIFIED_CHINESE ) ) {
					TitleOfArray[ii++] = String.format(subArray.objectAtIndex(1).toString(),nowDate);
				}
				else {
					TitleOfArray[ii++] = String.format(subArray.objectAtIndex(0).toString(),nowDate);
				}
			}
			else {
				if( java.util.Locale.getDefault().equals( java.util.Locale.SIMPLIFIED_CHINESE ) ) {
					TitleOfArray[ii++] = subArray.objectAtIndex(1).toString();
				}
				else {
					TitleOfArray[ii++] = subArray.objectAtIndex(0).toString();
				}
			}

		}

		// The layout id only satisfies the ArrayAdapter constructor; getView inflates its own row
		// layouts.
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.a00menu, TitleOfArray);
		setListAdapter(adapter);

	}

	/**
	 * Diagonal in inches from pixels over dpi; for example 1200x1920 px at 240 dpi gives 5 by 8
	 * inches, about 9.43, so true.
	 */
	private boolean isPad()
	{

		// 方法A：利用螢幕大小來判斷大尺寸螢幕。
		Display mDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		double dwidth = mDisplayMetrics.widthPixels/mDisplayMetrics.xdpi;
		double dheight = mDisplayMetrics.heightPixels/mDisplayMetrics.ydpi;
		double diag = Math.sqrt(Math.pow(dwidth,2)+Math.pow(dheight,2));
		if (diag>=7) { // 以螢幕大小 7 吋為基準值
			return true;
		} else {
			return false;
		}
	}

	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * True for the LARGE and XLARGE screen-size buckets.
	 */
	public static boolean isTablet(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a00menu);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_daily);

		// Must exist before onStart, where getConfig opens the database.
		helper = new DBOpenHelper(this,dbDBNAME,null,dbVERSION);

		showList();

	}

	// 螢幕方向修正問題
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both branches hide the four single-action icons and show the one menu icon.
		if (isTablet(getApplicationContext())) {  // tablet relate
			ImageView myImgView1;
			myImgView1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView myImgView2;
			myImgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView myImgView3;
			myImgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView myImgView4;
			myImgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView myImgView;
			myImgView = (ImageView) findViewById(R.id.show_menu);

			myImgView1.setVisibility(View.GONE);
			myImgView2.setVisibility(View.GONE);
			myImgView3.setVisibility(View.GONE);
			myImgView4.setVisibility(View.GONE);
			myImgView.setVisibility(View.VISIBLE);
		}
		else {
			ImageView myImgView1;
			myImgView1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView myImgView2;
			myImgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView myImgView3;
			myImgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView myImgView4;
			myImgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView myImgView;
			myImgView = (ImageView) findViewById(R.id.show_menu);

			myImgView1.setVisibility(View.GONE);
			myImgView2.setVisibility(View.GONE);
			myImgView3.setVisibility(View.GONE);
			myImgView4.setVisibility(View.GONE);
			myImgView.setVisibility(View.VISIBLE);
		}

	}

	//建立Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_ResetREG))
				.setIcon(R.drawable.ic_unlock);
		menu.add(0, 2, 2, getText(R.string.str_BookList))
				.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 3, 3, getText(R.string.str_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	//超大螢幕時暫時以 LARGE 尺寸開啟選單
	@Override
	public void openOptionsMenu() {

		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the shared Configuration is set to LARGE only for the
		// super call and restored right after, so the rest of the app still sees the real size.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
				Configuration.SCREENLAYOUT_SIZE_LARGE) {

			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	//處理點選不同menu的分支
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent it = new Intent();
		switch (item.getItemId()) {
			case 0:
				it.setClass(this, b01about.class);
				startActivity(it);
				break;
			case 1:
				ShowRESET(this);
				break;
			case 2:
				it.setClass(this, a04book.class);
				startActivity(it);
				break;
			case 3:
				it.setClass(this, b02config.class);
				startActivity(it);
				break;
		}

		// The super result is returned even for handled items.
		return super.onOptionsItemSelected(item);
	}

	// 序號重設作業
	public void ShowRESET(Context context){
		// Confirming opens Register_rst; the neutral button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("進行序號重設作業");
		builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which){
						Intent it = new Intent();
						it.setClass(a00menu.this, Register_rst.class);
						startActivity(it);
					}
				});
		builder.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which){
					}
				});
		builder.show();
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context ctx, int textViewResourceId, String[] strArray) {
			super(ctx, textViewResourceId, strArray);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call rather than reusing convertView.
			View row = null;
			LayoutInflater inflater = getLayoutInflater();
			TextView mText = null;

			if (position == a00position) {
				row = inflater.inflate(R.layout.row01c, parent, false);
			} else {
				row = inflater.inflate(R.layout.row01b, parent, false);
			}

			mText = (TextView) row.findViewById(R.id.weekofday);
			if( sectionOfposition[position] == null ) {
				mText.setText(TitleOfArray[position]);
			}
			else {
				// The first three characters of the title must be digits; for example "005..." at
				// position 45 becomes 5 + 39 = 44 and shows as "44.005...".
				String str = (String)TitleOfArray[position].subSequence(0,3);
				int ii = Integer.parseInt(str);
				if( position > 39 ) {
					ii = ii + 39;
				}
				mText.setText(String.format("%d.",ii) + TitleOfArray[position]);
			}
			return row;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row stays clickable.
			return true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// getConfig runs before showList so a00position is already loaded when getView picks the
		// highlighted layout.
		getConfig();

		showList();

		// 捲動到上次點選的位置
		int position = a00position;
		// A saved row above 0 is scrolled to one row higher so the row before it stays in view;
		// for example, saved row 5 gives setSelection(4), while row 0 stays at 0.
		if (position < unusePOSITION) {
			if (position > 0) {
				position = position-1;
				setSelection(position);
			}
			else {
				setSelection(position);
			}
		}

		if (isTablet(getApplicationContext())) {  // tablet relate
			ImageView myImgView1;
			myImgView1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView myImgView2;
			myImgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView myImgView3;
			myImgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView myImgView4;
			myImgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView myImgView;
			myImgView = (ImageView) findViewById(R.id.show_menu);

			myImgView1.setVisibility(View.GONE);
			myImgView2.setVisibility(View.GONE);
			myImgView3.setVisibility(View.GONE);
			myImgView4.setVisibility(View.GONE);
			myImgView.setVisibility(View.VISIBLE);
		}
		else {
			ImageView myImgView1;
			myImgView1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView myImgView2;
			myImgView2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView myImgView3;
			myImgView3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView myImgView4;
			myImgView4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView myImgView;
			myImgView = (ImageView) findViewById(R.id.show_menu);

			myImgView1.setVisibility(View.GONE);
			myImgView2.setVisibility(View.GONE);
			myImgView3.setVisibility(View.GONE);
			myImgView4.setVisibility(View.GONE);
			myImgView.setVisibility(View.VISIBLE);
		}
	}

	public void getConfig() {
		// getWritableDatabase is called and assigned before the isOpen check; if the query finds
		// no row, a00position keeps its current value, which is 9999 on first start.
		if( !(db=helper.getWritableDatabase()).isOpen() ) {
			System.out.println("讀取失敗，getConfig");
			return;
		}
		String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a00position' )";
		Cursor cursor = db.rawQuery(sql, null);
		// Only rows named 'a00position' can come back; FIELD_DATA must parse as an int.
		while (cursor.moveToNext()) {
			int intFIELD_NAME = cursor.getColumnIndex("FIELD_NAME");
			int intFIELD_DATA = cursor.getColumnIndex("FIELD_DATA");

			String strFIELD_NAME = cursor.getString(intFIELD_NAME);
			String strFIELD_DATA = cursor.getString(intFIELD_DATA);

			if( strFIELD_NAME.equals("a00position")) {
				a00position = Integer.parseInt(strFIELD_DATA);
			}
		}
		// Asks for both storage permissions with request code 3 when write access is not granted;
		// the result is not handled here.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE
			}, 3);
		}
		cursor.close();
		db.close();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// INSERT OR REPLACE keeps one row per FIELD_NAME: it saves the tapped row, sets
		// a02position to the sentinel and PlayIndexID to '0'.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a00position' ,  '"+ String.valueOf(position) + "' )" ;

		db=helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("保存頁面點選記錄:" + sql);

		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a02position' ,  '"+ String.valueOf(unusePOSITION) + "' )" ;
		db=helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("取消下一頁點選記錄:" + sql);

		sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '0' )";
		db.execSQL(sql);

		Intent intent = new Intent();
		Bundle bund = new Bundle();
		// Every target activity receives the tapped row's title as TitleSTR.
		bund.putString("TitleSTR",TitleOfArray[position]);

		if( position == 0 ) {
			NSDictionary rootDict = null;

			String nowDate = getToday(acc_date);
			// nowDate is "MM-dd". For "03-15", the file is "tra_daily_03.plist" and the entry is
			// allKeys[14].
			String strMonth = nowDate.substring(0,2);
			String strDay   = nowDate.substring(3,5);
			System.out.println("系統時間:" + nowDate);

			String audioPLIST = null;
			if( java.util.Locale.getDefault().equals(java.util.Locale.SIMPLIFIED_CHINESE) ) {
				// The month is reparsed and zero-padded, so "03" gives "sim_daily_03.plist" or
				// "tra_daily_03.plist".
				audioPLIST = "sim_daily_" + String.format("%02d",Integer.parseInt(strMonth)) + ".plist";
			}
			else {
				audioPLIST = "tra_daily_" + String.format("%02d",Integer.parseInt(strMonth)) + ".plist";
			}
			System.out.println("audioPLIST:"+audioPLIST);

			//解析Root Plist，「NSDictionary代表從plist裡面引用Dictionary資料」
			try {
				AssetManager assetManager = getAssets();
				rootDict = (NSDictionary)PropertyListParser.parse(assetManager.open(audioPLIST));
			}
			catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
			}

			// The day picks an entry by its place in the allKeys order, not by key name, so the
			// file's key order must match the days of the month.
			String allKeys[] = rootDict.allKeys();
			NSArray sub = (NSArray)rootDict.objectForKey(allKeys[Integer.parseInt(strDay)-1]);
			// The title saved as PlayTitleSTR is the first item of the day's first inner array.
			String playTitle = ((NSArray) sub.objectAtIndex(0)).objectAtIndex(0).toString();
			sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )";
			// Bound as a parameter, so quotes in the title do not break the statement.
			db.execSQL(sql, new Object[]{ playTitle });
			System.out.println(sql + " " + playTitle);

			String fileName = getString(R.string.a01toa02_plist);
			try {
				OutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
				// The whole day entry is serialized as an XML plist and written to the private
				// file named by the a01toa02_plist string.
				String plist_xml = sub.toXMLPropertyList();
				try { fos.write(plist_xml.getBytes()); } finally { fos.close(); }
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Stops b05PlayService before b03player opens with the new day's data.
			stopService(new Intent(this, b05PlayService.class));

			intent.setClass(this, b03player.class);
		}

		// Rows 1 and 2 both open a21menu and differ only in BookNum, 0 or 1; row 3 opens a31menu.
		if( position == 1 )  {
			intent.setClass(this, a21menu.class);
			bund.putInt("BookNum", 0);
		}
		if( position == 2 )  {
			intent.setClass(this, a21menu.class);
			bund.putInt("BookNum", 1);
		}

		if( position == 3 ) {
			intent.setClass(this, a31menu.class);
		}

		// The database is closed before the next activity starts; the same helper opens it again
		// on the next tap or in getConfig.
		db.close();

		intent.putExtras(bund);
		startActivity(intent);
	}

	public String getToday(int iDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		long currMillis = System.currentTimeMillis();
		// The 24L literal makes the product long, so large day offsets don't overflow int; for
		// example, iDate 2 subtracts 172,800,000 ms, which turns 03-01 of a non-leap year into
		// "02-27".
		long absMillis = currMillis - (iDate * 24L*60*60*1000);
		java.util.Date date = new java.util.Date(absMillis);
		return formatter.format(date);
	}

}
