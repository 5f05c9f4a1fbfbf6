/*
 * An input filter for nickname fields that removes disallowed characters from each edit as it is
 * typed or pasted.
 */
package com.galbevio.icity.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through letters (Chinese included), digits, '_', '-' and '·'; drops the rest (emoji,
 * punctuation, spaces).
 */
public class NickNameFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '·') {
                kept.append(c);
            }
        }
        // Returning null tells the framework to accept the edit as is; otherwise only the kept
        // characters replace the inserted range, so typing "a b!" gives "ab".
        return kept.length() == end - start ? null : kept.toString();
    }
}
