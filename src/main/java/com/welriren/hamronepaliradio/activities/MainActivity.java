/*
 * Runs the radio app's main screen: a navigation drawer, a tab fragment, and a sliding-up player
 * panel whose collapsed and expanded views stay in step with playback. Playback state lives in
 * static fields of Constant: the station list, the current position, the playing and recording
 * flags, and the ExoPlayer. This activity reads and writes those fields and sends play, toggle,
 * next, previous and stop commands to RadioService as intents, first initialising the service
 * singleton with the chosen station. Public methods such as changePlayPause, setBuffer and
 * radioError only change views and flags, so callers report playback events through them. A
 * background task copies the station's stream URL into a file until stopRecord closes the shared
 * streams. Drawer switches, the first-run dialog and the sleep timer are restored from preferences
 * at startup, and banner, interstitial and native ads are loaded with GDPR-aware requests.
 */
package com.welriren.hamronepaliradio.activities;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welriren.hamronepaliradio.Equalizer.SwitchButton;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.adsManager.NativeTemplateStyle;
import com.welriren.hamronepaliradio.adsManager.TemplateView;
import com.welriren.hamronepaliradio.fragments.FragmentRadio;
import com.welriren.hamronepaliradio.fragments.FragmentTabLayout;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.nav_items.DateConverter;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.AppBarLayoutBehavior;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.DatabaseHandler;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.welriren.hamronepaliradio.utils.SharedPref;
import com.welriren.hamronepaliradio.utils.SleepTimeReceiver;
import com.welriren.hamronepaliradio.utils.StatusBarView;
import com.welriren.hamronepaliradio.utils.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.shawnlin.numberpicker.NumberPicker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import pl.droidsonroids.gif.GifImageView;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Receives drawer menu taps through onNavigationItemSelected. Other screen state is kept either in
 * fields bound once in initComponent or in the static Constant fields shared with the playback
 * service.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it can be reached without an activity reference. It is replaced on every
     * onCreate, and topBackEvent switches its drawer indicator off and on around the back arrow.
     */
    public static ActionBarDrawerToggle NAV_TOGGLE;
    private static final String[] permissions = {READ_EXTERNAL_STORAGE, INTERNET, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
    /**
     * The only value ever assigned to selectedIndex in this class.
     */
    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    private static final String SELECTED_TAG = "selected_index";
    /**
     * Static index that onSaveInstanceState writes into the bundle; onCreate resets it to
     * COLLAPSING_TOOLBAR every time.
     */
    private static int selectedIndex;
    /**
     * Static handle to the "switchOnOff" preference file. It holds the keys "switch" (low
     * internet), "power" (power saving), "isRecording" and "meFirst" (first-run dialog still due).
     */
    public static SharedPreferences LAYOUT_PREF;
    DatabaseHandler databaseHandler;
    /**
     * These two streams are shared between the recording task's background thread and stopRecord
     * on the UI thread. Closing them from stopRecord ends the copy loop, and both are set back to
     * null afterwards.
     */
    FileOutputStream fileOutputStream;
    InputStream inputStream;
    boolean isRecording;
    SharedPref sharedPref;
    /**
     * One editor from LAYOUT_PREF, shared by the power-saving switch and the first-run dialog's OK
     * button. Each change is followed by apply().
     */
    SharedPreferences.Editor editor;
    SlidingUpPanelLayout slidingUpPanelLayout;
    FragmentManager fragmentManager;
    View lyt_music_screen;
    RelativeLayout lyt_collapse, lyt_seek_bar, lyt_expand;
    ImageButton img_next_expand, img_previous_expand, img_volume, img_favorite, img_play, img_collapse, img_next, img_previous, img_share, img_timer;
    LinearLayout lyt_play_collapse, lyt_player_expand;
    FloatingActionButton fab_play_expand;
    TextView txt_song_expand, txt_radio_expand, txt_song, txt_radio_music_song, txt_duration, txt_name, txt_total_duration, txt_frq;
    ImageView img_music_background, img_recording;
    RoundedImageView img_player;
    TextView textView_timer;//timer textView
    EqualizerView equalizerView;//equilizeView
    ProgressBar progressBar, progressBarCollapse;
    ImageView img_radio;
    SeekBar seek_bar_song;
    Tools tools;
    StatusBarView statusBarView;
    /**
     * Request code passed by checkPermission and matched in onRequestPermissionsResult; the two
     * must stay equal or the result toast is lost.
     */
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    // AdMob Banner
    FrameLayout adContainerView;
    private AdView adView;
    LinearLayout lyt_collapse_color;
    private Toolbar toolbar;
    private TextView textTitle;
    private ImageView topBack;
    /**
     * True once the panel has slid fully open. onPanelSlide uses it to tell a slide down from an
     * expanded panel, where the collapsed bar must be made visible again, from a slide up out of
     * the collapsed state.
     */
    Boolean isExpand = false;
    /**
     * Created and first loaded in loadInterstitialAd; its listener reloads it after every close so
     * the next one is ready.
     */
    private InterstitialAd interstitialAd;

    /**
     * Builds the screen in a fixed order. Layout and toolbar come first, then the drawer and the
     * preferences, then initComponent, which needs every preference and view in place, and the ad
     * loading last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        coordinatorLayoutParams.setBehavior(new AppBarLayoutBehavior());
        // Set before initComponent. initComponent calls setIfPlaying, then seekBarUpdate, which
        // does nothing while this flag is false.
        Constant.is_app_open = true;
        databaseHandler = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        sharedPref.setCheckSleepTime();
        tools = new Tools(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer_layout = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button. syncState makes the icon match the
        // drawer's current open or closed state.
        NAV_TOGGLE = new ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer_layout.addDrawerListener(NAV_TOGGLE);
        NAV_TOGGLE.syncState();

        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        selectedIndex = COLLAPSING_TOOLBAR;

        // The tab fragment is added with an empty tag. onBackPressed copies fragment tags into the
        // toolbar title.
        // A recreated activity gets its tab fragment back from the saved state.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                new FragmentTabLayout(), COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();

        //statusBar on drawer
        statusBarView = findViewById(R.id.statusBar);

        //topBarTitle
        textTitle = findViewById(R.id.appTitle);
        topBack = findViewById(R.id.topBack);

        // The switches are the action views of two drawer menu items, so the menu layout must give
        // those items a SwitchButton action view or these casts fail.
        SwitchButton switchItem = (SwitchButton) navigationView.getMenu().findItem(R.id.nav_switch_lyt).getActionView();
        SwitchButton switchItem_ps = (SwitchButton) navigationView.getMenu().findItem(R.id.nav_switch_ps).getActionView();
        LAYOUT_PREF = getSharedPreferences("switchOnOff", Context.MODE_PRIVATE);

        editor = LAYOUT_PREF.edit();
        // Defaults on a fresh install: low internet off, power saving off, and meFirst true so the
        // first-run dialog appears.
        boolean flag = LAYOUT_PREF.getBoolean("switch", false);
        boolean flag_ps = LAYOUT_PREF.getBoolean("power", false);
        isRecording = LAYOUT_PREF.getBoolean("isRecording", true);
        Boolean meFirst = LAYOUT_PREF.getBoolean("meFirst", true);

        // meFirst becomes false only when the dialog's OK button is pressed. Dismissing it with an
        // outside touch leaves the flag set, so the dialog returns on the next launch.
        if (meFirst) {
            firstDialog();
        }

        // Power saving is applied by turning off keep-screen-on for the drawer layout, the root of
        // this screen. With power saving off, the screen stays awake while this activity is
        // visible.
        switchItem_ps.setOnCheckedChangeListener((switchView, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("power", true);
                editor.apply();
                drawer_layout.setKeepScreenOn(false);
                StyleableToast.makeText(MainActivity.this, "Power Saving Mode On", R.style.commonToast).show();
            } else {
                editor.putBoolean("power", false);
                editor.apply();
                drawer_layout.setKeepScreenOn(true);
                StyleableToast.makeText(MainActivity.this, "Power Saving Mode Off", R.style.commonToast).show();
            }
        });

        // Restores the stored power-saving state to both the screen flag and the switch at
        // startup.
        if (flag_ps) {
            drawer_layout.setKeepScreenOn(false);
            switchItem_ps.setChecked(true);
        } else {
            drawer_layout.setKeepScreenOn(true);
            switchItem_ps.setChecked(false);
        }

        // This switch uses its own editor from LAYOUT_PREF; it only stores and toasts the "switch"
        // flag here.
        switchItem.setOnCheckedChangeListener((switchView, isChecked) -> {
            SharedPreferences.Editor mEditor = LAYOUT_PREF.edit();

            if (isChecked) {
                mEditor.putBoolean("switch", true);
                mEditor.apply();
                StyleableToast.makeText(MainActivity.this, "Low Internet Mode On.", R.style.commonToast).show();
            } else {
                mEditor.putBoolean("switch", false);
                mEditor.apply();
                StyleableToast.makeText(MainActivity.this, "Low Internet Mode Off.", R.style.commonToast).show();
            }
        });

        // Shows the stored low-internet state once the listener is in place.
        switchItem.setChecked(flag);
        initComponent();

        // The consent status is updated before either ad request is built, since both requests
        // come from GDPR.getAdRequest or Tools.getAdRequest.
        GDPR.updateConsentStatus(this);

        loadAdMobBannerAd();
        loadInterstitialAd();

    }

    /**
     * With result true, shows the back arrow, hides the drawer icon and shows the given title; the
     * arrow then runs the same onBackPressed path as the system back key. With false, it restores
     * the drawer icon and the app name as title. Both cases replay the slide-down animation on the
     * title.
     */
    public void topBackEvent(boolean result, String title) {
        if (result) {
            topBack.setVisibility(View.VISIBLE);
            NAV_TOGGLE.setDrawerIndicatorEnabled(false);
            textTitle.setText(title);

            topBack.setOnClickListener(v -> onBackPressed());
        } else {
            topBack.setVisibility(View.GONE);
            NAV_TOGGLE.setDrawerIndicatorEnabled(true);
            textTitle.setText(getResources().getString(R.string.app_name));
        }
        textTitle.setAnimation(AnimationUtils.loadAnimation(this, R.anim.animate_slide_down_enter));

    }

    /**
     * Shows the first-run dialog with the current time as "HH:mm", for example "14:05". A
     * BadTokenException, thrown when the activity's window cannot take a dialog, is printed
     * instead of crashing the activity.
     */
    public void firstDialog() {

        try {
            String time = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_first, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            ((AppCompatTextView) dialogView.findViewById(R.id.dialog_hour)).setText(time);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // Clearing meFirst here is the only place the first-run dialog is turned off.
            dialogView.findViewById(R.id.btnNewOk).setOnClickListener(v -> {
                dialog.dismiss();
                editor.putBoolean("meFirst", false);
                editor.apply();
            });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every player view, sets the offline placeholders, syncs with a running service, and
     * then attaches all listeners. setIfPlaying must run after the views are found, because
     * changePlayPause and changeText write to them.
     */
    public void initComponent() {
        fragmentManager = getSupportFragmentManager();

        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);

        img_music_background = findViewById(R.id.img_music_background);

        img_recording = findViewById(R.id.img_record);
        img_stopRecord = findViewById(R.id.img_record_stop);

        textView_timer = findViewById(R.id.textView_timer);
        equalizerView = findViewById(R.id.equalizer_view);

        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);

        seek_bar_song = findViewById(R.id.seek_bar_song);
        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);
        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);
        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);
        img_play = findViewById(R.id.img_player_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);
        txt_name = findViewById(R.id.txt_radio_name);
        txt_frq = findViewById(R.id.txt_frq);
        txt_song = findViewById(R.id.txt_metadata);
        fab_play_expand = findViewById(R.id.fab_play);
        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);
        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        lyt_player_expand = findViewById(R.id.lyt_player_expand);
        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);
        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);
        lyt_expand = findViewById(R.id.ll_expand);
        // The expanded layout starts fully transparent; onPanelSlide raises its alpha as the panel
        // opens.
        lyt_expand.setAlpha(0);

        // Offline, the station name shows the app name. The play buttons compare txt_name with
        // that string to decide that no station is chosen.
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_frq.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the thumb is released. The bar value is turned into a player
            // position using the current item's duration string. Any failure, such as no player
            // yet or an empty station list, is printed and ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                try {
                    Constant.simpleExoPlayer.seekTo((int) Tools.getSeekFromPercentage(progress, Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        lyt_collapse.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));
        // An empty listener still makes the expanded layout clickable, so taps on it stop there
        // instead of reaching views beneath.
        lyt_expand.setOnClickListener(v -> {
        });
        // Only the collapsed bar works as the drag handle for the sliding panel.
        slidingUpPanelLayout.setDragView(lyt_collapse);
        slidingUpPanelLayout.setShadowHeight(0);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // Cross-fades the two player layouts from the slide offset. At 0 the panel is
            // collapsed and the expanded layout is hidden. At 1 it is fully open and the collapsed
            // bar is removed. In between, for example at 0.3, the expanded layout gets alpha 0.3
            // and the collapsed bar gets 0.7.
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);
                } else if (slideOffset > 0 && slideOffset < 1) {
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                        lyt_collapse.setAlpha(1 - slideOffset);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(slideOffset);
                        lyt_collapse.setAlpha(1 - slideOffset);
                    }
                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });

        // The play button refuses without network, and again while txt_name still holds the app
        // name. Otherwise it toggles or starts the station at Constant.position with the current
        // radio type.
        img_play.setOnClickListener(v -> {
            if (!tools.isNetworkAvailable()) {
                StyleableToast.makeText(this, getResources().getString(R.string.internet_not_connected), R.style.commonToast).show();
            } else {
                if (txt_name.getText().equals(getString(R.string.app_name))) {
                    StyleableToast.makeText(this, getResources().getString(R.string.no_radio_selected), R.style.commonToast).show();
                } else {
                    clickPlay(Constant.position, Constant.radio_type);
                }
            }
        });

        // The expanded play button applies the same two checks as the collapsed one before calling
        // clickPlay.
        fab_play_expand.setOnClickListener(v -> {
            if (!tools.isNetworkAvailable()) {
                StyleableToast.makeText(this, getResources().getString(R.string.internet_not_connected), R.style.commonToast).show();
            } else {
                if (txt_name.getText().equals(getString(R.string.app_name))) {
                    StyleableToast.makeText(this, getResources().getString(R.string.no_radio_selected), R.style.commonToast).show();
                } else {
                    clickPlay(Constant.position, Constant.radio_type);
                }
            }
        });

        // Both button pairs share togglePlayPosition; true moves to the next station and false to
        // the previous one.
        img_next.setOnClickListener(view -> togglePlayPosition(true));
        img_next_expand.setOnClickListener(view -> togglePlayPosition(true));
        img_previous.setOnClickListener(view -> togglePlayPosition(false));
        img_previous_expand.setOnClickListener(view -> togglePlayPosition(false));

        //Sleep Time Button Integration
        img_timer.setOnClickListener(view -> handleTimer());

        // Resumes the countdown display when a sleep timer set earlier is still stored as on.
        if (sharedPref.getIsSleepTimeOn()) {
            updateTimer(sharedPref.getSleepTime());
        }


        // Shares the current station's name and the store page for this package; it does nothing
        // while the station list is empty.
        img_share.setOnClickListener(v -> {
            if (Constant.item_radio.size() > 0) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_radio_text) + " - " + Constant.item_radio.get(Constant.position).getRadio_name() + "\n" + getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(share);
            }
        });

        img_collapse.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        img_volume.setOnClickListener(v -> changeVolume());

        img_favorite.setOnClickListener(v -> {
            // As with sharing, the star does nothing while there is no station list.
            if (Constant.item_radio.size() == 0) return;
            // Toggles the favourite. No stored row for the station's id means it is added with all
            // of its fields and the star is filled. A matching row means the station is removed by
            // id and the star is outlined.
            List<ItemRadio> row = databaseHandler.getFavRow(Constant.item_radio.get(Constant.position).getRadio_id());
            if (row.size() == 0) {
                databaseHandler.AddtoFavorite(new ItemRadio(
                        Constant.item_radio.get(Constant.position).getRadio_id(),
                        Constant.item_radio.get(Constant.position).getRadio_name(),
                        Constant.item_radio.get(Constant.position).getRadio_frq(),
                        Constant.item_radio.get(Constant.position).getRadio_adr(),
                        Constant.item_radio.get(Constant.position).getRadio_image(),
                        Constant.item_radio.get(Constant.position).getRadio_url(),
                        Constant.item_radio.get(Constant.position).getCategory_name()));


                StyleableToast.makeText(this, getString(R.string.favorite_added), R.style.favToast).show();
                img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));

            } else {
                if (row.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {
                    databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));


                    StyleableToast.makeText(this, getString(R.string.favorite_removed), R.style.unfabToast).show();
                    img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
                }
            }
        });

        // Permissions are asked for after the player is bound, so the dialog appears over a
        // complete screen.
        checkPermission();

        // The record icon starts a recording and the animated stop icon ends it; only one of the
        // two is visible at a time.
        img_recording.setOnClickListener(new recordEvent());
        img_stopRecord.setOnClickListener(view -> stopRecord());
    }

    /**
     * The timer button needs a service instance. With no timer stored it opens the picker; with
     * one running it offers to cancel it.
     */
    public void handleTimer() {
        if (RadioService.getInstance() != null) {
            if (!sharedPref.getIsSleepTimeOn()) {
                openTimeSelectDialog();//no timer on
            } else {
                openTimeDialog();//cancel timer of
            }
        } else {
            StyleableToast.makeText(this, "Radio is not playing", R.style.commonToast).show();
        }
    }

    /**
     * Does nothing unless a recording is active. The flag is cleared before the streams are
     * closed, so the recording task, whose blocked read fails once its input is closed, sees the
     * stop as intended and does not report an error. The success toast appears only if flushing
     * and closing succeed; any failure is printed.
     */
    public void stopRecord() {
        if (Constant.isRecording) {
            try {
                img_recording.setVisibility(View.VISIBLE);
                img_stopRecord.setVisibility(View.GONE);
                Constant.isRecording = false;
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                // Closed streams are dropped, so a stop that comes before the next recording has
                // opened its own finds none and reports no save.
                fileOutputStream = null;
                inputStream = null;
                StyleableToast.makeText(this, "Recording Saved Successfully.", R.style.commonToast).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Recording function
    public void recordFromOption() {
        new recordEvent();
    }

    //Record Button
    GifImageView img_stopRecord;
    int counter = 1;


    //Record Event
    public class recordEvent implements View.OnClickListener {
        /**
         * Starts a recording only while Constant.is_playing is true. The flag Constant.isRecording
         * is set before the task starts, so the task's own check sees it.
         */
        @Override
        public void onClick(View v) {
            if (Constant.is_playing) {
                StyleableToast.makeText(MainActivity.this, "Recording started", R.style.commonToast).show();
                img_recording.setVisibility(View.GONE);
                img_stopRecord.setVisibility(View.VISIBLE);

                Constant.isRecording = true;
                new recordProcess().execute();
            } else {
                StyleableToast.makeText(MainActivity.this, "Play Radio First",
                        R.style.negativeToast).show();
            }
        }

        /**
         * Copies the current station's stream into a file off the UI thread. The returned
         * Exception tells onPostExecute how the copy ended: null means it was stopped before any
         * bytes were written.
         */
        class recordProcess extends AsyncTask<Void, Void, Exception> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Exception doInBackground(Void... voids) {
                File dir;
                // On Android 10 and later the file goes under the app-specific external directory;
                // earlier versions use the external storage root. RADIO_PATH is appended in both
                // cases, and missing folders are created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dir = new File(getExternalFilesDir(null) + Constant.RADIO_PATH);
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + Constant.RADIO_PATH);
                }
                if (!dir.exists()) dir.mkdirs();
                Random rand = new Random();
                // The suffix is drawn from 2048 to 3095 inclusive. range is 1048, nextInt gives 0
                // to 1047, and adding 2048 shifts that up. A station shown as "Radio X" with
                // suffix 2500 is saved as "Radio X2500.mp3".
                int max = 3095;
                int min = 2048;
                int range = max - min + 1;
                int suffix = rand.nextInt(range) + min;
                String fileName = txt_name.getText().toString().trim() + suffix + ".mp3";
                final File recordFile = new File(dir, fileName);

                try {
                    // The stream URL of the station at Constant.position is opened directly, and
                    // its bytes are written unchanged, whatever format the station sends.
                    URL url = new URL(Constant.item_radio.get(Constant.position).getRadio_url());
                    inputStream = url.openStream();
                    fileOutputStream = new FileOutputStream(recordFile);
                    // A stopRecord() that ran before these streams were opened could not close
                    // them, so nothing is recorded: they are closed here and the empty file goes.
                    if (!Constant.isRecording) {
                        inputStream.close();
                        fileOutputStream.close();
                        recordFile.delete();
                        return null;
                    }
                    // Runs until the streams are closed by stopRecord(), or the station ends the
                    // stream.
                    int bytesRead = -1;
                    // Reads in 256-byte chunks. Each read blocks until data arrives, the stream
                    // ends, or stopRecord closes it.
                    byte[] buffer = new byte[256];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    // A normal end of stream is turned into an exception, so onPostExecute can
                    // tell it apart from the null returned for a stop before start.
                    throw new EOFException("The station ended the stream");
                } catch (Exception e) {
                    return e;
                }
            }

            /**
             * A null result shows "No Record". An exception while Constant.isRecording is still
             * true means the copy ended on its own, so the recording is closed and its message
             * shown. After a user stop the flag is already false, and the exception from the
             * closed stream is ignored.
             */
            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (e == null) {
                    Toast.makeText(MainActivity.this, "No Record", Toast.LENGTH_SHORT).show();
                } else if (Constant.isRecording) {
                    // Nothing stopped the recording, so the stream ended or opening, reading or
                    // writing failed: the recording ends here and keeps what was written.
                    stopRecord();
                    StyleableToast.makeText(MainActivity.this, "Recording stopped: " + e.getMessage(), R.style.negativeToast).show();
                }
            }
        }
    }

    // check write permission
    private boolean checkWriteExternalPermission() {
        return checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected index is saved. onCreate always resets it to COLLAPSING_TOOLBAR and
        // adds the tab fragment on a fresh start only.
        outState.putInt(SELECTED_TAG, selectedIndex);
    }


    /**
     * Each drawer item opens its screen or runs its action, then the drawer is closed. Returning
     * true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The equalizer needs a service instance; without one a toast is shown and nothing
            // opens.
            case R.id.nav_equalizer:
                if (RadioService.getInstance() != null) {
                    startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                } else
                    Toast.makeText(this, "Play Radio First.", Toast.LENGTH_SHORT).show();
                break;

            case R.id.nav_recording:
                startActivity(new Intent(MainActivity.this, ActivityRecord.class));
                hideKeyboard();
                break;

            case R.id.nav_help_support:
                startActivity(new Intent(MainActivity.this, HelpAndSupport.class));
                hideKeyboard();
                break;

            // The horoscope and calendar items both open ActivityWebView with a bundled asset page
            // passed as the "extra" string.
            case R.id.nav_rashifal:
                Intent rashifalIntent = new Intent(this, ActivityWebView.class);
                rashifalIntent.putExtra("extra", "file:///android_asset/rashifal.html");
                startActivity(rashifalIntent);
                hideKeyboard();
                break;

            case R.id.nav_date_convert:
                startActivity(new Intent(MainActivity.this, DateConverter.class));
                hideKeyboard();
                break;

            case R.id.nav_calender:
                Intent calendarIntent = new Intent(this, ActivityWebView.class);
                calendarIntent.putExtra("extra", "file:///android_asset/calender.html");
                startActivity(calendarIntent);
                hideKeyboard();
                break;

            // Tries the store app through a market link first and falls back to the store's web
            // page when no app can handle it.
            case R.id.nav_rate:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                hideKeyboard();
                break;

            case R.id.nav_share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is only added on KitKat and later; older versions send an intent
                // without text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                }
                startActivity(Intent.createChooser(sendIntent, "Share Via"));
                hideKeyboard();
                break;
            // Exit finishes this activity and sends ACTION_STOP to the service only when
            // isServiceRunning finds it.
            case R.id.nav_exit:
                finish();
                if (isServiceRunning()) {
                    Intent intent = new Intent(this, RadioService.class);
                    intent.setAction(RadioService.ACTION_STOP);
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
                break;
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Does nothing while the station list is empty. Without a service instance one is created for
     * the current station, so ACTION_NEXT or ACTION_PREVIOUS has a station to move from. Any
     * recording is stopped because the stream is about to change.
     */
    private void togglePlayPosition(Boolean is_next) {
        if (Constant.item_radio.size() > 0) {
            if (RadioService.getInstance() == null) {
                RadioService.createInstance().initialize(this, Constant.item_radio.get(Constant.position));
            }
            Intent intent = new Intent(this, RadioService.class);
            if (is_next) {
                intent.setAction(RadioService.ACTION_NEXT);
            } else {
                intent.setAction(RadioService.ACTION_PREVIOUS);
            }
            startService(intent);
            stopRecord();
        }
    }

    /**
     * Stores the position and radio type in Constant, then picks the service action. If the
     * service already holds this station's id, it sends TOGGLE. If it holds a different station,
     * no station, or there is no instance, it initialises with the new station and sends PLAY. For
     * example, with station "5" loaded, tapping "5" toggles and tapping "7" switches. An
     * out-of-range position is printed, but Constant.position keeps the new value.
     */
    public void clickPlay(final int position, Boolean is_ajax) {
        try {
            Constant.radio_type = is_ajax;
            Constant.position = position;

            ItemRadio itemRadio = Constant.item_radio.get(position);
            Intent intent = new Intent(this, RadioService.class);

            if (RadioService.getInstance() != null) {
                if (RadioService.getInstance().getPlayingRadioStation() != null) {
                    if (!itemRadio.getRadio_id().equals(RadioService.getInstance().getPlayingRadioStation().getRadio_id())) {
                        RadioService.getInstance().initialize(this, itemRadio);
                        intent.setAction(RadioService.ACTION_PLAY);
                    } else {
                        intent.setAction(RadioService.ACTION_TOGGLE);
                    }
                } else {
                    RadioService.getInstance().initialize(this, itemRadio);
                    intent.setAction(RadioService.ACTION_PLAY);
                }
            } else {
                RadioService.createInstance().initialize(this, itemRadio);
                intent.setAction(RadioService.ACTION_PLAY);
            }
            startService(intent);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the playing flag and updates both play buttons and the equalizer bars. With true, the
     * station comes from the service, so a RadioService instance must exist. With false, the texts
     * fall back to the station at Constant.position when the list is not empty, and any recording
     * is stopped because nothing is playing.
     */
    public void changePlayPause(Boolean is_play) {
        Constant.is_playing = is_play;
        if (is_play) {
            ItemRadio itemRadio = RadioService.getInstance().getPlayingRadioStation();
            if (itemRadio != null) {
                changeText(itemRadio);
                changeFav(itemRadio);
                img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_circle));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                equalizerView.animateBars();
            }
        } else {
            if (Constant.item_radio.size() > 0) {
                changeText(Constant.item_radio.get(Constant.position));
                changeFav(Constant.item_radio.get(Constant.position));
            }
            img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_circle));
            fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            equalizerView.stopBars();
            stopRecord();
        }
    }

    public void changeFav(ItemRadio itemRadio) {
        checkFav(itemRadio.getRadio_id());
    }

    /**
     * Shows a filled star when the database has the id as a favourite and an outlined one
     * otherwise.
     */
    public void checkFav(String id) {
        Boolean check_fav = databaseHandler.checkFav(id);
        if (check_fav) {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));
        } else {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
        }
    }

    /**
     * With radio_type true (a live station), the sleep-timer button shows, the seek bar hides, and
     * the radio list adapter, if one exists, is refreshed. Otherwise the item's duration string is
     * shown with the seek bar and the timer button is hidden. The name, frequency with " MHz" and
     * the address text are set either way.
     */
    public void changeText(ItemRadio itemRadio) {
        if (Constant.radio_type) {

            img_timer.setVisibility(View.VISIBLE);
            lyt_seek_bar.setVisibility(View.GONE);
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }
        } else {
            txt_total_duration.setText(itemRadio.getDuration());
            txt_radio_music_song.setText("");
            img_timer.setVisibility(View.GONE);
            lyt_seek_bar.setVisibility(View.VISIBLE);
        }
        txt_name.setText(itemRadio.getRadio_name());
        txt_radio_expand.setText(itemRadio.getRadio_name());
        txt_frq.setText(itemRadio.getRadio_frq() + " MHz");
        txt_song.setText(itemRadio.getRadio_adr());
        txt_song_expand.setText(itemRadio.getRadio_adr());

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(6)
                .oval(false)
                .build();

        // One image URL feeds three views: a blurred background, a rounded large cover and a
        // center-cropped small cover sized from img_row_radio. Each shows the flag placeholder
        // until loading finishes.
        Picasso.with(this)
                .load(Constant.URL_UPLOAD + itemRadio.getRadio_image())
                .transform(new BlurTransformation(this, 25, 1))
                .placeholder(R.drawable.nepal_flag)
                .into(img_music_background);

        Picasso.with(this)
                .load(Constant.URL_UPLOAD + itemRadio.getRadio_image())
                .placeholder(R.drawable.nepal_flag)
                .transform(transformation)
                .into(img_radio);

        Picasso.with(this)
                .load(Constant.URL_UPLOAD + itemRadio.getRadio_image())
                .placeholder(R.drawable.nepal_flag)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .into(img_player);
    }

    /**
     * When a service instance exists, it is pointed at this activity's context before its state is
     * read, then the seek loop starts. Without one, the screen is set to its stopped state.
     */
    public void setIfPlaying() {
        if (RadioService.getInstance() != null) {
            RadioService.initNewContext(this);
            changePlayPause(RadioService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * If any of the listed permissions is missing on Android 6 or later, the whole set is
     * requested under code 102. Earlier versions grant them at install time.
     */
    public void checkPermission() {
        if ((ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, INTERNET) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, INTERNET, RECORD_AUDIO, READ_PHONE_STATE
                    , READ_PHONE_STATE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 102, the one checkPermission() uses, gets a toast here. Any other
        // request code falls through without a response.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
                // first permission requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StyleableToast.makeText(this, "Permission Granted.", R.style.commonToast).show();
                } else {
                    StyleableToast.makeText(this, "You need to Allow permission to Run this app.", R.style.commonToast).show();
                }
                break;
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so its ticks run on the UI thread where the
     * views can be changed.
     */
    private final Handler seekHandler = new Handler();

    /**
     * Runs only for items that are not live radio and while Constant.is_app_open is true. It sets
     * the bar from the player's position against the item's duration, the elapsed-time text, and
     * the buffered share as secondary progress. While the service is playing it schedules itself
     * again in 1000 ms; any pending tick is removed first, so only one stays queued. A pause stops
     * the loop until setIfPlaying calls it again.
     */
    public void seekBarUpdate() {
        try {
            if (!Constant.radio_type && Constant.is_app_open) {
                seek_bar_song.setProgress(Tools.getProgressPercentage(Constant.simpleExoPlayer.getCurrentPosition(), Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                Log.e("duration", "" + Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());
                if (RadioService.getInstance().isPlaying()) {
                    seekHandler.removeCallbacks(run);
                    seekHandler.postDelayed(run, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Runnable run = () -> {
        try {
            seekBarUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * While buffering, the spinners replace both play layouts and any recording is stopped. When
     * buffering ends, the play layouts come back.
     */
    public void setBuffer(Boolean is_buffer) {
        if (is_buffer) {
            progressBar.setVisibility(View.VISIBLE);
            lyt_player_expand.setVisibility(View.INVISIBLE);
            progressBarCollapse.setVisibility(View.VISIBLE);
            lyt_play_collapse.setVisibility(View.INVISIBLE);
            stopRecord();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            lyt_player_expand.setVisibility(View.VISIBLE);
            progressBarCollapse.setVisibility(View.INVISIBLE);
            lyt_play_collapse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only shows the radio error toast; playback state is left as it is.
     */
    public void radioError() {
        StyleableToast.makeText(this, getString(R.string.radio_error), R.style.negativeToast).show();
    }

    /**
     * Opens a popup by the volume button with a vertical bar over the music stream's 0 to maximum
     * range, starting at the current volume. Each change is applied at once with flag 0, so no
     * system volume panel appears. The popup is focusable, so a touch outside closes it.
     */
    public void changeVolume() {
        RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        View lyt_volume = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lyt_volume, null);
        ImageView img_volume_max = lyt_volume.findViewById(R.id.img_volume_max);
        ImageView img_volume_min = lyt_volume.findViewById(R.id.img_volume_min);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);
        VerticalSeekBar seek_bar_volume = lyt_volume.findViewById(R.id.seek_bar_volume);
        seek_bar_volume.getThumb().setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        seek_bar_volume.getProgressDrawable().setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);
        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        seek_bar_volume.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seek_bar_volume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        seek_bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(lyt_volume);
        popupWindow.showOnAnchor(img_volume, 1, 0);
    }

    /**
     * The picker values form a "H:M" string, for example "1:30", which Tools converts to
     * milliseconds. The alarm fires at now plus that duration. The random request code, from 0 to
     * 99, is stored with the end time so openTimeDialog can rebuild a matching PendingIntent. On
     * KitKat and later, setExact keeps the system from delaying the wake-up.
     */
    public void openTimeSelectDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.timer_dialog);

        NumberPicker hourPicker = dialog.findViewById(R.id.hours_picker);
        NumberPicker minPicker = dialog.findViewById(R.id.minute_picker);
        Button button = dialog.findViewById(R.id.button_dialog);
        button.setOnClickListener(view -> {
            String time = hourPicker.getValue() + ":" + minPicker.getValue();
            long durationMilli = tools.convertToMilliSeconds(time);
            long currentTime = System.currentTimeMillis();
            long nextTime = durationMilli + currentTime;
            Random random = new Random();
            int alarm_id = random.nextInt(100);
            sharedPref.setSleepTime(true, nextTime, alarm_id);
            Intent intent = new Intent(this, SleepTimeReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarm_id, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);

            updateTimer(nextTime);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Drives the once-a-second countdown; onDestroy clears its queue.
     */
    private final Handler timerHandler = new Handler();

    //TIMER textView functionality;
    private void updateTimer(long currentTime) {
        // Takes the absolute end time and shows what is left as HH:MM:SS. For example, 5,400,000
        // ms left gives 1 hour, 90 % 60 = 30 minutes and 5400 % 60 = 0 seconds, shown as
        // "01:30:00". It runs again each second while the preference says a timer is on. On the
        // first tick after the preference is cleared, by the receiver or by cancelling, the text
        // is hidden and the end toast shown. A time already past just hides the text.
        long nextTime = currentTime - System.currentTimeMillis();
        if (nextTime > 0) {
            final String timerText = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(nextTime),
                    TimeUnit.MILLISECONDS.toMinutes(nextTime) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(nextTime) % TimeUnit.MINUTES.toSeconds(1));

            textView_timer.setText(timerText);

            timerHandler.postDelayed(() -> {
                if (sharedPref.getIsSleepTimeOn()) {
                    updateTimer(currentTime);
                    textView_timer.setVisibility(View.VISIBLE);
                } else {
                    textView_timer.setVisibility(View.INVISIBLE);
                    StyleableToast.makeText(this, "Sleep timer ends, Radio will off.", R.style.commonToast).show();
                }
            }, 1000);
        } else {
            textView_timer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stop rebuilds the PendingIntent with the stored request code and the same receiver intent,
     * so it matches the scheduled alarm. Both the intent and the alarm are cancelled, and the
     * stored timer is reset to off with zero time and id.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stop Timer ?");
        builder.setMessage("You want to cancel sleep timer ?");

        builder.setPositiveButton(getString(R.string.stop), (dialog, which) -> {
            textView_timer.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, SleepTimeReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
            sharedPref.setSleepTime(false, 0, 0);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Back is handled in order: an open drawer closes; an expanded player panel collapses; a
     * fragment back stack pops after the toolbar title is set from a fragment's tag; with nothing
     * left, the exit dialog appears.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The fragment is looked up by list index. With one back-stack entry, index 0 is
                // taken, the first fragment the manager holds.
                Fragment fragmentBack = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1);
                getSupportActionBar().setTitle(fragmentBack.getTag());
                super.onBackPressed();
            } else {
                exitDialogWithNativeAd();
            }
        }
    }

    //record Dialog
    private void recordDialog() {
        // Shown when quitting while a recording is active, with the current time as "HH:mm". An
        // outside touch cannot dismiss it. Continue only closes it. Exit finishes the activity and
        // stops the service if it is running, without calling stopRecord here.
        try {
            String time = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_radio_record, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            ((AppCompatTextView) dialogView.findViewById(R.id.dialog_hour)).setText(time);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Button btnExit = dialogView.findViewById(R.id.btnExit);
            Button btnContinue = dialogView.findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    if (isServiceRunning()) {
                        Intent intent = new Intent(MainActivity.this, RadioService.class);
                        intent.setAction(RadioService.ACTION_STOP);
                        startService(intent);
                        Log.d("RADIO_SERVICE", "Service Running");
                    } else {
                        Log.d("RADIO_SERVICE", "Service Not Running");
                    }
                }
            });

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The interstitial is loaded once at startup, and its close listener requests a new one each
     * time, so a loaded ad is usually ready.
     */
    private void loadInterstitialAd() {
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(this));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(GDPR.getAdRequest(MainActivity.this));
            }
        });
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (counter == 3) {
                interstitialAd.show();
                counter = 1;
            } else {
                counter++;
            }
        }
    }

    /**
     * Offers three choices: quit (finish and stop a running service), minimize to the home screen,
     * or cancel.
     */
    public void exitDialog() {
        AlertDialog.Builder builderExit = new AlertDialog.Builder(MainActivity.this);
        builderExit.setIcon(R.mipmap.ic_launcher);
        builderExit.setTitle(R.string.app_name);
        builderExit.setMessage(getResources().getString(R.string.message));

        builderExit.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> {
            finish();
            if (isServiceRunning()) {
                Intent intent = new Intent(MainActivity.this, RadioService.class);
                intent.setAction(RadioService.ACTION_STOP);
                startService(intent);
                Log.d("RADIO_SERVICE", "Service Running");
            } else {
                Log.d("RADIO_SERVICE", "Service Not Running");
            }
        });

        builderExit.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> minimizeApp());

        builderExit.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {
        });

        builderExit.show();
    }

    /**
     * The dialog appears at once while the native ad loads in the background. The ad template
     * becomes visible when an ad arrives and is removed if loading fails. The dialog cannot be
     * cancelled with back or an outside touch, only with its buttons.
     */
    public void exitDialogWithNativeAd() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.custom_exit_dialog, null);


        //Load Native Ad Here
        TemplateView template = dialogView.findViewById(R.id.my_template);
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_ad_unit_id)).forNativeAd(unifiedNativeAd -> {
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.white));
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
            template.setStyles(styles);
            template.setNativeAd(unifiedNativeAd);
            template.setVisibility(View.VISIBLE);
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                template.setVisibility(View.GONE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(GDPR.getAdRequest(this));


        AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
        builderExit.setView(dialogView);
        builderExit.setCancelable(false);


        builderExit.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> {
            // Quitting during a recording opens the recording dialog instead of closing, so the
            // choice to stop can still be made there.
            if (Constant.isRecording) {
                recordDialog();
            } else {
                finish();
                if (isServiceRunning()) {
                    Intent intent = new Intent(MainActivity.this, RadioService.class);
                    intent.setAction(RadioService.ACTION_STOP);
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            }
        });

        builderExit.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> minimizeApp());
        builderExit.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {

        });
        builderExit.show();
    }

    /**
     * Sends the user to the home screen without finishing this activity.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        // This flag is cleared before anything else so seekBarUpdate() stops touching this
        // activity's views, and the sleep timer's pending tick is removed for the same reason.
        // An active recording is then stopped so its streams are closed.
        Constant.is_app_open = false;
        timerHandler.removeCallbacksAndMessages(null);
        if (Constant.isRecording) {
            stopRecord();
        }
        super.onDestroy();
        // The banner is destroyed after super.onDestroy; onPause and onResume pause and resume it
        // with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


    /**
     * The ad view is built inside a post, so it runs after the current layout pass. The container
     * is cleared so it holds only this AdView. It is shown only once an ad loads and hidden if
     * loading fails.
     */
    public void loadAdMobBannerAd() {
        adContainerView = findViewById(R.id.admob_banner_view_container);
        adContainerView.post(() -> {
            adView = new AdView(MainActivity.this);
            adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            AdSize adSize = Tools.getAdSize(MainActivity.this);
            adView.setAdSize(adSize);
            AdRequest adRequest = Tools.getAdRequest(MainActivity.this);
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    adContainerView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        });
    }

    /**
     * Compares each running service's class name with RadioService's; the first match returns
     * true.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the window to keep the keyboard hidden, then hides it from the focused view's window
     * when there is one; any failure is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
