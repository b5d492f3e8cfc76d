/*
 * Opens SearchPeopleActivity from the parents tab and from the teachers tab, in each case by
 * tapping the tab's search field and catching the activity it starts for a result. Each search
 * filters as text is typed. Tapping a row opens its action area, and the actions start a call, an
 * SMS or a chat intent. For the parents tab, delivering the search's result back to the host
 * starts the tab header's slide-back animation.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.fragment.ConstactFragment;
import com.miritix.k12ter.fragment.ContactsParentsTest;
import com.miritix.k12ter.fragment.MailListFragment;
import com.miritix.k12ter.view.IphoneTreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Search opened from either contacts tab, filtering as typed, with the row actions. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

	/** Taps the tab's search field, waits for the slide, opens the search screen it starts. */
	private static SearchPeopleActivity openSearch(Fragment tab, int fieldId, final FragmentActivity host,
			ShadowActivity.IntentForResult[] started) {
		// The tap starts a slide first, so the started intent is polled for rather than read at
		// once.
		tab.getView().findViewById(fieldId).performClick();
		assertTrue(TestSupport.waitUntil(() -> {
			// Stored in the caller's array so the caller can later send a result back for this
			// same request.
			started[0] = shadowOf(host).getNextStartedActivityForResult();
			return started[0] != null;
		}, 5000));
		return Robolectric.buildActivity(SearchPeopleActivity.class, started[0].intent).setup().get();
	}

	private static ListView typed(SearchPeopleActivity search, String text) {
		((EditText) search.findViewById(R.id.serach_activity_people)).setText(text);
		ListView lv = (ListView) search.findViewById(R.id.serach_people_listv);
		// The condition never holds, so this only pumps the main looper for about 50 ms while the
		// filter applies.
		TestSupport.waitUntil(() -> false, 50);
		return lv;
	}

	private static String name(ListView lv, int i) {
		// Reads a laid-out child view, so i must be a row currently on screen.
		return ((TextView) lv.getChildAt(i).findViewById(R.id.contact_list_item_name)).getText().toString();
	}

	@Test
	public void parentsSearchFiltersAndActsThenHeaderSlidesBack() {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		// Empties the contact cache so the tree is filled by a fresh load.
		ContactPersonDao.getInstance(RuntimeEnvironment.getApplication()).clearCache();
		FragmentActivity[] hosts = new FragmentActivity[1];
		// The helper builds the fragment in a host activity and returns that host through the
		// one-element array.
		ConstactFragment tab = ContactsParentsTest.tab(ConstactFragment.class, hosts);
		FragmentActivity host = hosts[0];
		final IphoneTreeView tree = (IphoneTreeView) tab.getView().findViewById(R.id.iphone_tree_view);
		// The tree is ready once it shows two groups; the wait allows up to 10 s.
		assertTrue(TestSupport.waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 2, 10000));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		SearchPeopleActivity search = openSearch(tab, R.id.serach_people, host, started);

		ListView lv = typed(search, "刘");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("刘洋", name(lv, 0));
		// Clearing the field gives an empty list, not the full contact list.
		assertEquals(0, typed(search, "").getAdapter().getCount());
		lv = typed(search, "孙");
		View row = lv.getChildAt(0);
		// A row tap reveals the row's action area, checked next.
		lv.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.child_note_cons_rl2).getVisibility());
		row.findViewById(R.id.child_note_cons_c_ll1).performClick();
		// The first action dials the contact's phone number.
		assertEquals("tel:13800000003", shadowOf(search).getNextStartedActivity().getDataString());
		row.findViewById(R.id.child_note_cons_c_ll3).performClick();
		// The third action opens a chat addressed as the contact's id plus "@" and the XMPP
		// domain.
		assertEquals("20003@" + Globals.XMPP_DOMAIN, shadowOf(search).getNextStartedActivity().getStringExtra("from"));

		// returning slides the tab's header back
		View header = tab.getView().findViewById(R.id.fragment_constact_fanode);
		// Clears any animation first, so the non-null animation checked below must have been
		// started by the result.
		header.clearAnimation();
		// Returns a cancel result to the host for the original request intent.
		shadowOf(host).receiveResult(started[0].intent, Activity.RESULT_CANCELED, new Intent());
		assertNotNull(header.getAnimation());
	}

	@Test
	public void teachersSearchCallsShortNumberAndSmsMobile() {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		FragmentActivity[] hosts = new FragmentActivity[1];
		MailListFragment tab = ContactsParentsTest.tab(MailListFragment.class, hosts);
		FragmentActivity host = hosts[0];
		final ListView list = (ListView) tab.getView().findViewById(R.id.lvContact);
		// The teachers list is loaded once five rows are laid out.
		assertTrue(TestSupport.waitUntil(() -> list.getChildCount() == 5, 10000));
		SearchPeopleActivity search = openSearch(tab, R.id.serach_people_mail, host,
				new ShadowActivity.IntentForResult[1]);

		ListView lv = typed(search, "王");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("王芳", name(lv, 0));
		View row = lv.getChildAt(0);
		lv.performItemClick(row, 0, 0);
		row.findViewById(R.id.child_note_cons_c_ll1).performClick();
		// For teachers, the call action dials the short number while the SMS action uses the
		// mobile number.
		assertEquals("tel:6001", shadowOf(search).getNextStartedActivity().getDataString());
		row.findViewById(R.id.child_note_cons_c_ll2).performClick();
		assertEquals("smsto:13900000001", shadowOf(search).getNextStartedActivity().getDataString());
	}
}
