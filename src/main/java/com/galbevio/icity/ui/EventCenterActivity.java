/*
 * Shows the campaign events around a map point that arrives as an intent extra. A background task
 * sends the city, the point, a search radius and an identification to bootstrapService. It drops
 * events whose dates are missing or not enabled, and copies the rest into a list that the activity
 * shares with the adapter. The adapter shows one placeholder row when that list is empty. Each
 * event row loads its image in its own task and sizes it to the row width. A row click opens a
 * detail dialog, but only after that image has been sized.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.EventDetail;
import com.galbevio.icity.entity.EventDetail.EventTitle;
import com.galbevio.icity.entity.EventDetailResponse;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class EventCenterActivity extends GalbevioActivity {
    /**
     * Intent extra key under which onCreate reads the center point as a parcelable LatLng.
     */
    public static final String LAST_CENTER_POINT_TAG = "LAST_CENTER_POINT_TAG";
    @Bind(R.id.loading_progressbar)
    ProgressBar loading_progressbar;
    @Bind(R.id.my_recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.navigation_title)
    public TextView titleText;

    /**
     * Set only from the intent extra in onCreate, and read by the fetch task when it builds its
     * request.
     */
    LatLng lastCenterPoint;

    /**
     * The adapter is given this same list object. Clearing and refilling it in onSuccess, then
     * calling notifyDataSetChanged, is what updates the rows.
     */
    List<EventDetail> mEventDetails = new ArrayList<>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_center_activity);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_fallback_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }


        titleText.setText(R.string.campaign_center);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Without the extra, no adapter is attached and no fetch runs, so the list stays blank.
        if (getIntent() != null && getIntent().hasExtra(LAST_CENTER_POINT_TAG)) {
            lastCenterPoint = getIntent().getParcelableExtra(LAST_CENTER_POINT_TAG);
            // specify an adapter
            adapter = new MyAdapter(mEventDetails);
            recyclerView.setAdapter(adapter);

            // Runs after setAdapter, because onSuccess calls adapter.notifyDataSetChanged.
            fetchEventDetails();

        }
    }

    private void fetchEventDetails() {
        SafeAsyncTask<List<EventDetail>> task = new SafeAsyncTask<List<EventDetail>>() {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();

                // Passing false reveals the spinner for the length of the load; onFinally hides it
                // again by passing true.
                ViewUtils.setGone(loading_progressbar, false);
            }


            @Override
            public List<EventDetail> call() throws Exception {
                // Stays null when there is no center point, and onSuccess then leaves the current
                // list untouched.
                List<EventDetail> results = null;

                if(lastCenterPoint == null){

                }
                else {


                    long lastCityId = GalbevioSettings.getCurrentCityId();
                    // The search radius in metres comes from the app's shared preferences, with
                    // the default constant used when it has never been saved.
                    int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, 0)
                            .getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                    String identification = GalbevioUtils.getIdentification();

                    EventDetailResponse eventDetailResponse = bootstrapService.requestEventDetail(lastCityId, lastCenterPoint.latitude, lastCenterPoint.longitude, searchingRegionInMetre, identification);
                    results = eventDetailResponse.getResult();

                    if (!GalbevioUtils.isEmpty(results)) {
                        // An explicit iterator lets entries be removed during the walk. Calling
                        // results.remove inside a for-each loop would throw
                        // ConcurrentModificationException.
                        Iterator<EventDetail> itr = results.iterator();
                        while (itr.hasNext()) {

                            EventDetail event = itr.next();
                            // Events missing a start or end time are dropped before the date
                            // check, so isDateEnable only ever gets non-empty values.
                            if (GalbevioUtils.isEmpty(event.getStart_time()) || GalbevioUtils.isEmpty(event.getEnd_time())) {
                                itr.remove();
                                continue;
                            }

                            // An event stays in the list only if isDateEnable accepts its start
                            // and end times.
                            if(!CampaignEventManager.getInstance().isDateEnable(event.getStart_time(), event.getEnd_time())){
                                itr.remove();
                            }
                        }
                    }
                }
                return results;
            }

            @Override
            protected void onSuccess(List<EventDetail> eventDetails) throws Exception {
                super.onSuccess(eventDetails);

                // A null result keeps the old entries. An empty result clears them, and the
                // adapter then switches to its single empty row.
                if(eventDetails != null){
                    mEventDetails.clear();
                    mEventDetails.addAll(eventDetails);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();

                // Runs whatever the outcome: the spinner is hidden and the list is revealed.
                ViewUtils.setGone(loading_progressbar, true);
                ViewUtils.setGone(recyclerView, false);
            }
        };
        task.execute();
    }

    private void openEventDetailDialog(EventDetail detail, int width, int height) {
        // The dialog gets the width and height that loadImage measured for the clicked row's
        // image.
        AlertDialog dialog = new EventDetailDialog(this, detail, width, height);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.event_detail_image_view)
        ImageView image_view;
        @Bind(R.id.title_text)
        TextView title_text;
        @Bind(R.id.subtitle_text)
        TextView subtitle_text;
        int viewType;
        EventDetail eventDetail;

        /**
         * Both stay null until loadImage has sized the image for this holder's current event, and
         * the click handler ignores the row while they are null.
         */
        public Integer imageHeight, imageWidth;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<EventDetail> mEventDetails = new ArrayList<>();
        /**
         * EMPTY_VIEW_TYPE is 1, so getItemCount also uses it as the row count for an empty list.
         */
        private static final int EVENT_VIEW_TYPE = 0, EMPTY_VIEW_TYPE = 1;


        public MyAdapter(List<EventDetail> myDataset) {
            // Keeps the caller's list reference rather than the initial empty list, so changes the
            // activity makes to its list show up here.
            mEventDetails = myDataset;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v;
            ViewHolder vh;

            // The placeholder row is not bound with ButterKnife. Its image and text fields stay
            // null, and it gets no click listener.
            if (viewType == EMPTY_VIEW_TYPE) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.event_detail_list_item_empty_content, parent, false);

                TextView empty_textview = (TextView) v.findViewById(R.id.empty_entity_text_view);
                empty_textview.setText(R.string.empty_events);


                vh = new ViewHolder(v);
                vh.viewType = viewType;
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.event_detail_list_item, parent, false);

                // The holder is found through the view tag, which onBindViewHolder sets only once
                // a valid event is bound.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof ViewHolder) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            // A click that arrives before the image size is known does nothing.
                            if (holder != null && holder.eventDetail != null && holder.imageWidth != null && holder.imageHeight != null) {
                                openEventDetailDialog(holder.eventDetail, holder.imageWidth, holder.imageHeight);
                            }
                        }
                    }
                });


                vh = new ViewHolder(v);
                vh.viewType = viewType;

                ButterKnife.bind(vh, v);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder != null) {
                // The tag is cleared first, so that a position beyond the list leaves no stale
                // holder for the click listener. For example, an empty list reports one row at
                // position 0; since 0 >= size 0, the method returns here.
                holder.itemView.setTag(null);
                if (mEventDetails == null || position >= mEventDetails.size())
                    return;

                EventDetail eventDetail = mEventDetails.get(position);

                holder.itemView.setTag(holder);
                holder.eventDetail = eventDetail;
                // Resetting the size keeps a recycled holder from opening the dialog with the
                // previous event's dimensions.
                holder.imageWidth = null;
                holder.imageHeight = null;

                if (eventDetail != null) {
                    // Starts an asynchronous load; the text below is set straight away, without
                    // waiting for it.
                    loadImage(holder, eventDetail);

                    EventTitle title = eventDetail.getTitle();
                    parseEventTitle(title, holder.title_text);

                    EventTitle subTitle = eventDetail.getSubTitle();

                    parseEventTitle(subTitle, holder.subtitle_text);
                }

            }


        }

        // Return the size of the dataset, or one row for the empty view
        @Override
        public int getItemCount() {
            // An empty list gives 1, the placeholder row; a list of three events gives 3.
            return GalbevioUtils.isEmpty(mEventDetails) ? EMPTY_VIEW_TYPE : mEventDetails.size();

        }


        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, decided only by whether the list is empty.
            return !GalbevioUtils.isEmpty(mEventDetails) ? EVENT_VIEW_TYPE : EMPTY_VIEW_TYPE;

        }
    }


    private void loadImage(final ViewHolder holder, final EventDetail eventDetail) {
        SafeAsyncTask task = new SafeAsyncTask() {
            // Records the holder's position when the load starts. onSuccess applies the image only
            // if the holder is still at that position, so a row reused for another event does not
            // get this event's image.
            int layoutPosition = -1;

            @Override
            public Object call() throws Exception {
                String filePath = null;
                if (holder != null && holder.image_view != null) {

                    layoutPosition = holder.getLayoutPosition();

                    // Only an image value that ValidationUtils accepts as a URL is fetched.
                    // Otherwise filePath stays null and onSuccess clears the image.
                    if (ValidationUtils.isUrl(eventDetail.getImage())) {
                        String imageUrl = GalbevioUtils.imageUrlBuild2x3x(eventDetail.getImage());

                        Timber.d("eventDetail.getImage() : " + imageUrl);

                        if (imageUrl != null) {
                            // Returns the local path of the cached file, which onSuccess decodes
                            // on completion.
                            filePath = CachedImageUtils.saveImageFile(imageUrl);
                        }
                    }
                }
                return filePath;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                if (holder.image_view != null && holder.getLayoutPosition() == layoutPosition) {
                    if (result instanceof String) {
                        String filepath = (String) result;
                        Timber.e("holder.imageview " + holder.image_view.getWidth() + "@" + holder.image_view.getHeight());

                        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                        Timber.e("holder.imageview bitmap" + bitmap.getWidth() + "@" + bitmap.getHeight());

                        ImageView iv = holder.image_view;
                        ViewGroup.LayoutParams lp = iv.getLayoutParams();
                        int width = iv.getWidth();
                        // Scales the bitmap's height to the view's current width, keeping its
                        // aspect ratio. The arithmetic is all int before it becomes a double, so
                        // fractions are dropped: a 600x401 bitmap in a 300-wide view gives
                        // 401*300/600 = 200.
                        double height = bitmap.getHeight() * width / bitmap.getWidth();
                        Timber.e("holder.imageview" + width + "@" + height);

                        lp.height = (int) height;
                        iv.setLayoutParams(lp);
                        iv.requestLayout();

                        // The size is saved only if the holder still shows this same event object,
                        // so a click opens the dialog with dimensions that match what is on
                        // screen.
                        if (holder.eventDetail == eventDetail) {
                            holder.imageHeight = (int) height;
                            holder.imageWidth = width;
                        }

                        holder.image_view.setImageBitmap(bitmap);
                    } else {
                        holder.image_view.setImageDrawable(null);
                    }
                    // Passing false makes the image view visible, whether or not an image was set.
                    ViewUtils.setInvisible(holder.image_view, false);
                }
            }


        };
        task.execute();
    }


    /**
     * A null title blanks the view, and a null TextView makes the method do nothing. Bold is on
     * only when the bold value is exactly the string "true"; any other value, including null or
     * "TRUE", gives normal weight.
     */
    public static void parseEventTitle(EventTitle title, TextView title_text) {
        if (title == null && title_text != null) {
            title_text.setText("");
        } else if (title != null && title_text != null) {
            String bold = title.getBold();
            if ("true".equals(bold)) {
                title_text.setTypeface(null, Typeface.BOLD);
            } else {
                title_text.setTypeface(null, Typeface.NORMAL);
            }

            // An empty or null text blanks the view instead of leaving the previous row's text in
            // place.
            if (!GalbevioUtils.isEmpty(title.getText())) {
                title_text.setText(title.getText());
            } else {
                title_text.setText("");
            }
        }

    }
}
