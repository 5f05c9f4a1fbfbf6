/*
 * Shows the user's favourite transit lines as list rows, one per ConnectingLine, each with a
 * remove control. setData fills the backing list. getView inflates a row or reuses one, keeps its
 * views in a ViewHolder stored as the row's tag, and hands it to bindView. bindView writes the
 * texts and applies colors built from four style strings that the constructor reads once from
 * ICityConfigManager. Tapping remove drops the line from the list and from FavouriteManager, then
 * redraws. Tapping the row body goes to the listener passed in, which can read the ViewHolder from
 * the clicked view's tag.
 */
package com.galbevio.icity.ui;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.util.GalbevioColorUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavouriteLineAdapter extends BaseAdapter {

    /**
     * View-type values run from 0 to 2, which is why getViewTypeCount returns 3.
     */
    private static final int METRO_VIEW_TYPE = 1;
    private static final int BUS_VIEW_TYPE = 2;
    private static final int UNKNOWN_VIEW_TYPE = 0;
    /**
     * Backing list for the rows. It is changed in place by setData and by the remove listener.
     */
    List<ConnectingLine> collectedLines = new ArrayList<>();

    private final View.OnClickListener onclickListener;

    private String transit_cell_background_color;
    private String transit_cell_logo_background_color;
    private String transit_cell_logo_tint_color;
    private String main_cell_tint_color;
    private View.OnClickListener removeListener;

    /**
     * Style values are read once here, so an adapter already built does not see later style
     * changes. Each value is cast to String, so a non-String entry fails at construction.
     */
    FavouriteLineAdapter(View.OnClickListener listener) {
        onclickListener = listener;
        transit_cell_background_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_background_color");
        transit_cell_logo_background_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_background_color");
        transit_cell_logo_tint_color = (String) ICityConfigManager.getInstance().getStyles().get("transit_cell_logo_tint_color");
        main_cell_tint_color = (String) ICityConfigManager.getInstance().getStyles().get("main_cell_tint_color");

        // A single listener is shared by all rows. It learns which line to remove from the
        // ViewHolder that bindView tags onto removeText.
        removeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) v.getTag();
                    // remove(Object) drops only the first element equal to the line, as decided by
                    // ConnectingLine's equals.
                    collectedLines.remove(vh.line);
                    FavouriteManager.getInstance().uncollectLine(vh.line);
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return collectedLines.size();
    }

    /**
     * Returns null outside 0..size-1 instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < collectedLines.size()) {
            return collectedLines.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 lines, position 5 gives null from getItem, and null is not an instance
        // of ConnectingLine, so the result is UNKNOWN_VIEW_TYPE (0).
        if (!(getItem(position) instanceof ConnectingLine)) {
            return UNKNOWN_VIEW_TYPE;
        } else {
            ConnectingLine cl = (ConnectingLine) getItem(position);
            if (CarManager.getInstance().isMetro(cl)) {
                return METRO_VIEW_TYPE;
            } else {
                return BUS_VIEW_TYPE;
            }
        }
    }

    /**
     * Covers UNKNOWN, METRO and BUS. Any type value returned must stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case UNKNOWN_VIEW_TYPE:
                return null;
            // Metro and bus rows fall through to the same layout. They differ only in the logo
            // image chosen at inflation.
            case METRO_VIEW_TYPE:
            case BUS_VIEW_TYPE:

            default: {
                ConnectingLine item = (ConnectingLine) getItem(position);
                ViewHolder viewHolder = null;
                View inflatedLayout;
                // A recycled row is used only when it already carries a ViewHolder. The logo image
                // is set only on this branch, so a reused row keeps its first image. It stays
                // correct because recycled views are handed back by view type, and metro and bus
                // are separate types.
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    viewHolder = new ViewHolder();
                    inflatedLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_line_list_item, parent, false);
                    ButterKnife.bind(viewHolder, inflatedLayout);
                    viewHolder.removeText.setOnClickListener(removeListener);
                    if (CarManager.getInstance().isMetro(item)) {
                        viewHolder.lineLogoIcon.setImageResource(R.drawable.icon_subway_android);
                    } else {
                        viewHolder.lineLogoIcon.setImageResource(R.drawable.icon_bus_android);
                    }
                    inflatedLayout.setTag(viewHolder);

                    // The click listener is attached once per inflated row. The tag that bindView
                    // refreshes tells the listener which line was tapped.
                    viewHolder.contentFrame.setOnClickListener(onclickListener);
                } else {
                    inflatedLayout = convertView;
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Set on every call so that bindView colors the row actually being shown.
                viewHolder.inflatedLayout = inflatedLayout;
                bindView(viewHolder, item, transit_cell_background_color, transit_cell_logo_background_color, transit_cell_logo_tint_color, main_cell_tint_color);
                return inflatedLayout;
            }

        }
    }

    /**
     * Copies the given lines into the list but does not call notifyDataSetChanged.
     */
    public void setData(List<ConnectingLine> data) {
        collectedLines.clear();
        collectedLines.addAll(data);
    }


    /**
     * The map carries the line's theme and tint colors as hex under the $line_theme_color and
     * $line_tint_color keys. Each style string is passed to parseGalbevioColor with this map. When
     * the result is null, that property is not set, so a reused row keeps the value from its
     * earlier line.
     */
    private void bindView(ViewHolder viewHolder, ConnectingLine data,
                          String transit_cell_background_color, String transit_cell_logo_background_color, String transit_cell_logo_tint_color, String main_cell_tint_color
    ) {
        viewHolder.line = data;
        // The tags are reset on every bind because rows are recycled. The click listeners read
        // them to find the current line.
        viewHolder.contentFrame.setTag(viewHolder);
        viewHolder.removeText.setTag(viewHolder);


        int line_color = GalbevioSettings.getLineThemeColor(data);
        int line_tint_color = GalbevioSettings.getLineTintColor(data);
        HashMap<String, String> hm = new HashMap<>();
        hm.put("$line_theme_color", GalbevioColorUtils.colorIntToColorHex(line_color));
        hm.put("$line_tint_color", GalbevioColorUtils.colorIntToColorHex(line_tint_color));

        Integer transit_cell_background_color_value = GalbevioColorUtils.parseGalbevioColor(transit_cell_background_color, hm);
        if (transit_cell_background_color_value != null) {
            viewHolder.inflatedLayout.setBackgroundColor(transit_cell_background_color_value);
        }

        Integer transit_cell_logo_background_color_value = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_background_color, hm);
        Integer transit_cell_logo_tint_color_value = GalbevioColorUtils.parseGalbevioColor(transit_cell_logo_tint_color, hm);
        if (transit_cell_logo_background_color_value != null) {
            viewHolder.lineLogoIcon.setFillColor(transit_cell_logo_background_color_value);
        }
        if (transit_cell_logo_tint_color_value != null) {
            // MULTIPLY multiplies the icon's pixels by the tint, so white areas take the tint
            // color and black areas stay black.
            ColorFilter cf = new PorterDuffColorFilter(transit_cell_logo_tint_color_value, PorterDuff.Mode.MULTIPLY);
            viewHolder.lineLogoIcon.setColorFilter(cf);

        }

        GalbevioColorUtils.parseGalbevioColor(main_cell_tint_color, hm);

        // The two small icons are tinted directly with the line's theme color rather than through
        // a style string.
        viewHolder.terminalPreIcon.setColorFilter(line_color);
        viewHolder.currentPreIcon.setColorFilter(line_color);


        viewHolder.lineNameText.setText(data.getName());
        viewHolder.terminalText.setText(data.getTerminal());
        viewHolder.currentStationText.setText(data.getCurrentStationName());
    }


    /**
     * Holds a row's views, bound by ids, along with the line that row currently shows.
     */
    public static class ViewHolder {
        public View inflatedLayout;

        @Bind(R.id.content_frame)
        View contentFrame;

        @Bind(R.id.remove_text)
        View removeText;

        @Bind(R.id.lineNameText)
        TextView lineNameText;

        @Bind(R.id.real_time_icon)
        CircleImageView lineLogoIcon;

        @Bind(R.id.terminal_pre_icon)
        ImageView terminalPreIcon;
        @Bind(R.id.terminal_pre_text)
        TextView terminalPreText;
        @Bind(R.id.terminal_text)
        TextView terminalText;

        @Bind(R.id.current_pre_icon)
        ImageView currentPreIcon;
        @Bind(R.id.current_pre_text)
        TextView currentPreText;
        @Bind(R.id.current_text)
        TextView currentStationText;


        /**
         * Written by bindView on each bind and read by the remove listener to know what to
         * uncollect.
         */
        public ConnectingLine line;

    }
}
