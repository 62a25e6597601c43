package in.lanrezo.helpii;

/**
 * One template row: heading, id and description (the template's content), kept as Strings.
 */
class FetchTempList {
    /**
     * The fields stay null until set; WlistActivity sets all three from each template row.
     */
    String heading;
    String id;
    String description;

    public String getheading() {
        return heading;
    }

    public String getid() {
        return id;
    }

    public String getdescription() {
        return description;
    }

    public void setheading(String heading) {
        this.heading = heading;
    }

    public void setid(String id) {
        this.id = id;
    }

    public void setdescription(String description) {
        this.description = description;
    }
}
