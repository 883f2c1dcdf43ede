/*
 * Carries one BaseInfoJson as an EventBus event; BaseInfoChildFragment subscribes to it as a
 * sticky event and builds its list from the wrapped value.
 */
package net.caltador.lz_hzz.databean.event;

import net.caltador.lz_hzz.databean.beanjson.BaseInfoJson;

public class BaseInfoEvent {
    private BaseInfoJson baseInfoJson;

    public BaseInfoEvent(BaseInfoJson baseInfoJson) {
        this.baseInfoJson = baseInfoJson;
    }

    public BaseInfoJson getBaseInfo() {
        return baseInfoJson;
    }

    public void setBaseInfo(BaseInfoJson baseInfoJson) {
        this.baseInfoJson = baseInfoJson;
    }
}
