/*
 * Carries one boolean flag, false until setNear is called; the field has package access.
 */
package net.caltador.lz_hzz.databean.beanjson;

public class PatrolInRangeJson extends BaseJson{

    boolean isNear;

    public boolean isNear() {
        return isNear;
    }

    public void setNear(boolean near) {
        isNear = near;
    }
}
