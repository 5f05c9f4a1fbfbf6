/*
 * Deprecated holder of a name, phone and type, with no accessors.
 */
package com.galbevio.icity.entity;

@Deprecated
public class TaxiCallingService {

    public enum TaxiCallingServiceType {
        DIDI, TAI_ZHOU_TAXI
    }

    private String name;

    private String phone;

    private TaxiCallingServiceType type;
}
