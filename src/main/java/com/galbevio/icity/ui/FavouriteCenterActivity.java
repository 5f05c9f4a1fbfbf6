/*
 * Shows the user's favourites in two tabs, one for saved positions and one for saved bus lines,
 * and swaps a fresh fragment into the content frame whenever a tab's radio button becomes checked.
 * The last known location arrives as an optional intent extra and is passed to each fragment
 * through its arguments. Tapping a position that has coordinates returns it to the caller as an OK
 * result and closes the screen. A position without coordinates first opens a location picker, and
 * the picked point is written back to the favourite store before the list reloads. Tapping a saved
 * line opens its detail screen.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.FavouritePositionPOI;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.FavouriteManager;
import com.galbevio.icity.ui.PinnedHeaderListView.FavouritePOIListAdapter;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderListView;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * <p/>
 * 收藏中心
 */
public class FavouriteCenterActivity extends GalbevioActivity {

    /**
     * Extra key for the last known location, read from the starting intent and put into each
     * fragment's arguments. Its text is LAST_CITY_TAG, the same literal the line fragment uses for
     * the detail screen.
     */
    public static final String LAST_LOCATION_TAG = "LAST_CITY_TAG";
    /**
     * Key under which the chosen location is returned to the caller. The picker result is read
     * back with this same text as a literal.
     */
    public static final String RESULT_LOCATION_TAG = "RESULT_LOCATION_TAG";
    private static final char FAVOURITE_SEARCH_KEY = '\u2605';
    /**
     * Request code the position fragment uses to start the location picker, and checks again in
     * its onActivityResult.
     */
    public static final int REQUEST_FOR_PICK_CITY = 1000;

    /**
     * Stays null when the intent has no such extra, and null is then passed on in the fragment
     * arguments.
     */
    private LatLng lastLocation;

