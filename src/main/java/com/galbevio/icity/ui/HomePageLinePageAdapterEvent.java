/*
 * Supplies pager pages, one per EventCell from the list holder's data, each showing a title, a
 * subtitle and either a background image or a theme colour. syncData copies the holder's list into
 * mCellList, and POSITION_NONE makes every page rebuild after a data-set notification, so changes
 * reach the screen only after both. instantiateItem reuses one ViewHolder per position from a map
 * in the container's tag. bindView restores the layout defaults captured at inflation before
 * applying the new cell, so a reused page keeps nothing from its previous cell.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageLinePageAdapterEvent extends PagerAdapter {
    /**
     * getCount and instantiateItem read only this copy, so its size must match what the pager was
     * last told.
     */
    List<EventCell> mCellList = new ArrayList<EventCell>();
    private final LayoutInflater layoutInflater;
    private final HomePageLineListAdapter.EventViewHolder holder ;


    public HomePageLinePageAdapterEvent(Activity activity,HomePageLineListAdapter.EventViewHolder holder) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.holder=holder;
        syncData();
    }

    public void syncData() {
        // Cleared first, so when the holder's data counts as empty the adapter ends with no pages
        // rather than stale ones.
        mCellList.clear();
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
        // Only detaches the view; its holder stays in the container's tag map, so returning to
        // that position re-adds the same inflated layout.
        container.removeView((View) object);
    }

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
        // Keyed by position alone: after the list changes, the holder at position 2 is rebound
        // with whatever cell now sits at index 2.
        holder = holders.get(position);
        if (holder==null) {
            holder = new ViewHolder();
            holders.put(position, holder);
            holder.inflatedLayout = layoutInflater.inflate(R.layout.line_list_item_event_viewpage, container, false);
            ButterKnife.bind(holder,holder.inflatedLayout);
            // Defaults are captured once per holder, before any binding, so bindView can restore
            // them when a cell has no tint or image.
            holder.defaultTitleColors = holder.titleText.getTextColors();
            holder.defaultSubTitleColors = holder.subTitleText.getTextColors();
            Drawable defaultBg = holder.inflatedLayout.getBackground();
            // The ConstantState is kept so each bind can build a fresh drawable with newDrawable
            // instead of reusing one instance.
            holder.defaultBackground = defaultBg == null ? null : defaultBg.getConstantState();
            holder.inflatedLayout.setTag(holder);
        }
        EventCell cellItem = mCellList.get(position);
        holder.data = cellItem;
        bindView(holder, container.getContext());
        container.addView(holder.inflatedLayout);
        return holder.inflatedLayout;
    }

    private void bindView(ViewHolder holder,final Context context) {
        EventCell data = holder.data;
        final String title = data.getTitle();
        final String subtitle = data.getSubtitle();
        final String background_image_url = data.getBackground_image();
        final String theme_colour = data.getTheme_colour();
        // null is passed as the fallback, so themeColor is null whenever no colour is parsed, and
        // the colour branch below tests for that.
        final Integer themeColor = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
        String tint_colour =   data.getTint_colour();
        Integer tintColor = GalbevioColorUtils.parseGalbevioColor(tint_colour, null);
        // With no parsable tint the text keeps its layout colour.
        if (tintColor != null) {
            holder.titleText.setTextColor(tintColor);
            holder.subTitleText.setTextColor(tintColor);
        } else {
            holder.titleText.setTextColor(holder.defaultTitleColors);
            holder.subTitleText.setTextColor(holder.defaultSubTitleColors);
        }
        holder.titleText.setText(title);
        holder.subTitleText.setText(subtitle);
        // Reset before the branch because an earlier bind of this holder may have painted the
        // layout with a theme colour.
        holder.inflatedLayout.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
        if(background_image_url!=null && ValidationUtils.isUrl(background_image_url)) {
            // loadImageToBackGround returns at once unless this view's tag is a ViewHolder, so the
            // tag must be set before the call.
            holder.campaignEventBackground.setTag(holder);
            loadImageToBackGround(context, background_image_url, data.getTheme_colour(), holder.campaignEventBackground,holder);
        } else {
            // Cancelling a pending Picasso request for this view keeps an image asked for by an
            // earlier cell from landing on the reused page.
            Picasso.with(context).cancelRequest(holder.campaignEventBackground);
            holder.campaignEventBackground.setImageDrawable(null);
            // Example: no valid URL and a parsable theme_colour paint the whole layout that
            // colour; an empty or unparsable one leaves the restored default background.
            if(!GalbevioUtils.isEmpty(theme_colour) && themeColor!=null) {
                holder.inflatedLayout.setBackgroundColor(themeColor);
            }
        }
    }

    /**
     * Returns without loading when the image view carries no ViewHolder tag, or when that holder's
     * lastLoadedImageUrl already equals the requested URL.
     */
    private void loadImageToBackGround(final Context context,final String background_image_url,final String theme_colour,final ImageView backgroundImage,final ViewHolder holder) {
        if(background_image_url==null || backgroundImage==null) return;

        if(backgroundImage.getTag() instanceof ViewHolder) {
            ViewHolder currentTagHolder = (ViewHolder) backgroundImage.getTag();
            if (currentTagHolder.lastLoadedImageUrl != null  && background_image_url.equals(currentTagHolder.lastLoadedImageUrl)) {
                return;
            }
        } else {
            return;
        }

        SafeAsyncTask t = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                return null;
            }
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The theme colour is skipped when theme_colour is empty; the image still loads.
                if(!GalbevioUtils.isEmpty(theme_colour)) {
                    Integer themeColor = GalbevioColorUtils.parseGalbevioColor(theme_colour, null);
                    if (themeColor != null) {
                        holder.inflatedLayout.setBackgroundColor(themeColor);
                    }
                }
                String imageUrlTemplate_456 = GalbevioUtils.imageUrlBuild456(background_image_url);
                // The request targets backgroundImage, which is why bindView can cancel it through
                // the same view.
                Picasso.with(context).load(imageUrlTemplate_456).into(backgroundImage);
            }
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
            }
        };
        t.execute();
    }

    public class ViewHolder {
        View inflatedLayout;
        @Bind(R.id.subtitle_text)         TextView subTitleText;
        @Bind(R.id.title_text)            TextView titleText;
        @Bind(R.id.campaign_event_background) ImageView campaignEventBackground;
        @Bind(R.id.background_linear_layout)         View background_linear_layout;
        public EventCell data;
        String lastLoadedImageUrl;
        ColorStateList defaultTitleColors;
        ColorStateList defaultSubTitleColors;
        Drawable.ConstantState defaultBackground;
    }

}
