/*
 * Plain data holder for a station: string fields named after the server's keys, plus an int id and
 * a duration string. The three constructors give an empty object for Gson, one carrying only
 * radio_id, as used when removing a favourite, and one with all server fields that leaves id at 0
 * and duration null.
 */
package com.welriren.hamronepaliradio.models;

/**
 * A station. The field names are the server's JSON keys, so Gson fills them and FragmentRadio's
 * cache writes them back under the same keys.
 */
public class ItemRadio {
    /**
     * Stays 0 unless setId is called or Gson finds an "id" key.
     */
    private int id;
    private String radio_id, radio_name, radio_frq, radio_adr, radio_image, radio_url, category_name;
    /**
     * Has a getter but no setter or constructor parameter, so only Gson can give it a value, from
     * a "duration" key.
     */
    private String duration;

    public ItemRadio() {
    }

    /**
     * Every other field stays null, so only radio_id means anything in this object.
     */
    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    public ItemRadio(String radio_id, String radio_name, String radio_frq, String radio_adr, String radio_image,
                     String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_frq = radio_frq;
        this.radio_adr = radio_adr;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_frq() {
        return radio_frq;
    }

    public void setRadio_frq(String radio_frq) {
        this.radio_frq = radio_frq;
    }

    public String getRadio_adr() {
        return radio_adr;
    }

    public void setRadio_adr(String radio_adr) {
        this.radio_adr = radio_adr;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDuration() {
        return duration;
    }
}
