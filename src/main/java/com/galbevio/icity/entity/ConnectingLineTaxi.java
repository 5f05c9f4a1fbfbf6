/*
 * Connecting line whose nested TaxiType enum lists DIDI, TAIZHOU_TAXI and SHENZHOU_TAXI.
 */
package com.galbevio.icity.entity;

public class ConnectingLineTaxi extends ConnectingLine {

    public static enum TaxiType {
        DIDI, TAIZHOU_TAXI, SHENZHOU_TAXI
    }

}
