/*
 * Progress view contract: inflate, display, a long from onHide and detach, plus back handling.
 */
package cn.selnetro.wristband.base.layout;

import android.view.LayoutInflater;
import android.view.View;

public interface IProgress extends GoBackWatcher {

    View onAttach(LayoutInflater inflater);

    void onDisplay(String lastLayout, View view, int index, Object... params);

    long onHide(String newLayout);

    void onDetach();

}
