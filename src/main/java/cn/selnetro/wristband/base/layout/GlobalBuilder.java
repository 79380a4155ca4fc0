/*
 * Hosts a stack of overlay windows inside one frame that is added to the given root. The add
 * method builds each window's view off the UI thread and attaches it on the UI thread, recording
 * its tag and level. The show and hide methods then toggle visibility by level or by class and
 * call the window's display, hide and detach hooks. The record list and the frame's children grow
 * in the same order, so a level serves as both a child index and a list index. Lifecycle, back and
 * activity-result events are forwarded to every record.
 */
package cn.selnetro.wristband.base.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.selnetro.wristband.base.U;
import cn.selnetro.wristband.base.layout.utils.DelayTask;
import cn.selnetro.wristband.base.layout.view.SimpleTask;

import java.util.ArrayList;

public class GlobalBuilder {

    /**
     * Matches the -1 that findWindowBy returns when nothing matches; show and hide ignore any
     * level below zero.
     */
    public static final int NONE = -1;

    /**
     * The view is set only on the UI thread after attach, level is the view's child index in the
     * frame, and lookups by tag return the first record added with that tag.
     */
    private class WindowRecord {
        public IWindow window;
        public View view;
        public int level;
        public String tag;
    }

    private FrameLayout mMainFrame;
    private ViewGroup.LayoutParams mLayoutParams;
    private LayoutInflater mLayoutInflater;
    private ArrayList<WindowRecord> mWindowArray;

    private ArrayList<WindowRecord> getArray() {
        if (U.isNull(mWindowArray))
            mWindowArray = new ArrayList<>();
        return mWindowArray;
    }

    /**
     * Both -1 values are MATCH_PARENT, so the private frame fills its slot at index in root, and
     * every window view is stacked inside that one child.
     */
    public GlobalBuilder(FrameLayout root, LayoutInflater inflater, Context context, int index) {
        mMainFrame = new FrameLayout(context);
        mLayoutParams = new ViewGroup.LayoutParams(-1, -1);
        root.addView(mMainFrame, index, mLayoutParams);
        mLayoutInflater = inflater;
    }

    public void add(IWindow window, final boolean show) {
        if (U.notNull(mMainFrame) && U.notNull(window)) {
            final WindowRecord record = new WindowRecord();
            record.window = window;
            record.tag = U.getName(window.getClass());

            // The view is built by onAttach on a background thread; the record is the task's first
            // param, so onAttach also receives it in params.
            TaskManager.getInstance().async(new SimpleTask() {
                @Override
                public Object onBGThread(Object... params) throws Exception {
                    if (U.size(1, params)) {
                        return ((WindowRecord) params[0]).window.onAttach(mLayoutInflater, params);
                    }
                    return null;
                }

                @Override
                public void onUIThread(Object object, Object... params) throws Exception {
                    if (U.notNull(mMainFrame) && U.notNull(object) && U.size(1, params)) {
                        WindowRecord record = (WindowRecord) params[0];
                        record.view = (View) object;
                        // The level is the child count before insertion, so it equals the record's
                        // list index; for example, a third window gets level 2. It is fixed when
                        // this callback runs, not when add was called.
                        record.level = mMainFrame.getChildCount();
                        getArray().add(record);
                        mMainFrame.addView(record.view, record.level, mLayoutParams);
                        // With show false the view is still attached but GONE until a later show
                        // call makes it visible.
                        if (show) {
                            record.view.setVisibility(View.VISIBLE);
                            record.window.onDisplay(LayoutManager.getInstance().getCurrentLayoutName(), record.view, params);
                        } else {
                            record.view.setVisibility(View.GONE);
                        }
                    }
                }
            }, record);
        }
    }

