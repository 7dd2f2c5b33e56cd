package com.la.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's open activities (BaseActivityManager pushes and pops them).
 */
public class AppManager {

	private static List<Activity> activityStack = new ArrayList<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes without finishing.
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/**
	 * Finishes the tabs screen if it is on the stack.
	 */
	public void finishTabs() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if ("com.la.controller.tab.Tabs".equals(activity.getClass().getName())) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}
}
