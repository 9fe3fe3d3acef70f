/*
 * Plays the list file's items from the stored index onward, and saves PlayIndexID to FIELDS after
 * each one so the player screen can show the current item. For each item, play picks a source and
 * start prepares it. onPrepared then begins playback, and onCompletion moves to the next item,
 * stopping the service after the last. A download runs on a worker thread and posts its chosen
 * source back through handler, so the MediaPlayer is only driven from the main thread. Pause/play
 * commands arrive as later start intents.
 */
package tw.org.miroria.android.AudioBible;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import tw.org.miroria.android.AudioBibledrm.R;

/**
 * Plays the list a list screen wrote to R.string.a01toa02_plist, from PlayIndexID on, one item
 * after another. A recording saved in store_extsd_path plays from its file; when saveToSDCard is
 * '1' it is first downloaded there, under the name CheckDownLoad computes.
 */
public class b05PlayService extends Service
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/** b03player's pause/play: an extra COMMAND with the value PAUSE. */
	public static final String COMMAND = "command";
	public static final String PAUSE = "pause";

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;
	private DBOpenHelper helper = null;

	private NSArray rootArray = null;
	private int PlayIndexID = 0;
	private String store_extsd_path = "";
	private String saveToSDCard = "";

	private MediaPlayer player = null;
	private boolean started = false;
	private boolean paused = false;
	private Handler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		handler = new Handler();
		try {
			rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Settings are read only once, here, so changes made while the service runs apply only
		// after it is created again.
		getConfig();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The first start plays no matter what extras it has. Later starts are treated as
		// commands, and any start without PAUSE does nothing.
		if (!started) {
			started = true;
			play();
		} else if (PAUSE.equals(intent.getStringExtra(COMMAND))) {
			if (player.isPlaying()) {
				player.pause();
				paused = true;
			} else if (paused) {
				player.start();
				paused = false;
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service on
		// its own.
		return START_NOT_STICKY;
	}

	public void getConfig() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'PlayIndexID' , 'store_extsd_path' , 'saveToSDCard' )", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("FIELD_NAME"));
			String data = cursor.getString(cursor.getColumnIndex("FIELD_DATA"));
			if (name.equals("PlayIndexID")) PlayIndexID = Integer.parseInt(data);
			if (name.equals("store_extsd_path")) store_extsd_path = data;
			if (name.equals("saveToSDCard")) saveToSDCard = data;
		}
		cursor.close();
		db.close();
	}

	/** Plays item PlayIndexID: its saved file, else a download of it, else its address. */
	private void play() {
		NSArray singleSound = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		// Element 1 holds the address behind a 4-character prefix. The saved file name is the MD5
		// of the address, then its extension, then .nenc, so an address ending in .mp4 is saved as
		// 32 hex digits + .mp4.nenc.
		final String mp4url = singleSound.objectAtIndex(1).toString().substring(4);
		String ext_name = mp4url.substring(mp4url.lastIndexOf(".") + 1);
		final File saveExtFile = new File(store_extsd_path,
				DCSTools.getMD5(mp4url.getBytes()) + "." + ext_name + DCSTools.subNencCase);
		if (saveExtFile.exists()) {
			start(saveExtFile.getPath());
		} else if ("1".equals(saveToSDCard)) {
			new Thread(new Runnable() {
				public void run() {
					final String source = download(mp4url, saveExtFile) ? saveExtFile.getPath() : mp4url;
					handler.post(new Runnable() {
						public void run() {
							start(source);
						}
					});
				}
			}).start();
		} else {
			start(mp4url);
		}
	}

	/** Fetches url into file; a fetch that fails leaves no file behind. */
	private boolean download(String url, File file) {
		// The bytes go to a .part file that is renamed only after the whole stream is copied, so a
		// fetch that stops partway leaves nothing under the name that play checks with exists().
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			return part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
			return false;
		}
	}

	private void start(String source) {
		if (player == null) return; // the service ended while the download ran
		try {
			player.reset();
			player.setDataSource(source);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A source that cannot be set is treated as finished, so playback skips to the next
			// item, or stops after the last one.
			onCompletion(player);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/** Moves on to the next item, and stops after the last one. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With 3 items and PlayIndexID 2, 3 >= 3 stops the service; at index 1 it moves on to
		// index 2 and saves it.
		if (PlayIndexID + 1 >= rootArray.count()) {
			stopSelf();
			return;
		}
		PlayIndexID++;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' , ? )",
				new Object[] { String.valueOf(PlayIndexID) });
		db.close();
		play();
	}

	@Override
	public void onDestroy() {
		player.release();
		player = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
