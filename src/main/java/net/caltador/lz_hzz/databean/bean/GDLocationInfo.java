/*
 * Wraps an Android Location with a validity flag and the distances to the previous and next
 * points. Both distances default to -1 until a setter stores a computed value.
 */
package net.caltador.lz_hzz.databean.bean;

import android.location.Location;

public class GDLocationInfo extends BaseBean {


    /**
     * These fields are package-private, so code in this package can bypass the setters.
     */
    Location loc;
    /**
     * Starts at 0; the class gives no meaning to other values.
     */
    int validFlag = 0;
    //   和上一个位置点的距离
    double longdist_pre = -1;

    double longdist_next = -1;

    public Location getLoc() {
        return loc;
    }

    public void setLoc(Location loc) {
        this.loc = loc;
    }

    public int getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(int validFlag) {
        this.validFlag = validFlag;
    }

    public double getLongdist_pre() {
        return longdist_pre;
    }

    public void setLongdist_pre(double longdist_pre) {
        this.longdist_pre = longdist_pre;
    }

    public double getLongdist_next() {
        return longdist_next;
    }

    public void setLongdist_next(double longdist_next) {
        this.longdist_next = longdist_next;
    }


    @Override
    public String toString() {
        return "GDLocationInfo{" +
                "loc=" + loc +
                ", validFlag=" + validFlag +
                ", longdist_pre=" + longdist_pre +
                ", longdist_next=" + longdist_next +
                '}';
    }


}
