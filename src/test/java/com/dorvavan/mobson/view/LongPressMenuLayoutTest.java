/*
 * Opens the long-press menu from the map and checks its two ways back. Adding a favorite stores
 * the pressed point's address and coordinates in the favorite table and puts the map layout back.
 * Back shows the map again without finishing the activity.
 */
package com.dorvavan.mobson.view;

import static com.dorvavan.mobson.view.NavitTest.Content;
import static com.dorvavan.mobson.view.NavitTest.LongPress;
import static com.dorvavan.mobson.view.NavitTest.MapChild;
import static com.dorvavan.mobson.view.NavitTest.StartNavit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongPressMenuLayoutTest {
	@Test
	public void addToFavoriteStoresThePointAndPutsTheMapBack() {
		Navit navit = StartNavit();
		NavitGraphics map = MapChild(navit, NavitGraphics.class);
		// Kept to check that the menu restores this very layout object, not a new one.
		Object map_layout = map.getParent();
		// 100 px right of the middle and 200 px above it.
		LongPress(map, map.getWidth() / 2f + 100, map.getHeight() / 2f - 200);
		LongPressMenuLayout menu = (LongPressMenuLayout) Content(navit);
		// 100 px right is lng 0.01 and 200 px up is lat 0.02; latitude comes first.
		assertEquals("0.02000, 0.01000", menu.address);

		navit.findViewById(R.id.add_to_favorite).performClick();
		assertSame(map_layout, Content(navit));
		// Read through NavitDatabase's shared connection.
		Cursor cursor = NavitDatabase.GetDB(navit, "Navit").rawQuery("SELECT address, lng, lat FROM favorite", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("0.02000, 0.01000", cursor.getString(0));
		// The coordinates are stored as text, so they are compared with String.valueOf of the
		// pressed point.
		assertEquals(String.valueOf(map.getLongPressGeo().lng), cursor.getString(1));
		assertEquals(String.valueOf(map.getLongPressGeo().lat), cursor.getString(2));
		cursor.close();
	}

	@Test
	public void backOnTheMenuPutsTheMapBackWithoutFinishing() {
		Navit navit = StartNavit();
		NavitGraphics map = MapChild(navit, NavitGraphics.class);
		LongPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
		navit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the press and the release of back are sent.
		navit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertSame(map.getParent(), Content(navit));
		assertFalse(navit.isFinishing());
	}
}
