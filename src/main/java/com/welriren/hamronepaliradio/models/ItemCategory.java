package com.welriren.hamronepaliradio.models;

/**
 * A category from get_category_index. The field names are the server's JSON keys, so Gson fills
 * them.
 */
public class ItemCategory {
    private String cid, category_name, category_image;

    /**
     * No constructor or setter here sets cid. It is filled only from the JSON key of the same
     * name.
     */
    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }
}
