/*
 * Robolectric tests for the income history screen, whose two pager tabs list bag income and pickup
 * income, and for the detail screen opened from a row. Data is seeded on the backend by scanning
 * bags and auditing them as an operator, or by creating, pricing, confirming and cancelling
 * orders. The tests check row text, paging through the footer, reloading when a page view is
 * recreated, the audit photo preview, and pull-to-refresh with no network.
 */
package com.bralatro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatro.user.preference.UserInfoPreference;
import com.bralatro.user.ui.ClassifyDetailActivity;
import com.bralatro.user.ui.IncomeHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The income history of bags and of pickups, and the details behind each row. */
public class IncomeHistoryJobsTest extends JobTest {

	/**
	 * Tab 0 lists bag income and tab 1 lists pickup income; each list sits in its own pager page.
	 */
	private static ListView list(IncomeHistoryActivity history, int tab) {
		return (ListView) page(history, R.id.viewpager, tab).findViewById(R.id.lv_income_history);
	}

	private static ClassifyDetailActivity openRow(IncomeHistoryActivity history, ListView list, int position) {
		// Builds the detail from the intent the row click started, as the system would.
		list.performItemClick(null, position, position);
		Intent detail = shadowOf(history).getNextStartedActivity();
		return Robolectric.buildActivity(ClassifyDetailActivity.class, detail).setup().get();
	}

