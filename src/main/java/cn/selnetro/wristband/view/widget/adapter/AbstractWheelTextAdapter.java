/*
 * Base WheelViewAdapter whose rows are centered TextViews; subclasses supply the item count and
 * getItemText. Each row takes the adapter's current color and pixel size when it is built, with
 * vertical padding of half the text size. An out-of-range index returns null so that WheelView
 * puts an empty row there. Registered data set observers are kept in a list.
 */
package cn.selnetro.wristband.view.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮的适配器：每一项是一行居中的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/**
	 * ARGB color with full alpha.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	/**
	 * In sp; the constructor converts it to pixels.
	 */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;

	private int textColor;

	private int textSize;

	private List<DataSetObserver> datasetObservers;

	/**
	 * 默认颜色和字号经 setTextColor / setTextSize 设置，子类可在其中改用自己的值
	 */
	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		// These setters are overridable, so a subclass override runs before the subclass's own
		// field initializers have run.
		setTextColor(DEFAULT_TEXT_COLOR);
		// Converted from sp to px with the display metrics: at a scaled density of 2.0, 18 sp
		// gives 36 px, and the int cast drops any fraction.
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE,
				context.getResources().getDisplayMetrics()));
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * @param size 字号(px)
	 */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// The range check uses the subclass's getItemsCount, so -1 and an index equal to the count
		// both return null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = getTextView(convertView);
		textView.setText(getItemText(index));
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView) {
		// convertView is reused only if it is a TextView; the style is applied again either way,
		// so a reused row picks up later color or size changes.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Example: 36 px text gives 18 px of padding above and below.
		int padding = textSize / 2;
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on the first registration, so unregistering before that does
		// nothing.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
