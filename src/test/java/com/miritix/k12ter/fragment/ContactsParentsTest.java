/*
 * Exercises ConstactFragment, the parents page of the contacts tab. The page loads classes and
 * students from the server or from ContactPersonDao's cache, shows them in an IphoneTreeView, and
 * opens a per-student bar with call, SMS and chat actions. tab() builds the same fragment nesting
 * for both contact tests and is also used by ContactsTeachersTest. row() and tap() turn a group
 * and child index into the row view on screen, so the group must be expanded and laid out before
 * they are used.
 */
package com.miritix.k12ter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.miritix.k12.model.PClasses;
import com.miritix.k12.model.PStudent;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.view.IphoneTreeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The parents tab (ConstactFragment) against the interface server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsParentsTest {

	/**
	 * Opens the contacts tab as MainActivity shows it (MailPersonFragment in a FragmentActivity), switches
	 * to the parents or teachers page with its button and returns that page's fragment.
	 */
	public static <T extends Fragment> T tab(Class<T> page, FragmentActivity[] host) {
		// The host activity goes back through the array because the method already returns the
		// page fragment, and callers need both.
		host[0] = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MailPersonFragment contacts = new MailPersonFragment();
		host[0].getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commit();
		// Running pending transactions on the activity's manager and then on MailPersonFragment's
		// child manager makes the add and its child pages take effect now, so the views exist
		// before the click.
		host[0].getSupportFragmentManager().executePendingTransactions();
		contacts.getChildFragmentManager().executePendingTransactions();
		// The teachers class selects the mail button; any other class selects the parents button.
		contacts.getView().findViewById(page == MailListFragment.class ? R.id.btn_mail_fragment : R.id.btn_cons_fragment)
				.performClick();
		// Runs the page switch before searching; the fragment found must not be hidden, which
		// shows that the button brought it forward.
		contacts.getChildFragmentManager().executePendingTransactions();
		for (Fragment f : contacts.getChildFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				assertFalse(f.isHidden());
				return page.cast(f);
			}
		}
		// Reached when no child fragment is of the requested class.
		throw new AssertionError("no " + page);
	}


	private static View row(IphoneTreeView tree, int group, int child) {
		// Packs group and child into a position, converts it to the flat list index and subtracts
		// the first visible position, because getChildAt only indexes views on screen; a row that
		// is not on screen gives null.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return tree.getChildAt(flat - tree.getFirstVisiblePosition());
	}

	/** Taps a student row as the list does and returns the tapped view (its action bar listeners are set). */
	private static View tap(IphoneTreeView tree, int group, int child) {
		View v = row(tree, group, child);
		// performItemClick with the flat position runs the tree's item click handling as a real
		// tap would.
		tree.performItemClick(v, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return v;
	}

	@Test
	public void fetchesClassesThenCallSmsChatPerStudent() {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		// Clearing the contacts cache makes the first load come from the server, which shows
		// LodingDialog.
		ContactPersonDao.getInstance(RuntimeEnvironment.getApplication()).clearCache();
		FragmentActivity[] host = new FragmentActivity[1];
		ConstactFragment fragment = tab(ConstactFragment.class, host);
		FragmentActivity activity = host[0];
		assertTrue(ShadowDialog.getLatestDialog() instanceof LodingDialog);
		final IphoneTreeView tree = (IphoneTreeView) fragment.getView().findViewById(R.id.iphone_tree_view);
		// The server returns two classes; once they arrive the loading dialog is closed and the
		// fetched list has been written to the cache.
		assertTrue(TestSupport.waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 2, 10000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("一年级1班", ((PClasses) tree.getExpandableListAdapter().getGroup(0)).getClassName());
		assertNotNull(ContactPersonDao.getInstance(activity).getSafetyCache("10001"));

		tree.expandGroup(1);
		// A condition that never holds turns waitUntil into a plain 50 ms wait, letting the
		// expanded rows lay out.
		TestSupport.waitUntil(() -> false, 50);
		assertEquals("孙悦", ((PStudent) tree.getExpandableListAdapter().getChild(1, 0)).getStudentName());

		// 孙悦 (member, phone): call, SMS, chat
		View sun = tap(tree, 1, 0);
		// The tap shows the student's action bar; its three buttons dial, open SMS and open chat.
		assertEquals(View.VISIBLE, sun.findViewById(R.id.child_note_cons_rl2).getVisibility());
		sun.findViewById(R.id.child_note_cons_c_ll1).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Dial and SMS use the student's phone, and chat passes the member id at XMPP_DOMAIN as
		// from, together with the student name.
		assertEquals("tel:13800000003", call.getDataString());
		sun.findViewById(R.id.child_note_cons_c_ll2).performClick();
		assertEquals("smsto:13800000003", shadowOf(activity).getNextStartedActivity().getDataString());
		sun.findViewById(R.id.child_note_cons_c_ll3).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20003@" + Globals.XMPP_DOMAIN, chat.getStringExtra("from"));
		assertEquals("孙悦", chat.getStringExtra("stuName"));

		// 周杰 (no member id, no phone): opening his bar closes 孙悦's; actions toast
		TestSupport.waitUntil(() -> false, 50);
		View zhou = tap(tree, 1, 1);
		// With no phone the dial button toasts cannot_find_phoe, with no member id the chat button
		// toasts call_qq_msgs_nomember, and neither starts an activity.
		zhou.findViewById(R.id.child_note_cons_c_ll1).performClick();
		assertEquals(activity.getString(R.string.cannot_find_phoe), TestSupport.lastToast());
		zhou.findViewById(R.id.child_note_cons_c_ll3).performClick();
		assertEquals(activity.getString(R.string.call_qq_msgs_nomember), TestSupport.lastToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		TestSupport.waitUntil(() -> false, 50);
		// Only one bar is open at a time: tapping the second student hid the first student's bar.
		assertEquals(View.GONE, row(tree, 1, 0).findViewById(R.id.child_note_cons_rl2).getVisibility());
		assertEquals(View.VISIBLE, row(tree, 1, 1).findViewById(R.id.child_note_cons_rl2).getVisibility());

		// pull to refresh fetches again, without the loading dialog
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.constafrag_swipe);
		// Resetting ShadowDialog lets the null check below show that a refresh puts up no loading
		// dialog.
		ShadowDialog.reset();
		swipe.setRefreshing(true);
		// onRefresh is called directly, as the swipe gesture would call it; refreshing is set
		// first, so the fragment clearing it marks the end of the fetch.
		fragment.onRefresh();
		assertTrue(TestSupport.waitUntil(() -> !swipe.isRefreshing(), 10000));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void cachedClassesShownWithoutFetchMembersFirst() {
		TestSupport.loginPrefs(RuntimeEnvironment.getApplication(), "10001", "王芳", true);
		// The cached class holds one student without a member id and one with a member id and
		// phone.
		ContactPersonDao.getInstance(RuntimeEnvironment.getApplication()).saveContactPersonCache("10001",
				"[{\"sclassId\":\"399\",\"className\":\"缓存班\",\"students\":[{\"studentName\":\"甲\",\"memberId\":\"\"},"
						+ "{\"studentName\":\"乙\",\"memberId\":\"29999\",\"contactsTel\":\"13800009999\"}]}]");
		ConstactFragment fragment = tab(ConstactFragment.class, new FragmentActivity[1]);
		final IphoneTreeView tree = (IphoneTreeView) fragment.getView().findViewById(R.id.iphone_tree_view);
		// Waits one second; with cached data no loading dialog may appear and the single cached
		// class is shown.
		TestSupport.waitUntil(() -> false, 1000);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("缓存班", ((PClasses) tree.getExpandableListAdapter().getGroup(0)).getClassName());
		// The student with a member id, although stored second, is listed first.
		assertEquals("乙", ((PStudent) tree.getExpandableListAdapter().getChild(0, 0)).getStudentName());
		assertEquals("甲", ((PStudent) tree.getExpandableListAdapter().getChild(0, 1)).getStudentName());

		// 甲's bar is open; a refresh brings the server's classes: no bar opens on a student nobody tapped
		tree.expandGroup(0);
		TestSupport.waitUntil(() -> false, 50);
		// Opening the second student's bar before the refresh sets up the check that the open
		// state does not carry over.
		assertEquals(View.VISIBLE, tap(tree, 0, 1).findViewById(R.id.child_note_cons_rl2).getVisibility());
		fragment.onRefresh();
		assertTrue(TestSupport.waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 2, 10000));
		TestSupport.waitUntil(() -> false, 50);
		// After the refresh a different student from the server sits at the same index, and that
		// student's bar is closed.
		assertEquals("赵敏", ((PStudent) tree.getExpandableListAdapter().getChild(0, 1)).getStudentName());
		assertEquals(View.GONE, row(tree, 0, 1).findViewById(R.id.child_note_cons_rl2).getVisibility());
	}
}
