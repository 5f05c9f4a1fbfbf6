/*
 * Shows a searchable list of cities grouped by letter and returns the city the user confirms to
 * the calling screen. onCreate sets up the pinned-header list and search field, reads an optional
 * last-located city from the intent, and starts a background fetch that falls back to the cities
 * cached in GalbevioCityManager. fillData rebuilds the adapter on each call, grouping cities by
 * search key and ordering the groups by a letters array resource. filterCity narrows the full list
 * by name or pinyin substring, and tapping a row asks for confirmation, then finishes with the
 * city in the result intent.
 */
package com.galbevio.icity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.CityListResponse;
import com.galbevio.icity.entity.GalbevioCity;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.GalbevioCityManager;
import com.galbevio.icity.ui.PinnedHeaderListView.CityListAdapter;
import com.galbevio.icity.ui.PinnedHeaderListView.PinnedHeaderListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 切换城市界面
 */
public class CityListActivity extends GalbevioActivity implements View.OnClickListener
{

	@Bind(R.id.pinned_head_list_view)
	PinnedHeaderListView mListView;

	@Bind(R.id.navigation_title)
	public TextView titleText;

	@Bind(R.id.loading_progressbar)
	public ProgressBar progressBar;

	@Bind(R.id.search_text)
	public TextView searchText;

	@Bind(R.id.content_frame)
	public ViewGroup contentFrame;

	@Bind(R.id.search_text_clear)
	public  View searchTextClear;

	View pinnedHeaderView;
	private CityListAdapter mAdapter;

	/**
	 * Search keys for two extra groups, the last-located city and the most-visited cities. These
	 * groups only show if the letters array resource contains these characters, because fillData
	 * keeps and orders groups by that array.
	 */
	public static final char LAST_CITY_SEARCH_KEY =  '*';
	public static final char FAVOURITE_SEARCH_KEY =  '★';

	private GalbevioCity lastCity;  //上次定位城市数据

	/**
	 * Full list from the last successful load; filterCity searches it and restores it when the
	 * keyword is cleared.
	 */
	private List<GalbevioCity> adapteData;

	public static final String LAST_CITY_TAG = "LAST_CITY_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.city_list_activity);

