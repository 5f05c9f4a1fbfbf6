package com.galbevio.icity.util;

import java.net.URL;

/**
 * Null-safe checks of text values.
 */
public class ValidationUtils {

    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        try {
            URL url = new URL(text);
            return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
                    && !url.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whole numbers of any length ("42", "-7", the 11-digit card number "12345678901").
     */
    public static boolean isInteger(String text) {
        // Trimmed first; "+5" and "1.0" fail.
        return text != null && text.trim().matches("-?\\d+");
    }

    /**
     * Plain decimal numbers only ("12", "-3.5"); not "NaN", "1e5" or "Nodata".
     */
    public static boolean isDouble(String text) {
        // "3." and "-.5" pass.
        return text != null && text.trim().matches("-?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /**
     * Null for a valid mainland mobile number (11 digits starting with 1), else the message to show.
     */
    public static String validateMobilePhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return "请输入手机号码";
        }
        // Trimmed first; "+8613812345678" and numbers with dashes fail.
        return phone.trim().matches("1\\d{10}") ? null : "请输入正确的手机号码";
    }
}
