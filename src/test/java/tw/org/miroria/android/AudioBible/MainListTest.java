/*
 * Drives the launcher a00menu, the book list a04book, the chapter list a03menu and the monthly
 * list a31menu under Robolectric, checking row texts, icons, colours, menus and the screen each
 * tap starts. Each test builds its screens fresh with setup(). A tap is followed by
 * TestSupport.next, which takes the Intent the shadow recorded, asserts its target class and
 * builds that screen from the same Intent. Rows are inflated straight from each list adapter, so
 * the checks see what the adapter would draw rather than a laid-out list.
 */
package tw.org.miroria.android.AudioBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.AudioBible.TestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.org.miroria.android.AudioBibledrm.R;

/** The launcher screen, the book list, about, the menus and the row memory (jobs 1, 2, 6, 11, 13, 14). */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	/**
	 * Formats the date daysBack days before now as month-day, the suffix the first row carries; a
	 * negative value gives a later day, so -1 is tomorrow. The long literal keeps the product in
	 * long: 30 days is 2,592,000,000 ms, past the int limit.
	 */
	private static String day(int daysBack) {
		return new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - daysBack * 86400000L));
	}

	@Test
	public void mainListShowsTodayAndAsksForStorage() {
		// setup() takes the activity through create, start and resume, so the permission request
		// asserted below is already recorded by the shadow.
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		assertEquals("AudioBible", title(main));
		// Four rows: the dated daily row first, then three fixed rows.
		assertEquals(4, main.getListAdapter().getCount());
		assertEquals("今日讀經 " + day(0), rowText(main, 0));
		assertEquals("舊約聖經", rowText(main, 1));
		assertEquals("新約聖經", rowText(main, 2));
		assertEquals("按月讀經", rowText(main, 3));
		// Only the first permission of the last request is compared.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void dateButtonsMoveTheDay() {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		// Two presses back give the date two days ago; reset then returns to today, and next moves
		// one day ahead.
		main.findViewById(R.id.btn_date_pre).performClick();
		main.findViewById(R.id.btn_date_pre).performClick();
		assertEquals("今日讀經 " + day(2), rowText(main, 0));
		main.findViewById(R.id.btn_date_rst).performClick();
		assertEquals("今日讀經 " + day(0), rowText(main, 0));
		main.findViewById(R.id.btn_date_nex).performClick();
		assertEquals("今日讀經 " + day(-1), rowText(main, 0));
		// Starting from tomorrow, 31 presses back land on 30 days ago, so each press moves exactly
		// one day with no stop inside a month.
		for (int i = 0; i < 31; i++) main.findViewById(R.id.btn_date_pre).performClick();
		assertEquals("今日讀經 " + day(30), rowText(main, 0));
	}

	@Test
	public void bookListShowsTestamentsAndBooksAndPlaysAChapter() throws Exception {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		// This start is consumed by next() so that the Intent read after the menu click is the one
		// that click started.
		main.onClickShowMenu3(null);
		next(main, a04book.class);
		// Menu item 2 opens the book list as well, and it is this second instance that is
		// inspected.
		shadowOf(main).clickMenuItem(2);
		a04book books = next(main, a04book.class);

		// Two header rows plus 39 and 27 book rows make 68, with headers at positions 0 and 40 and
		// book n at position n before the second header, n + 1 after it.
		assertEquals(2 + 39 + 27, books.getListAdapter().getCount());
		assertEquals("舊約", rowText(books, 0));
		assertEquals(main.getColor(R.color.row_header), background(row(books, 0)));
		// Header rows are disabled in the adapter, so they take no taps.
		assertEquals(false, books.getListAdapter().isEnabled(0));
		assertEquals("1.創世記", rowText(books, 1));
		assertEquals("39.瑪拉基書", rowText(books, 39));
		assertEquals("新約", rowText(books, 40));
		assertEquals("40.馬太福音", rowText(books, 41));
		assertEquals("66.啟示錄", rowText(books, 67));

		click(books, 2);
		a03menu chapters = next(books, a03menu.class);
		assertEquals(2, chapters.getListAdapter().getCount());
		assertEquals("出埃及記 2", rowText(chapters, 1));
		assertEquals(R.drawable.icon_right, icon(row(chapters, 1)));

		click(chapters, 1);
		// The tapped row's index is stored as the string "1" in FIELDS, and the screen's two-row
		// list is written to the handoff file that handedList reads.
		assertEquals("1", field("PlayIndexID"));
		assertEquals(2, ((com.dd.plist.NSArray) handedList()).count());
		b03player player = next(chapters, b03player.class);
		assertEquals("AudioBible ● 出埃及記 2", title(player));
		assertEquals("出埃及記 2", text(player.getWindow().getDecorView(), R.id.play_title));
	}

	@Test
	public void aboutShowsTheVersion() {
		a00menu main = Robolectric.buildActivity(a00menu.class).setup().get();
		// The launcher's options menu has four items; item 0 is about.
		main.onClickShowMenu(null);
		assertEquals(4, shadowOf(main).getOptionsMenu().size());
		shadowOf(main).clickMenuItem(0);
		b01about about = next(main, b01about.class);
		assertEquals("Ver 2.2.12 DRM", text(about.getWindow().getDecorView(), R.id.about_version));
		assertEquals("AudioBible ● 關於", title(about));
	}

	/** Each screen's menu button opens its options menu, and each item opens its screen. */
	@Test
	public void menusOpenTheirScreens() throws Exception {
		// One set of extras serves every list screen: one book's plist XML, a title, a saved
		// position and a book number.
		Bundle list = new Bundle();
		list.putString("plistXML", oldTestamentBook("001 創世記").toXMLPropertyList());
		list.putString("TitleSTR", "001 創世記");
		list.putString("d01position", "1");
		list.putInt("BookNum", 0);
		// The copy keeps the month change out of the shared list bundle; month screens get "0" in
		// plistXML.
		Bundle month = new Bundle(list);
		month.putString("plistXML", "0");
		Object[][] screens = {
				{ a04book.class, list }, { a03menu.class, list }, { a11menu.class, list }, { a12menu.class, list },
				{ a21menu.class, list }, { a22menu.class, list }, { a13menu.class, list }, { a23menu.class, month },
				{ a31menu.class, list }, { a32menu.class, month }, { a02menu.class, list }, { d01menu.class, list },
				{ d02menu.class, list } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) s[0];
			Activity screen = Robolectric.buildActivity(type, new Intent().putExtras((Bundle) s[1])).setup().get();
			// No options menu exists before the button is pressed, so the menu read afterwards is
			// the one that press opened.
			assertNull(shadowOf(screen).getOptionsMenu());
			if (screen instanceof d01menu) screen.openOptionsMenu(); // d01menu has no menu button
			else type.getMethod("onClickShowMenu", android.view.View.class).invoke(screen, (Object) null);
			Menu menu = shadowOf(screen).getOptionsMenu();
			// Three items means the book list sits between about and settings; otherwise only
			// about and settings appear, with item ids counting from 0.
			boolean withBookList = menu.size() == 3;
			Class<?>[] opens = withBookList ? new Class<?>[] { b01about.class, a04book.class, b02config.class }
					: new Class<?>[] { b01about.class, b02config.class };
			// The class name is the assertion message, naming the screen that fails.
			assertEquals(type.getName(), opens.length, menu.size());
			for (int id = 0; id < opens.length; id++) {
				shadowOf(screen).clickMenuItem(id);
				assertEquals(type.getName(), opens[id].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void lastTappedRowIsHighlightedOnReturn() {
		Intent intent = new Intent().putExtra("TitleSTR", "按月讀經");
		a31menu months = Robolectric.buildActivity(a31menu.class, intent).setup().get();
		// Tapping row 5 stores it as the last-tapped row of this screen.
		click(months, 5);
		// A fresh screen built with the same Intent reads that row back, tints it and scrolls so
		// the row above it, 4, is first visible.
		a31menu again = Robolectric.buildActivity(a31menu.class, intent).setup().get();
		assertEquals(again.getColor(R.color.row_last), background(row(again, 5)));
		assertEquals(again.getColor(R.color.row_plain), background(row(again, 4)));
		assertEquals(4, again.getListView().getFirstVisiblePosition());
	}
}
