/*
 * Settings screen with six clickable rows and three checkboxes, each checkbox mirroring a boolean
 * kept by SharedPrefenceOperat. On create it asks VersionService for the server's version, and the
 * handler passes the returned VersionModel to checkVersion. checkVersion compares it with the
 * installed version, shows the result and stores haveUpate and ver. Tapping the update row hands
 * those two fields to UpdateManager, so before the reply arrives it receives false and null.
 * onDestroy closes the manager's download dialog before the activity is torn down.
 */
package com.la.controller.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.VersionModel;
import com.la.service.bus.VersionService;
import com.la.util.Config;
import com.la.util.SharedPrefenceOperat;
import com.la.util.UIHelper;
import com.la.util.UpdateManager;

public class Setting extends BaseActivityManager implements View.OnClickListener {
	private RelativeLayout laoA, pushSetting, clearCarch, updateVerson,
			feedBack, aboutUs;
	private TextView versonInfo;
	private VersionService versionService;
	private CheckBox switchButton, isWifiButton, isWifiDown;
	/**
	 * Result of the last version comparison; it stays false until a reply with code 0 has been
	 * parsed.
	 */
	private boolean haveUpate = false;
	private VersionModel ver = null;
	UpdateManager updateManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		versionService = new VersionService(mContext);
		updateManager = new UpdateManager(mContext);
		initView();
		loadData();
	}

	/*
	 * 初始化
	 */
	private void initView() {
		initActionBarView("设置");
		laoA = (RelativeLayout) findViewById(R.id.laoa);
		pushSetting = (RelativeLayout) findViewById(R.id.setting_push);
		clearCarch = (RelativeLayout) findViewById(R.id.clear_carch);
		updateVerson = (RelativeLayout) findViewById(R.id.update_verson);
		feedBack = (RelativeLayout) findViewById(R.id.feedback);
		aboutUs = (RelativeLayout) findViewById(R.id.about_us);
		versonInfo = (TextView) findViewById(R.id.verson_info);
		switchButton = (CheckBox) findViewById(R.id.switchButton);
		isWifiButton = (CheckBox) findViewById(R.id.networkButton);
		isWifiDown = (CheckBox) findViewById(R.id.networkdownButton);

		laoA.setOnClickListener(this);
		pushSetting.setOnClickListener(this);
		clearCarch.setOnClickListener(this);
		updateVerson.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		aboutUs.setOnClickListener(this);

		// Stored values are applied before the listeners below are attached, so restoring the
		// state does not write the same values back to preferences.
		switchButton.setChecked(SharedPrefenceOperat.getPush(mContext));
		isWifiButton.setChecked(SharedPrefenceOperat.getNetwork(mContext));
		isWifiDown.setChecked(SharedPrefenceOperat.getDownNetwork(mContext));
		isWifiButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPrefenceOperat.setNetwork(mContext, isChecked);
					}
				});
		isWifiDown
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPrefenceOperat.setDownNetwork(mContext, isChecked);
					}
				});
		switchButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPrefenceOperat.setPush(mContext, isChecked);
					}
				});

	}

	/*
	 * 加载数据
	 */
	@Override
	public void loadData() {
		// A new Handler is created for each check and receives the service's reply on the thread
		// that created it.
		versionService.checkVersion(initHandler(), mContext);
	}

	/*
	 * 初始化HANDLER
	 */
	private Handler initHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 0 is taken to carry a VersionModel in obj; any other code leaves the
				// version text and both update fields unchanged.
				if (msg.what == 0) {
					checkVersion((VersionModel) msg.obj);
				}
			}
		};
	}

	/*
	 * 检查更新
	 */
	private void checkVersion(VersionModel versionModel) {
		try {
			// ver is assigned before parsing, so if a number fails to parse, ver holds the new
			// model while haveUpate keeps its earlier value.
			ver = versionModel;
			VersionModel sysVersionModel = appContext.getVersion();
			// Both numbers are parsed as integers and compared numerically. Example: installed
			// "12" and server "13" give 13 > 12, so haveUpate becomes true and the server's
			// version name is shown. If either value is not an integer, the exception is caught
			// and printed, and the text is left unchanged.
			int sysVersion = Integer.parseInt(sysVersionModel.getNumber());
			int httpVersion = Integer.parseInt(versionModel.getNumber());
			if (httpVersion > sysVersion) {
				haveUpate = true;
				versonInfo.setText("最新版本:" + versionModel.getName());
			} else {
				haveUpate = false;
				versonInfo.setText("已是最新版本");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laoa:
			// The page path is appended to the WEB_URL property, which falls back to an empty
			// string when it is not set.
			UIHelper.showWebApp(mContext, Config.getProperty("WEB_URL", "")
					+ "/index.html", true);
			break;
		case R.id.about_us:
			UIHelper.showWebApp(mContext, Config.getProperty("WEB_URL", "")
					+ "/about.html", false);
			break;
		case R.id.clear_carch:
			// Both the memory cache and the disk cache of the inherited imageLoader are cleared
			// before the toast confirms it.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			UIHelper.showToast(mContext, "缓存已清除成功");
			break;
		case R.id.update_verson:
			// UpdateManager decides what to do from the last comparison, not from a fresh check.
			updateManager.checkUpdate(haveUpate, ver);
			break;
		case R.id.feedback:
			UIHelper.openFeedBack(mContext);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		updateManager.closeMDownloadDialog();
		super.onDestroy();
	}

}
