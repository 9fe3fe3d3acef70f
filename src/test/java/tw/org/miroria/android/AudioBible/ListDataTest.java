/*
 * Robolectric tests that drive the list screens over the plist assets and check what each tap
 * hands on: the list written to the private file, the FIELDS rows it sets, and the next activity
 * it starts. Helpers imported from TestSupport do the clicking and read back the handed list, the
 * stored fields and the played sources.
 */
package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.AudioBible.TestSupport.*;

import android.content.Intent;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.org.miroria.android.AudioBibledrm.R;

/** The list screens over the plist assets (jobs 3, 4, 5, 15, 16, 17, 18). */
@RunWith(RobolectricTestRunner.class)
public class ListDataTest {

	/**
	 * This is captured when the test instance is built, before any test sets SIMPLIFIED_CHINESE,
	 * so restoreLocale can undo that change.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static NSArray dayOf(String asset, int day) throws Exception {
		NSDictionary days = (NSDictionary) parse(asset);
		// Day files map day keys to arrays. day is 1-based and is taken by position in allKeys, so
		// day 5 reads allKeys()[4].
		return (NSArray) days.objectForKey(days.allKeys()[day - 1]);
	}

	/** a00menu row 0, in `prefix`'s daily file: the day goes to the player, which plays it. */
	private static void todayGoesToThePlayer(String prefix) throws Exception {
		// Turned off so the service streams the address instead of downloading it, which is what
		// the assertion on the played source expects.
		setField("saveToSDCard", "0");
		List<DataSource> played = new ArrayList<>();
		decoder(played, 1000);
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		click(main, 0);
		b03player player = next(main, b03player.class);

		// The expected day follows the device date: for 03-05 the file is prefix + "03.plist" and
		// the day is 5.
		String today = new SimpleDateFormat("MM-dd").format(new Date());
		NSArray day = dayOf(prefix + today.substring(0, 2) + ".plist", Integer.parseInt(today.substring(3)));
		assertEquals(day, handedList());
		assertEquals(((NSArray) day.objectAtIndex(0)).objectAtIndex(0).toString(), field("PlayTitleSTR"));
		assertEquals("0", field("PlayIndexID"));
		service(player);
		// The first source played must be item 0's address, because nothing is saved and no
		// download is made.
		assertEquals(DataSource.toDataSource(address(day, 0)), played.get(0));
	}

	@Test
	public void todaysReadingsGoToThePlayer() throws Exception {
		todayGoesToThePlayer("tra_daily_");
	}

	@Test
	public void simplifiedChineseReadsTheSimFilesAndColumnOne() throws Exception {
		// restoreLocale puts the default back after this test.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		assertEquals("旧约圣经", rowText(main, 1));
		click(main, 1);
		assertEquals("创世记", rowText(next(main, a21menu.class), 0));
		todayGoesToThePlayer("sim_daily_");
	}

	@Test
	public void testamentsListBooksThenChapters() {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		click(main, 1);
		a21menu oldTestament = next(main, a21menu.class);
		assertEquals("AudioBible ● 舊約聖經", title(oldTestament));
		assertEquals(39, oldTestament.getListAdapter().getCount());
		assertEquals("創世記", rowText(oldTestament, 0));

		click(main, 2);
		a21menu newTestament = next(main, a21menu.class);
		assertEquals(27, newTestament.getListAdapter().getCount());
		click(newTestament, 3);
		a22menu chapters = next(newTestament, a22menu.class);
		assertEquals("AudioBible ● 約翰福音", title(chapters));
		assertEquals(2, chapters.getListAdapter().getCount());
		assertEquals("約翰福音 2", rowText(chapters, 1));
		assertEquals(R.drawable.icon_right, icon(row(chapters, 1)));
	}

	@Test
	public void planByMonthListsDaysWithTwoReadingsAndPlaysADay() throws Exception {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		click(main, 3);
		a31menu months = next(main, a31menu.class);
		assertEquals(12, months.getListAdapter().getCount());
		assertEquals("2月", rowText(months, 1));

		click(months, 1);
		a32menu days = next(months, a32menu.class);
		// February's day list has 29 rows, so the asset includes a leap day.
		assertEquals(29, days.getListAdapter().getCount());
		NSArray firstDay = dayOf("tra_daily_02.plist", 1);
		assertEquals("創世記 32", text(row(days, 0), R.id.Text01));
		assertEquals("馬可福音 4", text(row(days, 0), R.id.Text02));
		assertEquals(R.drawable.icon_right, icon(row(days, 0)));

		click(days, 0);
		// Tapping a day hands on that day's whole list and starts playback at index 0.
		assertEquals(firstDay, handedList());
		assertEquals("0", field("PlayIndexID"));
		assertEquals("AudioBible ● 創世記 32", title(next(days, b03player.class)));
	}

