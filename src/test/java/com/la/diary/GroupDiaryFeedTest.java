/*
 * Works on diary d4 in group g1's feed through the XhsEmoticonsKeyBoardBar at the bottom of the
 * feed. After each change the row is rebuilt with adapter.getView, so its comment views reflect
 * the diary's current comments. The three steps run in order on the same DiaryModel: add a comment
 * with an emoticon (2 → 3 comments), reply to lisi's comment (3 → 4), then delete the first added
 * comment (4 → 3).
 */
package com.la.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.DiaryAdapter;
import com.la.controller.diary.DiaryIndex;
import com.la.model.DiaryComment;
import com.la.model.DiaryModel;
import com.la.model.GroupModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A group's diary feed; comment with an emoticon, reply to a comment, delete one's own comment. */
public class GroupDiaryFeedTest extends JobTestBase {

	@Test
	public void commentReplyAndDelete() {
		assertNotNull(login("zhangsan", "123456"));
		GroupModel g1 = new com.google.gson.Gson().fromJson("{\"id\":\"g1\",\"name\":\"淘宝卖家交流群\"}", GroupModel.class);
		DiaryIndex feed = open(DiaryIndex.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryIndex.class).putExtra("groupModel", g1));
		View list = feed.findViewById(R.id.dynamic_list);
		final DiaryAdapter adapter = (DiaryAdapter) ((HeaderViewListAdapter) ((android.widget.ListView) list)
				.getAdapter()).getWrappedAdapter();
		assertTrue(idleUntil(() -> adapter.getCount() > 0, 10000));
		DiaryModel d4 = null;
		// Keeps the last diary with id d4; the assertion below fails if the feed has none.
		for (DiaryModel d : adapter.datas) {
			if ("d4".equals(d.getId())) {
				d4 = d;
			}
		}
		assertNotNull(d4);
		final DiaryModel diary = d4;
		assertEquals(2, diary.getComments().size());
		XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) feed.findViewById(R.id.kv_bar);
		EditText input = (EditText) bar.findViewById(R.id.kb_input);

		// 评论，带一个表情
		View row = adapter.getView(adapter.datas.indexOf(diary), null, null);
		row.findViewById(R.id.comment_btn).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Opens the emoticon grid; tapping its first item puts that face into the input, and the
		// text is read back as is, so the later checks compare whatever the face inserts.
		bar.findViewById(R.id.kb_face).performClick();
		GridView faces = (GridView) bar.findViewById(R.id.kb_grid);
		assertTrue(faces.getAdapter().getCount() > 0);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		String face = input.getText().toString();
		input.append("学习了");
		bar.findViewById(R.id.kb_send).performClick();
		// The new comment is appended to the same DiaryModel once sending completes, and the bar
		// hides afterwards.
		assertTrue(idleUntil(() -> diary.getComments().size() == 3, 10000));
		assertEquals(face + "学习了", diary.getComments().get(2).getContent());
		assertEquals(View.GONE, bar.getVisibility());

		// 回复 lisi 的评论（第二条）
		row = adapter.getView(adapter.datas.indexOf(diary), null, null);
		LinearLayout comments = (LinearLayout) row.findViewById(R.id.comment_layout);
		assertEquals(3, comments.getChildCount());
		// Child 1 of comment_layout is lisi's comment; tapping it turns the next send into a
		// reply, as the hint shows.
		comments.getChildAt(1).performClick();
		assertEquals("回复lisi", input.getHint().toString());
		input.setText("好的");
		bar.findViewById(R.id.kb_send).performClick();
		assertTrue(idleUntil(() -> diary.getComments().size() == 4, 10000));
		DiaryComment reply = diary.getComments().get(3);
		// The reply records lisi as its target, by id u2 and by name.
		assertEquals("u2", reply.getToUserId());
		assertEquals("lisi", reply.getToUsername());

		// 点自己的评论 → 复制/删除 → 删除
		row = adapter.getView(adapter.datas.indexOf(diary), null, null);
		comments = (LinearLayout) row.findViewById(R.id.comment_layout);
		assertEquals(face + "学习了", ((TextView) comments.getChildAt(2).findViewById(R.id.content)).getText().toString());
		// Tapping one's own comment opens a popup whose 删除 button is visible.
		comments.getChildAt(2).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, pop.getContentView().findViewById(R.id.btn_del).getVisibility());
		pop.getContentView().findViewById(R.id.btn_del).performClick();
		assertTrue(idleUntil(() -> diary.getComments().size() == 3, 10000));
		// With the emoticon comment gone, the reply 好的 moves from index 3 to index 2.
		assertEquals("好的", diary.getComments().get(2).getContent());
	}
}
