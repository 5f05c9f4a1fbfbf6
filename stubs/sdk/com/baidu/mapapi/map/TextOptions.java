// Stand-in for the Baidu map SDK's TextOptions: keeps the text, position, font size and colour it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    String text;
    LatLng position;
    int fontSize = 12, fontColor = 0xFF000000;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /**
     * Ignored; Baidu fills this colour behind the text.
     */
    public TextOptions bgColor(int bgColor) {
        return this;
    }
}
