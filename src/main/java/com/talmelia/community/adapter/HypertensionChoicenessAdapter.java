/*
 * Shows the same rows with the same behaviour as HypertensionQAAdapter; only the type differs.
 */
package com.talmelia.community.adapter;

import android.content.Context;

/**
 * 编辑精选列表的适配器，条目与最新问答相同。
 */
public class HypertensionChoicenessAdapter extends HypertensionQAAdapter {

	public HypertensionChoicenessAdapter(Context context) {
		super(context);
	}
}
