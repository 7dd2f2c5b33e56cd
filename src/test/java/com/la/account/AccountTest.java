/*
 * Drives the account screens against the stub server, moving between activities by taking the
 * intent each screen started and opening it with Robolectric. follow checks the target of that
 * intent, result hands a finished child's result to its parent, and loginWith fills in and submits
 * Login. The tests cover logging in from the message tab and out to a new Tabs, registering with
 * captcha, SMS code and agreement, and the three-step password reset followed by a login.
 */
package com.la.account;

import static com.la.account.Ui.click;
import static com.la.account.Ui.text;
import static com.la.account.Ui.toast;
import static com.la.account.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.la.JobTestBase;
import com.la.R;
import com.la.controller.person.FindPwdFrist;
import com.la.controller.person.FindPwdSecond;
import com.la.controller.person.FindPwdThird;
import com.la.controller.person.Login;
import com.la.controller.person.PersonCenter;
import com.la.controller.person.PersonCenterIndex;
import com.la.controller.person.Register;
import com.la.controller.tab.Tabs;
import com.la.controller.webview.WebApp;
import com.la.shell.LaunchAndPushTest;
import com.la.stubserver.StubServer;
import com.la.util.SharedPrefenceOperat;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Log in / log out, register, find password. */
public class AccountTest extends JobTestBase {

	/**
	 * Takes the intent the screen started next and fails if there is none or it targets another
	 * class.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = next(from);
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	/** Hands a finished child's result back to the screen that started it. */
	private static void result(Activity parent, Activity child) {
		ShadowActivity c = shadowOf(child);
		// receiveResult matches the request by the intent that started the child, so the child's
		// own intent is passed; idling then runs what the parent posts in response.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
		idle();
	}

	private static void messageTab(Tabs tabs) {
		// Waits for the home tab's load before switching, for the reason given at
		// MessagesTest.indexLoaded.
		MessagesTest.indexLoaded(tabs);
		click(tabs, R.id.tab_btn_message);
		idle();
	}