	@Test
	public void bagIncomePagesTwentyAtATimeAndRefreshesFromTheStart() throws Exception {
		UserInfoPreference user = loggedInUser();
		for (int i = 1; i <= 21; i++) {
			call("/app/scan" + session(user) + "/H-" + i);
			// Audit arguments are bag id, kind (0 organic, 1 inorganic), an unqualified flag set
			// only for bag 21, the amount in hundredths, and a weight; bag 20 gets organic and
			// 2000, shown as 20.00.
			call("/operator/audit/H-" + i + "/" + (i % 2) + "/" + (i == 21 ? 1 : 0) + "/" + (i * 100) + "/1kg");
		}
		IncomeHistoryActivity history = Robolectric.buildActivity(IncomeHistoryActivity.class).setup().get();
		ListView list = list(history, 0);
		// Counts run two above the row count: 22 is the first page, the 20 newest bags.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals(string(R.string.unqualified), text(newest, R.id.tv_income));
		assertEquals(string(R.string.organic), text(list.getAdapter().getView(2, null, list), R.id.tv_classification));
		assertEquals("20.00", text(list.getAdapter().getView(2, null, list), R.id.tv_income));
		View footer = page(history, R.id.viewpager, 0).findViewById(R.id.footer_layout);
		assertTrue(shown(footer));
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 23);
		assertFalse(shown(footer));
		// Row 21 is bag 1, whose 100 shows as 1.00.
		assertEquals("1.00", text(list.getAdapter().getView(21, null, list), R.id.tv_income));
		// Recreating the tab's page view reloads it from the first page.
		recreatePageView(history, R.id.viewpager, 0);
		waitFor(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void bagDetailsShowIncomeOrThePhotosOfTheAudit() throws Exception {
		UserInfoPreference user = loggedInUser();
		call("/app/scan" + session(user) + "/Q-1");
		call("/operator/audit/Q-1/1/0/250/3.5kg");
		call("/app/scan" + session(user) + "/U-1");
		// Q-1 passes as inorganic with 250 at 3.5kg; U-1 is flagged unqualified and, being newer,
		// is row 1.
		call("/operator/audit/U-1/0/1/0/1kg");
		IncomeHistoryActivity history = Robolectric.buildActivity(IncomeHistoryActivity.class).setup().get();
		ListView list = list(history, 0);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

		ClassifyDetailActivity qualified = openRow(history, list, 2);
		assertEquals("3.5kg", text(qualified, R.id.tv_valid));
		assertEquals(string(R.string.inorganic), text(qualified, R.id.tv_classification));
		assertEquals("2.50", text(qualified, R.id.tv_income));
		assertFalse(shown(qualified.findViewById(R.id.linearlayout_photo)));

		ClassifyDetailActivity unqualified = openRow(history, list, 1);
		View screen = unqualified.getWindow().getDecorView();
		assertEquals(string(R.string.unqualified), text(screen, R.id.tv_valid));
		assertFalse(shown(unqualified.findViewById(R.id.tv_income)));
		assertTrue(text(screen, R.id.tv_audited).endsWith(string(R.string.audit_invalid)));
		GridView photos = (GridView) unqualified.findViewById(R.id.gridview);
		// The unqualified audit has two photos.
		assertEquals(2, photos.getAdapter().getCount());

		photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		TextView counter = (TextView) preview.findViewById(R.id.pageTv);
		// Tapping the second photo still opens the preview on 1/2; after that, the counter follows
		// the pager.
		assertEquals("1/2", counter.getText().toString());
		ViewPager pages = (ViewPager) preview.findViewById(R.id.previewVp);
		pages.setCurrentItem(1);
		assertEquals("2/2", counter.getText().toString());
		// Instantiating page 1 adds its view as the pager's last child, and tapping that view
		// closes the preview.
		pages.getAdapter().instantiateItem(pages, 1);
		pages.getChildAt(pages.getChildCount() - 1).performClick();
		assertFalse(preview.isShowing());
	}

	@Test
	public void pickupIncomeListsDoneAndCancelledOrders() throws Exception {
		UserInfoPreference user = loggedInUser();
		// Twenty class 3 orders, each cancelled right away after being read back as the newest
		// open order.
		for (int i = 0; i < 20; i++) {
			post("/app/appointment" + session(user), "{\"classid\":3,\"ordertime\":\"t\"}");
			int id = call("/app/queryapptmt" + session(user) + "/0").getJSONObject("result").getJSONArray("orderlist").getJSONObject(0).getIntValue("orderid");
			call("/app/canceldeal" + session(user) + "/" + id);
		}
		for (int classid = 1; classid <= 2; classid++) {
			post("/app/appointment" + session(user), "{\"classid\":" + classid + ",\"ordertime\":\"t\"}");
		}
		com.alibaba.fastjson.JSONArray orders = call("/app/queryapptmt" + session(user) + "/0").getJSONObject("result").getJSONArray("orderlist");
		// The list is newest first: index 0 is the class 2 order and index 1 is the big class 1
		// order, which is priced at 8800 and confirmed; the class 2 order is cancelled.
		int big = orders.getJSONObject(1).getIntValue("orderid");
		call("/operator/price/" + big + "/8800/0");
		call("/app/affirmdeal" + session(user) + "/" + big);
		call("/app/canceldeal" + session(user) + "/" + orders.getJSONObject(0).getIntValue("orderid"));
		IncomeHistoryActivity history = Robolectric.buildActivity(IncomeHistoryActivity.class).setup().get();
		click(history, R.id.tv_yuyue);
		assertTrue(history.findViewById(R.id.tv_yuyue).isSelected());
		// The pickup label switches the pager to page 1.
		assertEquals(1, ((ViewPager) history.findViewById(R.id.viewpager)).getCurrentItem());
		ListView list = list(history, 1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		page(history, R.id.viewpager, 1).findViewById(R.id.footer_layout).performClick();
		// 22 ended orders: 20 on the first page and all 22 after the footer, each count two above
		// the row count.
		waitFor(() -> list.getAdapter().getCount() == 24);
		recreatePageView(history, R.id.viewpager, 1);
		waitFor(() -> list.getAdapter().getCount() == 22);
		// Newest first: the cancelled class 2 order, then the big order at 88.00.
		assertEquals(string(R.string.trade_cancel), text(list.getAdapter().getView(1, null, list), R.id.tv_income));
		assertEquals("88.00", text(list.getAdapter().getView(2, null, list), R.id.tv_income));

		ClassifyDetailActivity done = openRow(history, list, 2);
		assertEquals(string(R.string.trade_finish), text(done, R.id.tv_valid));
		assertEquals(string(R.string.big), text(done, R.id.tv_classification));
		assertEquals("88.00", text(done, R.id.tv_income));
		ClassifyDetailActivity cancelled = openRow(history, list, 1);
		assertEquals(string(R.string.trade_cancel), text(cancelled, R.id.tv_valid));
		assertEquals(string(R.string.user_cancel_jiaoyi), text(cancelled, R.id.tv_audited_des));
		assertFalse(shown(cancelled.findViewById(R.id.tv_income)));

		// With no active network, a pull-to-refresh is refused with the no-connection toast and
		// leaves no header spinner showing.
		shadowOf(history.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// The drag starts 5 pixels inside row 1, whose child index is its position minus the first
		// visible one, then moves down to 30 and 600 pixels below that point.
		float top = list.getChildAt(1 - list.getFirstVisiblePosition()).getTop() + 5;
		touch(list, top, top + 30, top + 600);
		assertEquals(string(R.string.no_connector), ShadowToast.getTextOfLatestToast());
		assertFalse(shown(list.findViewById(R.id.header_progressbar)));

		((ViewPager) history.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertTrue(history.findViewById(R.id.tv_cuyu).isSelected());
		// Back on tab 0 the bag label is selected, and with no bags the empty-history view shows.
		waitFor(() -> shown(page(history, R.id.viewpager, 0).findViewById(R.id.tv_no_history)));
	}
}
