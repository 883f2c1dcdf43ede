/*
 * Report response that returns the new event's eventID beside ret and msg.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 巡查问题上报结果
 */
public class PatrolProblemJson extends BaseJson {

    private String eventID;

    public String getEventID() {
        return eventID;
    }
}
