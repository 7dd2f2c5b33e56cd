/*
 * Follows one diary from a group's feed into DiaryDetails and back. The details screen reports
 * changes through its result: 14 with the updated diary after favouring and commenting, and 19
 * with the deleted diary on delete. Handing the 19 result back to the feed removes one row, which
 * ties the two screens together.
 */
package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.DiaryAdapter;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.diary.DiaryIndex;
import com.la.model.DiaryModel;
import com.la.model.GroupModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Open one's own diary from the group feed, favour it, comment, then delete it. */
public class DiaryDetailsTest extends JobTestBase {

	@Test
	public void favourCommentAndDelete() {
		assertNotNull(login("zhangsan", "123456"));
		// A GroupModel with only its id set is enough for the feed to load group g1.
		GroupModel g1 = new com.google.gson.Gson().fromJson("{\"id\":\"g1\"}", GroupModel.class);
		DiaryIndex feed = open(DiaryIndex.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryIndex.class).putExtra("groupModel", g1));
		final ListView list = (ListView) feed.findViewById(R.id.dynamic_list);
		final DiaryAdapter adapter = (DiaryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(idleUntil(() -> adapter.getCount() > 0, 10000));
		int p = -1;
		// Finds d1's data index; adding the header count turns it into the list position that
		// clickRow needs.
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("d1".equals(adapter.datas.get(i).getId())) {
				p = i;
			}
		}
		clickRow(list, p + list.getHeaderViewsCount());
		Intent open = next(feed);
		assertEquals(DiaryDetails.class.getName(), open.getComponent().getClassName());

		final DiaryDetails details = open(DiaryDetails.class, open);
		final ListView comments = (ListView) details.findViewById(R.id.comment_list);
		// The comment list's first row is a header, so two comments give a count of 3.
		assertTrue(idleUntil(() -> comments.getAdapter().getCount() == 1 + 2, 10000)); // header + 2 comments
		final TextView favor = (TextView) details.findViewById(R.id.diary_favor);
		assertEquals("收藏", favor.getText().toString());
		favor.performClick();
		assertTrue(idleUntil(() -> "取消收藏".equals(favor.getText().toString()), 10000));

		details.findViewById(R.id.diary_comment).performClick();
		EditText input = (EditText) details.findViewById(R.id.kb_input);
		assertEquals("评论", input.getHint().toString());
		input.setText("补充一下：主要靠老客户回购");
		details.findViewById(R.id.kb_send).performClick();
		assertTrue(idleUntil(() -> comments.getAdapter().getCount() == 1 + 3, 10000));
		// Code 14, with the diary in the result intent, carries the new third comment and the
		// favoured flag back to the caller.
		assertEquals(14, shadowOf(details).getResultCode());
		DiaryModel changed = (DiaryModel) shadowOf(details).getResultIntent().getSerializableExtra("diary");
		assertEquals(3, changed.getComments().size());
		assertTrue(changed.isFavored());

		details.findViewById(R.id.diary_del).performClick();
		assertTrue(idleUntil(() -> details.isFinishing(), 10000));
		assertEquals(19, shadowOf(details).getResultCode());
		Intent deleted = shadowOf(details).getResultIntent();
		assertEquals("d1", ((DiaryModel) deleted.getSerializableExtra("diary")).getId());

		// the feed drops it
		int before = adapter.getCount();
		// Delivering 19 with the deleted diary to the feed should shrink its adapter by exactly
		// one row.
		shadowOf(feed).receiveResult(open, 19, deleted);
		assertEquals(before - 1, adapter.getCount());
	}
}
