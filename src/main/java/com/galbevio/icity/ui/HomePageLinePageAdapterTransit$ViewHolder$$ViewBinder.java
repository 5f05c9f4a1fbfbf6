/*
 * Fills the fifteen view fields of a line-page view holder from a layout, and clears them again.
 * bind finds each view by its id in the source through the finder and casts it to the field's
 * declared type, with one pair of calls per field. The quoted string names the field, so a missing
 * view or one of the wrong type is reported against that field. unbind nulls the same fields so
 * the holder stops referring to the views.
 */
package com.galbevio.icity.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galbevio.icity.R;

/**
 * Generic over the holder type, so the binder can fill any subclass of that holder.
 */
public class HomePageLinePageAdapterTransit$ViewHolder$$ViewBinder<T extends com.galbevio.icity.ui.HomePageLinePageAdapterTransit.ViewHolder>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * The fields are filled in the order they are declared in the holder. ButterKnife's
	 * findRequiredView fails with an error naming the field when the id is absent. A layout that
	 * lacks any of these ids therefore cannot be bound, and this includes the plate and distance
	 * labels, which are only shown in debug mode.
	 */
	@Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.lineNameText, "field 'lineNameText'");
		target.lineNameText = finder.castView(view, R.id.lineNameText, "field 'lineNameText'");
		// The logo field is bound to the real_time_icon id, and the current station field further
		// down is bound to current_text. Renaming either id in the layouts means changing both
		// lines of its pair.
		view = finder.findRequiredView(source, R.id.real_time_icon, "field 'lineLogoIcon'");
		target.lineLogoIcon = finder.castView(view, R.id.real_time_icon, "field 'lineLogoIcon'");
		view = finder.findRequiredView(source, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
		target.terminalPreIcon = finder.castView(view, R.id.terminal_pre_icon, "field 'terminalPreIcon'");
		view = finder.findRequiredView(source, R.id.terminal_pre_text, "field 'terminalPreText'");
		target.terminalPreText = finder.castView(view, R.id.terminal_pre_text, "field 'terminalPreText'");
		view = finder.findRequiredView(source, R.id.terminal_text, "field 'terminalText'");
		target.terminalText = finder.castView(view, R.id.terminal_text, "field 'terminalText'");
		view = finder.findRequiredView(source, R.id.current_pre_icon, "field 'currentPreIcon'");
		target.currentPreIcon = finder.castView(view, R.id.current_pre_icon, "field 'currentPreIcon'");
		view = finder.findRequiredView(source, R.id.current_pre_text, "field 'currentPreText'");
		target.currentPreText = finder.castView(view, R.id.current_pre_text, "field 'currentPreText'");
		view = finder.findRequiredView(source, R.id.current_text, "field 'currentStationText'");
		target.currentStationText = finder.castView(view, R.id.current_text, "field 'currentStationText'");
		view = finder.findRequiredView(source, R.id.bus_plate_text, "field 'busPlateText'");
		target.busPlateText = finder.castView(view, R.id.bus_plate_text, "field 'busPlateText'");
		view = finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'");
		target.distanceText = finder.castView(view, R.id.distance_text, "field 'distanceText'");
		view = finder.findRequiredView(source, R.id.first_car_time, "field 'firstCarTimeText'");
		target.firstCarTimeText = finder.castView(view, R.id.first_car_time, "field 'firstCarTimeText'");
		view = finder.findRequiredView(source, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
		target.firstCarTimeLoading = finder.castView(view, R.id.first_car_time_loading, "field 'firstCarTimeLoading'");
		view = finder.findRequiredView(source, R.id.second_car_time, "field 'secondCarTimeText'");
		target.secondCarTimeText = finder.castView(view, R.id.second_car_time, "field 'secondCarTimeText'");
		view = finder.findRequiredView(source, R.id.collect_icon, "field 'collectedIcon'");
		target.collectedIcon = finder.castView(view, R.id.collect_icon, "field 'collectedIcon'");
		view = finder.findRequiredView(source, R.id.reminder_icon, "field 'reminderIcon'");
		target.reminderIcon = finder.castView(view, R.id.reminder_icon, "field 'reminderIcon'");
	}

	/**
	 * Leaves inflatedLayout and line untouched, because they are not bound from ids; only the
	 * fifteen view fields are nulled.
	 */
	@Override public void unbind(T target) {
		target.lineNameText = null;
		target.lineLogoIcon = null;
		target.terminalPreIcon = null;
		target.terminalPreText = null;
		target.terminalText = null;
		target.currentPreIcon = null;
		target.currentPreText = null;
		target.currentStationText = null;
		target.busPlateText = null;
		target.distanceText = null;
		target.firstCarTimeText = null;
		target.firstCarTimeLoading = null;
		target.secondCarTimeText = null;
		target.collectedIcon = null;
		target.reminderIcon = null;
	}
}
