package com.galbevio.icity.core;

import android.graphics.Color;

import com.galbevio.icity.TestSupport;
import com.galbevio.icity.util.GalbevioColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The colour rules: Galbevio colour values and the city file's line colours. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest extends TestSupport {

    @Test
    public void galbevioColoursParseHexAlphaAndLineVariables() {
        Map<String, String> line = new HashMap<>();
        line.put(GalbevioColorUtils.LINE_THEME_COLOR_KEY, "#FF336699");
        line.put(GalbevioColorUtils.LINE_TINT_COLOR_KEY, "#FFFFFFFF");
        assertEquals(Integer.valueOf(0xFF336699), GalbevioColorUtils.parseGalbevioColor("0xFF336699", null));
        // Spaces around a colour are trimmed before it is read.
        assertEquals(Integer.valueOf(0xFF336699), GalbevioColorUtils.parseGalbevioColor(" #FF336699 ", null));
        // A fraction scales the alpha and drops the remainder: 0.5 × 255 = 127.5 gives 127.
        assertEquals(Integer.valueOf(Color.argb(127, 0x33, 0x66, 0x99)), GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,0.5)", null));
        // A whole number is the alpha itself, so 40 gives alpha 40; a $ name is looked up in the
        // line's map.
        assertEquals(Integer.valueOf(Color.argb(40, 0x33, 0x66, 0x99)), GalbevioColorUtils.parseGalbevioColor("alpha($line_theme_color,40)", line));
        assertEquals(Integer.valueOf(Color.WHITE), GalbevioColorUtils.parseGalbevioColor("$line_tint_color", line));
        // A variable with no line map is no colour.
        assertNull(GalbevioColorUtils.parseGalbevioColor("$line_theme_color", null));
        // An alpha fraction above 1, or a word as the alpha, makes the whole value no colour.
        assertNull(GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,1.5)", null));
        assertNull(GalbevioColorUtils.parseGalbevioColor("alpha(0xFF336699,half)", null));
        // a fraction after a '#' colour reads like the 0x form; a '#' colour of a wrong length is no colour
        assertEquals(Integer.valueOf(Color.argb(127, 0x33, 0x66, 0x99)), GalbevioColorUtils.parseGalbevioColor("alpha(#FF336699,0.5)", null));
        assertNull(GalbevioColorUtils.parseGalbevioColor("#12345", null));
        // a "theme,tint" pair: a plain value is a theme colour only
        assertEquals(Integer.valueOf(0xFF112233), GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233,0xFF445566", true));
        assertEquals(Integer.valueOf(0xFF445566), GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233,0xFF445566", false));
        assertNull(GalbevioSettings.getThemeColorFromGalbevioColor("0xFF112233", false));
    }

    /** The city file's line colours looked up by id, then name, then bus type, then the default. */
    @Test
    public void cityLineColourLookup() {
        // an earlier screen may have left the city's colours loaded: start from none, so each wait
        // below sees its own load done (two loads in flight at once may finish in either order)
        if (GalbevioSettings.getLineThemeColor("99", "18路", "地铁") != 0xFF1E88E5) {
            GalbevioSettings.loadCityConfig("110000");
            // 0xFF1E88E5 is what every line gets when no city colours are loaded, so this wait
            // ends once the earlier load is done.
            waitFor("no city colours", () -> GalbevioSettings.getLineThemeColor("99", "18路", "地铁") == 0xFF1E88E5);
        }
        GalbevioSettings.loadCityConfig("310000");
        // the bus-type table is filled last
        waitFor("city colours", () -> GalbevioSettings.getLineThemeColor("99", "18路", "地铁") == 0xFFB71C1C);
        // The id wins over the name and the bus type: id 1 keeps its own colour although its type
        // is 公交.
        assertEquals(0xFFE4002B, GalbevioSettings.getLineThemeColor("1", "地铁2号线", "公交"));
        // An unknown id, 99, falls back to the name.
        assertEquals(0xFF78B32A, GalbevioSettings.getLineThemeColor("99", "地铁2号线", "公交"));
        assertEquals(0xFFB71C1C, GalbevioSettings.getLineThemeColor("99", "18路", "地铁"));
        // An unknown bus type falls back to the default.
        assertEquals(0xFF1E88E5, GalbevioSettings.getLineThemeColor("99", "18路", "轮渡"));
        // a city without a file of its own keeps none of the previous city's colours
        GalbevioSettings.loadCityConfig("110000");
        // Once the colours are cleared, even id 1 gives the default.
        waitFor("colours cleared", () -> GalbevioSettings.getLineThemeColor("1", "地铁2号线", "地铁") == 0xFF1E88E5);
    }
}
