/*
 * Turns a set of views into tabs. Each view gets this helper as its click listener, and a click
 * marks the tab with the matching id as current. The listener's onChange then runs once per view
 * with its position, its id, whether it is current and whether a click caused it. The current tab
 * is kept in mCurrent as a view id, not a list index: setCheckedItem takes an id, while
 * setCheckedPosition takes an index and stores that view's id. With no listener set, no callbacks
 * run and neither setter updates mCurrent.
 */
package cn.selnetro.wristband.base.layout.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TabHelper<T extends View> implements View.OnClickListener {

	private OnTabChangeListener<T> mListener;
	private List<T> mViewMap;
	private int mCurrent;
	private int mSize;

	private TabHelper() {
		super();
	}
	
	public TabHelper(OnTabChangeListener<T> listener) {
		this.mListener = listener;
	}

	public TabHelper(View view, int[] viewIds) {
		addTabs(view, viewIds);
	}
	public TabHelper(View view, int[] viewIds,OnTabChangeListener<T> listener) {
		addTabs(view, viewIds);
		this.mListener = listener;
	}
	public static <T extends View> TabHelper<T> bind(View view,int current,int[] viewIds,OnTabChangeListener<T> listener) {
		TabHelper<T> helper = new TabHelper<T>(view, viewIds,listener);
		helper.setCheckedItem(current, true);
		return helper;
	}
	
	public static <T extends View> TabHelper<T> create(OnTabChangeListener<T> listener) {
		return new TabHelper<T>(listener);
	}
	
	public void addTabs(View view, int[] viewIds) {
		if (viewIds != null) {
			// Counts every id passed, including ones that findViewById does not find and add
			// skips.
			mSize = viewIds.length;
			for (int i = 0; i < mSize; i++) {
				add(view.findViewById(viewIds[i]));
			}
		}
	}

	public List<T> getMap() {
		if (mViewMap == null) {
			mViewMap = new ArrayList<T>();
		}
		return mViewMap;
	}
	
	public void addTab(View view) {
		if (view!=null) {
			view.setOnClickListener(this);
			// Replaces the view's id with its list index, so for tabs added here id and position
			// match; for example, the third tab gets id 2.
			view.setId(getMap().size());
			getMap().add((T) view);
		}
	}

	private void add(View view) {
		if (view != null) {
			view.setOnClickListener(this);
			getMap().add((T) view);
		}
	}

	public boolean isCurrent(int current) {
		return mCurrent==current;
	}

	public void setCheckedItem(int current, boolean click) {
		if (mListener != null) {
			mCurrent = current;
			int i = 0;
			int count = getMap().size();
			for (; i < count; i++) {
				T view = getMap().get(i);
				if (view != null) {
					int id = view.getId();
					mListener.onChange(view, i, id, (mCurrent == id), click);
				}
			}
		}
	}

	public void setCheckedPosition(int position, boolean click) {
		if (mListener != null) {
			int count = getMap().size();
			for (int i = 0; i < count; i++) {
				T view = getMap().get(i);
				if (view != null) {
					boolean bool = (position == i);
					int id = view.getId();
					if (bool) {
						mCurrent = id;
					}
					mListener.onChange(view, i, id, bool, click);
				}
			}
		}
	}

	public int getCurrent() {
		return mCurrent;
	}

	public T getItem(int position) {
		// An index past the end still makes the list's get throw.
		if (mViewMap==null||mViewMap.isEmpty()) {
			return null;
		}
		return mViewMap.get(position);
	}
	public void setOnTabListener(OnTabChangeListener<T> listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		setCheckedItem(v.getId(), true);
	}

	public interface OnTabChangeListener<T> {
		void onChange(T view, int position, int type, boolean current,
				boolean click);
	}

}