	/** Logs in through the Login screen and waits for it to close. */
	public static void loginWith(Login login, String name, String pwd) {
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.btn_login);
		// Login stays open when a login fails, so the wait times out and the assert fails.
		assertTrue(idleUntil(() -> login.isFinishing(), 10000));
	}

	@Test
	public void loginThenLogoutToFreshTabs() {
		Tabs tabs = open(Tabs.class);
		// Before login, the message tab shows its not-logged-in view.
		messageTab(tabs);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.noti_no_login).getVisibility());
		// The title's left button is expected to open PersonCenterIndex, which still shows no
		// user.
		Ui.titleLeft(tabs);
		PersonCenterIndex index = follow(tabs, PersonCenterIndex.class);
		assertEquals("未登录", text(index, R.id.username));
		click(index, R.id.person_info);
		loginWith(follow(index, Login.class), "zhangsan", "123456");

		// After login the user is kept in AppContext, and the token and name are kept in shared
		// preferences.
		assertEquals("zhangsan", app().getLoginUserInfo().getUsername());
		assertNotNull(SharedPrefenceOperat.getLoginToken(app()));
		assertEquals("zhangsan", SharedPrefenceOperat.getNumPasswd(app()));
		final ListView list = (ListView) tabs.findViewById(R.id.msg_list);
		// The still-open Tabs reloads its messages after the login; the check needs at least 3
		// adapter items, which may include rows that are not messages.
		assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE
				&& list.getAdapter().getCount() >= 3, 10000));
		// The badge counts the two unread messages among the stub's three.
		assertEquals("2", text(tabs, R.id.tab_msg_badge));

		// A new PersonCenterIndex is opened directly to check the logged-in name.
		index = open(PersonCenterIndex.class);
		assertEquals("zhangsan", text(index, R.id.username));
		click(index, R.id.person_info);
		PersonCenter center = follow(index, PersonCenter.class);
		click(center, R.id.logut);
		assertTrue(idleUntil(() -> center.isFinishing(), 10000));
		assertNull(app().getLoginUserInfo());
		// Logging out finishes the old Tabs as well as PersonCenter, and PersonCenter starts a new
		// Tabs.
		assertTrue(tabs.isFinishing());
		Tabs fresh = follow(center, Tabs.class);
		// The new Tabs shows no badge, and its message tab shows the not-logged-in view again.
		assertEquals(View.GONE, fresh.findViewById(R.id.tab_msg_badge).getVisibility());
		messageTab(fresh);
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.noti_no_login).getVisibility());

		// the next launch finds the token ended, and a new login lets the one after log in again
		LaunchAndPushTest.launch();
		assertNull(app().getLoginUserInfo());
		assertNull(SharedPrefenceOperat.getLoginToken(app()));
		loginWith(open(Login.class), "zhangsan", "123456");
		// This second launch finds the token stored by the new login and restores the user.
		LaunchAndPushTest.launch();
		assertEquals("zhangsan", app().getLoginUserInfo().getUsername());
	}

	@Test
	public void registerWithCaptchaAndSmsCode() {
		Login login = open(Login.class);
		click(login, R.id.btn_go_register);
		final Register reg = follow(login, Register.class);
		// Register makes the captcha image clickable once it has loaded; the captcha typed below
		// is the one the stub server last issued.
		assertTrue(idleUntil(() -> reg.findViewById(R.id.img_code).isClickable(), 10000));
		assertNotNull(((ImageView) reg.findViewById(R.id.img_code)).getDrawable());

		click(reg, R.id.btn_phone_code);
		// With no phone number typed, asking for an SMS code is refused with a toast.
		assertEquals("手机号码不正确", toast());
		type(reg, R.id.edit_phone, "13900000009");
		type(reg, R.id.edit_code, StubServer.lastCaptcha());
		click(reg, R.id.btn_phone_code);
		// A sent code shows on both sides: the stub server has recorded an SMS code, and the code
		// button is disabled.
		assertTrue(idleUntil(() -> StubServer.lastSmsCode() != null && !reg.findViewById(R.id.btn_phone_code).isEnabled(), 10000));

		type(reg, R.id.edit_loginname, "wangwu");
		type(reg, R.id.edit_password, "abcdef");
		type(reg, R.id.edit_alginpwd, "abcdef");
		type(reg, R.id.v_code, StubServer.lastSmsCode());
		click(reg, R.id.btn_register);
		// Registering is refused until the agreement is accepted.
		assertEquals("请仔细阅读协议条款", toast());
		click(reg, R.id.register_layout);
		// The agreement link opens WebApp; agreeing there and handing its result back ticks the
		// checkbox.
		WebApp agreement = follow(reg, WebApp.class);
		click(agreement, R.id.btn_agree);
		result(reg, agreement);
		assertTrue(((CheckBox) reg.findViewById(R.id.cb_agree)).isChecked());

		click(reg, R.id.btn_register);
		assertTrue(idleUntil(() -> reg.isFinishing(), 10000));
		// Register finishes with result code 16 and leaves the new user logged in; handing that
		// result to Login closes Login too.
		assertEquals(16, shadowOf(reg).getResultCode());
		assertEquals("wangwu", app().getLoginUserInfo().getUsername());
		result(login, reg);
		assertTrue(login.isFinishing());
	}

	@Test
	public void findPasswordInThreeStepsThenLogin() {
		Login login = open(Login.class);
		click(login, R.id.btn_forget_pwd);
		final FindPwdFrist first = follow(login, FindPwdFrist.class);
		// The same captcha wait as in registration, on the first reset step.
		assertTrue(idleUntil(() -> first.findViewById(R.id.img_code).isClickable(), 10000));
		type(first, R.id.edit_username, "lisi");
		type(first, R.id.edit_code, StubServer.lastCaptcha());
		click(first, R.id.btn_next);
		// peekNextStartedActivity only looks, so follow can still take the intent afterwards.
		assertTrue(idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null, 10000));
		final FindPwdSecond second = follow(first, FindPwdSecond.class);
		// The second step shows the account's phone number with its middle digits masked.
		assertEquals("138****0002", text(second, R.id.tv_phone));

		type(second, R.id.edit_phone, "13800000002");
		click(second, R.id.btn_get);
		assertTrue(idleUntil(() -> !second.findViewById(R.id.btn_get).isEnabled(), 10000));
		// The countdown may already have ticked once when the text is read, so 60 or 59 is
		// accepted.
		assertTrue(text(second, R.id.btn_get).matches("立即获取\\((59|60)s\\)")); // counts down
		type(second, R.id.edit_vcode, StubServer.lastSmsCode());
		click(second, R.id.btn_next);
		assertTrue(idleUntil(() -> shadowOf(second).peekNextStartedActivity() != null, 10000));
		final FindPwdThird third = follow(second, FindPwdThird.class);
		type(third, R.id.new_pwd, "newpass1");
		type(third, R.id.algin_new_pwd, "newpass1");
		click(third, R.id.btn_submit);
		assertTrue(idleUntil(() -> third.isFinishing(), 10000));
		// Results go back one step at a time, third to second and then second to first; the first
		// step then finishes with code 17.
		result(second, third);
		result(first, second);
		assertTrue(first.isFinishing());
		assertEquals(17, shadowOf(first).getResultCode());

		type(login, R.id.login_name, "lisi");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.btn_login);
		// The old password is now rejected with a toast, while the new one logs in.
		assertTrue(idleUntil(() -> "用户名或密码错误".equals(toast()), 10000));
		loginWith(login, "lisi", "newpass1");
		assertEquals("lisi", app().getLoginUserInfo().getUsername());
	}
}
