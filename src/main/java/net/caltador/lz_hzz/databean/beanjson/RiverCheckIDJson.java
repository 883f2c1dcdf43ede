/*
 * Holds one boolean and four strings, each with a getter and setter and no checks.
 */
package net.caltador.lz_hzz.databean.beanjson;

public class RiverCheckIDJson extends BaseJson {

    private String checkID;
    /**
     * state is a primitive boolean, so it reads false until setState(true) is called and can never
     * be null, unlike the string fields.
     */
    private boolean state;
    private String systime;
    private String bet;
    /**
     * length is a String, so any numeric comparison on it needs parsing first.
     */
    private String length;

    public String getCheckID() {
        return checkID;
    }

    public void setCheckID(String checkID) {
        this.checkID = checkID;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public String getBet() {
        return bet;
    }

    public void setBet(String bet) {
        this.bet = bet;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
