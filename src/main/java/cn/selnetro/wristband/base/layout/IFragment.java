/*
 * Fragment lifecycle callbacks that also take part in back handling.
 */
package cn.selnetro.wristband.base.layout;

public interface IFragment extends GoBackWatcher {

    void onAttach();

    void onDisplay(String layout, int index, Object... params);

    void onResume();

    void onPause();

    void onDetach();

    String getFlag();

}
