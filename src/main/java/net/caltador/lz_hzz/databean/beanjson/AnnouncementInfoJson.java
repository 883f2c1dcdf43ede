/*
 * Response holding one notice's body text, next to ret and msg from BaseJson.
 */
package net.caltador.lz_hzz.databean.beanjson;

/**
 * 通知公告内容
 */
public class AnnouncementInfoJson extends BaseJson {

    private String body;

    public String getBody() {
        return body;
    }
}
