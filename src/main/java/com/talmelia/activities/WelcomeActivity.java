/*
 * Shows a welcome screen whose header title is set and whose back control closes it. onCreate
 * inflates the layout, wires the back view to onClick, and records ProductMsgActivity's class name
 * on the launching intent.
 */
package com.talmelia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelia.R;

/**
 * 欢迎页
 */
public class WelcomeActivity extends CommonActivity implements
		View.OnClickListener {
	private View k_header_iv_return;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_welcome);
		initViews();

		if (getIntent() != null) {
			getIntent().putExtra("from_page_qualified_class_name",
					ProductMsgActivity.class.getName());
		}

	}

	private void initViews() {
		k_header_iv_return = findViewById(R.id.k_header_iv_return);

		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText("欢迎页");
		tv_title.setVisibility(View.VISIBLE);

		View[] clickViews = { k_header_iv_return };
		for (View v : clickViews) {
			// Skips views that are absent from the layout.
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.k_header_iv_return) {
			this.finish();
		}
	}

	/**
	 * Opens the given activity with "from_page" set to "welcome_page". It then finishes this
	 * screen, so Back does not return to it.
	 */
	private void startActivity(Class startTo) {
		Intent intent = new Intent(WelcomeActivity.this, startTo);
		intent.putExtra("from_page", "welcome_page");
		startActivity(intent);

		finish();
	}
}
