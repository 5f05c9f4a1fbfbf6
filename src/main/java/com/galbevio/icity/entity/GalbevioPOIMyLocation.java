package com.galbevio.icity.entity;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;

/**
 * Point whose name is always the localized "my location" string, set at construction.
 */
public class GalbevioPOIMyLocation extends GalbevioPOI{

    public GalbevioPOIMyLocation(){
        super();
        this.pointName = BootstrapApplication.getInstance().getResources().getString(R.string.my_location);
    }

    public GalbevioPOIMyLocation(Location location, String lastCityName) {
        this.location = location;
        this.cityName = lastCityName;
        this.pointName = BootstrapApplication.getInstance().getResources().getString(R.string.my_location);
    }

    /**
     * This field hides the parent's isSepecialPOI rather than overriding it, so the initializer
     * below also sets the parent field that isSepecialPOI() and writeToParcel use.
     */
    protected boolean isSepecialPOI = true;

    {
        super.isSepecialPOI = true;
    }

}
