package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static com.la.diary.DiaryTestUtil.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.DiaryMyListAdapter;
import com.la.controller.diary.DiaryDetails;
import com.la.controller.discovery.MyPushDiaryList;
import com.la.model.DiaryModel;
import com.la.util.DataUtils;
import com.la.view.refreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A diary whose upload is refused stays in 我的日志 as a draft; a draft is deleted
 * locally from its details (31), another is uploaded by 重新发送.
 */
public class DraftResendTest extends JobTestBase {

	/** A photo-only diary whose photo is gone by upload time: the server refuses an empty diary. */
	private static File publishLostPhoto(MyPushDiaryList mine, String name) {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		photo.delete();
		ArrayList<String> images = new ArrayList<String>();
		images.add(photo.getPath());
		DiaryModel diary = new DiaryModel();
		diary.setContent("");
		diary.setImages(images);
		diary.setImageThumbnails(new ArrayList<String>(images));
		diary.setState(1);
		find(mine.findViewById(R.id.title), ImageButton.class).performClick();
		shadowOf(mine).receiveResult(next(mine), 101, new Intent().putExtra("pushDiary", diary));
		return photo;
	}

	@Test
	public void refusedUploadsBecomeDraftsToDeleteOrResend() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		MyPushDiaryList mine = open(MyPushDiaryList.class);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.diary_my_list)).getRefreshableView();
		final DiaryMyListAdapter adapter = (DiaryMyListAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		assertTrue(idleUntil(() -> adapter.getCount() == 3, 10000));

		File kept = publishLostPhoto(mine, "kept.jpg");
		assertTrue(idleUntil(() -> adapter.getCount() == 4 && adapter.datas.get(0).getState() == 2, 10000));
		publishLostPhoto(mine, "dropped.jpg");
		settle(); // until then the first draft already heads the list, the second still sending
		assertEquals(5, adapter.getCount());
		assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.resend).getVisibility());
		assertEquals(2, DataUtils.getLocalDiarys(mine, false).size());

		// the newer draft: its details delete it locally and answer 31
		clickRow(list, list.getHeaderViewsCount());
		Intent open = next(mine);
		DiaryDetails details = open(DiaryDetails.class, open);
		details.findViewById(R.id.diary_del).performClick();
		assertEquals(31, shadowOf(details).getResultCode());
		shadowOf(mine).receiveResult(open, 31, null);
		assertEquals(4, adapter.getCount());
		assertEquals(1, DataUtils.getLocalDiarys(mine, false).size());

		// the photo of the other is back: 重新发送 uploads it and it leaves the drafts
		FileOutputStream out = new FileOutputStream(kept);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		adapter.getView(0, null, list).findViewById(R.id.resend).performClick();
		assertTrue(idleUntil(() -> adapter.getCount() == 4 && adapter.datas.get(0).getId() != null, 10000));
		assertEquals(1, adapter.datas.get(0).getImageThumbnails().size());
		assertEquals(0, DataUtils.getLocalDiarys(mine, false).size());
	}
}
