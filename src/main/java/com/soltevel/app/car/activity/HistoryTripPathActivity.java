/*
 * Hosts HistoryTripPathFragment for one order id. It makes the status bar see-through and places
 * the fragment in the root container. The id arrives under "dd_id", which newIntent writes. It is
 * read before the fragment is created and passed to it through newInstance.
 */
package com.soltevel.app.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.blankj.utilcode.util.BarUtils;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.activity.BaseFragmentActivity;
import com.soltevel.app.car.fragment.HistoryTripPathFragment;

public class HistoryTripPathActivity extends BaseFragmentActivity
{
	private String ddId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_trip_path);

		// readDdId must run before showTripPathFragment, or the fragment is built with a null id.
		readDdId();
		initTrans();
		showTripPathFragment();
	}

	private void initTrans()
	{
		BarUtils.setStatusBarAlpha(this);
	}

	private void readDdId()
	{
		ddId = getIntent().getStringExtra("dd_id");
	}

	private void showTripPathFragment()
	{
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = HistoryTripPathFragment.newInstance(ddId);
		// replace swaps out any fragment already in the container. After a configuration change,
		// onCreate runs again and replaces the restored fragment with a new one tagged by class
		// name.
		manager.beginTransaction().replace(R.id.fl_tripPath_root,
				fragment, HistoryTripPathFragment.class.getSimpleName()).commit();
	}

	public static Intent newIntent(Context context, String ddId)
	{
		Intent intent = new Intent(context, HistoryTripPathActivity.class);
		intent.putExtra("dd_id", ddId);
		return intent;
	}
}
