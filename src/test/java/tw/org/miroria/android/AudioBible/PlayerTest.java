/*
 * Plays chapters through b03player and b05PlayService against a local HTTP server that answers
 * every path with the same short body. The shadow decoder from TestSupport records each data
 * source handed to a player and makes each recording last 1000 ms. A test taps a chapter in
 * a22menu, builds the player from the Intent that tap started, then builds the service from the
 * Intent the player started, and advances the main looper to move playback on. Saved recordings
 * are files named by TestSupport.savedFile inside the folder stored under store_extsd_path, and
 * tests create, read or expect them there alongside the row icons that reflect them.
 */
package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.AudioBible.TestSupport.*;

import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tw.org.miroria.android.AudioBibledrm.R;

/** The player and its service, saved recordings and their deletion (jobs 4, 7, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Served for every path, so a downloaded file must hold exactly these bytes.
	 */
	private static final byte[] RECORDING = "a recording".getBytes();
	/**
	 * Filled in call order by the decoder, one entry per source a player is given.
	 */
	private final List<DataSource> played = new ArrayList<>();
	private HttpServer server;

	@Before
	public void audioServer() throws Exception {
		decoder(played, 1000);
		// Port 0 lets the system choose a free port, read back through getAddress, so chapter
		// addresses always point at this server.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The declared length equals the body, so the client reads the whole body and no more.
			exchange.sendResponseHeaders(200, RECORDING.length);
			exchange.getResponseBody().write(RECORDING);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Two chapters of a book, as a21menu hands them to a22menu, served by `port`. */
	private static Intent chapters(int port) {
		// Each item pairs a numbered title with a numbered address; the address carries the same
		// four-character prefix that TestSupport.address strips.
		String list = "((\"001 創世記 1\",\"001 http://localhost:" + port + "/ot/01/001.mp3\"),"
				+ "(\"002 創世記 2\",\"002 http://localhost:" + port + "/ot/01/002.mp3\"))";
		try {
			// The text-form list is parsed and re-emitted as XML, the form the screen reads from
			// plistXML.
			return new Intent().putExtra("plistXML", com.dd.plist.PropertyListParser.parse(list.getBytes("UTF-8")).toXMLPropertyList())
					.putExtra("TitleSTR", "001 創世記");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	private static void idle(int ms) {
		// Advances the shadow clock, so posted work and player completions due within ms run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Long press on a row, then entry 0 of str_row_delete. */
	private static void deleteRow(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// A long press opens a dialog whose list holds the row actions.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listExample);
		assertEquals("刪除", menu.getAdapter().getItem(0));
		menu.performItemClick(null, 0, 0);
	}

	@Test
	public void playsFromTheTappedChapterThenTheNextThenStops() {
		// With saving off, the service plays the address itself, so played receives the URL.
		setField("saveToSDCard", "0");
		a22menu chapters = Robolectric.buildActivity(a22menu.class, chapters(server.getAddress().getPort())).setup().get();
		click(chapters, 0);
		org.robolectric.android.controller.ActivityController<b03player> screen =
				Robolectric.buildActivity(b03player.class, shadowOf(chapters).getNextStartedActivity()).setup();
		b05PlayService service = service(screen.get());
		// Runs the queued prepare and start of the first chapter.
		idle(0);
		assertEquals(List.of(DataSource.toDataSource(url("/ot/01/001.mp3"))), played);

		// After 1000 ms the first recording completes, and the service moves to the next chapter
		// and stores index "1".
		idle(1000);
		assertEquals(DataSource.toDataSource(url("/ot/01/002.mp3")), played.get(1));
		assertEquals("1", field("PlayIndexID"));
		// Pausing and resuming makes the screen show the chapter now playing.
		screen.pause().resume();
		assertEquals("創世記 2", text(screen.get().getWindow().getDecorView(), R.id.play_title));

		idle(1000);
		// No third chapter follows, so once the second ends the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pausePlayAndStopActOnTheService() {
		setField("saveToSDCard", "0");
		List<MediaPlayer> players = new ArrayList<>();
		// Collects each MediaPlayer as it is made, so the one the service plays can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		a22menu chapters = Robolectric.buildActivity(a22menu.class, chapters(server.getAddress().getPort())).setup().get();
		click(chapters, 0);
		b03player screen = next(chapters, b03player.class);
		Intent start = shadowOf(screen).getNextStartedService();
		// The service is built from the player's start Intent with start id 1; each later button
		// press starts it again with a new Intent, delivered here with ids 2 and 3.
		ServiceController<b05PlayService> service = Robolectric.buildService(b05PlayService.class, start).create().startCommand(0, 1);
		idle(0);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());

		// The same button toggles: the first press pauses and the second resumes.
		screen.findViewById(R.id.btn_pause).performClick();
		service.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 2);
		assertFalse(player.isPlaying());
		screen.findViewById(R.id.btn_pause).performClick();
		service.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 3);
		assertTrue(player.isPlaying());

		screen.findViewById(R.id.btn_stop).performClick();
		assertEquals(b05PlayService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		// Destroying the service releases its player, leaving the shadow in END.
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void downloadIsSavedShownAndDeleted() throws Exception {
		// saveToSDCard is left at its default, which SettingsTest shows checked, so the service
		// downloads before playing.
		a22menu chapters = Robolectric.buildActivity(a22menu.class, chapters(server.getAddress().getPort())).setup().get();
		click(chapters, 0);
		service(next(chapters, b03player.class));
		// The download runs off the main thread, so the main looper is pumped until something
		// plays.
		waitFor(() -> !played.isEmpty());

		File saved = savedFile(field("store_extsd_path"), url("/ot/01/001.mp3"));
		assertEquals(DataSource.toDataSource(saved.getPath()), played.get(0));
		assertArrayEquals(RECORDING, Files.readAllBytes(saved.toPath()));
		// The folder holds only this one file.
		assertEquals(1, saved.getParentFile().list().length);

		// onStart re-reads saved files, so row 0 now carries the saved icon.
		chapters.onStart();
		assertEquals(R.drawable.ic_save_plist, icon(row(chapters, 0)));
		assertEquals(R.drawable.icon_right, icon(row(chapters, 1)));
		deleteRow(chapters, 0);
		assertFalse(saved.exists());
		assertEquals(R.drawable.icon_right, icon(row(chapters, 0)));
	}

	@Test
	public void savedRecordingPlaysFromItsFile() throws Exception {
		File saved = savedFile(field("store_extsd_path"), url("/ot/01/002.mp3"));
		Files.write(saved.toPath(), RECORDING);
		// With the file in place and the server down, playing from the file shows no fetch was
		// needed.
		server.stop(0);
		a22menu chapters = Robolectric.buildActivity(a22menu.class, chapters(server.getAddress().getPort())).setup().get();
		click(chapters, 1);
		service(next(chapters, b03player.class));
		idle(0);
		assertEquals(List.of(DataSource.toDataSource(saved.getPath())), played);
	}

	@Test
	public void addressThatCannotBeFetchedLeavesNoFile() throws Exception {
		// The server is down, so the download fails and the service falls back to the address.
		server.stop(0);
		a22menu chapters = Robolectric.buildActivity(a22menu.class, chapters(server.getAddress().getPort())).setup().get();
		click(chapters, 0);
		service(next(chapters, b03player.class));
		waitFor(() -> !played.isEmpty());
		assertEquals(DataSource.toDataSource(url("/ot/01/001.mp3")), played.get(0));
		// A failed fetch must leave no partial file in the folder.
		assertEquals(0, new File(field("store_extsd_path")).list().length);
	}

	@Test
	public void savedRecordingsAreDeletedFromBookAndPlanLists() throws Exception {
		String folder = field("store_extsd_path");
		NSArray exodus = oldTestamentBook("002 出埃及記");
		File chapter = savedFile(folder, address(exodus, 0));
		Files.write(chapter.toPath(), RECORDING);
		a03menu book = Robolectric.buildActivity(a03menu.class,
				new Intent().putExtra("plistXML", exodus.toXMLPropertyList()).putExtra("TitleSTR", "002 出埃及記")).setup().get();
		assertEquals(R.drawable.ic_save_plist, icon(row(book, 0)));
		deleteRow(book, 0);
		assertFalse(chapter.exists());
		assertEquals(R.drawable.icon_right, icon(row(book, 0)));

		// The first key that allKeys returns picks the day whose first two readings are saved.
		NSDictionary june = (NSDictionary) parse("tra_daily_06.plist");
		NSArray firstDay = (NSArray) june.objectForKey(june.allKeys()[0]);
		List<File> readings = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			readings.add(savedFile(folder, address(firstDay, i)));
			Files.write(readings.get(i).toPath(), RECORDING);
		}
		// Here plistXML carries the month index as text: "5" opens June.
		a32menu plan = Robolectric.buildActivity(a32menu.class,
				new Intent().putExtra("plistXML", "5").putExtra("TitleSTR", "6月")).setup().get();
		assertEquals(R.drawable.ic_save_plist, icon(row(plan, 0)));
		// Deleting a plan row removes every saved reading of that day, so both files go.
		deleteRow(plan, 0);
		assertFalse(readings.get(0).exists());
		assertFalse(readings.get(1).exists());
		assertEquals(R.drawable.icon_right, icon(row(plan, 0)));
	}
}
