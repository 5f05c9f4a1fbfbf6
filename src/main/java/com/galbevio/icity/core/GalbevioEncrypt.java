package com.galbevio.icity.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The identification token of requests: the fields joined by '|' and Base64-encoded URL-safe
 * without padding, so it has only [A-Za-z0-9_-]. Same input, same token; the date variant
 * (minute precision, in the calendar's zone) changes every minute.
 */
public class GalbevioEncrypt {
    private static final GalbevioEncrypt INSTANCE = new GalbevioEncrypt();

    public enum EncryptOrder {
        Sequence
    }

    public enum Numberflag {
        NoPhone
    }

    public enum PhoneStatus {
        Running
    }

    public static GalbevioEncrypt getInstance() {
        return INSTANCE;
    }

    public String encrypt(EncryptOrder order, String deviceToken, Numberflag numberflag, PhoneStatus phoneStatus, String phone) {
        // Enums are joined by their names, e.g. "Sequence|<token>|NoPhone|Running|<phone>". A null
        // token or phone is written as "null".
        return encode(order + "|" + deviceToken + "|" + numberflag + "|" + phoneStatus + "|" + phone);
    }

    public String encrypt(EncryptOrder order, String deviceToken, Numberflag numberflag, PhoneStatus phoneStatus, String phone, Calendar date) {
        // Twelve digits, yyyyMMddHHmm. MONTH counts from 0, hence the +1, and Locale.US keeps the
        // digits ASCII under any device locale.
        String time = String.format(Locale.US, "%04d%02d%02d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
        return encode(order + "|" + deviceToken + "|" + numberflag + "|" + phoneStatus + "|" + phone + "|" + time);
    }

    private static String encode(String plain) {
        try {
            return Base64.encodeToString(plain.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
