/*
 * Shows a screen with a list of the numbers 0 to 99 and two buttons. One button opens the home
 * page and the other swaps the station image for a map icon. Each tap on the station image
 * switches its tint between two colours. RouteActivity$$ViewBinder wires up the view fields and
 * click methods.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galbevio.icity.R;

public class RouteActivity extends BootstrapActivity{
    @Bind(R.id.station_iv)
    public ImageView stationIv;

    @Bind(R.id.listview)
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);
        // The list rows are the strings "0" to "99" in the platform's single-line item layout.
        String []s=new String[100];
        for(int i=0;i<100;i++)
        {
            s[i]=String.valueOf(i);
        }
       listView.setAdapter(new ArrayAdapter<>
               (this,android.R.layout.simple_list_item_1, s));
    }
    @OnClick(R.id.homepage_text)
    public void homepage()
    {
        Intent i=new Intent(this,HomePageActivity.class);
        startActivity(i);
    }
    @OnClick(R.id.demo)
    public void demo()
    {
        Drawable drawable=getResources().getDrawable(R.drawable.icon_map_collection);
        stationIv.setImageDrawable(drawable);
    }

    /**
     * Tap counter for stationIv: even counts (0, 2, ...) apply the green tint and odd counts the
     * grey one, so the first tap is green.
     */
    int i=0;

    @OnClick(R.id.station_iv)
    public void stationIv(View view)
    {
        if(i%2==0){
            stationIv.setColorFilter(getResources().getColor(R.color.drawer_green));
        }else{stationIv.setColorFilter(getResources().getColor(R.color.hezai_grey));
           }

       // The increment comes after the choice, so each tap picks its colour from the count before
       // it.
       i++;

    }
}
