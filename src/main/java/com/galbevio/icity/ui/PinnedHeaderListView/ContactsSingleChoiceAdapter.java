/*
 * Adapts a list of GalbevioCity entries for a pinned-header list by building on ContactsAdapter,
 * with null as its third constructor argument. View binding and tag setup pass to the parent
 * unchanged, and item clicks are ignored.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ContactsSingleChoiceAdapter extends ContactsAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = ContactsSingleChoiceAdapter.class
			.getSimpleName();

	private ArrayList<GalbevioCity> mFriends;

	public ContactsSingleChoiceAdapter(Context context,
			List<GalbevioCity> friends) {
		super(context, friends, null);
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		mFriends = (ArrayList<GalbevioCity>) friends;
	}

	@Override
	protected void bindView(View view, int partition, List<GalbevioCity> friends,
			int position) {
		super.bindView(view, partition, friends, position);
	}

	@Override
	protected void newSetTag(View view, ContactsAdapter.ViewHolder holder, int position,
			List<GalbevioCity> friends) {
		super.newSetTag(view, holder, position, friends);
	}

	@Override
	public void onItemClick(String friendId) {
	}
}
