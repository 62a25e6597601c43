/*
 * Holds one list summary row for FetchListAdapter, with every value stored as a string, counts
 * included. The adapter parses totalnumber and called as integers, so both must hold integer text.
 * Some getters differ from their field names: getmessage returns messages, and getnumbercount
 * returns totalnumber.
 */
package in.lanrezo.helpii;

class FetchList {
    String called;
    String datetime;
    String listname;
    String messages;
    /**
     * FetchListAdapter compares this with "0" to hide the new-notification marker. A null here
     * makes that comparison throw.
     */
    String notification;
    String totalnumber;
    String whatsapp;

    public String getcalled() {
        return called;
    }

    public String getdatetime() {
        return datetime;
    }

    public String getlistname() {
        return listname;
    }

    public String getmessage() {
        return messages;
    }

    public String getnumbercount() {
        return totalnumber;
    }

    public String getwhatsapp() {
        return whatsapp;
    }

    public String getnotification() {
        return notification;
    }

    public void setcalled(String called) {
        this.called = called;
    }

    public void setdatetime(String datetime) {
        this.datetime = datetime;

    }

    public void setlistname(String listname) {

        this.listname = listname;
    }

    public void setmessage(String messages) {

        this.messages = messages;
    }

    public void setnumbercount(String totalnumber) {
        this.totalnumber = totalnumber;

    }

    public void setwhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public void setnotification(String notification) {
        this.notification = notification;

    }

}
