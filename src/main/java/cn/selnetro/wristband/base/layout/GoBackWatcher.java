/*
 * Single callback that reports whether a back press was consumed.
 */
package cn.selnetro.wristband.base.layout;

public interface GoBackWatcher {
    boolean onGoBack();
}
