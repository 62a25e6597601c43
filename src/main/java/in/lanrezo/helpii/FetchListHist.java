/*
 * Holds one history entry. FetchListHistAdapter reads its number, time, list name and activity
 * code. The remaining fields are stored but not shown there. Setters are all lowercase, while
 * getters are capitalized except getactivity. Values are kept as given, without checks.
 */
package in.lanrezo.helpii;

class FetchListHist {
    /**
     * Code compared by FetchListHistAdapter against "1", "2" and "3" to pick the row icon. It must
     * be non-null.
     */
    String activity;
    String callstatus;
    String datetime;
    String feedback;
    String listname;
    String listnumber;
    /**
     * Stored under a field named message and read back through getMessage.
     */
    String message;
    String remark;
    String smsstatus;
    String whatsappstatus;

    public String getCallstatus() {
        return callstatus;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getListname() {
        return listname;
    }

    public String getListnumber() {
        return listnumber;
    }

    public String getMessage() {
        return message;
    }

    public String getRemark() {
        return remark;
    }

    public String getSmsstatus() {
        return smsstatus;
    }

    public String getWhatsappstatus() {
        return whatsappstatus;
    }

    public String getactivity() {
        return activity;
    }

    public void setactivity(String activity) {
        this.activity = activity;
    }

    public void setcallstatus(String callstatus) {
        this.callstatus = callstatus;
    }

    public void setdatetime(String datetime) {
        this.datetime = datetime;

    }

    public void setfeedback(String feedback) {
        this.feedback = feedback;

    }

    public void setlistname(String listname) {

        this.listname = listname;
    }

    public void setlistnumber(String listnumber) {
        this.listnumber = listnumber;

    }

    public void setmessage(String message) {

        this.message = message;
    }

    public void setremark(String remark) {
        this.remark = remark;

    }

    public void setsmsstatus(String smsstatus) {
        this.smsstatus = smsstatus;
    }

    public void setwhatsappstatus(String whatsappstatus) {
        this.whatsappstatus = whatsappstatus;

    }
}
