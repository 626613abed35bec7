package com.dalbetix.status.Items;

/**
 * This holds one category row. The field defaults double as its column names.
 */
public class CategoryItem {
    /**
     * As in StatusItem, these defaults are also the SQL column names used by getStatusCreateTable.
     * The columns are read back by position in this order: category_id, category_cover,
     * category_img, category_name.
     */
    private String category_id = "category_id";
    private String category_cover = "category_cover";
    private String category_img = "category_img";
    private String category_name = "category_name";

    /**
     * Passed by callers but not stored in the table and not read back.
     */
    private String category_status_type = "";

    public CategoryItem() {
    }

    /**
     * These values replace the column-name defaults, and the status type is kept only in memory.
     */
    public CategoryItem(String category_id, String category_cover, String category_img, String category_name, String category_status_type) {
        this.category_id = category_id;
        this.category_cover = category_cover;
        this.category_img = category_img;
        this.category_name = category_name;
        this.category_status_type = category_status_type;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_cover() {
        return category_cover;
    }

    public void setCategory_cover(String category_cover) {
        this.category_cover = category_cover;
    }

    public String getCategory_img() {
        return category_img;
    }

    public void setCategory_img(String category_img) {
        this.category_img = category_img;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Builds the DDL from the current field values, like StatusItem.getCreateTableAll. Call this
     * only on a default-constructed instance, whose fields still hold the column names.
     */
    public String getStatusCreateTable() {
        // A default instance gives "CREATE TABLE status_category(category_id text,category_cover
        // text,category_img text,category_name text)". Reordering the fields here would change the
        // positions the reads rely on.
        return "CREATE TABLE " + getStatusTableName() + "(" +
                "" + category_id + " text," +
                "" + category_cover + " text," +
                "" + category_img + " text," +
                "" + category_name + " text" + ")";
    }

    /**
     * This name is fixed and is also used in the DDL above.
     */
    public String getStatusTableName() {
        return "status_category";
    }
}
