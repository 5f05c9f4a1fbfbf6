/*
 * Shows an event's details in a styled dialog: title and subtitle, the date part of the start and
 * end times, a header image loaded in the background, and one inflated text view per content
 * block. Tapping the root layout dismisses it. The width and height passed to the constructor are
 * applied to the image only once a bitmap has loaded.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventDetail;
import com.galbevio.icity.model.GalbevioSchemeManager;
import com.galbevio.icity.util.CachedImageUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import timber.log.Timber;

public class EventDetailDialog extends AlertDialog {



		/**
		 * Activity handed to the scheme router when a hyperlink block is tapped.
		 */
		private final GalbevioActivity mActivity;
		private final EventDetail eventDetail;
		/**
		 * Target image size in pixels, set on the image's layout params after a bitmap loads.
		 */
		private final int width;
		private final int height;

		public EventDetailDialog(GalbevioActivity context, EventDetail detail, int width, int height) {
			super(context, R.style.WinDialog);
			mActivity = context;
			eventDetail = detail;
			this.height = height;
			this.width = width;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.event_detail_content_dialog);
			findViewById(R.id.event_detail_content_dialog).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			bindUi();
		}

		private void bindUi() {
			ImageView titleImage = (ImageView)findViewById(R.id.event_detail_image_view);
			TextView titleText = (TextView)findViewById(R.id.title_text);
			TextView subtitleText = (TextView)findViewById(R.id.subtitle_text);
			TextView start_time_text = (TextView) findViewById(R.id.start_time_text);
			TextView end_time_text = (TextView) findViewById(R.id.end_time_text);
			
			EventCenterActivity.parseEventTitle(eventDetail.getTitle(), titleText);
			EventCenterActivity.parseEventTitle(eventDetail.getSubTitle(), subtitleText);
			
			loadImage(titleImage, eventDetail);
			
			// Only the part before the first space is shown, so "A B" becomes "A"; null clears the
			// view, and a value with no space leaves the layout's text as it was.
			String start_time = eventDetail.getStart_time();
			if (start_time == null) {
				start_time_text.setText("");
			} else if (start_time.contains(" ")) {
				String[] splits = start_time.split(" ");
				start_time_text.setText(splits[0]);
			}
			
			String end_time = eventDetail.getEnd_time();
			if (end_time == null) {
				end_time_text.setText("");
			} else if (end_time.contains(" ")) {
				String[] splits = end_time.split(" ");
				end_time_text.setText(splits[0]);
			}
			
			LinearLayout contentLayout = (LinearLayout)findViewById(R.id.event_detail_content_layout);
			
			// Blocks are added in list order; when the content list is empty nothing is added.
			if (!GalbevioUtils.isEmpty(eventDetail.getContent())) {
				for(EventDetail.EventContent eventContent: eventDetail.getContent()) {
					TextView tv =  (TextView) getLayoutInflater().inflate(R.layout.event_detail_text_layout, contentLayout, false);
					parseEventContent(eventContent, tv);
					contentLayout.addView(tv);
					// Hyperlink items get an empty URLSpan only for link styling; the click is
					// handled by the listener below, which routes the tagged url through
					// GalbevioSchemeManager.
					if ("hyperlink".equals(eventContent.getType())) {
						CharSequence text = tv.getText();  
						  
						SpannableString spannableString = new SpannableString(text);  
						URLSpan urlSpan = new URLSpan("");  
						spannableString.setSpan(urlSpan, 0, spannableString.length()  
						                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						  
						tv.setText(spannableString, TextView.BufferType.SPANNABLE);
						// The url rides on the view's tag; a null url gives a null tag, which
						// fails the instanceof check, so the tap does nothing.
						tv.setTag(eventContent.getUrl());
						tv.setOnClickListener(new View.OnClickListener(){
	
							@Override
							public void onClick(View v) {
								if (v.getTag() instanceof String) {
									String outlet = (String) v.getTag();
									GalbevioSchemeManager.getInstance().routeOutlet(mActivity, outlet);
								}
							}
							
						});
						
					}
				}
			}

			
		}
		/**
		 * Applies one block's styling to a text view: bold only for the exact string "true", empty
		 * text becomes "", and gravity changes only for "centre", "left" or "right", so any other
		 * form keeps the view's current gravity. A null block leaves the view unchanged.
		 */
		public static void parseEventContent(EventDetail.EventContent eventContent, TextView title_text) {
			if (eventContent != null) {
				String bold = eventContent.getBold();
				if ("true".equals(bold)) {
					title_text.setTypeface(null, Typeface.BOLD);
				} else {
					title_text.setTypeface(null, Typeface.NORMAL);
				}
				if (!GalbevioUtils.isEmpty(eventContent.getText())) {
					title_text.setText(eventContent.getText());
				} else {
					title_text.setText("");
				}
				if ("centre".equals(eventContent.getForm())) {
					title_text.setGravity(Gravity.CENTER);
				} else if ("left".equals(eventContent.getForm())) {
					title_text.setGravity(Gravity.LEFT);
				} else if ("right".equals(eventContent.getForm())) {
					title_text.setGravity(Gravity.RIGHT);
				}
			}
			
		}

		/**
		 * Loads in the background only when the view exists and the image is a url: the url goes
		 * through imageUrlBuild2x3x, is saved to a file by CachedImageUtils, and is decoded. Back
		 * on the main thread a bitmap gets the fixed size and is set, while null clears the
		 * drawable; either way the view is made visible.
		 */
		private void loadImage(final ImageView imageView, final EventDetail eventDetail) {
			SafeAsyncTask<Bitmap> task = new SafeAsyncTask<Bitmap>() {

				@Override
				public Bitmap call() throws Exception {

					if ((imageView != null) && ValidationUtils.isUrl(eventDetail.getImage()))  {
						String eventImageUrl = GalbevioUtils.imageUrlBuild2x3x(eventDetail.getImage());
						Timber.d("eventDetail.getImage() : " + eventImageUrl);
						if (eventImageUrl != null) {
							String filePath = CachedImageUtils.saveImageFile(eventImageUrl);
							Bitmap thumbnail = BitmapFactory.decodeFile(filePath);
							return thumbnail;
						}
						
					}
					return null;
				}

				@Override
				protected void onSuccess(final Bitmap bitmap) throws Exception {
					super.onSuccess(bitmap);
					if (imageView != null) {
						if (bitmap instanceof Bitmap) {
							Timber.e("holder.imageview " + imageView.getWidth()
									+ "@" + imageView.getHeight());
							Timber.e("holder.imageview bitmap" + bitmap.getWidth()
									+ "@" + bitmap.getHeight());
							ViewGroup.LayoutParams lp = imageView
									.getLayoutParams();
							Timber.e("holder.imageview" + width
									+ "@" + height);
							lp.width = width; 
							lp.height = height;
							imageView.setLayoutParams(lp);
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageDrawable(null);
						}
						ViewUtils.setInvisible(imageView, false);
					}
				}

			};
			task.execute();
		}
	
}
