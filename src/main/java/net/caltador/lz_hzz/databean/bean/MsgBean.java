/*
 * Holds one user-to-user message as strings: id, sender and receiver with their names, date and
 * text, plus a toString that prints every field.
 */
package net.caltador.lz_hzz.databean.bean;

/**
 * 用户之间的消息
 */
public class MsgBean extends BaseBean {

    private String ID;
    private String Send;
    /**
     * Send and Recv pair with SendName and RecvName; each has its own setter, so keeping them in
     * step is the caller's job.
     */
    private String Recv;
    private String MsgDate;
    private String Msg;
    private String SendName;
    private String RecvName;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSend() {
        return Send;
    }

    /**
     * The parameter shares the field name, so this. is required; without it the assignment would
     * change only the parameter.
     */
    public void setSend(String Send) {
        this.Send = Send;
    }

    public String getRecv() {
        return Recv;
    }

    public void setRecv(String Recv) {
        this.Recv = Recv;
    }

    public String getMsgDate() {
        return MsgDate;
    }

    public void setMsgDate(String MsgDate) {
        this.MsgDate = MsgDate;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getSendName() {
        return SendName;
    }

    public void setSendName(String SendName) {
        this.SendName = SendName;
    }

    public String getRecvName() {
        return RecvName;
    }

    public void setRecvName(String RecvName) {
        this.RecvName = RecvName;
    }

    @Override
    public String toString() {
        // Prints each field in single quotes; an unset field shows as 'null', e.g. MsgBean{ID='7',
        // Send='null', ...}.
        return "MsgBean{" +
                "ID='" + ID + '\'' +
                ", Send='" + Send + '\'' +
                ", Recv='" + Recv + '\'' +
                ", MsgDate='" + MsgDate + '\'' +
                ", Msg='" + Msg + '\'' +
                ", SendName='" + SendName + '\'' +
                ", RecvName='" + RecvName + '\'' +
                '}';
    }
}