    public void show(int level, Object... params) {
        // The level indexes the list directly, and onDisplay fires only on a change from hidden to
        // visible. A destroyed record can be shown again, because destroy never removes it.
        if (U.notNull(mMainFrame) && level > -1 && getArray().size() > level) {
            WindowRecord record = getArray().get(level);
            if (U.notNull(record) && U.notNull(record.view) &&
                    record.view.getVisibility() != View.VISIBLE) {
                record.view.setVisibility(View.VISIBLE);
                record.window.onDisplay(LayoutManager.getInstance().getCurrentLayoutName(), record.view, params);
            }
        }
    }

    public void show(Class<? extends IWindow> c, Object... params) {
        int level = findWindowBy(c);
        show(level, params);
    }

    public void hide(int level, Object... params) {
        if (U.notNull(mMainFrame) && level > -1 && getArray().size() > level) {
            WindowRecord record = getArray().get(level);
            if (U.notNull(record) && U.notNull(record.view) &&
                    record.view.getVisibility() == View.VISIBLE) {
                // The value from onHide is the wait before destroy; the delayed task then hides
                // and detaches the view on the UI thread.
                long delay = record.window.onHide(LayoutManager.getInstance().getCurrentLayoutName());
                if (U.notNull(delay))
                    TaskManager.getInstance().async(new DelayTask(delay) {
                        @Override
                        public void onUIThread(Object object, Object... params) throws Exception {
                            if (U.size(1, params)) {
                                WindowRecord record = (WindowRecord) params[0];
                                destroy(record);
                            }
                        }
                    }, record);
                else destroy(record);
            }
        }
    }

    public void hide(Class<? extends IWindow> c, Object... params) {
        int level = findWindowBy(c);
        hide(level, params);
    }

    /**
     * A linear search returns the first matching record's level, or -1 for an empty list, a null
     * tag or no match.
     */
    public int findWindowBy(String tag) {
        int find = -1;
        if (!getArray().isEmpty() && U.notNull(tag)) {
            for (WindowRecord record : getArray()) {
                if (tag.equals(record.tag)) {
                    find = record.level;
                    break;
                }
            }
        }

        return find;
    }

    public int findWindowBy(Class<? extends IWindow> c) {
        return findWindowBy(U.getName(c));
    }

    /**
     * Hides the view and calls onDetach, but leaves the record and its view in the list and frame,
     * so the other levels keep their indexes.
     */
    private void destroy(WindowRecord record) {
        if (U.notNull(record) && U.notNull(record.view) &&
                U.notNull(record.window)) {
            record.view.setVisibility(View.GONE);
            record.window.onDetach();
        }
    }

    public View getView(String tag) {
        if (!getArray().isEmpty() && U.notNull(tag))
            for (WindowRecord record : getArray()) {
                if (tag.equals(record.tag)) return record.view;
            }

        return null;
    }

    public View getView(Class<? extends IWindow> c) {
        return getView(U.getName(c));
    }

    /**
     * Changes visibility only; neither onHide nor onDetach is called.
     */
    public void hideAll() {
        if (!getArray().isEmpty())
            for (WindowRecord record : getArray())
                record.view.setVisibility(View.GONE);
    }

    /**
     * Drops all records and child views, so levels start again at 0 on the next add.
     */
    public void clear() {
        hideAll();
        getArray().clear();
        mMainFrame.removeAllViews();
    }

    void destory() {
        clear();

        mWindowArray = null;
        mMainFrame = null;
        mLayoutInflater = null;
        mLayoutParams = null;
    }

    /**
     * Windows are asked in list order, lowest level first, and the first one that returns true
     * ends the loop and marks the back press handled.
     */
    boolean onGoBack() {
        if (!getArray().isEmpty())
            for (WindowRecord record : getArray())
                if (record.window.onGoBack()) return true;

        return false;
    }

    /**
     * Reaches every record, hidden ones included.
     */
    void onResume() {
        if (!getArray().isEmpty())
            for (WindowRecord record : getArray())
                record.window.onResume();
    }

    void onPause() {
        if (!getArray().isEmpty())
            for (WindowRecord record : getArray())
                record.window.onPause();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getArray().isEmpty())
            for (WindowRecord record : getArray())
                record.window.onActivityResult(requestCode, resultCode, data);
    }

}
