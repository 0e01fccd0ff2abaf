/*
 * Checks that the app's database helper brings a database to version 7, whether it starts empty or
 * from an older version-6 layout, and that every entity kind survives a store and reload. Each
 * test calls daoMaster, which opens the shared file "comos" through ComosOpenHelper and sets db;
 * close then shuts it after the test. Both tests check the table list and then run
 * assertStoresAndReadsBack, which fills one instance of each kind, inserts it and reads it back
 * through a second session.
 */
package com.siemens.industry.comos.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.siemens.industry.comos.ComosApplication;

@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

	/**
	 * Checked with containsAll, so other tables in the file do not fail the tests.
	 */
	private static final List<String> TABLES = Arrays.asList("PUZZLE", "PUZZLE_TILE", "CONTACT", "NEWS", "EVENT",
			"REFERENCE", "SERVICE", "VIDEO", "BROCHURE", "PARTNER");
	private static final Class<?>[] KINDS = { Puzzle.class, PuzzleTile.class, Contact.class, News.class, Event.class,
			Reference.class, Service.class, Video.class, Brochure.class, Partner.class };

	/**
	 * Set only by daoMaster, and close dereferences it, so every test must call daoMaster before
	 * it ends.
	 */
	private SQLiteDatabase db;

	@After
	public void close() {
		db.close();
	}

	@Test
	public void newDatabaseHoldsAllTablesAtVersion7AndStoresEachKind() throws Exception {
		DaoMaster master = daoMaster();
		assertEquals(7, db.getVersion());
		// Column 0 of sqlite_master rows is the object's name.
		assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type = 'table'", 0).containsAll(TABLES));
		assertStoresAndReadsBack(master);

		// ContactLoader.getMyContact finds the own contact through the Boolean property
		Contact mine = new Contact();
		mine.setMycontact(true);
		master.newSession().getContactDao().insert(mine);
		Set<Long> found = new HashSet<Long>();
		for (Contact contact : master.newSession().getContactDao().queryBuilder()
				.where(ContactDao.Properties.Mycontact.eq(true)).list()) {
			found.add(contact.getId());
		}
		assertTrue(found.contains(mine.getId()));
	}

	@Test
	public void version6DatabaseIsUpgradedTo7() throws Exception {
		// Uses the same file name as daoMaster, so ComosOpenHelper later opens this file. It
		// creates only five tables, with CONTACT lacking TEXT, WEBSITE, VCARD_TEXT and VCARD_IMAGE
		// and EVENT lacking EMAIL. The assertions that follow therefore pass only if opening at
		// version 7 adds those columns and the missing tables.
		SQLiteOpenHelper version6 = new SQLiteOpenHelper(ComosApplication.getAppContext(), "comos", null, 6) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				PuzzleDao.createTable(db, false);
				PuzzleTileDao.createTable(db, false);
				NewsDao.createTable(db, false);
				ReferenceDao.createTable(db, false);
				db.execSQL("CREATE TABLE 'CONTACT' ('_id' INTEGER PRIMARY KEY ,'CONTACTID' TEXT,'FIRSTNAME' TEXT,"
						+ "'LASTNAME' TEXT,'EMAIL' TEXT,'TITLE' TEXT,'POSITION' TEXT,'DEPARTMENT' TEXT,'COMPANY' TEXT,"
						+ "'MOBILEPHONE' TEXT,'PHONE' TEXT,'STREET' TEXT,'CITY' TEXT,'ZIP' TEXT,'COUNTRY' TEXT,"
						+ "'COUNTRYCODE' TEXT,'DATE' INTEGER,'MYCONTACT' INTEGER);");
				db.execSQL("CREATE TABLE 'EVENT' ('_id' INTEGER PRIMARY KEY ,'ITEMID' TEXT,'TITLE' TEXT,"
						+ "'DESCRIPTION' TEXT,'LINK_URL' TEXT,'IMAGE_URL' TEXT,'PUB_DATE' INTEGER,'START_DATE' INTEGER,"
						+ "'END_DATE' INTEGER,'LOCATION' TEXT,'LANGUAGE' TEXT,'READ' INTEGER,'REGISTERED' INTEGER);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Getting the database runs onCreate and stamps version 6; closing it lets the next helper
		// reopen the file.
		version6.getWritableDatabase().close();

		DaoMaster master = daoMaster();
		assertEquals(7, db.getVersion());
		assertTrue(names(db, "SELECT name FROM sqlite_master WHERE type = 'table'", 0).containsAll(TABLES));
		assertTrue(names(db, "PRAGMA table_info('CONTACT')", 1).containsAll(
				Arrays.asList("TEXT", "WEBSITE", "VCARD_TEXT", "VCARD_IMAGE")));
		assertTrue(names(db, "PRAGMA table_info('EVENT')", 1).contains("EMAIL"));
		assertStoresAndReadsBack(master);
	}

	/** Opens the database as MainActivity.daoMaster() does. */
	private DaoMaster daoMaster() {
		db = new ComosOpenHelper(ComosApplication.getAppContext(), "comos", null).getWritableDatabase();
		return new DaoMaster(db);
	}

	private static Set<String> names(SQLiteDatabase db, String sql, int column) {
		Set<String> names = new HashSet<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(column));
		}
		cursor.close();
		return names;
	}

	/** Stores one entity of each kind with a distinct value in every field and compares what a new session loads. */
	private static void assertStoresAndReadsBack(DaoMaster master) throws Exception {
		DaoSession session = master.newSession();
		DaoSession reader = master.newSession();
		// The counter runs across all kinds, so no two fields share a value. For example, a String
		// field at n=1 gets its name plus "1", a Boolean at n=2 gets true, and a Date at n=3 gets
		// 3000 ms. Any other type gets byte[]{n}, so every non-id field must be one of these five
		// types.
		int n = 0;
		for (Class<?> kind : KINDS) {
			Object entity = kind.getConstructor().newInstance();
			for (Field field : fields(kind)) {
				if (field.getName().equals("id")) {
					continue;
				}
				n++;
				Class<?> type = field.getType();
				field.set(entity, type == String.class ? field.getName() + n : type == Integer.class ? Integer.valueOf(n)
						: type == Boolean.class ? Boolean.valueOf(n % 2 == 0) : type == Date.class ? new Date(n * 1000L)
						: new byte[] { (byte) n });
			}
			long id = session.insert(entity);
			// Loaded through a separate session, so the values come back from the database rather
			// than from the inserting session.
			Object loaded = reader.load(kind, id);
			// This loop includes id, so the id on the inserted entity must equal the loaded one's.
			for (Field field : fields(kind)) {
				// assertEquals on arrays would compare identity, not content.
				if (field.getType() == byte[].class) {
					assertArrayEquals((byte[]) field.get(entity), (byte[]) field.get(loaded));
				} else {
					assertEquals(kind.getSimpleName() + "." + field.getName(), field.get(entity), field.get(loaded));
				}
			}
		}
	}

	private static List<Field> fields(Class<?> kind) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : kind.getDeclaredFields()) {
			// Made accessible before the static check because the loops set and read private
			// fields.
			field.setAccessible(true);
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}
}
