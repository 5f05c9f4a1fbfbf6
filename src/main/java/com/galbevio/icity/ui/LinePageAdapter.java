/*
 * Pages through a list of lines with one fragment per line; each fragment shows the line's name,
 * terminal, and start and end times on a background in the line's theme color. getItem hands the
 * line to a new fragment's constructor. instantiateItem may get back a fragment the
 * FragmentManager already holds, and it fills in the line when that fragment has none. A fragment
 * binds its line in onCreateView when it has one, or in setLine once its view exists.
 */
package com.galbevio.icity.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;

import java.util.List;

public class LinePageAdapter extends FragmentPagerAdapter {

    List<ConnectingLine> mLines;

    public LinePageAdapter(FragmentManager fm, List<ConnectingLine> mLines) {
        super(fm);
        this.mLines = mLines;
    }

    @Override
    public Fragment getItem(int i) {
        // Passes the line through the constructor; a fragment recreated by the system through
        // the empty constructor gets its line in instantiateItem.
        LineInfoFragment fragment = new LineInfoFragment(mLines.get(i));
        return fragment;
    }

    @Override
    public int getCount() {
        // mLines must be non-null; its size is the page count.
        return mLines.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an existing fragment instead of calling getItem, so that
        // fragment's line can be null here.
        LineInfoFragment fragment = (LineInfoFragment) super.instantiateItem(container, position);
        if (fragment.line == null) {
            fragment.setLine(mLines.get(position));
        }
        return fragment;
    }

    public static class LineInfoFragment extends Fragment{
        TextView busNameText;
        TextView terminalText;
        TextView startTimeText;
        TextView endTimeText;
        /**
         * Null in a fragment built with the empty constructor until instantiateItem sets it.
         */
        ConnectingLine line;

        /**
         * Needed so the system can recreate the fragment; such an instance gets its line from the adapter.
         */
        public LineInfoFragment(){}

        @SuppressLint("ValidFragment")
        public LineInfoFragment(ConnectingLine connectingLine){
            this.line = connectingLine;
        }

        /**
         * Stores the line and repaints at once if the view exists; with no view yet, onCreateView
         * uses the stored line later.
         */
        private void setLine(ConnectingLine connectingLine){
            this.line = connectingLine;
            View view = getView();
            if (view != null) {
                view.setBackgroundColor(GalbevioSettings.getLineThemeColor(connectingLine));
                bindValue(connectingLine);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.line_detail_header_info, container, false);
            if (line != null) {
                int busThemeColor = GalbevioSettings.getLineThemeColor(line);
                view.setBackgroundColor(busThemeColor);
            }
            busNameText = (TextView) view.findViewById(R.id.bus_name_text);
            terminalText = (TextView) view.findViewById(R.id.terminal_text);
            startTimeText = (TextView) view.findViewById(R.id.start_time_text);
            endTimeText = (TextView) view.findViewById(R.id.end_time_text);
            if (line != null) {
                bindValue(line);
            }
            return view;
        }

        /**
         * Needs onCreateView to have run, since it writes the four text views found there.
         */
        public void bindValue(ConnectingLine line){
            busNameText.setText(line.getName());
            terminalText.setText(line.getTerminal());
            startTimeText.setText(line.getStart_time());
            endTimeText.setText(line.getEnd_time());
        }
    }
}
