/*
 * Checks the home tab against the stub server's data. The tests cover the header's titles, the
 * card, banner and lesson-cell navigation, and the 个人中心 entry. Other tests edit the server store
 * reflectively, to drop banners and college news, or hold serverLock() so that a response arrives
 * only after Tabs has been stopped or destroyed. In the latter tests, settle() then lets the
 * delayed answer reach the activity.
 */
package com.la.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.consult.ConsultDetails;
import com.la.controller.index.LessonVideo;
import com.la.controller.person.PersonCenterIndex;
import com.la.controller.tab.Tabs;
import com.la.controller.webview.WebApp;
import com.la.model.ArticleVo;
import com.la.model.LessonModel;
import com.la.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;

/** Tabs › 首页 shows the server's feed; a banner, a card and a lesson cell open their screens. */
public class HomeFeedTest extends JobTestBase {

	@Test
	public void homeFeedShowsServerDataAndOpensBannersCardsAndLessons() {
		Tabs tabs = open(Tabs.class);
		ListView list = (ListView) tabs.findViewById(R.id.index_list);
		// The header is built once through the list adapter. Its text views fill in place when the
		// feed arrives, so the test polls them.
		final View head = list.getAdapter().getView(0, null, list);
		idleUntil(() -> ((TextView) head.findViewById(R.id.la_news_title)).length() > 0, 10000);
		assertEquals("学院春季课程全新上线", text(head, R.id.la_news_title));
		assertEquals("杭州线下沙龙：大促备战", text(head, R.id.la_activity_title));
		assertEquals("移动端交易占比首次超过PC端", text(head, R.id.businessNew1));
		assertEquals("跨境电商迎来政策利好", text(head, R.id.businessNew2));
		assertEquals("直通车推广实战技巧", text(head, R.id.view_title));
		// four lesson groups: the header row + 4 rows
		assertEquals(5, list.getAdapter().getCount());

		// a card opens the article, read from the server there
		head.findViewById(R.id.la_news).performClick();
		Intent card = next(tabs);
		assertEquals(ConsultDetails.class.getName(), card.getComponent().getClassName());
		assertEquals("a5", ((ArticleVo) card.getSerializableExtra("articleVo")).getId());
		// The default passed is true, so this only passes if the card really puts false in the
		// extra.
		assertEquals(false, card.getBooleanExtra("isfromlist", true));
		final ConsultDetails details = open(ConsultDetails.class, card);
		final View detailsView = details.getWindow().getDecorView();
		idleUntil(() -> text(detailsView, R.id.details_content).length() > 0, 10000);
		assertEquals("学院春季课程全新上线", text(detailsView, R.id.details_title));
		assertTrue(text(detailsView, R.id.details_content).contains("春季共上线十二门新课程"));

		// banners: lesson://2 reads LESSON_DETAIL then opens LessonVideo; /web/index.html opens WebApp
		ViewPager pager = (ViewPager) head.findViewById(R.id.viewpager);
		((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
		// The lesson banner first reads the lesson from the server, so the start is delayed. The
		// one-element array lets the lambda store the intent it found, because a lambda can't
		// assign a local.
		final Intent[] lesson = new Intent[1];
		idleUntil(() -> (lesson[0] = next(tabs)) != null, 10000);
		assertNotNull(lesson[0]);
		assertEquals(LessonVideo.class.getName(), lesson[0].getComponent().getClassName());
		assertEquals("2", ((LessonModel) lesson[0].getSerializableExtra("lessonModel")).getId());
		((View) pager.getAdapter().instantiateItem(pager, 4)).performClick();
		Intent web = next(tabs);
		assertEquals(WebApp.class.getName(), web.getComponent().getClassName());
		// The URL is trimmed before the suffix check, so surrounding whitespace does not matter.
		assertTrue(web.getStringExtra("url").trim().endsWith("/web/index.html"));

		// a lesson cell of the first group (热播课程: most visited first) opens the lesson
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(1, null, list);
		assertEquals("热播课程", text(row, R.id.header));
		GridView grid = (GridView) row.findViewById(R.id.index_item_grid);
		View cell = grid.getAdapter().getView(0, null, grid);
		long t = SystemClock.uptimeMillis();
		// The cell is tapped by a raw DOWN and UP pair rather than performClick.
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 11, 0));
		Intent cellLesson = next(tabs);
		assertEquals(LessonVideo.class.getName(), cellLesson.getComponent().getClassName());
		assertEquals("直通车推广实战技巧", ((LessonModel) cellLesson.getSerializableExtra("lessonModel")).getTitle());

		// the 个人中心 icon (the title bar's left image)
		((ViewGroup) tabs.findViewById(R.id.title)).getChildAt(0).performClick();
		Intent center = next(tabs);
		assertEquals(PersonCenterIndex.class.getName(), center.getComponent().getClassName());
		// 客服 with no chat app on the device says so
		shadowOf(app()).checkActivities(true);
		// With checkActivities on, starting an intent that no installed activity can handle fails,
		// as on a device without the chat app. The screen must report this as a toast.
		open(PersonCenterIndex.class, center).findViewById(R.id.serviceQQs).performClick();
		assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedWithoutBannersOrCollegeNewsShowsTheRest() throws Exception {
		Object store = getStatic(StubServer.class, "store");
		((List<?>) get(store, "links")).clear();
		// The test iterates over a toArray copy, so removing from the live list inside the loop is
		// allowed.
		for (Object article : ((List<?>) get(store, "articles")).toArray()) {
			if ("laNews".equals(get(article, "category"))) {
				((List<?>) get(store, "articles")).remove(article);
			}
		}
		Tabs tabs = open(Tabs.class);
		ListView list = (ListView) tabs.findViewById(R.id.index_list);
		final View head = list.getAdapter().getView(0, null, list);
		// The activity title filling shows that the feed arrived. Only then are the blank news
		// title and the empty banner pager meaningful.
		assertTrue(idleUntil(() -> ((TextView) head.findViewById(R.id.la_activity_title)).length() > 0, 10000));
		assertEquals("", text(head, R.id.la_news_title));
		assertEquals(0, ((ViewPager) head.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void feedArrivingWhileStoppedLeavesOneBannerTimer() throws Exception {
		ActivityController<Tabs> tabs;
		// Holding the lock keeps the feed unanswered until Tabs has been paused and stopped.
		synchronized (serverLock()) {
			tabs = Robolectric.buildActivity(Tabs.class).setup();
			tabs.pause().stop();
		}
		settle();
		Object index = ((Object[]) get(tabs.get(), "fragments"))[0];
		ExecutorService timer = (ExecutorService) get(index, "sechExecutorService");
		// The banner executor is still alive after the feed arrived in the stopped state.
		// Restarting must shut that one down, so only one banner timer runs afterwards.
		assertFalse(timer.isShutdown());
		tabs.start();
		assertTrue(timer.isShutdown());
		tabs.resume().pause().stop().destroy();
	}

	@Test
	public void feedAnsweredAfterTabsClosed() throws Exception {
		// This test asserts nothing. It passes as long as delivering the feed to a destroyed Tabs
		// throws nothing during settle().
		synchronized (serverLock()) {
			Robolectric.buildActivity(Tabs.class).setup().pause().stop().destroy();
		}
		settle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
