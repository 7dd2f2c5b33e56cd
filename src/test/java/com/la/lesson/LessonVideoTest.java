/*
 * Covers the lesson page LessonVideo: the video URI chosen under WiFi and mobile networks, the
 * detail reply, and the favour button with its broadcast. It also covers the comment list with
 * paging, failure and posting; replies that arrive after the page is destroyed or while two pages
 * are open; and how LessonFavorList follows favours made on a lesson page. lessonIntent builds the
 * intent a list row would send. wifi makes Robolectric report a connected WiFi network.
 */
package com.la.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.index.LessonVideo;
import com.la.controller.lesson.LessonFavorList;
import com.la.controller.setting.Setting;
import com.la.model.LessonComment;
import com.la.model.LessonModel;
import com.la.util.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The lesson page, its comments, favourite lessons. */
public class LessonVideoTest extends JobTestBase {

	/** What a list row hands to UIHelper.openLessonVideo. */
	public static Intent lessonIntent(String id) {
		// Gson fills only id, title and videoId. The videoId pads the id to eight digits, so id
		// "3" gives "la00000003_2". A non-numeric id makes Integer.parseInt throw
		// NumberFormatException.
		LessonModel m = new com.google.gson.Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"课程\",\"videoId\":\""
				+ String.format("la%08d_2", Integer.parseInt(id)) + "\"}", LessonModel.class);
		return new Intent(app(), LessonVideo.class).putExtra("lessonModel", m).putExtra("vid", m.getVideoId());
	}

	/** Robolectric's network is a mobile one; this connects WiFi. */
	static void wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the per-type entry and the active network are set, so a lookup by TYPE_WIFI and a
		// lookup of the active network both see WiFi connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Counts only LessonComment items, so header rows and any other adapter items are left out.
	 */
	private static int comments(ListView list) {
		ListAdapter a = list.getAdapter();
		int n = 0;
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof LessonComment) n++;
		}
		return n;
	}

	@Test
	public void lessonPageShowsDetailPlaysAndFavours() {
		assertNotNull(login("zhangsan", "123456"));
		// WiFi must be connected before the page opens; mobileNetworkStreamsOnlyWhenTicked shows
		// that no URI is set otherwise.
		wifi();
		final LessonVideo page = open(LessonVideo.class, lessonIntent("3"));
		// The expected URI is VIDEO_URL plus the videoId plus ".mp4". With the "" default, a
		// missing property leaves just the file name.
		assertEquals(Config.getProperty("VIDEO_URL", "") + "la00000003_2.mp4",
				shadowOf((VideoView) page.findViewById(R.id.video_view)).getVideoURIString());
		final TextView title = (TextView) page.findViewById(R.id.lesson_title);
		// The title starts as the "课程" placeholder from lessonIntent and must change to the title
		// in the detail reply.
		assertTrue(idleUntil(() -> "天猫店铺数据化运营".equals(title.getText().toString()), 10000));
		assertTrue(((ViewGroup) page.findViewById(R.id.tag_container)).getChildCount() > 0);

		final Button favor = (Button) page.findViewById(R.id.lesson_favor);
		assertEquals("收藏", favor.getText().toString());
		favor.performClick();
		assertTrue(idleUntil(() -> "已收藏".equals(favor.getText().toString()), 10000));
		// Takes the last broadcast the application sent. The favour must announce
		// ACTION_LESSON_FAVOR_OR_UNFAVOR with a model already marked favoured.
		Intent sent = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("ACTION_LESSON_FAVOR_OR_UNFAVOR", sent.getAction());
		LessonModel m = (LessonModel) sent.getSerializableExtra("lessonModel");
		assertEquals("3", m.getId());
		assertTrue(m.isFavored());
	}

	@Test
	public void mobileNetworkStreamsOnlyWhenTicked() {
		// Without wifi() the network stays Robolectric's default. The page must then set no video
		// URI and show a toast about the non-WiFi setting.
		LessonVideo refused = open(LessonVideo.class, lessonIntent("3"));
		assertNull(shadowOf((VideoView) refused.findViewById(R.id.video_view)).getVideoURIString());
		assertEquals("你已在设置中设定非WIFI不能观看视频", ShadowToast.getTextOfLatestToast());
		// Tapping networkButton on Setting changes the setting. Only pages opened afterwards
		// stream, which is why a second LessonVideo is opened.
		open(Setting.class).findViewById(R.id.networkButton).performClick();
		LessonVideo allowed = open(LessonVideo.class, lessonIntent("3"));
		assertEquals(Config.getProperty("VIDEO_URL", "") + "la00000003_2.mp4",
				shadowOf((VideoView) allowed.findViewById(R.id.video_view)).getVideoURIString());
	}

	@Test
	public void commentsPageAndPost() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		LessonVideo page = open(LessonVideo.class, lessonIntent("1"));
		page.findViewById(R.id.lesson_tab_access).performClick();
		final ListView list = (ListView) page.findViewById(R.id.access_list);
		assertTrue(idleUntil(() -> list.isShown(), 5000));
		settle(); // the detail reply reloads the first page of comments
		// The first page of comments is expected to hold five.
		assertTrue(idleUntil(() -> comments(list) == 5, 10000));
		// offline, the next page fails and the footer offers it again
		com.la.view.CustomListView comments = (com.la.view.CustomListView) list;
		NetworkInfo network = offline();
		comments.mEndRootView.performClick();
		idle();
		// A failed next page must put the footer back to "加载更多" so the page can be asked for
		// again.
		assertEquals("加载更多", comments.mEndLoadTipsTextView.getText().toString());
		online(network);
		comments.mEndRootView.performClick();
		// Once back online, the same footer click must bring the count from five to six.
		assertTrue(idleUntil(() -> comments(list) == 6, 10000));

		// For a header position, HeaderViewListAdapter.getView returns the header view itself, so
		// text typed here reaches the live comment form.
		View head = list.getAdapter().getView(0, null, list);
		final EditText edit = (EditText) head.findViewById(R.id.edit_access);
		edit.setText("案例很实用");
		head.findViewById(R.id.submit_access).performClick();
		// Posting with no rating is refused with a toast before any request is made.
		assertEquals("请对课程进行评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) head.findViewById(R.id.rb_access)).setRating(4);
		head.findViewById(R.id.submit_access).performClick();
		// A successful post clears the edit box; the toast says the comment awaits review.
		assertTrue(idleUntil(() -> edit.getText().length() == 0, 10000));
		assertEquals("已提交课程评论，待审核", ShadowToast.getTextOfLatestToast());

		LessonVideo again = open(LessonVideo.class, lessonIntent("1"));
		final ListView list2 = (ListView) again.findViewById(R.id.access_list);
		assertTrue(idleUntil(() -> comments(list2) == 5, 10000));
		// The first data row, after the headers, must be the comment just posted.
		LessonComment newest = (LessonComment) list2.getAdapter().getItem(list2.getHeaderViewsCount());
		assertEquals("案例很实用", newest.getContent());
	}

	/**
	 * Has no assertion: it passes if nothing throws when the comment reply arrives after the page
	 * is destroyed.
	 */
	@Test
	public void commentAnsweredAfterPageClosed() throws Exception {
		assertNotNull(login("zhangsan", "123456"));
		ActivityController<LessonVideo> page = Robolectric.buildActivity(LessonVideo.class, lessonIntent("1")).setup();
		settle();
		ListView list = (ListView) page.get().findViewById(R.id.access_list);
		View head = list.getAdapter().getView(0, null, list);
		((EditText) head.findViewById(R.id.edit_access)).setText("案例很实用");
		((RatingBar) head.findViewById(R.id.rb_access)).setRating(4);
		// Inside synchronized(serverLock()), code needing the same lock cannot run between the
		// click and pause/stop/destroy, so the destroy comes first.
		synchronized (serverLock()) {
			head.findViewById(R.id.submit_access).performClick();
			page.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void twoLessonPagesEachListTheirOwnComments() throws Exception {
		LessonVideo one;
		// Both pages start their loads while the lock is held. Page one must still list exactly
		// five comments afterwards, so page two's reply must not land in its list.
		synchronized (serverLock()) {
			one = open(LessonVideo.class, lessonIntent("1"));
			open(LessonVideo.class, lessonIntent("2"));
		}
		settle();
		assertEquals(5, comments((ListView) one.findViewById(R.id.access_list)));
	}

	@Test
	public void favouriteListFollowsTheLessonPage() throws Exception {
		open(LessonFavorList.class); // logged out: its load fails, and later favours leave it as it is
		settle();
		assertNotNull(login("zhangsan", "123456"));
		LessonFavorList favs = open(LessonFavorList.class);
		final ListView list = (ListView) favs.findViewById(R.id.lesson_lsitview);
		assertTrue(idleUntil(() -> LessonCatalogueTest.ids(list).size() == 3, 10000));

		LessonVideo page = open(LessonVideo.class, lessonIntent("5"));
		final Button favor = (Button) page.findViewById(R.id.lesson_favor);
		// Waits for lesson 5's detail title before favouring, so the click acts on the loaded
		// lesson.
		assertTrue(idleUntil(() -> "京东店铺诊断：流量下滑怎么办".equals(((TextView) page.findViewById(R.id.lesson_title)).getText().toString()), 10000));
		favor.performClick();
		// The already open favourite list must gain lesson 5 at the top without being reopened.
		assertTrue(idleUntil(() -> LessonCatalogueTest.ids(list).size() == 4, 10000));
		assertEquals("5", LessonCatalogueTest.ids(list).get(0));

		favor.performClick(); // 取消收藏
		assertTrue(idleUntil(() -> LessonCatalogueTest.ids(list).size() == 3, 10000));
		favor.performClick();
		assertTrue(idleUntil(() -> "已收藏".equals(favor.getText().toString()), 10000));

		// A freshly opened list must also include lesson 5, giving four items.
		LessonFavorList fresh = open(LessonFavorList.class);
		final ListView list2 = (ListView) fresh.findViewById(R.id.lesson_lsitview);
		assertTrue(idleUntil(() -> LessonCatalogueTest.ids(list2).size() == 4, 10000));
		assertTrue(LessonCatalogueTest.ids(list2).contains("5"));
	}
}
