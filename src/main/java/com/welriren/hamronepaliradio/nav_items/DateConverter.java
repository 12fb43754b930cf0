package com.welriren.hamronepaliradio.nav_items;

import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.binodnme.dateconverter.utils.DateBS;
import com.welriren.hamronepaliradio.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts a Gregorian (AD) date to Bikram Sambat (BS) and back. Months and days are 1-based here;
 * the library's DateBS months count from 0.
 */
public class DateConverter extends AppCompatActivity {

    private NumberPicker adYear, adMonth, adDay, bsYear, bsMonth, bsDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_converter);

        adYear = findViewById(R.id.np_ad_year);
        adMonth = findViewById(R.id.np_ad_month);
        adDay = findViewById(R.id.np_ad_day);
        bsYear = findViewById(R.id.np_bs_year);
        bsMonth = findViewById(R.id.np_bs_month);
        bsDay = findViewById(R.id.np_bs_day);

        // Both sides start at today. The year ranges stay inside the library's data (BS 2000 to 2100).
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH) + 1;
        int d = today.get(Calendar.DAY_OF_MONTH);
        // Today's BS date sets the starting values of the BS pickers.
        DateBS bsToday = com.github.binodnme.dateconverter.converter.DateConverter.convertADToBS(noon(y, m, d));
        setPicker(adYear, 1944, 2042, y);
        setPicker(adMonth, 1, 12, m);
        // The day range is 1..31 for every month. The lenient Calendar in noon() rolls e.g. 31
        // February over into March.
        setPicker(adDay, 1, 31, d);
        setPicker(bsYear, 2000, 2099, bsToday.getYear());
        // Adds 1 to turn the library's 0-based month into the picker's 1-based month.
        setPicker(bsMonth, 1, 12, bsToday.getMonth() + 1);
        // BS months can have 32 days, hence the upper bound.
        setPicker(bsDay, 1, 32, bsToday.getDay());

        TextView txtBs = findViewById(R.id.txt_bs_result);
        TextView txtAd = findViewById(R.id.txt_ad_result);
        findViewById(R.id.btn_ad_to_bs).setOnClickListener(v ->
                txtBs.setText(adToBs(adYear.getValue(), adMonth.getValue(), adDay.getValue())));
        findViewById(R.id.btn_bs_to_ad).setOnClickListener(v ->
                txtAd.setText(bsToAd(bsYear.getValue(), bsMonth.getValue(), bsDay.getValue())));
    }

    /**
     * Min and max are set before the value, so the value is not clamped to the picker's old range.
     */
    private void setPicker(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /**
     * AD year, month 1-12 and day to the BS date as "yyyy-mm-dd", e.g. 2017, 3, 28 gives "2073-12-15".
     */
    public static String adToBs(int year, int month, int day) {
        DateBS bs = com.github.binodnme.dateconverter.converter.DateConverter.convertADToBS(noon(year, month, day));
        // Locale.US keeps the digits ASCII whatever the device language is.
        return String.format(Locale.US, "%04d-%02d-%02d", bs.getYear(), bs.getMonth() + 1, bs.getDay());
    }

    /**
     * BS year, month 1-12 and day to the AD date as "yyyy-mm-dd", e.g. 2073, 12, 15 gives "2017-03-28".
     */
    public static String bsToAd(int year, int month, int day) {
        // Subtracts 1 to give the library its 0-based month, e.g. month 12 is passed as 11.
        Date ad = com.github.binodnme.dateconverter.converter.DateConverter.convertBSToAD(new DateBS(year, month - 1, day));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ad);
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    // The library counts whole days from a reference time that keeps the current milliseconds, so a
    // date at exactly midnight comes out a day short; noon is safe.
    private static Date noon(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field, so only the date and 12:00:00
        // remain.
        calendar.clear();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTime();
    }
}
