/*
 * Holds one scheduled entry as nine string fields, each with a lowercase getter and setter.
 * Setters store the value as given, with no checks or defaults, so unset fields stay null.
 */
package in.lanrezo.helpii;

class FetchListSchedule {
    /**
     * All values are strings, including the status fields, and nothing here constrains their
     * format.
     */
    String listnumber, datetime, feedback, remark, message, callstatus, smsstatus, whatsappstatus, listname;

    public String getcallstatus() {
        return callstatus;
    }

    public String getdatetime() {
        return datetime;
    }

    public String getfeedback() {
        return feedback;
    }

    public String getlistname() {
        return listname;
    }

    public String getlistnumber() {
        return listnumber;
    }

    public String getmessage() {
        return message;
    }

    public String getremark() {
        return remark;
    }

    public String getsmsstatus() {
        return smsstatus;
    }

    public String getwhatsappstatus() {
        return whatsappstatus;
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