		// The header is inflated with the list as parent for its layout params but not attached,
		// then handed to the list as its pinned header.
		pinnedHeaderView = LayoutInflater.from(this).inflate(R.layout.city_list_item_pinned_header_view, mListView, false);
		mListView.setPinnedHeaderView(pinnedHeaderView);
		mListView.setFastScrollEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// Any change of scroll state, including the start of a fling, closes the soft
				// keyboard.
				hideSoftKeyboard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

			}
		});
		setupSearchText();

		// The last-located city is optional; without the extra, lastCity stays null and no such
		// group is added.
		if (getIntent() != null && getIntent().hasExtra(LAST_CITY_TAG)) {
			lastCity = (GalbevioCity)getIntent().getSerializableExtra(LAST_CITY_TAG);
		}

		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		titleText.setText(R.string.jump_to_another_city);

		// The fetch starts last, after the views its callbacks touch have been set up.
		fetchCityList();
	}

	private void setupSearchText(){
		searchTextClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView text = (TextView)v;
				text.setCursorVisible(hasFocus);
				if(hasFocus){
					// On gaining focus the clear control is shown only if there is text, and
					// losing focus always hides it.
					if(searchText.getText().length() > 0){
						ViewUtils.setGone(searchTextClear, false);
					}
				}else{
					ViewUtils.setGone(searchTextClear, true);
				}
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// One fixed escaped string, with a trailing space, opens the QR scanner screen
				// instead of filtering, but only when GalbevioSettings reports debug mode.
				if("\u4e8c\u7ef4\u7801\u626b\u63cf ".equals(s.toString()) && GalbevioSettings.isDebug()){
					Intent it = new Intent(CityListActivity.this,SimpleQRScannerActivity.class);
					startActivity(it);
				}else{
					filterCity(s.toString());
					if(s.length() == 0){
						ViewUtils.setGone(searchTextClear, true);
					}else{
						ViewUtils.setGone(searchTextClear, false);
					}
				}
			}
		});
	}

	private void filterCity(String keyword){
		// An empty keyword restores the full list with its extra groups, while a non-empty one
		// shows matches without the last-city and most-visited groups. Matching is a
		// case-sensitive substring test on name or pinyin, so a keyword "jing" matches any city
		// whose pinyin contains "jing".
		if(keyword.isEmpty()){
			fillData(adapteData , true  ,true);
		}else{
			// If no list has been loaded yet, a non-empty keyword leaves the current list on
			// screen.
			if(!GalbevioUtils.isEmpty(adapteData)){
				List<GalbevioCity> cities = new ArrayList<GalbevioCity>();
				for(GalbevioCity city : adapteData){
					if( (!GalbevioUtils.isEmpty(city.getName()) && city.getName().contains(keyword)) ||
						(!GalbevioUtils.isEmpty(city.getPinyin()) && city.getPinyin().contains(keyword)) ){
						cities.add(city);
					}
				}
				fillData(cities, false, false);
			}
		}
	}

	private void fetchCityList(){
		SafeAsyncTask<List<GalbevioCity> > task = new SafeAsyncTask<List<GalbevioCity>>(){
			@Override
			protected void onPreExecute() throws Exception{
				super.onPreExecute();
				ViewUtils.setGone(progressBar, false);
				ViewUtils.setGone(contentFrame, true);
			}

			@Override
			protected void onFinally() throws RuntimeException{
				super.onFinally();
				ViewUtils.setGone(progressBar, true);
				ViewUtils.setGone(contentFrame, false);
			}

			@Override
			public List<GalbevioCity> call() throws Exception{
				CityListResponse response = null;
				List<GalbevioCity> result = null;
				try{
					// A failed request is only logged and then treated like an empty response.
					response = bootstrapService.getCityList(GalbevioUtils.getIdentification());
				}catch(Exception e){
					e.printStackTrace();
				}
				// Only a non-empty response replaces the cached cities held by GalbevioCityManager.
				if(response != null && !GalbevioUtils.isEmpty(response.getResult())){
					//获取数据成功
					GalbevioCityManager.getInstance().setAllCities(response.getResult());
					result = response.getResult();
					//处理城市拼音
					for(GalbevioCity city : result){
						// Spaces are stripped from the pinyin of freshly fetched cities only;
						// cached cities returned on failure are not processed here.
						city.removeSpaceInPinyin();
					}
				}else{
					//获取数据失败，使用已有的城市数据
					result = GalbevioCityManager.getInstance().getAllCities();
				}
				return result;
			}
			@Override
			protected void onSuccess(List<GalbevioCity>  cities) throws Exception{

				super.onSuccess(cities);

				// The task may complete after the screen is gone, and its result is then dropped.
				if (!isDestroyed()) {
					// With neither fresh nor cached cities, the screen shows an error toast and
					// closes.
					if (GalbevioUtils.isEmpty(cities)) {
						Toaster.showShort(CityListActivity.this, R.string.get_citylist_error);
						CityListActivity.this.finish();
					}else{
						adapteData = cities;
						fillData(cities, true, true);
					}
				}
			}
		};
		task.execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}


	/**
	 * Each city goes into a bucket keyed by its search key, optional extra buckets are added, and
	 * the buckets are joined in the order of the letters array. Cities whose key is not in that
	 * array are left out. An empty input hides the list and installs an empty adapter.
	 */
	private void fillData(List<GalbevioCity> allCities , boolean addLastLocationCity  , boolean addMostVisitCity)
	{
		if(GalbevioUtils.isEmpty(allCities)){
			ViewUtils.setGone(mListView , true);
			List<GalbevioCity> emptyCities = new ArrayList<GalbevioCity>();
			mAdapter = new CityListAdapter(this, emptyCities, this);
			mListView.setAdapter(mAdapter);
			mAdapter.setAdapterData(emptyCities); // 设置数据
		}else{
			ViewUtils.setGone(mListView , false);
			String[] searchLetters = BootstrapApplication.getInstance().getResources()
				.getStringArray(R.array.de_search_letters);
			HashMap<Character, ArrayList<GalbevioCity>> userMap = new HashMap<Character, ArrayList<GalbevioCity>>();
			ArrayList<GalbevioCity> extraCities = new ArrayList<GalbevioCity>();

			for (GalbevioCity city : allCities)
			{
				Character letter = city.getSearchKey();
				if (userMap.containsKey(letter))
				{
					userMap.get(letter).add(city);
				}
				else
				{
					ArrayList<GalbevioCity> friendList = new ArrayList<GalbevioCity>();
					friendList.add(city);
					userMap.put(letter, friendList);
				}

				//插入上次定位的城市数据
				if(addLastLocationCity){
					// The last city goes under its own key, replacing any earlier entry so it
					// appears once, and its search key is overwritten on the shared lastCity
					// object. Since this sits inside the loop, it only happens when allCities has
					// at least one city.
					if(lastCity != null){
						ArrayList<GalbevioCity> list = new ArrayList<GalbevioCity>();
						lastCity.setSearchKey(LAST_CITY_SEARCH_KEY);
						list.add(lastCity);
						userMap.put(LAST_CITY_SEARCH_KEY, list);
					}
				}

				//添加最常访问城市
				if(addMostVisitCity){
					boolean contains = false;
					// A city counts as most visited when its name equals one of the configured top
					// city names.
					for (String  visitCity : ICityConfigManager.getInstance().getTopCityList()) {
						if (visitCity.equals(city.getName())) {
							contains = true;
							break;
						}
					}
					if(contains){
						try{
							// The clone carries the favourite key, so the original keeps its
							// letter and the city is listed in both groups. If cloning throws, the
							// city is only left out of the favourite group.
							GalbevioCity newCity = city.clone();
							newCity.setSearchKey(FAVOURITE_SEARCH_KEY);
							extraCities.add(newCity);
						}catch(CloneNotSupportedException e){
							e.printStackTrace();
						}
					}
				}
			}
			if(!extraCities.isEmpty()){
				userMap.put(FAVOURITE_SEARCH_KEY,extraCities);
			}
			ArrayList<GalbevioCity> cityArrayList = new ArrayList<GalbevioCity>();
			for (int i = 0; i < searchLetters.length; i++)
			{
				// Only the first character of each array entry is used as a group key.
				Character letter = searchLetters[i].toCharArray()[0];
				ArrayList<GalbevioCity> fArrayList = userMap.get(letter);
				if (fArrayList != null)
				{
					cityArrayList.addAll(fArrayList);
				}
			}

			// A new adapter is built on every call rather than updating the old one, and it gets
			// the same list both in its constructor and through setAdapterData.
			mAdapter = new CityListAdapter(this, cityArrayList, this);
			mListView.setAdapter(mAdapter);
			mAdapter.setAdapterData(cityArrayList); // 设置数据
		}
	}


	/**
	 * This activity is passed to every CityListAdapter it builds. A tap acts only when the view's
	 * tag is a ViewHolder holding a city with a non-empty name.
	 */
	public void onClick(View v)
	{
		String confirm = getResources().getString(R.string.confirm);
		String cancel = getResources().getString(R.string.cancel);
		final String alertMsg = BootstrapApplication.getInstance().getResources().getString(R.string.sure_to_skip_to_this_city);

		Object tag = v.getTag();

		if (tag instanceof CityListAdapter.ViewHolder)
		{
			final CityListAdapter.ViewHolder holder = (CityListAdapter.ViewHolder) tag;
			if (holder.city != null && !TextUtils.isEmpty(holder.city.getName()))
			{
				final String city = holder.city.getName();
				// The confirm message is a format string that takes the city name. Confirming
				// returns the whole city object under NEW_CITY with RESULT_OK.
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(String.format(alertMsg, city))
						.setCancelable(true).setPositiveButton(confirm, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Intent intent = new Intent();
								intent.putExtra("NEW_CITY", holder.city);
								setResult(RESULT_OK, intent);
								finish();
							}
						}).setNegativeButton(cancel, null).show();
				// The message view is looked up after show(), once the dialog's views exist, and
				// is then centred.
				TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);

				messageTextView.setGravity(Gravity.CENTER);
				dialog.show();
			}
		}
	}

	@Override
	public void finish(){
		// The keyboard is closed on every path through finish, including the toolbar's back arrow
		// and a confirmed city.
		hideSoftKeyboard();
		super.finish();
	}
}
