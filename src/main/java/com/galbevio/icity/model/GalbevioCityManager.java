/*
 * Serves the city list from the GreenDao store, filling that store on first use from every row
 * ExtDatabase.getCities returns, after which later calls read from GreenDao. setAllCities is the
 * write path and formats each city before saving. getCurrentCity bypasses GreenDao and reads the
 * city for GalbevioSettings.getCurrentCityId straight from ExtDatabase.
 */
package com.galbevio.icity.model;

import android.database.Cursor;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.database.GreenDaoManager;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

public class GalbevioCityManager {
    private static GalbevioCityManager instance;

    public static synchronized GalbevioCityManager getInstance() {
        if (instance == null) {
            instance = new GalbevioCityManager();
        }

        return instance;
    }

    public static GalbevioCity getCurrentCity() {
        ExtDatabase extDatabase = new ExtDatabase(BootstrapApplication.getInstance());
        return extDatabase.getCity(GalbevioSettings.getCurrentCityId());
    }

    public List<GalbevioCity> getAllCities(){
        List<GalbevioCity> cities = GreenDaoManager.getInstance().getSession().getGalbevioCityDao().loadAll();
        // Only an empty or null DAO result triggers the import, so once any city is stored the
        // ExtDatabase rows are not read again by this method.
        if (GalbevioUtils.isEmpty(cities)) {
            cities = new ArrayList<>();
            ExtDatabase extDatabase = new ExtDatabase(BootstrapApplication.getInstance());
            Cursor c = extDatabase.getCities();

            // On an empty cursor moveToFirst returns false, the list stays empty, and setAllCities
            // then saves nothing.
            if(c.moveToFirst()){
                do{
                    GalbevioCity city = ExtDatabase.getCityFromCursor(c);
                    cities.add(city);
                }while(c.moveToNext());
            }

            extDatabase.close();

            setAllCities(cities);
        }
        return cities;
    }

    public void setAllCities(List<GalbevioCity> currentCities) {
        if (!GalbevioUtils.isEmpty(currentCities)) {
            for (GalbevioCity city : currentCities) {
                city.format();
            }
            GreenDaoManager.getInstance().getSession().getGalbevioCityDao().insertOrReplaceInTx(currentCities);
        }
    }
}
