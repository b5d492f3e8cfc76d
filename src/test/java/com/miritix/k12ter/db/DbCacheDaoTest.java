/*
 * Runs the same save, replace and read sequence through five DAO caches via method references,
 * then clears four of them. check takes a save function and a read function, so each DAO is
 * exercised only through its own save and get methods. MailListDao is left uncleared, and the last
 * assertion shows that its row survives the other caches' clears.
 */
package com.miritix.k12ter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** The one-row-per-key caches: save, replace and read back through DBHelper/DBManager; clear. */
@RunWith(RobolectricTestRunner.class)
public class DbCacheDaoTest {

	@Test
	public void eachCacheKeepsOneRowPerKeyAndClears() {
		Context ctx = RuntimeEnvironment.getApplication();
		NoticeCacheDao notice = NoticeCacheDao.getInstance(ctx);
		SchoolGradeCourseDao sgc = SchoolGradeCourseDao.getInstance(ctx);
		ContactPersonDao contacts = ContactPersonDao.getInstance(ctx);
		MailListDao mail = MailListDao.getInstance(ctx);
		HomeWorkCacheDao homework = HomeWorkCacheDao.getInstance(ctx);

		check(notice::saveNoticeCache, notice::getNoticeCache);
		check(sgc::saveSchoolGradeCourseCache, sgc::getSchoolGradeCourse);
		check(contacts::saveContactPersonCache, contacts::getSafetyCache);
		check(mail::saveMailListCache, mail::getSafetyCache);
		check(homework::saveHomeWorkCache, homework::getHomeWorkCache);

		notice.clearCache();
		sgc.clearCache();
		// ContactPersonDao is cleared through a new instance rather than the singleton; the
		// singleton's read below still returns null, so both reach the same stored data.
		new ContactPersonDao(ctx).clearCache();
		homework.clearCache();
		assertNull(notice.getNoticeCache("10001"));
		assertNull(sgc.getSchoolGradeCourse("10001"));
		assertNull(contacts.getSafetyCache("10001"));
		assertNull(homework.getHomeWorkCache("10001"));
		// The mail list cache was never cleared, so it still holds the second value saved for
		// 10001.
		assertEquals("[{\"a\":2}]", mail.getSafetyCache("10001"));
	}

	/** A second save for a key replaces its row; keys do not mix; an unknown key reads null. */
	private static void check(BiConsumer<String, String> save, Function<String, String> get) {
		// Saving 10001 twice with 10002 in between shows that the later save replaces the earlier
		// row and leaves 10002 untouched; 10003 was never saved, so it reads null.
		save.accept("10001", "[{\"a\":1}]");
		save.accept("10002", "[]");
		save.accept("10001", "[{\"a\":2}]");
		assertEquals("[{\"a\":2}]", get.apply("10001"));
		assertEquals("[]", get.apply("10002"));
		assertNull(get.apply("10003"));
	}
}