	@Test
	public void listFromExtrasPlaysTheTappedItem() throws Exception {
		NSArray genesis = oldTestamentBook("001 創世記");
		Intent intent = new Intent().putExtra("plistXML", genesis.toXMLPropertyList()).putExtra("TitleSTR", "001 創世記");
		a02menu list = Robolectric.buildActivity(a02menu.class, intent).setup().get();
		assertEquals("1.創世記 1", rowText(list, 0));
		assertEquals("2.創世記 2", rowText(list, 1));

		click(list, 1);
		assertEquals(genesis, handedList());
		// Tapping row 1 stores index 1, so the player starts at the second item of the handed list
		// instead of at its top.
		assertEquals("1", field("PlayIndexID"));
		assertEquals("AudioBible ● 創世記", title(next(list, b03player.class)));
	}

	@Test
	public void f0menuListsShowItsTitles() {
		for (Class<? extends android.app.ListActivity> type : List.of(a11menu.class, a12menu.class)) {
			android.app.ListActivity list = Robolectric.buildActivity(type).setup().get();
			assertEquals(4, list.getListAdapter().getCount());
			// The %s is expected to stay unformatted in these rows.
			assertEquals("今日讀經 %s", rowText(list, 0));
			assertEquals("按月讀經", rowText(list, 3));
		}
	}

	@Test
	public void monthsOpenTheirDayGroupsAndRememberTheirRow() throws Exception {
		a13menu months = Robolectric.buildActivity(a13menu.class).setup().get();
		assertEquals(12, months.getListAdapter().getCount());
		click(months, 2);
		a23menu days = next(months, a23menu.class);
		assertEquals(31, days.getListAdapter().getCount());
		NSArray firstDay = dayOf("tra_daily_03.plist", 1);
		for (int reading = 0; reading < 2; reading++) {
			assertEquals(((NSArray) firstDay.objectAtIndex(reading)).objectAtIndex(0).toString().substring(4),
					text(row(days, 0), reading == 0 ? R.id.Text01 : R.id.Text02));
		}
		// Tapping month row 2 stores a13position and leaves the next level's a03position unset.
		assertEquals("2", field("a13position"));
		assertNull(field("a03position"));
		a13menu again = Robolectric.buildActivity(a13menu.class).setup().get();
		// A stored position of 2 is shown with one row kept above it, so the first visible row is
		// 1.
		assertEquals(1, again.getListView().getFirstVisiblePosition());

		// a day's two readings open in a03menu, which plays them
		assertEquals(true, days.getListAdapter().isEnabled(4));
		click(days, 4);
		a03menu readings = next(days, a03menu.class);
		NSArray fifthDay = dayOf("tra_daily_03.plist", 5);
		assertEquals(2, readings.getListAdapter().getCount());
		assertEquals(((NSArray) fifthDay.objectAtIndex(1)).objectAtIndex(0).toString().substring(4), rowText(readings, 1));
		click(readings, 1);
		assertEquals(fifthDay, handedList());
		assertEquals("1", field("PlayIndexID"));
		next(readings, b03player.class);
	}

	@Test
	public void dailyByNumberPlaysTheDay() throws Exception {
		d01menu numbers = Robolectric.buildActivity(d01menu.class).setup().get();
		assertEquals(12, numbers.getListAdapter().getCount());
		assertEquals("01", rowText(numbers, 0));
		click(numbers, 0);
		d02menu days = next(numbers, d02menu.class);
		assertEquals(31, days.getListAdapter().getCount());
		assertEquals("01-05", rowText(days, 4));

		click(days, 4);
		// The day tap stops the running play service first. The service reads its list in
		// onCreate, so it picks up the new list when it is created again.
		assertEquals(b05PlayService.class.getName(), shadowOf(days).getNextStoppedService().getComponent().getClassName());
		assertEquals(dayOf("daily_01.plist", 5), handedList());
		// PlayTitleSTR keeps its 4-character prefix '005 ', which the player drops when it shows
		// the title.
		assertEquals("005 01-05", field("PlayTitleSTR"));
		assertEquals("0", field("PlayIndexID"));
		assertEquals("AudioBible ● 01-05", title(next(days, b03player.class)));
	}
}
