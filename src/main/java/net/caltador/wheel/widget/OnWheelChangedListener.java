package net.caltador.wheel.widget;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    发生改变的滚轮
     * @param oldValue 原选中项
     * @param newValue 新选中项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
