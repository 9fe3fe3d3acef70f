/*
 * Shows an about screen with the app name in a custom title bar and a version line built from the
 * installed package info. onCreate reads versionName and tags it " DRM" when the package name
 * contains "drm", else " PLAY". Both screen-size branches hide the four shortcut icons; the menu
 * icon is shown only on tablet-sized screens. The options menu is opened through a workaround that
 * reports LARGE on bigger screens.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tw.org.miroria.android.AudioBibledrm.R;

public class b01about extends Activity {

    // Screen Layout Size
    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * The mask isolates the size bits of screenLayout, so LARGE and XLARGE screens count as
     * tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//  AudioBible TITLE Bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.b01about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title); //  單列標題（主題）
		TextView tMain = (TextView) findViewById(R.id.title_txt);
		
		tMain.setText( getText(R.string.app_name) + " ● "   +  getString(R.string.str_about) );
		
		PackageManager manager = this.getPackageManager();
		PackageInfo info=null;
		String sVerName = null;
		String sPKG_Name = "";
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			sVerName = info.versionName;			
			sPKG_Name = info.packageName;			

			// "drm" anywhere in the package name, even inside a word, gives the " DRM" tag.
			if( sPKG_Name.lastIndexOf("drm") >= 0 ) sVerName = sVerName + " DRM" ;
		    else sVerName = sVerName + " PLAY" ;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup leaves the version line as just "Ver ".
			sVerName = "";
		}
 	   				
		((TextView) findViewById(R.id.about_version)).setText("Ver " + sVerName);
		
          // The two branches differ only in the menu icon: visible on tablets, hidden otherwise.
          if ( isTablet(getApplicationContext())){// 機器為平板 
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
			 
			        ico_more.setVisibility(View.GONE);
          }

	}
	
	
	//  點按螢幕時會呼叫showOptionsMenu()，透過openOptionsMenu()開啟選單	
    public void showOptionsMenu() {         openOptionsMenu();    }

	// 點按螢幕時會呼叫
	public void onClickShowMenu(View v) {
		invalidateOptionsMenu();
		showOptionsMenu();
	}

    
	/**
	 *  在超大螢幕上暫時以 LARGE 尺寸開啟選單
	 */
	@Override
	public void openOptionsMenu() {
		// Invalidates first so the menu is rebuilt before it opens. Above LARGE it is opened while
		// the configuration reports LARGE, then the original value is put back.
		this.invalidateOptionsMenu(); 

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


}
