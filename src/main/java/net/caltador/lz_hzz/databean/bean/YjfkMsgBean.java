/*
 * Holds one feedback message record: date, text, read state, receiver name, and replay with its
 * replyTime, all as strings.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 反馈消息记录
 */
public class YjfkMsgBean extends BaseBean {
    private String MsgDate;
    private String Msg;
    /**
     * The read state is a string, not a boolean, so checks must compare text.
     */
    private String isRead;
    private String RecvName;
    private String replay;
    private String replyTime;

    public String getMsgDate() {
        return MsgDate;
    }

    /**
     * The parameter has the field's name, so this. is needed to reach the field.
     */
    public void setMsgDate(String MsgDate) {
        this.MsgDate = MsgDate;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getRecvName() {
        return RecvName;
    }

    public void setRecvName(String RecvName) {
        this.RecvName = RecvName;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }
}
