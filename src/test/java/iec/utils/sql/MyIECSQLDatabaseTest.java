/*
 * Tests the table helper on a database named test.db with an id key column and a chosen list of
 * other columns. It covers insert-or-update, reads by column name or index, sorted and filtered id
 * lists, and deletion, then reopens the table with one more column. The Table subclass supplies
 * the schema through overrides that the base constructor already calls.
 */
package iec.utils.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyIECSQLDatabaseTest {

	static class Table extends MyIECSQLDatabase {
		final String[] columns;

		Table(Context c, String... columns) {
			super(c);
			this.columns = columns;
		}

		@Override
		public String getDatabaseName() {
			return "test.db";
		}

		@Override
		public String getMainProperty() {
			return "id";
		}

		// read in super(): the columns are not set yet, so count them from a static
		static String[] next;

		@Override
		public String getSubPropertyAt(int index) {
			// Until the constructor body runs, columns is null and the static array set by open
			// answers instead, so tables must be made through open.
			return (columns != null ? columns : next)[index];
		}

		@Override
		public int getSubPropertyCount() {
			return (columns != null ? columns : next).length;
		}

		@Override
		public String getTableName() {
			return "items";
		}

		static Table open(String... columns) {
			next = columns;
			return new Table(RuntimeEnvironment.getApplication(), columns);
		}
	}

	@Test
	public void rowsAreUpsertedReadListedDeletedAndKeptWhenAColumnIsAdded() {
		Table t = Table.open("name", "price");
		assertTrue(t.updateDatas("b", new String[] { "Beta", "20" }));
		assertTrue(t.updateDatas("a", new String[] { "alpha", "30" }));
		assertTrue(t.updateDatas("c", new String[] { "Gamma", "10" }));
		// The three-argument form changes one column of an existing row and leaves the other
		// columns as they were.
		assertTrue(t.updateDatas("a", "price", "5"));
		assertEquals("5", t.getDataByMainPrpt("a", "price"));
		assertEquals("alpha", t.getDataByMainPrpt("a", 0));
		// An unknown column name gives null rather than an error.
		assertNull(t.getDataByMainPrpt("a", "missing"));
		assertArrayEquals(new String[] { "Beta", "20" }, t.getDataByMainPrpt("b"));
		// Ascending by name gives alpha, Beta, Gamma; in plain byte order Beta and Gamma would
		// come before alpha, so the sort is expected to ignore case.
		assertEquals(Arrays.asList("a", "b", "c"), t.getAllId("name", true));
		// false sorts descending, and the selection with its argument drops alpha, leaving Gamma
		// then Beta.
		assertEquals(Arrays.asList("c", "b"), t.getAllId("name", false, "name<>?", new String[] { "alpha" }));
		assertTrue(t.deleteDatas("b"));
		assertEquals(Arrays.asList("a", "c"), t.getAllId());
		t.closeDB();

		// Reopening with a third column keeps the stored rows; old rows read null in the new
		// column until it is written.
		t = Table.open("name", "price", "icon");
		assertArrayEquals(new String[] { "alpha", "5", null }, t.getDataByMainPrpt("a"));
		assertTrue(t.updateDatas("c", "icon", "c.png"));
		assertEquals("c.png", t.getDataByMainPrpt("c", "icon"));
		t.closeDB();
	}
}
