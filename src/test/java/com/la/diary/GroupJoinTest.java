/*
 * Walks from GroupList through GroupSearch to GroupDetails, joins the group there, and passes the
 * result back up both screens by hand. The join answers with result code 12, GroupSearch relays 12
 * as its own result, and GroupList reloads when it receives it. After the reload the group appears
 * with review status 1 under the 我的群 heading, and tapping it starts its DiaryIndex feed.
 */
package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static com.la.diary.DiaryTestUtil.find;
import static com.la.diary.DiaryTestUtil.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.diary.DiaryIndex;
import com.la.controller.group.GroupDetails;
import com.la.controller.group.GroupList;
import com.la.controller.group.GroupSearch;
import com.la.model.GroupModel;

import org.junit.Test;

/** 群组 list, search by keyword, join an open group, then it opens its diary feed. */
public class GroupJoinTest extends JobTestBase {

	/**
	 * Matches a GroupModel by name, and also by review status unless that argument is null.
	 */
	private static DiaryTestUtil.Matcher group(final String name, final String reviewStatus) {
		return new DiaryTestUtil.Matcher() {
			public boolean matches(Object o) {
				return o instanceof GroupModel && name.equals(((GroupModel) o).getName())
						&& (reviewStatus == null || reviewStatus.equals(((GroupModel) o).getReviewStatus()));
			}
		};
	}

	@Test
	public void searchJoinAndOpenGroup() {
		assertNotNull(login("zhangsan", "123456"));
		final GroupList groups = open(GroupList.class);
		final ListView list = (ListView) groups.findViewById(R.id.group_list);
		assertTrue(idleUntil(() -> position(list, group("跨境电商学习群", null)) >= 0, 10000));
		// Before joining, the group is listed under 群推荐.
		assertEquals("群推荐", ((GroupModel) list.getAdapter().getItem(position(list, group("跨境电商学习群", null)))).getHeadName());

		// 搜索
		find(groups.findViewById(R.id.title), ImageButton.class).performClick();
		Intent searchIntent = next(groups);
		assertEquals(GroupSearch.class.getName(), searchIntent.getComponent().getClassName());
		GroupSearch search = open(GroupSearch.class, searchIntent);
		((EditText) search.findViewById(R.id.term)).setText("跨境");
		final ListView found = (ListView) search.findViewById(R.id.group_search_lsitview);
		assertTrue(idleUntil(() -> position(found, group("跨境电商学习群", null)) >= 0, 10000));
		clickRow(found, position(found, group("跨境电商学习群", null)));

		// 详情里加入（公开群直接通过）
		Intent detailIntent = next(search);
		assertEquals(GroupDetails.class.getName(), detailIntent.getComponent().getClassName());
		final GroupDetails details = open(GroupDetails.class, detailIntent);
		details.findViewById(R.id.btn_join).performClick();
		// An open group is joined at once, so the quit button appears.
		assertTrue(idleUntil(() -> details.findViewById(R.id.btn_quit).getVisibility() == View.VISIBLE, 10000));
		assertEquals(12, shadowOf(details).getResultCode());

		// 12 passes up through the search to the list, which reloads: the group is now 我的群
		shadowOf(search).receiveResult(detailIntent, 12, null);
		assertEquals(12, shadowOf(search).getResultCode());
		shadowOf(groups).receiveResult(searchIntent, 12, null);
		// The refreshable list becoming visible shows that the reload ran.
		assertEquals(View.VISIBLE, groups.findViewById(R.id.group_refreshable_view).getVisibility());
		// Requiring review status 1 picks the joined entry rather than any other entry with the
		// same name.
		assertTrue(idleUntil(() -> position(list, group("跨境电商学习群", "1")) >= 0, 10000));
		int p = position(list, group("跨境电商学习群", "1"));
		assertEquals("我的群", ((GroupModel) list.getAdapter().getItem(p)).getHeadName());
		clickRow(list, p);
		Intent feed = next(groups);
		assertEquals(DiaryIndex.class.getName(), feed.getComponent().getClassName());
		assertEquals("跨境电商学习群", ((GroupModel) feed.getSerializableExtra("groupModel")).getName());
	}
}
