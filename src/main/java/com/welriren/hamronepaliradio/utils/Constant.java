/*
 * Holds the app's server endpoints, JSON key names, storage paths, ad spacing values and a set of
 * mutable static fields that carry playback state between classes. Every endpoint is built once,
 * at class load, from SERVER_URL, so the radio.server property takes effect only if it is set
 * before this class is first touched.
 */
package com.welriren.hamronepaliradio.utils;

import com.welriren.hamronepaliradio.models.ItemRadio;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.Serializable;
import java.util.ArrayList;

public class Constant implements Serializable {

    //static api
    /**
     * The server base: the system property radio.server when set (tests and the start point it at
     * the stub server), else the app's own address.
     */
    public static final String SERVER_URL = System.getProperty("radio.server", "https://radio-api.example/confirm_nepali_radio/");
    /**
     * URL_RADIO_BY_CATEGORY ends in an open category_id= parameter, so a category id must be
     * appended before use; SECURITY_KEY begins with an ampersand so that it can follow any of
     * these query strings.
     */
    public static final String URL_CATEGORY_RADIO = SERVER_URL + "/services/api.php?get_category_index";
    public static final String URL_RECENT_RADIO = SERVER_URL + "/services/api.php?get_recent_radio";
    public static final String URL_RADIO_BY_CATEGORY = SERVER_URL + "/services/api.php?category_id=";
    public static final String URL_JOKES = SERVER_URL + "/services/api.php?get_all_jokes";
    public static final String URL_PACKAGE_NAME = SERVER_URL + "/services/api.php?get_package_name";

    public static final String URL_RADIO_REQ = SERVER_URL + "/public/add-radio-req-form.php";
    public static final String URL_COMPLAIN = SERVER_URL + "/public/add-complain-form.php";


    public static final String URL_DIALOG = SERVER_URL + "/services/api.php?get_dialog";
    public static final String URL_ADMIN_MESSAGE = SERVER_URL + "/services/api.php?get_admin_message";
    public static final String URL_UPLOAD = SERVER_URL + "/upload/";
    public static final String URL_PRIVACY_POLICY = SERVER_URL + "/services/api.php?get_privacy_policy";

    public static final String SECURITY_KEY = "&api_key=YOUR_API_KEY";


    //JSON NODE
    public static final String JSON_ARRAY_NAME = "nepali_fm_radio";

    //RECENT JSON NODE
    public static final String RECENT_RADIO_ID = "radio_id";
    public static final String RECENT_RADIO_NAME = "radio_name";
    public static final String RECENT_RADIO_FRQ = "radio_frq";
    public static final String RECENT_RADIO_ADR = "radio_adr";
    public static final String RECENT_RADIO_IMAGE = "radio_image";
    public static final String RECENT_RADIO_URL = "radio_url";
    public static final String RECENT_CATEGORY_NAME = "category_name";

    //PAth RECORD
    public static String RADIO_PATH = "/nepali_radio/RECORDING";
    public static String JOKES_PATH = "/nepali_radio/JOKES";

    //check recording radio
    public static boolean isRecording = false;

    public static final int DELAY_REFRESH_MEDIUM = 1500; //ms

    //native ad
    public static final int NATIVE_AD_INTERVAL = 25; //items
    public static final int NATIVE_AD_INDEX = 25;

    public static final int NATIVE_AD_INTERVAL_JOKES = 25; //items
    public static final int NATIVE_AD_INDEX_JOKES = 25;

    private static final long serialVersionUID = 1L;
    /**
     * The playback fields below are plain public statics with no synchronization; they last only
     * as long as the process and, being static, are not written out when an instance is
     * serialized.
     */
    public static Boolean is_playing = false;
    public static Boolean radio_type = true;
    public static Boolean is_app_open = false;
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    public static int position = 0;

    public static SimpleExoPlayer simpleExoPlayer;

}
