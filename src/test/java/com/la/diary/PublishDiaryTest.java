/*
 * Drives the whole diary-posting path across four screens. The test starts in the user's diary
 * list and composes text, attaches two device photos and picks a nearby business in ChooseAddr. It
 * then sends the diary and checks that it is uploaded into the list and also shows in group g1's
 * feed. Each screen's outgoing intent is taken with next() and then opened, or answered with
 * receiveResult on the same intent. That intent identifies the request, so each result lands in
 * the activity that asked for it.
 */
package com.la.diary;

import static com.la.diary.DiaryTestUtil.clickRow;
import static com.la.diary.DiaryTestUtil.find;
import static com.la.diary.DiaryTestUtil.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.la.JobTestBase;
import com.la.R;
import com.la.adapter.DiaryAdapter;
import com.la.adapter.DiaryMyListAdapter;
import com.la.controller.diary.DiaryIndex;
import com.la.controller.diary.push.ChooseAddr;
import com.la.controller.diary.push.PublishedActivity;
import com.la.controller.discovery.MyPushDiaryList;
import com.la.model.AddrModel;
import com.la.model.DiaryModel;
import com.la.model.GroupModel;
import com.la.view.refreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 我的日志 › add: text, two photos from the device, a nearby place; uploaded, then in the group too. */
public class PublishDiaryTest extends JobTestBase {

	private static final String TEXT = "新店开张，欢迎大家来逛逛";

	/**
	 * Writes an eight-byte file into the app's cache directory and returns its file Uri, so the
	 * picker result points at a real file.
	 */
	private static Uri photo(String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		return Uri.fromFile(f);
	}

	@Test
	public void publishWithPhotosAndPlace() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		// The shadow LocationManager reports this GPS fix as the last known location, which gives
		// ChooseAddr a position to search around.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// 我的日志 › 添加
		MyPushDiaryList mine = open(MyPushDiaryList.class);
		// The list is wrapped by PullToRefreshListView and by a HeaderViewListAdapter, so the
		// diary adapter is reached by unwrapping both layers.
		ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.diary_my_list)).getRefreshableView();
		final DiaryMyListAdapter mineAdapter = (DiaryMyListAdapter) ((HeaderViewListAdapter) mineList.getAdapter())
				.getWrappedAdapter();
		// The three diaries load asynchronously. The test waits for them so that the later count
		// of 4 can only come from the new post.
		assertTrue(idleUntil(() -> mineAdapter.getCount() == 3, 10000));
		find(mine.findViewById(R.id.title), ImageButton.class).performClick();
		Intent compose = next(mine);
		assertEquals(PublishedActivity.class.getName(), compose.getComponent().getClassName());
		PublishedActivity pub = open(PublishedActivity.class, compose);
		((EditText) pub.findViewById(R.id.push_content)).setText(TEXT);

		// two photos from the device
		GridView photos = (GridView) pub.findViewById(R.id.push_imgs);
		// The add cell always sits after the photos. With 0 photos it is at position 0, and with 1
		// photo it is at position 1. So clicking position i opens the picker on each pass.
		for (int i = 0; i < 2; i++) {
			photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
			Intent pick = next(pub);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("p" + i + ".jpg")));
		}
		assertEquals(3, photos.getAdapter().getCount()); // two photos + the add cell

		// a nearby place: location, then the business search
		pub.findViewById(R.id.push_addr).performClick();
		Intent choose = next(pub);
		assertEquals(ChooseAddr.class.getName(), choose.getComponent().getClassName());
		ActivityController<ChooseAddr> addrsRun = Robolectric.buildActivity(ChooseAddr.class, choose).setup();
		ChooseAddr addrs = addrsRun.get();
		final ListView addrList = (ListView) addrs.findViewById(R.id.addr_list);
		// Only a result with a positive business id counts, so plain location rows in the list are
		// skipped.
		DiaryTestUtil.Matcher business = new DiaryTestUtil.Matcher() {
			public boolean matches(Object o) {
				return o instanceof AddrModel && ((AddrModel) o).getBusiness_id() > 0;
			}
		};
		// The search answers asynchronously, so the test waits until a matching row exists before
		// it reads its position and name.
		assertTrue(idleUntil(() -> position(addrList, business) >= 0, 10000));
		int p = position(addrList, business);
		String place = ((AddrModel) addrList.getAdapter().getItem(p)).getName();
		clickRow(addrList, p);
		assertEquals(Activity.RESULT_OK, shadowOf(addrs).getResultCode());
		// The picked address travels back through ChooseAddr's own result intent, exactly as the
		// finished screen would return it.
		shadowOf(pub).receiveResult(choose, Activity.RESULT_OK, shadowOf(addrs).getResultIntent());
		// the closed screen's location client no longer runs
		addrsRun.pause().stop().destroy();
		// After destroy, the activity's private location client, read reflectively, must have
		// stopped.
		assertFalse(((LocationClient) get(addrs, "mLocClient")).isStarted());
		assertEquals(place, ((TextView) pub.findViewById(R.id.addr_text)).getText().toString());

		// 发送 → 101 + pushDiary, which 我的日志 uploads
		find(pub.findViewById(R.id.title), Button.class).performClick();
		// Sending ends the compose screen with result code 101 and a serialized DiaryModel. The
		// diary list treats that result as a post to upload.
		assertEquals(101, shadowOf(pub).getResultCode());
		DiaryModel pushed = (DiaryModel) shadowOf(pub).getResultIntent().getSerializableExtra("pushDiary");
		assertEquals(2, pushed.getImages().size());
		assertEquals(place, pushed.getPosition());
		shadowOf(mine).receiveResult(compose, 101, shadowOf(pub).getResultIntent());
		// The count reaching 4 alone is not enough, because the new item gets its id only once the
		// upload is answered. The test therefore also waits for that id, and allows 15000 here.
		assertTrue(idleUntil(() -> mineAdapter.getCount() == 4 && mineAdapter.datas.get(0).getId() != null, 15000));
		DiaryModel sent = mineAdapter.datas.get(0);
		assertEquals(TEXT, sent.getContent());
		assertEquals(2, sent.getImageThumbnails().size());
		assertEquals(place, sent.getPosition());

		// and in the group's feed
		GroupModel g1 = new com.google.gson.Gson().fromJson("{\"id\":\"g1\"}", GroupModel.class);
		DiaryIndex feed = open(DiaryIndex.class,
				new Intent(RuntimeEnvironment.getApplication(), DiaryIndex.class).putExtra("groupModel", g1));
		final DiaryAdapter feedAdapter = (DiaryAdapter) ((HeaderViewListAdapter) ((ListView) feed
				.findViewById(R.id.dynamic_list)).getAdapter()).getWrappedAdapter();
		assertTrue(idleUntil(() -> feedAdapter.getCount() > 0, 10000));
		// Index 0 holds the newest item, so the just-posted text must be first.
		assertEquals(TEXT, feedAdapter.datas.get(0).getContent());
	}
}