    @Bind(R.id.position_radio_btn)
    RadioButton positionRadioBtn;
    @Bind(R.id.busline_radio_btn)
    RadioButton buslineRadioBtn;

    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite_activity);
        // The extra is optional. Without it lastLocation remains null.
        if (getIntent() != null && getIntent().hasExtra(LAST_LOCATION_TAG)) {
            lastLocation = getIntent().getParcelableExtra(LAST_LOCATION_TAG);
        }

        // A call with isChecked false is ignored, so only the button that becomes checked loads
        // its fragment.
        positionRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) loadPositionFragment();
            }
        });

        buslineRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) loadBuslineFragment();
            }
        });

        // Checking the position button fires its listener, which loads the position list as the
        // starting tab. This is why both listeners are set before this line.
        positionRadioBtn.setChecked(true);


    }

    /**
     * Each call builds a new fragment and replaces the content frame. Switching back to a tab
     * therefore reloads its list from the store.
     */
    private void loadPositionFragment() {
        PositionFragment fragment = new PositionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LAST_LOCATION_TAG, lastLocation);
        fragment.setArguments(bundle);
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void loadBuslineFragment() {
        LineListFragment fragment = new LineListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(LAST_LOCATION_TAG, lastLocation);
        fragment.setArguments(bundle);

        mFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Returns the location under RESULT_LOCATION_TAG with RESULT_OK and closes the screen. The
     * cast requires Location to be Parcelable at run time.
     */
    private void onFavouritePOIClickAndFinish(Location location) {
        Intent i = new Intent();
        i.putExtra(RESULT_LOCATION_TAG, (Parcelable) location);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Lists the favourite positions of the current city and lets the user pick, rename or remove
     * them. The adapter receives three click listeners, and each one reads the
     * FavouritePositionPOI from the clicked view's tag.
     */
    public static class PositionFragment extends Fragment {
        @Bind(R.id.pinned_head_list_view)
        PinnedHeaderListView mListView;
        private LayoutInflater inflater;
        private FavouritePOIListAdapter mPositionAdapter;
        private LatLng lastLocation;
        private View.OnClickListener poiItemClickListener;
        private View.OnClickListener listItemEditListener;
        private View.OnClickListener listItemRemoveListener;
        /**
         * The position whose coordinates are being picked, kept from the moment the picker starts
         * until its result arrives.
         */
        private FavouritePositionPOI waitForPickLocationPOI;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The argument may be missing or null. It is only forwarded to the picker as its
            // starting point.
            if (getArguments() != null && getArguments().containsKey(LAST_LOCATION_TAG)) {
                lastLocation = getArguments().getParcelable(LAST_LOCATION_TAG);
            }
            View inflated = inflater.inflate(R.layout.favourite_position_fragment, container, false);
            ButterKnife.bind(this, inflated);
            this.inflater = inflater;
            // The inflater and the listeners are set before loading because loadPositionPOIs hands
            // all of them to the new adapter.
            initListeners();
            loadPositionPOIs();
            return inflated;
        }

        private void initListeners() {
            poiItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on views without a FavouritePositionPOI tag, or in a host other than
                    // FavouriteCenterActivity, do nothing.
                    if (view.getTag() instanceof FavouritePositionPOI) {
                        FavouritePositionPOI poi = (FavouritePositionPOI) view.getTag();
                        if (getActivity() instanceof FavouriteCenterActivity) {
                            FavouriteCenterActivity favouriteCenterActivity = (FavouriteCenterActivity) getActivity();
                            // Double.MIN_VALUE in either coordinate marks a position saved without
                            // coordinates. It is the smallest positive double, not the most
                            // negative, so a real coordinate of 0.0 does not match.
                            if (poi.getLatitude() == Double.MIN_VALUE
                                    || poi.getLongitude() == Double.MIN_VALUE
                                    ) {
                                // 未指定收藏点的经纬度
                                Intent i = new Intent(getContext(), LocationPickerActivity.class);
                                i.putExtra("REQUEST_INIT_LOCATION_TAG", lastLocation);
                                // Kept so onLocationPicker knows which position to update when the
                                // picker returns.
                                waitForPickLocationPOI = poi;
                                // Started from the fragment, so the result comes back to this
                                // fragment's onActivityResult.
                                startActivityForResult(i, FavouriteCenterActivity.REQUEST_FOR_PICK_CITY);
                            } else {
                                favouriteCenterActivity.onFavouritePOIClickAndFinish(new Location(poi.getLatitude(), poi.getLongitude()));
                            }
                        }
                    }
                }
            };

            listItemEditListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (view.getTag() instanceof FavouritePositionPOI) {
                        final FavouritePositionPOI favouritePositionPOI = (FavouritePositionPOI) view.getTag();
                        // The cast requires the fragment's context to be an Activity.
                        final Activity ctx = (Activity) getContext();
                        View inflat = LayoutInflater.from(ctx).inflate(R.layout.input_text_in_dialog, null);
                        final AutoCompleteTextView editText = (AutoCompleteTextView) inflat.findViewById(R.id.edit_text_in_dialog);
                        editText.setText(favouritePositionPOI.getName());
                        // 输入框的光标移动到最后
                        if (!GalbevioUtils.isEmpty(favouritePositionPOI.getName())) {
                            editText.setSelection(favouritePositionPOI.getName().length());
                        }
                        new AlertDialog.Builder(ctx)
                                .setTitle(R.string.edit_favourite_poi)
                                .setCancelable(true)
                                .setView(inflat)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Input that is empty or only spaces gets a toast instead
                                        // of a rename. The dialog closes either way.
                                        String inputText = editText.getText().toString().trim();
                                        if (inputText.length() == 0) {
                                            Toaster.showShort(ctx, R.string.plz_input_poi_name);
                                        } else {
                                            favouritePositionPOI.setName(inputText);
                                            // The renamed position is saved through collectPOI,
                                            // and the list is rebuilt from the store so the new
                                            // name shows.
                                            FavouriteManager.getInstance().collectPOI(favouritePositionPOI);
                                            loadPositionPOIs();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null).show();
                    }

                }
            };

            listItemRemoveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof FavouritePositionPOI) {
                        FavouritePositionPOI favouritePositionPOI = (FavouritePositionPOI) view.getTag();
                        // Removes the position from the store with no confirmation, then rebuilds
                        // the list.
                        FavouriteManager.getInstance().uncollectPOI(favouritePositionPOI);
                        loadPositionPOIs(); // 刷新数据
                    }
                }
            };
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result from the picker that carries a location extra is handled.
            // Cancelling changes nothing.
            if (requestCode == FavouriteCenterActivity.REQUEST_FOR_PICK_CITY
                    && resultCode == Activity.RESULT_OK && data != null
                    && data.hasExtra("RESULT_LOCATION_TAG")
                    ) {
                // The picker returns a GalbevioPOI rather than a Location.
                GalbevioPOI pickedLocation = data.getParcelableExtra("RESULT_LOCATION_TAG");
                onLocationPicker(pickedLocation);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Reads only the positions of the current city id and builds a new adapter on each call
         * rather than updating the old one.
         */
        private void loadPositionPOIs() {
            List<FavouritePositionPOI> list = FavouriteManager.getInstance().getAllCollectedPOIs(GalbevioSettings.getCurrentCityId());
            mPositionAdapter = new FavouritePOIListAdapter(inflater, list, listItemEditListener, listItemRemoveListener, poiItemClickListener);
            mListView.setAdapter(mPositionAdapter);
        }

        /**
         * Does nothing if no position is waiting or the fragment is detached. The address and
         * coordinates are written onto the waiting object first. They are saved only if the picked
         * city is found in the database; an unknown city is logged and nothing is stored.
         */
        public void onLocationPicker(GalbevioPOI pickedLocation) {
            if (waitForPickLocationPOI != null && getActivity() != null) {
                waitForPickLocationPOI.setLocationAddress(pickedLocation.getPointName());
                waitForPickLocationPOI.setLatitude(pickedLocation.getLocation().getLatitude());
                waitForPickLocationPOI.setLongitude(pickedLocation.getLocation().getLongitude());

                // 更新点所属的城市
                try {
                    // The database is opened just for this lookup and closed before the result is
                    // used.
                    ExtDatabase db = new ExtDatabase(getActivity());
                    GalbevioCity city = db.getCity(pickedLocation.getCityName());
                    db.close();
                    if (city != null) {
                        // The city id is stored as text.
                        waitForPickLocationPOI.setExtraCityId(String.valueOf(city.getId()));
                        FavouriteManager.getInstance().collectPOI(waitForPickLocationPOI);
                        loadPositionPOIs();
                    } else {
                        Timber.e("can not found city " + pickedLocation.getCityName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shows the saved bus lines of the current city. The list is read once when the view is
     * created, so it does not refresh while the fragment is shown.
     */
    public static class LineListFragment extends Fragment {
        @Bind(R.id.pinned_head_list_view)
        ListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View inflated = inflater.inflate(R.layout.favourite_line_fragment, container, false);
            ButterKnife.bind(this, inflated);

            List<ConnectingLine> list = FavouriteManager.getInstance().getAllCollectedLines(GalbevioSettings.getCurrentCityId());
            FavouriteLineAdapter adapter = new FavouriteLineAdapter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof FavouriteLineAdapter.ViewHolder) {
                        FavouriteLineAdapter.ViewHolder holder = (FavouriteLineAdapter.ViewHolder) v.getTag();
                        Context ctx = v.getContext();
                        Intent intent = new Intent(ctx, LineDetailActivity.class);
                        // The detail screen takes a list of lines and a selected index. Here the
                        // list holds only the tapped line, and index 0 selects it.
                        ArrayList<ConnectingLine> selectableList = new ArrayList<>();
                        selectableList.add(holder.line);
                        intent.putExtra("LINES_TAG", selectableList);
                        {
                            // The arguments come from loadBuslineFragment and are read at click
                            // time. The location in them may be null, and it is forwarded under
                            // the literal LAST_CITY_TAG.
                            LatLng lastLocation = getArguments().getParcelable(LAST_LOCATION_TAG);
                            intent.putExtra("LAST_CITY_TAG", lastLocation);
                        }
                        intent.putExtra("SELECTION_TAG", 0);
                        startActivity(intent);
                    }
                }
            });
            adapter.setData(list);
            mListView.setAdapter(adapter);

            return inflated;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

    }

}
