/*
 * Holds one status entry with its poster's profile data, and also produces the SQL that creates
 * two tables for such entries. Each String field's default value is its own column name. A
 * StatusItem built with the no-argument constructor therefore describes the schema, and
 * getCreateTableAll and getCreateTableFev read those fields to name the columns. The two
 * statements differ only in the table name, which comes from getTableNameAll or getTableNameFev.
 * An instance filled with real data, through the full constructor or the setters, makes those same
 * methods use the data values as column names.
 */
package com.dalbetix.status.Items;

public class StatusItem {
    /**
     * Each default equals the column name that the CREATE TABLE builders emit for this field, so
     * changing a default renames that column.
     */
    private String id = "id";
    private String status_id = "status_id";
    private String profile_id = "profile_id";
    private String profile_img_thmb = "profile_img_thmb";
    private String profile_img = "profile_img";
    private String profile_name = "profile_name";
    private String profile_status = "profile_status";
    private String profile_email = "profile_email";

    private String category_id = "category_id";
    private String status_txt = "status_txt";
    private String status_img_thmb = "status_img_thmb";
    private String status_img = "status_img";

    private String status_type = "status_type";

    /**
     * These two ints start at 0 and are not read by the CREATE TABLE builders, which write the
     * literal column names fav and addby instead.
     */
    private int fav;
    private int addBy;

    /**
     * Defaults to empty rather than to a column name because neither CREATE TABLE statement
     * includes a column for it.
     */
    private String youtube_url = "";

    /**
     * Keeps every field default, so this is the instance whose getCreateTableAll or
     * getCreateTableFev yields the intended column names, for example "id text,status_id
     * text,...".
     */
    public StatusItem() {
    }

    /**
     * Overwrites all sixteen fields, including the column-name defaults; on such an instance the
     * CREATE TABLE builders would turn an id of "42" into a column "42 text".
     */
    public StatusItem(String id, String status_id, String profile_id, String profile_img_thmb, String profile_img, String profile_name, String profile_status, String profile_email, String category_id, String status_txt, String status_img_thmb, String status_img, String status_type, int fav, int addBy, String youtube_url) {

        this.id = id;
        this.status_id = status_id;
        this.profile_id = profile_id;
        this.profile_img_thmb = profile_img_thmb;
        this.profile_img = profile_img;
        this.profile_name = profile_name;
        this.profile_status = profile_status;
        this.profile_email = profile_email;
        this.category_id = category_id;
        this.status_txt = status_txt;
        this.status_img_thmb = status_img_thmb;
        this.status_img = status_img;
        this.status_type = status_type;
        this.fav = fav;
        this.addBy = addBy;
        this.youtube_url = youtube_url;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getProfile_img_thmb() {
        return profile_img_thmb;
    }

    public void setProfile_img_thmb(String profile_img_thmb) {
        this.profile_img_thmb = profile_img_thmb;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getProfile_status() {
        return profile_status;
    }

    public void setProfile_status(String profile_status) {
        this.profile_status = profile_status;
    }

    public String getProfile_email() {
        return profile_email;
    }

    public void setProfile_email(String profile_email) {
        this.profile_email = profile_email;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public void setStatus_txt(String status_txt) {
        this.status_txt = status_txt;
    }

    public String getStatus_img_thmb() {
        return status_img_thmb;
    }

    public void setStatus_img_thmb(String status_img_thmb) {
        this.status_img_thmb = status_img_thmb;
    }

    public String getStatus_img() {
        return status_img;
    }

    public void setStatus_img(String status_img) {
        this.status_img = status_img;
    }

    public String getStatus_type() {
        return status_type;
    }

    public void setStatus_type(String status_type) {
        this.status_type = status_type;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getAddBy() {
        return addBy;
    }

    public void setAddBy(int addBy) {
        this.addBy = addBy;
    }

    public String getYoutube_url() {
        return youtube_url;
    }

    public void setYoutube_url(String youtube_url) {
        this.youtube_url = youtube_url;
    }


    /**
     * Builds the statement from the table name, then the thirteen String fields in declaration
     * order, each typed text, then fav and addby as int, fifteen columns in all. Column order here
     * decides the order of the table's columns.
     */
    public String getCreateTableAll() {
        return "CREATE TABLE " + getTableNameAll() + "(" +
                "" + id + " text," +
                "" + status_id + " text," +
                "" + profile_id + " text," +
                "" + profile_img_thmb + " text," +
                "" + profile_img + " text," +
                "" + profile_name + " text," +
                "" + profile_status + " text," +
                "" + profile_email + " text," +
                "" + category_id + " text," +
                "" + status_txt + " text," +
                "" + status_img_thmb + " text," +
                "" + status_img + " text," +
                "" + status_type + " text," +
                "" + " fav int" + "," +
                "" + " addby int" + ")";
    }

    /**
     * Produces the same fifteen columns in the same order as getCreateTableAll, changing only the
     * table name. A column change made in one builder has to be repeated in the other for the two
     * tables to keep matching layouts.
     */
    public String getCreateTableFev() {
        return "CREATE TABLE " + getTableNameFev() + "(" +
                "" + id + " text," +
                "" + status_id + " text," +
                "" + profile_id + " text," +
                "" + profile_img_thmb + " text," +
                "" + profile_img + " text," +
                "" + profile_name + " text," +
                "" + profile_status + " text," +
                "" + profile_email + " text," +
                "" + category_id + " text," +
                "" + status_txt + " text," +
                "" + status_img_thmb + " text," +
                "" + status_img + " text," +
                "" + status_type + " text," +
                "" + " fav int" + "," +
                "" + " addby int" + ")";
    }

    /**
     * Fixed table names, read by the two CREATE TABLE builders, so both builders always target
     * these same two tables whatever the field values are.
     */
    public String getTableNameAll() {
        return "all_status";
    }
    public String getTableNameFev() {
        return "fev_status";
    }
}
