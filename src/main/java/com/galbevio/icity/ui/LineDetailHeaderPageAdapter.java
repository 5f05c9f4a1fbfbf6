/*
 * Supplies one header page per connecting line to a view pager. getItem wraps the line at a
 * position in a new LineInfoFragment through its arguments bundle, and the fragment reads it back
 * in onCreateView to fill in the name, terminal, start time and end time. The adapter holds the
 * caller's list by reference, so changes to that list show up once the pager is told the data
 * changed.
 */
package com.galbevio.icity.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import timber.log.Timber;

/**
 * {@link #getItemPosition(Object)} returns {@link #POSITION_NONE} and {@link #getItemId(int)}
 * follows the line, so that the pager recreates its pages whenever the lines change.
 */
public class LineDetailHeaderPageAdapter extends FragmentPagerAdapter {
    /**
     * The caller's list, held as is. getCount, getItem and getItemId all read it, so it must not
     * be null and positions must stay below its size.
     */
    List<ConnectingLine> mLines;

    public LineDetailHeaderPageAdapter(FragmentManager fm, List<ConnectingLine> lines) {
        super(fm);
        mLines = lines;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment. The line travels in the arguments bundle, so it must
        // be Serializable, and the fragment can rebuild it after the system recreates it.
        ConnectingLine line = mLines.get(position);
        LineInfoFragment fragment = new LineInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LineInfoFragment.LINE_TAG, line);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mLines.size();
    }

    @Override
    public long getItemId(int position) {
        // Pages are found again by this id, so a page for another line (e.g. one direction of a
        // line split from a POI line) gets a fragment of its own.
        return mLines.get(position).getUniqueKey().hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @SuppressLint ("ValidFragment")
    public static class LineInfoFragment extends Fragment {
        public static final String LINE_TAG = "LineInfoFragment.LINE_TAG";
        TextView busNameText;
        TextView terminalText;
        TextView startTimeText;
        TextView endTimeText;
        View hostView;
        ConnectingLine line;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads back the line that getItem stored under LINE_TAG. A fragment created without
            // those arguments has nothing to read here.
            line = (ConnectingLine) getArguments().getSerializable(LINE_TAG);
            hostView = inflater.inflate(R.layout.line_detail_header_info, container, false);
            busNameText = (TextView) hostView.findViewById(R.id.bus_name_text);
            terminalText = (TextView) hostView.findViewById(R.id.terminal_text);
            startTimeText = (TextView) hostView.findViewById(R.id.start_time_text);
            endTimeText = (TextView) hostView.findViewById(R.id.end_time_text);
            // Fills the views at once, so hostView and the four text views must be assigned before
            // this call.
            bindValue(line);
            return hostView;
        }

        // Text is set only while the fragment is attached. With no activity, the views keep their
        // inflated content.
        public void  bindValue(ConnectingLine line) {
            GalbevioSettings.getLineThemeColor(line);
            FragmentActivity activity = getActivity();
            Timber.e(String.valueOf(activity));
            if (activity != null) {
                int resColor;
                // The background always comes from a fixed color resource, not from the line.
                resColor = activity.getResources().getColor(R.color.galbevio_light_header_background);
                hostView.setBackgroundColor(resColor);
                busNameText.setText(line.getName());
                Timber.e("bindValue"+"："+line.getId()+"@"+line.getTerminal()+"@"+line.getDirection()+"@"+line.hashCode());
                terminalText.setText(line.getTerminal());
                startTimeText.setText(line.getStart_time());
                endTimeText.setText(line.getEnd_time());
            }
        }
    }
}
