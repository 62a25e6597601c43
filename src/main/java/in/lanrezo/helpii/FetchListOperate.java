/*
 * Holds one number entry for FetchListOperateAdapter, with nine string fields set and read through
 * plain accessors. The adapter reads only number, date, feedback and label. Getter names are
 * lowercase except getLabel. Values are stored as given, without checks.
 */
package in.lanrezo.helpii;

class FetchListOperate {
    /**
     * label must be non-null when the row is drawn, because the adapter calls contentEquals on it.
     * It selects the number's text color.
     */
    String number, date, notes, callstatus, smsstatus, whatsappstatus, remark, label, feedback;

    public void setnumber(String number) {
        this.number = number;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public void setnotes(String notes) {
        this.notes = notes;

    }

    public void setsmsstatus(String smsstatus) {
        this.smsstatus = smsstatus;

    }

    public void setcallstatus(String callstatus) {
        this.callstatus = callstatus;

    }

    public void setwhatsappstatus(String whatsappstatus) {
        this.whatsappstatus = whatsappstatus;

    }

    public void setlabel(String label) {
        this.label = label;

    }

    public void setremark(String remark) {
        this.remark = remark;

    }

    public void setfeedback(String feedback) {
        this.feedback = feedback;

    }

    public String getnumber() {
        return number;
    }

    public String getdate() {
        return date;
    }

    public String getnotes() {
        return notes;
    }

    public String getcallstatus() {
        return callstatus;
    }

    public String getsmsstatus() {
        return smsstatus;
    }

    public String getwhatsappstatus() {
        return whatsappstatus;
    }

    public String getremark() {
        return remark;
    }

    public String getLabel() {
        return label;
    }

    public String getfeedback() {
        return feedback;
    }
}
