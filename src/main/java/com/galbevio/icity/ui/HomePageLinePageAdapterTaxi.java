/*
 * Shows one pager page per ConnectingLineTaxi from the list holder's data, filling a brand icon,
 * texts and a taxi type chosen by the cell's concrete subclass. syncData copies the holder's list
 * into mCellList, and POSITION_NONE from getItemPosition makes every page rebuild after a data-set
 * notification. instantiateItem keeps one ViewHolder per position in the container's tag and
 * attaches a shared click listener once, when the holder is created. That listener reads the taxi
 * type bindTaxiView stored on the tapped page's holder. It then asks the activity or a manager
 * singleton to request a car, or confirms and places a phone call.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.ConnectingLineDiDiTaxi;
import com.galbevio.icity.entity.ConnectingLineShenZhouTaxi;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.ConnectingLineTaxi;
import com.galbevio.icity.model.WangYueCheManager;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageLinePageAdapterTaxi extends PagerAdapter {
    List<ConnectingLineTaxi> mCellList = new ArrayList<ConnectingLineTaxi>();
    private final LayoutInflater layoutInflater;
    private final HomePageLineListAdapter.TaxiViewHolder holder ;

    /**
     * syncData runs before the listener exists; the listener captures activity for the taxi-type
     * actions below.
     */
    public HomePageLinePageAdapterTaxi(final HomePageActivity activity,HomePageLineListAdapter.TaxiViewHolder holder) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.holder=holder;
        syncData();
        taxiItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (v.getTag() instanceof  ViewHolder) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // taxiType is whatever bindTaxiView last stored on this page's holder.
                    if (holder.taxiType== ConnectingLineTaxi.TaxiType.DIDI) {
                        activity.requestDIDICar();
                    } else if (holder.taxiType== ConnectingLineTaxi.TaxiType.TAIZHOU_TAXI) {
                        final String CALL = context.getResources().getString(R.string.call);
                        final String CANCEL = context.getResources().getString(R.string.cancel);
                        final String message = context.getString(R.string.sure_to_call_taizhou_taxi_service);
                        final String taxiNumber = context.getString(R.string.taizhou_taxi_number);
                        new AlertDialog.Builder(context).setMessage(message).setCancelable(true)
                                .setPositiveButton(CALL, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // ACTION_CALL starts the call directly instead of opening
                                        // the dialer, so the dialog is the only confirmation the
                                        // user sees.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + taxiNumber));
                                        context.startActivity(intent);
                                    }
                                }).setNegativeButton(CANCEL, null).show();
                    } else if (holder.taxiType== ConnectingLineTaxi.TaxiType.SHENZHOU_TAXI) {
                        WangYueCheManager.getInstance().requestSHENZHOU(activity);
                    }
                 }
           }
        };
    }

    public void syncData() {
        mCellList.clear();
        // Cleared first, so a holder whose data counts as empty leaves no pages instead of stale
        // ones.
        if(!GalbevioUtils.isEmpty(holder.data)) {
            mCellList.addAll(holder.data);
        }
    }

    @Override
    public int getCount() {
        return mCellList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /* Always rebuild pages when the data set changes */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches only; the page's holder stays in the tag map, and its layout is re-added when
        // that position is instantiated again.
        container.removeView((View) object);
    }

    /**
     * One listener is shared by every page; the action a tap runs comes from the tapped page's
     * holder, not from the listener.
     */
    View.OnClickListener taxiItemClickListener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        System.currentTimeMillis();
        HashMap<Integer, ViewHolder> holders;
        ViewHolder holder;
        // view holders are cached per position in the container's tag
        if(container.getTag()==null || !(container.getTag() instanceof HashMap)) {
            holders = new HashMap<Integer, ViewHolder>();
            container.setTag(holders);
        }
        holders = (HashMap<Integer, ViewHolder>) container.getTag();
        // Keyed by position only, so after a data change the holder for position 1 is rebound with
        // whatever cell is now at index 1.
        holder = holders.get(position);
        if (holder==null) {
            holder = new ViewHolder();
            holders.put(position, holder);
            holder.inflatedLayout = layoutInflater.inflate(R.layout.line_list_item_taxi_viewpage, container, false);
            ButterKnife.bind(holder,holder.inflatedLayout);
            // The tag is what the click listener reads to find this page's holder and taxi type.
            holder.inflatedLayout.setTag(holder);
            // Attached only when a holder is first created; reused holders keep it.
            holder.inflatedLayout.setOnClickListener(taxiItemClickListener);
        }
        // Throws if position passes the snapshot's end, so getCount and mCellList must stay in
        // step.
        ConnectingLineTaxi cellItem = mCellList.get(position);
        holder.data = cellItem;
        bindTaxiView(holder);
        container.addView(holder.inflatedLayout);

        return holder.inflatedLayout;
    }

    /**
     * Static nested class, so holders keep no reference to the adapter; taxiType decides what a
     * tap on the page does.
     */
    public static final class ViewHolder implements Serializable {
        public View inflatedLayout;
        @Bind(R.id.taxi_layout)          public ViewGroup taxiLayout;
        @Bind(R.id.brand_icon)           public ImageView brandIcon;
        @Bind(R.id.brand_text)           public TextView brandText;
        @Bind(R.id.sub_brand_icon)       public ImageView subBrandIcon;
        @Bind(R.id.sub_brand_text)       public TextView subBrandText;
        @Bind(R.id.func_drawer)          public ViewGroup funcDrawer;
        @Bind(R.id.call_text)            public View callText;

        ConnectingLineTaxi.TaxiType taxiType;
        public int position;
        public ConnectingLineTaxi data;
    }


    /**
     * Branches on the cell's runtime class with instanceof, in this order; a cell of none of the
     * three classes leaves the views and taxiType as last bound.
     */
    private void bindTaxiView(ViewHolder holder) {
        ConnectingLineTaxi data = holder.data;
        if (data instanceof  ConnectingLineDiDiTaxi) {
            holder.brandIcon.setImageResource(R.drawable.icon_didi_logo);
            holder.brandText.setText(R.string.didi_yixia);
            holder.subBrandIcon.setImageResource(R.drawable.icon_didi_lease_car);
            holder.subBrandText.setText(R.string.taxi);
            // callText's tag is a string resource id, not shown text: reserve for the two
            // car-request types, call for the phone type.
            holder.callText.setTag(R.string.reserve);
            holder.taxiType = ConnectingLineTaxi.TaxiType.DIDI;
        } else if (data instanceof  ConnectingLineShenZhouTaxi) {
            holder.brandIcon.setImageResource(R.drawable.icon_shenzhou_logo);
            holder.brandText.setText(R.string.shenzhou_zhuanche);
            holder.subBrandIcon.setImageResource(R.drawable.icon_didi_lease_car);
            holder.subBrandText.setText(R.string.zhuanche);
            holder.callText.setTag(R.string.reserve);
            holder.taxiType = ConnectingLineTaxi.TaxiType.SHENZHOU_TAXI;
        } else if (data instanceof  ConnectingLineTaizhouTaxi) {
            holder.brandIcon.setImageResource(R.drawable.icon_tanzhou_taxi);
            holder.brandText.setText(R.string.wang_yue_che);
            holder.subBrandIcon.setImageResource(R.drawable.ic_settings_phone);
            // String.valueOf makes the int literal text; setText(int) would instead treat it as a
            // resource id.
            holder.subBrandText.setText(String.valueOf(96550));
            holder.callText.setTag(R.string.call);
            holder.taxiType = ConnectingLineTaxi.TaxiType.TAIZHOU_TAXI;
        }
    }


}
