/*
 * Exercises the article list's paging and category menu. The test loads the first page of 10, taps
 * the footer for more, and switches category to 电商资讯 and then 学院动态 through the popup menu. It also
 * opens one article in ConsultDetails. One ConsultingAdapter, unwrapped once, is watched
 * throughout, because each category switch refills the same adapter.
 */
package com.la.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.ConsultingAdapter;
import com.la.controller.consult.ConsultDetails;
import com.la.controller.consult.MoreConsulting;
import com.la.view.CustomListView;

import org.junit.Test;

/** 首页 › 更多 lists articles by category and page; an item opens ConsultDetails (a card: HomeFeedTest). */
public class ArticlesTest extends JobTestBase {

	@Test
	public void articleListLoadsCategoryAndNextPageAndOpensDetails() {
		MoreConsulting more = open(MoreConsulting.class);
		CustomListView list = (CustomListView) more.findViewById(R.id.more_consult_list_lv);
		final ConsultingAdapter adapter = adapter(list);
		// The first page holds 10 articles, with the salon article first.
		idleUntil(() -> adapter.getCount() == 10, 10000);
		assertEquals("杭州线下沙龙：大促备战", adapter.datas.get(0).getTitle());

		// the next page
		list.mEndRootView.performClick();
		idleUntil(() -> adapter.getCount() > 10, 10000);
		assertTrue(adapter.getCount() > 10);

		// the category menu: 电商资讯
		more.findViewById(R.id.more_consult_list_text).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		// Choosing a menu entry must relabel the title and reload the list with that category's 4
		// articles.
		menu.getContentView().findViewById(R.id.popview_item_consulting).performClick();
		assertEquals("电商资讯", ((TextView) more.findViewById(R.id.more_consult_list_text)).getText().toString());
		idleUntil(() -> adapter.getCount() == 4, 10000);
		assertEquals("移动端交易占比首次超过PC端", adapter.datas.get(0).getTitle());

		// an item opens the article it carries
		View row = adapter.getView(0, null, list);
		// List positions count header views, so adapter row 0 is clicked at getHeaderViewsCount().
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent item = next(more);
		assertEquals(ConsultDetails.class.getName(), item.getComponent().getClassName());
		ConsultDetails details = open(ConsultDetails.class, item);
		assertEquals("移动端交易占比首次超过PC端", text(details, R.id.details_title));
		assertTrue(text(details, R.id.details_content).contains("移动端交易额占比首次超过PC端"));

		// a tap outside the menu closes it and undims the screen; 学院动态 loads its own category
		more.findViewById(R.id.more_consult_list_text).performClick();
		// The window is dimmed while the menu shows. Dismissing it must bring the alpha back to
		// exactly 1.
		shadowOf(app()).getLatestPopupWindow().dismiss();
		assertEquals(1f, more.getWindow().getAttributes().alpha, 0f);
		more.findViewById(R.id.more_consult_list_text).performClick();
		menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.popview_item_dynamic).performClick();
		assertEquals("学院动态", ((TextView) more.findViewById(R.id.more_consult_list_text)).getText().toString());
		assertTrue(idleUntil(() -> adapter.getCount() == 5, 10000));
	}

	/**
	 * Unwraps a header/footer wrapper when the list has one. Otherwise the adapter is cast as it
	 * is.
	 */
	private static ConsultingAdapter adapter(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		if (a instanceof android.widget.WrapperListAdapter) {
			a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
		}
		return (ConsultingAdapter) a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
