/*
 * App-side callbacks from the layout framework; CrashManager uses onCrashException's result to
 * choose between a restart and an exit.
 */
package cn.selnetro.wristband.base.layout;

public interface IBackground {
    ILayout onAttach();

    boolean onPause();

    boolean onResume();

    boolean onCrashException(Throwable ex);

    void onDisplayChild(String layout, int index);

    void onDetach();

    boolean onKeyBackHome();

    void onKeyMenu();
}
