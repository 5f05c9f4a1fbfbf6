/*
 * Converts iCity colour strings to ARGB integers and back. parseGalbevioColor first swaps the two
 * variable keys for values from the map, then picks a format by prefix: "0x", "alpha(...)",
 * "blend(...)" or "#". Each branch ends in Color.parseColor, reached through colorHexToColorInt or
 * directly, so "0xAARRGGBB" and "#RRGGBB" style hex are both accepted. An IllegalArgumentException
 * from parsing, or a string that matches no prefix, gives null. colorIntToColorHex and argb go the
 * other way, from components or an int back to text, and the class keeps no state.
 */
package com.galbevio.icity.util;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

import timber.log.Timber;

/**
 * 处理iCity十六进制颜色值
 */
public class GalbevioColorUtils {

    /**
     * Placeholder keys that parseGalbevioColor replaces with values from the variableColors map
     * before any format is detected.
     */
    public static final String LINE_THEME_COLOR_KEY = "$line_theme_color";
    public static final String LINE_TINT_COLOR_KEY = "$line_tint_color";


    /**
     * 将iCity的颜色值互联字符串转换为颜色值整型,(已支持属性字符串变量替换和一般格式，其中blend格式暂不支持中嵌套其他颜色字符串)
     * @param hexStr 十六进制互联色值字符串
     * @param variableColors 属性字符串变量值，如果为null或size==0,颜色字符串中的$line_theme_color,$line_tint_color
     *                       不会被替换，导致错误结果
     * @return 返回Integer类型色值，异常值则返回null
     */
    public static Integer parseGalbevioColor(@NonNull String hexStr, @Nullable Map<String, String> variableColors) {
        Integer colorInt = null;

        String lowerCaseStr = null;

        if (hexStr != null) {
            // Trimming lets the prefix tests and the final ')' test work on input that has spaces
            // around it.
            lowerCaseStr = hexStr.trim();
        }else {
            return null;
        }

        try {
            // 解析时将变量替换为颜色值字符串
            if (variableColors != null && !variableColors.isEmpty()) {
                if (lowerCaseStr.contains(LINE_THEME_COLOR_KEY) && variableColors.containsKey(LINE_THEME_COLOR_KEY)) {
                    // The leading backslash escapes the '$', which regex would otherwise read as
                    // an end anchor, so the key is matched literally and every occurrence is
                    // replaced.
                    lowerCaseStr = lowerCaseStr.replaceAll("\\" + LINE_THEME_COLOR_KEY, variableColors.get(LINE_THEME_COLOR_KEY));

                }
                if (lowerCaseStr.contains(LINE_TINT_COLOR_KEY) && variableColors.containsKey(LINE_TINT_COLOR_KEY)) {
                    lowerCaseStr = lowerCaseStr.replaceAll("\\" + LINE_TINT_COLOR_KEY, variableColors.get(LINE_TINT_COLOR_KEY));
                }
            }

            // The branch order matters, since each test looks only at the start of the string
            // after substitution.
            if (lowerCaseStr.indexOf("0x") == 0){
                colorInt = galbevio0xColorToColorInt(lowerCaseStr);
            }else if(lowerCaseStr.indexOf("alpha(") == 0 && lowerCaseStr.lastIndexOf(")") == (lowerCaseStr.length() - 1)) {
                // Six characters are cut from the front for "alpha(" and one from the end for the
                // closing ')'.
                String alphaColorStr = lowerCaseStr.substring(6, lowerCaseStr.length() - 1);
                if (alphaColorStr.contains(",")) {

                    // Only the first two comma-separated parts are read: the colour, then the
                    // alpha.
                    String[] strSplit = alphaColorStr.split(",");

                    String cString = strSplit[0].trim();
                    String alpha = strSplit[1].trim();

                    Integer cInt = null;

                    if (cString.indexOf("0x") == 0){
                        cInt = Color.parseColor("#" + cString.substring(2, cString.length()));
                    }else if (cString.charAt(0) == '#'){
                        cInt = Color.parseColor(cString);

                        // A whole-number alpha after a '#' colour is on the 0..255 scale; a
                        // fraction is read below like the 0x form.
                        if (ValidationUtils.isInteger(alpha)) {
                            return Color.argb(Integer.valueOf(alpha), Color.red(cInt), Color.green(cInt), Color.blue(cInt));
                        }
                    }

                    // cInt is still null when the colour text starts with neither "0x" nor '#'.
                    if (cInt == null) {
                        return null;
                    }

                    Double alphaDouble;
                    try{
                        alphaDouble = Double.valueOf(alpha);
                        // Fractional alpha must lie in 0..1, so "1.5" or "-0.1" give null.
                        if (alphaDouble > 1 || alphaDouble < 0){
                            Timber.e("alpha %s is not between 0~1", alpha);
                            return null;
                        }


                    }catch (NumberFormatException ex){
                        Timber.e("alpha %s is not double ", alpha);
                        //格式错误
                        return null;
                    }

                    int red = Color.red(cInt);
                    int green = Color.green(cInt);
                    int blue = Color.blue(cInt);

                    // For example, "alpha(0xff0000, 0.5)" gives (int)(0.5 * 255) = 127, which is
                    // 0x7FFF0000.
                    colorInt = Color.argb((int)(alphaDouble * 255), red, green, blue);
                }

            }else if(lowerCaseStr.indexOf("blend(") == 0 && lowerCaseStr.lastIndexOf(")") == (lowerCaseStr.length() - 1)){
                //暂不支持blend再嵌套blend
                String blendStr = lowerCaseStr.substring(6, lowerCaseStr.length() - 1);
                // The four parts are colour 1, weight 1, colour 2 and weight 2, each weight
                // multiplying every channel of its colour.
                if(blendStr.contains(",")){
                    String[] blendSplit = blendStr.split(",");
                    int c1, c2;

                    String cString1 = blendSplit[0].trim();
                    String a1 = blendSplit[1].trim();

                    String cString2 = blendSplit[2].trim();
                    String a2 = blendSplit[3].trim();

                    if (cString1.indexOf("0x") == 0){
                        c1 = galbevio0xColorToColorInt(cString1);
                    }else {
                        c1 = colorHexToColorInt(cString1);
                    }

                    if (cString2.indexOf("0x") == 0){
                        c2 = galbevio0xColorToColorInt(cString2);
                    }else {
                        c2 = colorHexToColorInt(cString2);
                    }

                    // The weights are not normalised. For example,
                    // "blend(#ff0000,0.5,#0000ff,0.5)" gives alpha 127.5 + 127.5 = 255, red
                    // (int)127.5 = 127, green 0 and blue 127.
                    int alpha = (int)(Color.alpha(c1) * Float.valueOf(a1) + Color.alpha(c2) * Float.valueOf(a2));
                    int red = (int)(Color.red(c1) * Float.valueOf(a1) + Color.red(c2) * Float.valueOf(a2));
                    int green = (int)(Color.green(c1) * Float.valueOf(a1) + Color.green(c2) * Float.valueOf(a2));
                    int blue = (int)(Color.blue(c1) * Float.valueOf(a1) + Color.blue(c2) * Float.valueOf(a2));


                    colorInt = Color.argb(alpha, red, green, blue);
                }

            }else if(lowerCaseStr.indexOf("#") == 0){
                colorInt = colorHexToColorInt(lowerCaseStr);
            }
        } catch (IllegalArgumentException exception) {

            // Color.parseColor and the NumberFormatException from Float.valueOf both end here,
            // leaving colorInt null.
            exception.printStackTrace();
        }

        return colorInt;
    }

