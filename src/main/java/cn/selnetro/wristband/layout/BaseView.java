/*
 * Abstract lifecycle contract: subclasses implement init, show, hide and destroy for one view.
 */
package cn.selnetro.wristband.layout;

public abstract class BaseView {

    public abstract void init();

    /**
     * 显示
     */
    public abstract void show();

    /**
     * 隐藏
     */
    public abstract void hide();

    public abstract void destroy();
}
