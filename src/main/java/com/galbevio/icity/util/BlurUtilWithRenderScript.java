/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and falls back to the unblurred input
 * on any failure.
 */
package com.galbevio.icity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import timber.log.Timber;

public class BlurUtilWithRenderScript {

    /**
     * A blurred copy (radius 1-25); where RenderScript can't run, the input itself.
     */
    public static Bitmap fastblur(Context context, Bitmap input, int radius) {
        RenderScript rs = null;
        try {
            // The output is a mutable ARGB_8888 copy, so the input bitmap is left as it was and
            // the blur has a target to write into.
            Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(context);
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The radius is clamped to 1–25: 0 becomes 1, and 40 becomes 25.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(output);
            return output;
        } catch (Throwable t) {
            Timber.w(t, "blur not available");
            return input;
        } finally {
            // The RenderScript context is released on both paths once it has been created.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