    /**
     * Swaps the "0x" prefix for '#' so Color.parseColor can read it, and gives null when the
     * prefix is absent.
     */
    private static Integer galbevio0xColorToColorInt(String galbevio0xColorStr) {
        Integer cColor = null;
        if (galbevio0xColorStr.indexOf("0x") == 0){
            cColor = colorHexToColorInt("#" + galbevio0xColorStr.substring(2, galbevio0xColorStr.length()));
        }
        return cColor;
    }

    /**
     * 十六进制字符串转换为颜色值整型
     */
    public static Integer colorHexToColorInt(String colorHex) {
        Integer colorInt = Color.parseColor(colorHex);

        return colorInt;
    }

    /**
     * 颜色值整型转换为十六进制字符串
     */
    public static String colorIntToColorHex(Integer colorInt) {
        String colorHex = null;

        if (colorInt == null) {
            return colorHex;
        }

        // %08X writes eight upper-case hex digits, so 0xFFFF0000 becomes "#FFFF0000" and a
        // negative int prints as its full 32-bit pattern.
        colorHex = String.format("#%08X", colorInt);

        return colorHex;
    }

    public static void main(String args[]) {
        // argb(0, 250, 250, 250) is 0x00FAFAFA, so "#00FAFAFA" is printed.
        Integer colorInt = argb(0, 250, 250, 250);
        System.out.print(colorIntToColorHex(colorInt));
    }

    public static int argb(int alpha, int red, int green, int blue) {
        // Components are not masked, so each must be in 0..255 or its bits spill into the next
        // channel.
        return alpha << 24 | red << 16 | green << 8 | blue;
    }
}
