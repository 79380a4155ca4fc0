/*
 * Contract for a layout page. It inflates its own view, is told about showing and hiding along
 * with a neighbouring layout's name, returns a long from onHide, and receives back, key,
 * activity-result and permission events.
 */
package cn.selnetro.wristband.base.layout;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public interface ILayout extends GoBackWatcher {
    View onAttach(LayoutInflater inflater);

    void onShow(String lastLayout, View view);

    void onDisplay(String lastLayout, View view, int index, Object... params);

    long onHide(String newLayout);

    void onResume();

    void onPause();

    void onDetach();

    String getName();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
