/*
 * Loads the city table from the cities.csv asset once per process into a static list, then answers
 * lookups by name or id and builds cursors from that list. The first constructor call triggers the
 * load, and every later instance reuses the list. Lookups return copies of the cached cities, and
 * getCityFromCursor turns a row from getCities back into a city by column name.
 */
package com.galbevio.icity.core;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.util.Strings;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The table of known cities, shipped as assets/cities.csv
 * (id,name,pinyin,latitude,longitude,transit_availability; names as the geocoder gives them,
 * e.g. 上海市). Read once; the cursor is an in-memory one.
 */
public class ExtDatabase {
    private static final String ASSET = "cities.csv";
    private static final String[] COLUMNS = {"_id", "name", "pinyin", "latitude", "longitude", "transit_availability"};
    /**
     * Shared by all instances; null until the first load, and never reset afterwards.
     */
    private static List<GalbevioCity> cities;

    public ExtDatabase(Context context) {
        // Prefers the application context and falls back to the given one when that is null.
        load(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    /**
     * Synchronized so that two first constructions cannot both parse the file.
     */
    private static synchronized void load(Context context) {
        if (cities != null) {
            return;
        }
        List<GalbevioCity> loaded = new ArrayList<>();
        // Splitting on \r?\n accepts both CRLF and LF line endings.
        String[] lines = Strings.readFromAssert(context, ASSET).split("\r?\n");
        try {
            for (int i = 1; i < lines.length; i++) { // line 0 is the header
                String[] f = lines[i].split(",");
                // Rows with fewer than six fields are skipped, such as a blank last line, which
                // splits into a single field.
                if (f.length >= 6) {
                    loaded.add(new GalbevioCity(Long.parseLong(f[0].trim()), f[1].trim(), f[2].trim(),
                            Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()), Integer.parseInt(f[5].trim())));
                }
            }
        } catch (Exception e) {
            // A bad number ends parsing at that row; the rows read before it are kept.
            Timber.e(e, "can not read %s", ASSET);
        }
        // Assigned even after a failure, so a broken file is not read again.
        cities = loaded;
    }

    /**
     * The city of that name ("上海市", or "上海" for it), or null.
     */
    public GalbevioCity getCity(String name) {
        for (GalbevioCity city : cities) {
            // A name without the 市 suffix also matches, so "上海" finds "上海市". A null name finds
            // nothing.
            if (name != null && (city.getName().equals(name) || city.getName().equals(name + "市"))) {
                // Returns a copy, so the caller never holds the cached instance.
                return copy(city);
            }
        }
        return null;
    }

    public GalbevioCity getCity(long id) {
        for (GalbevioCity city : cities) {
            if (city.getId() == id) {
                return copy(city);
            }
        }
        return null;
    }

    public Cursor getCities() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, cities.size());
        for (GalbevioCity city : cities) {
            cursor.addRow(new Object[]{city.getId(), city.getName(), city.getPinyin(), city.getLatitude(),
                    city.getLongitude(), city.getTransitAvailability()});
        }
        return cursor;
    }

    public static GalbevioCity getCityFromCursor(Cursor cursor) {
        // Reads each column by name; a cursor missing one of them makes getColumnIndexOrThrow
        // throw IllegalArgumentException.
        return new GalbevioCity(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("pinyin")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                cursor.getInt(cursor.getColumnIndexOrThrow("transit_availability")));
    }

    public void close() {
    }

    private static GalbevioCity copy(GalbevioCity city) {
        return new GalbevioCity(city.getId(), city.getName(), city.getPinyin(), city.getLatitude(),
                city.getLongitude(), city.getTransitAvailability());
    }
}
