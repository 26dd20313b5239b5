/*
 * Shows the per-app selection screen. AppListManager loads the app list, with the refresh on a
 * background thread, and reports through AppListLoadCallback, which gets the progress bar, the
 * switch row and the recycler view. Once set, selectedApps decides whether the user may leave:
 * going back with no app selected shows a warning instead. onStop saves the selection only when at
 * least one app is chosen.
 */
package net.velvemex.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import net.velvemex.R;
import net.velvemex.adapter.AppSelectionListener;
import net.velvemex.registry.AppInfo;
import net.velvemex.server.AppListManager;
import net.velvemex.util.VelveMexUtils;

public class SettingActivity extends BaseActivity {

	AppListManager appListLoader = null;
	/**
	 * Stays null until set, and onStop and onBackPressed treat null as nothing to check.
	 */
	List<AppInfo> selectedApps;
	AppSelectionListener appSelectionListener = new AppSelectionHandler(this);
	private TextView appsShowingText;
	Switch generalSwitch;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (VelveMexUtils.isTelevision(this) || VelveMexUtils.isCarMode(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(getLayoutId());
		Toolbar toolbar = findViewById(R.id.activity_setting_toolbar);
		RecyclerView recyclerView = findViewById(R.id.activity_setting_applist_recycler);
		appsShowingText = findViewById(R.id.activity_setting_apps_showing_tw);
		generalSwitch = findViewById(R.id.activity_setting_general_switch);
		ProgressBar bar = findViewById(R.id.activity_setting_progress_bar);
		ConstraintLayout layout = findViewById(R.id.activity_setting_general_switch_constraint);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		// The switch row starts hidden, and its view is handed to AppListLoadCallback together
		// with the progress bar.
		layout.setVisibility(View.GONE);
		if (actionBar != null) {
			actionBar.setTitle(R.string.setting);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		appListLoader = new AppListManager(this, new AppListLoadCallback(this, bar, layout, recyclerView));
		// The refresh runs on its own thread, off the UI thread.
		new Thread(new SettingRefreshTask(this)).start();
		generalSwitch.setOnClickListener(new SelectAllClickListener(this, recyclerView));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}


	@Override protected void onStop() {
		super.onStop();
		// Saving needs a loader, a list and at least one selected app, so this method never stores
		// an empty selection.
		if (appListLoader != null && selectedApps != null && AppListManager.countSelected(selectedApps) > 0) {
			appListLoader.saveSelection();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves when nothing has loaded yet or when at least one app is selected; a loaded
		// list with no selection shows the warning and keeps the screen open.
		if (selectedApps != null) {
			if (AppListManager.countSelected(selectedApps) > 0) {
				super.onBackPressed();
			} else {
				showWarningDialog();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		// The toolbar's up arrow follows the same rule as the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			value = true;
		} else {
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}


	void showAppCount(int count) {
		// use_x_apps is a format string filled with the count.
		appsShowingText.setText(String.format(getString(R.string.use_x_apps), count));
	}

	private void showWarningDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.warning_not_selected_app);
		// OK goes to DialogNoOpClickListener, and this method does not finish the activity.
		builder.setPositiveButton(android.R.string.ok, new DialogNoOpClickListener(this));
		builder.create().show();
	}
}
