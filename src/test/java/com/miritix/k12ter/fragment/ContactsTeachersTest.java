/*
 * Exercises MailListFragment, the teachers page. It shows a school's cached list first and
 * replaces it with the fetched one, sorts teachers by pinyin and puts a letter header at each new
 * initial. The test drives row taps, long presses, the group SMS button and the side bar by hand.
 * row() finds a row on screen by its displayed name, so checks stay valid after the list reloads
 * or re-sorts, and names() renders the rows as letter:name text for one compact assertion.
 */
package com.miritix.k12ter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.adapter.MailListAdapter;
import com.miritix.k12ter.custom.SideBar;
import com.miritix.k12ter.db.MailListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teachers tab (MailListFragment) against the interface server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTeachersTest {

	/** The row view (header excluded) whose name is the given teacher. */
	private static View row(ListView lv, String name) {
		// Searches only the views on screen; a child without a name view, such as the header, is
		// skipped by the null check.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.contact_list_item_name_mail);
			if (tv != null && name.equals(tv.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String names(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Starts at 1 to skip the header view at index 0; a letter is written only where the row's
		// catalog view is visible, which happens at the first teacher of each initial.
		for (int i = 1; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			TextView letter = (TextView) r.findViewById(R.id.contactitem_catalog);
			if (letter.getVisibility() == View.VISIBLE) {
				sb.append(letter.getText()).append(':');
			}
			sb.append(((TextView) r.findViewById(R.id.contact_list_item_name_mail)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void sortedByPinyinWithLettersCallSideBarAndGroupSms() {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		MailListDao dao = MailListDao.getInstance(RuntimeEnvironment.getApplication());
		// Caches one teacher under school 1001, so the page can show it before the fetch
		// completes.
		dao.saveMailListCache("1001", "[{\"id\":\"19999\",\"name\":\"缓存老师\"}]");
		FragmentActivity[] host = new FragmentActivity[1];
		MailListFragment fragment = ContactsParentsTest.tab(MailListFragment.class, host);
		FragmentActivity activity = host[0];
		final ListView lv = (ListView) fragment.getView().findViewById(R.id.lvContact);
		// the school's cached list first, then the fetched one, which replaces the cache
		assertEquals(1 + 1, lv.getAdapter().getCount());
		// a long press on the cached list: selection mode covers the teachers fetched after it too
		MailListAdapter adapter = (MailListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// getView on the wrapped adapter builds a row for position 0 and long-presses it, which
		// turns on selection mode in the adapter before the fetch arrives.
		adapter.getView(0, null, lv).findViewById(R.id.child_note_cons_rl1_mail).performLongClick();
		// Five children means the header plus the four fetched teachers.
		assertTrue(TestSupport.waitUntil(() -> lv.getChildCount() == 5, 10000));
		assertEquals(View.VISIBLE, row(lv, "张伟").findViewById(R.id.all_sendmsg_checkbox).getVisibility());
		row(lv, "张伟").findViewById(R.id.child_note_cons_rl1_mail).performLongClick();
		TestSupport.waitUntil(() -> false, 50);
		assertEquals("C:陈静 L:李军 W:王芳 Z:张伟", names(lv));
		// The fetched list has replaced the cached one under the school id.
		assertTrue(dao.getSafetyCache("1001").contains("陈静"));

		// call prefers the short number, else the mobile
		row(lv, "王芳").findViewById(R.id.child_note_cons_rl1_mail).performClick();
		TestSupport.waitUntil(() -> false, 50);
		View wang = row(lv, "王芳");
		assertEquals(View.VISIBLE, wang.findViewById(R.id.child_note_cons_rl2_maill).getVisibility());
		wang.findViewById(R.id.child_note_cons_c_ll1_maill).performClick();
		// This teacher has a short number, so it is dialled; the next teacher has none, so the
		// mobile is dialled.
		assertEquals("tel:6001", shadowOf(activity).getNextStartedActivity().getDataString());
		row(lv, "张伟").findViewById(R.id.child_note_cons_rl1_mail).performClick();
		TestSupport.waitUntil(() -> false, 50);
		// Opening another teacher's bar closed the first teacher's bar.
		assertEquals(View.GONE, row(lv, "王芳").findViewById(R.id.child_note_cons_rl2_maill).getVisibility());
		row(lv, "张伟").findViewById(R.id.child_note_cons_c_ll1_maill).performClick();
		assertEquals("tel:13900000003", shadowOf(activity).getNextStartedActivity().getDataString());

		// long press: selection mode; check two teachers; the group SMS button sends both mobiles
		row(lv, "陈静").findViewById(R.id.child_note_cons_rl1_mail).performLongClick();
		TestSupport.waitUntil(() -> false, 50);
		assertEquals(View.VISIBLE, row(lv, "陈静").findViewById(R.id.all_sendmsg_checkbox).getVisibility());
		row(lv, "陈静").findViewById(R.id.child_note_cons_rl1_mail).performClick();
		TestSupport.waitUntil(() -> false, 50);
		row(lv, "李军").findViewById(R.id.child_note_cons_rl1_mail).performClick();
		TestSupport.waitUntil(() -> false, 50);
		View send = fragment.getView().findViewById(R.id.mail_sendmsg_parent);
		assertEquals(View.VISIBLE, send.getVisibility());
		fragment.getView().findViewById(R.id.mail_sendmsg).performClick();
		// The SMS Intent joins the two checked teachers' mobiles with semicolons in a single smsto
		// URI.
		assertEquals("smsto:13900000004;13900000002", shadowOf(activity).getNextStartedActivity().getDataString());

		// side bar: touching Z shows the letter and jumps the (shortened) list to its first teacher
		lv.getLayoutParams().height = lv.getChildAt(1).getHeight();
		lv.requestLayout();
		TestSupport.waitUntil(() -> false, 50);
		SideBar bar = (SideBar) fragment.getView().findViewById(R.id.sideBar);
		long t = SystemClock.uptimeMillis();
		// A y of height times 25.5/27 is the middle of the 26th of 27 equal letter slots, the slot
		// the bar maps to Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		TextView dialog = (TextView) fragment.getView().findViewById(R.id.mail_list_dialog);
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		TestSupport.waitUntil(() -> false, 50);
		// The list must start at the adapter's first Z position, shifted by the header count
		// because adapter positions do not include the header.
		assertEquals(adapter.getPositionForSection('Z') + lv.getHeaderViewsCount(), lv.getFirstVisiblePosition());
	}
}
