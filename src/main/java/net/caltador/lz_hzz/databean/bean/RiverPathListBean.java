/*
 * One river path point holding X and Y as strings, which must be parsed to numbers before plotting
 * or measuring.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 *
 * @Description:河道路径点
 */
public class RiverPathListBean extends BaseBean {

    private String X;
    private String Y;

    public String getX() {
        return X;
    }

    public void setX(String X) {
        this.X = X;
    }

    public String getY() {
        return Y;
    }

    public void setY(String Y) {
        this.Y = Y;
    }
}
