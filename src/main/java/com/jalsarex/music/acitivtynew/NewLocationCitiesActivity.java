/*
 * Shows a city picker screen that loads every city from a bundled JSON asset into hot, full and
 * searchable lists. The full list is shown as a sectioned list with a letter bar and a floating
 * overlay that shows the current section. Typing in the search box swaps that list for a filtered
 * result list. Picking a city, after a confirm dialog, stores its name under the "City" preference
 * and returns it to the caller in the "city" extra before closing with a slide-down animation.
 * Tapping the current city or going back also closes the screen, but only the current city tap
 * returns a result.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CityEntity;
import com.jalsarex.music.ui.LetterListView;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：选择城市
 */
public class NewLocationCitiesActivity extends BaseActivity implements
        OnClickListener, OnScrollListener {

	/**
	 * Asset file name passed to Utils.getJson; its top-level "City" array supplies every entry
	 * that loadCities reads.
	 */
	private static final String ALLCITY_FILE = "allcity.json";

	/**
	 * Adapter for the full sectioned list; its constructor also builds letterIndexMap.
	 */
	protected CitySectionAdapter cityAdapter;
	/**
	 * Adapter over searchResults, the same list object that filterCities clears and refills before
	 * calling notifyDataSetChanged.
	 */
	protected CityListAdapter searchAdapter;

	@Bind(R.id.search_layout)
	private RelativeLayout searchLayout;

	@Bind(R.id.round)
    private EditText searchEdit;

	@Bind(R.id.total_city_lv)
    private ListView cityListView;

	@Bind(R.id.total_city_letters_lv)
    private LetterListView letterListView;

	@Bind(R.id.search_city_lv)
    private ListView searchResultListView;

	@Bind(R.id.no_search_result_tv)
    private TextView noSearchResultTv;

	@Bind(R.id.cur_city_name_tv)
    private TextView curCityNameTv;

	@Bind(R.id.search_btn)
    private ImageButton searchBtn;
	@Bind(R.id.user_name)
    private TextView userNameTv;

    /**
     * posts the overlay hide task
     */
	private Handler handler;
	/**
	 * show key overlay
	 */
	private TextView overlayTv;
	/**
	 * Stays false until setupOverlay has created and attached overlayTv, so onScroll never touches
	 * a null overlay.
	 */
	private boolean overlayEnabled = false;

	/**
	 * use to cancel overlay when user scrolling
	 */
	private boolean scrolling = false;
	/**
	 * hide the overaly
	 */
	private HideOverlayTask hideOverlayTask;
	/**
	 * City name passed in through the "Cities" intent extra; tapping its label returns it without
	 * a confirm dialog.
	 */
	private String curCity;
	/**
	 * Set to curCity in initViews.
	 */
	private String selectedCity;
	/**
	 * 热门城市
	 */
	protected List<CityEntity> hotCities = new ArrayList<>();
	/**
	 * 所有城市
	 */
	protected List<CityEntity> allCities = new ArrayList<>();
	/**
	 * 可以参与搜索的城市
	 */
	protected List<CityEntity> searchableCities = new ArrayList<>();
	/**
	 * 搜索城市结果集
	 */
	protected List<CityEntity> searchResults = new ArrayList<>();

	/**
	 * store letters in the citylist
	 */
	private HashMap<String, Integer> letterIndexMap;

	@Override
	public int getLayoutId() {
		return R.layout.fact_loc_cities;
	}

	@Override
	public void initView(View view) {
		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains
		// the search EditText.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The order matters: initViews binds the views that setupCityList and setupSearch then
        // use, and setupCityList creates letterIndexMap before any letter touch can read it.
        setupStatusBar();
		initViews();
		setupCityList();
		setupSearch();
	}

	/**
	 * init
	 */
	private void initViews() {
        // Fills every @Bind field from the inflated layout; every view access below depends on
        // this call running first.
        ViewBinder.bind(this);
		searchBtn.setImageResource(R.drawable.icon_player_new_back);
        searchBtn.setOnClickListener(this);
        userNameTv.setText("选择城市");
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();

		// Set adapter for searching city list
		searchAdapter = new CityListAdapter(this, searchResults);
		searchResultListView.setAdapter(searchAdapter);
		// May be null if the caller sent no "Cities" extra; the label then shows no text.
		curCity = getIntent().getStringExtra("Cities");

		selectedCity = curCity;
		curCityNameTv.setText(curCity);
        curCityNameTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.search_btn:
                finishWithSlideDown();
                break;
            case R.id.cur_city_name_tv:
                Intent data = new Intent();
                data.putExtra("city", curCity);
                // Persists the choice under the same "City" key that selectCity uses, so both
                // paths leave the stored preference consistent.
                app.putPreference("City", curCity);
                setResult(Activity.RESULT_OK, data);
                finishWithSlideDown();
                break;
            default:
                break;
		}
	}

	private void setupCityList() {
		// Must run before the adapter is built, because the adapter scans allCities in its
		// constructor to compute section start positions.
		loadCities();
		cityAdapter = new CitySectionAdapter(this, allCities, hotCities);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnScrollListener(this);
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions 0 and 1 are drawn as the location row and the hot-city grid, so only
				// rows from 2 onward are plain cities; the list position is used directly as an
				// index into allCities because the adapter is backed by that same list.
				if (position > 1) {
					final CityEntity sectionEntity = allCities.get(position);
					selectCity(sectionEntity.getName(), sectionEntity.getCityCode());
				}
			}
		});
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		setupOverlay();
	}

	private void setupSearch() {

		// The position indexes searchResults directly because searchAdapter is backed by that same
		// list.
		searchResultListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final CityEntity searchEntity = searchResults.get(position);
				selectCity(searchEntity.getName(), searchEntity.getCityCode());
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed and lowercased so that matching against the pinyin and
				// first-letter fields ignores case and surrounding spaces; an all-space query
				// counts as empty.
				final String keyword = searchEdit.getText().toString().trim().toLowerCase();
				filterCities(keyword);
			}
		});

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
                //点击搜索的时候隐藏软键盘
                boolean b=false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Only the search action is handled and reported as consumed; any other
                        // IME action returns false so the default handling still runs.
                        hideKeyboard(searchEdit.getWindowToken());
                        String keyword = searchEdit.getText().toString().trim().toLowerCase();
                        filterCities(keyword);
                        b=true;
                        break;
                }
				return b;
			}
		});
	}

	/**
	 * Set data for search list view
	 *
	 * @param keyword
	 */
	private void filterCities(String keyword) {
		// Cleared first so that an empty keyword also leaves no stale results behind the hidden
		// result list.
		searchResults.clear();

		if (TextUtils.isEmpty(keyword)) {
			cityListView.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
			searchResultListView.setVisibility(View.GONE);
			noSearchResultTv.setVisibility(View.GONE);
		} else {
			cityListView.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);

			// Matching is a substring test on name, full pinyin or first letters. For example,
			// keyword "an" selects every searchable city whose pinyin contains "an". Cities with
			// key "0" or "1" are never candidates because loadCities keeps them out of
			// searchableCities.
			for (int index = 0; index < searchableCities.size(); index++) {
				CityEntity cityEntity = searchableCities.get(index);
				if (cityEntity.getName().contains(keyword)
						|| cityEntity.getPinyin().contains(keyword)
						|| cityEntity.getFirst().contains(keyword))
					searchResults.add(cityEntity);
			}

			// With no matches, the empty-result message replaces the list while the full list
			// stays hidden.
			if (searchResults.size() == 0) {
				noSearchResultTv.setVisibility(View.VISIBLE);
				searchResultListView.setVisibility(View.GONE);
			} else {
				noSearchResultTv.setVisibility(View.GONE);
				searchResultListView.setVisibility(View.VISIBLE);
			}
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * load city
	 */
	public void loadCities() {
		// All three lists are cleared first, so calling loadCities again rebuilds them instead of
		// appending duplicates.
		hotCities.clear();
		allCities.clear();
		searchableCities.clear();

        String strJson= Utils.getJson(this,ALLCITY_FILE);
        try {
            JSONObject jsonObject=new JSONObject();
            // A parse failure throws JSONException and leaves the lists empty. A missing "City"
            // array gives a null array, which then fails on size() and is not caught here.
            jsonObject=JSONObject.parseObject(strJson);
            JSONArray allCitiesArr=jsonObject.getJSONArray("City");
            for (int i=0;i<allCitiesArr.size();i++){
                final JSONObject cityNode=allCitiesArr.getJSONObject(i);
                String name=cityNode.getString("name");
                String key=cityNode.getString("key");
                String pinYin=cityNode.getString("full");
                String first=cityNode.getString("first");
                String id=cityNode.getString("code");
                CityEntity cityEntity = new CityEntity();
                cityEntity.setName(name);
                cityEntity.setKey(key);
                cityEntity.setPinyin(pinYin);
                cityEntity.setFirst(first);
                cityEntity.setCityCode(id);
                // Entries keyed "热" feed only the hot-city grid. All other entries go into
                // allCities in file order, so section grouping depends on the JSON already being
                // sorted by key. Keys "0" and "1" are kept in allCities but are left out of
                // search.
                if (key.equals("热")) {
                    hotCities.add(cityEntity);
                } else {
                    if (!cityEntity.getKey().equals("0")
                            && !cityEntity.getKey().equals("1"))
                        searchableCities.add(cityEntity);
                    allCities.add(cityEntity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only finger-drag and fling count as user scrolling; the idle state clears the flag so
		// later programmatic scrolls do not show the overlay.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
			scrolling = true;
		else
			scrolling = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		if (scrolling && overlayEnabled) {
			// firstVisibleItem indexes allCities directly because the list adapter is backed by
			// that list.
			final String curKey = allCities.get(firstVisibleItem).getKey();
			final String keyToShow = getSectionTitle(curKey);
			// Rows keyed "0" show no overlay, while key "1" shows the translated "热门" title from
			// getSectionTitle.
			if (!keyToShow.equals("0")) {
				overlayTv.setText(keyToShow);
				overlayTv.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting a new one restarts the 700 ms timer, so
				// the overlay stays visible while the section keeps changing.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 700);
			}
		}
	}

	/**
	 * Maps the raw key "1" to the hot-city heading "热门" and returns any other key unchanged. The
	 * same mapping is used for letterIndexMap keys, section headers and the overlay, so all three
	 * agree.
	 */
	private String getSectionTitle(String curKey) {
		String keyToShow = curKey;

		if (keyToShow.equals("1")) {
			keyToShow = "热门";
		}
		return keyToShow;
	}

	private void setupOverlay() {
		overlayEnabled = true;
		// Inflated with no parent because it is attached directly to the WindowManager below
		// rather than to the activity's layout.
		overlayTv = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
		overlayTv.setVisibility(View.INVISIBLE);
            // NOT_FOCUSABLE and NOT_TOUCHABLE let key and touch input pass through this overlay
            // window to the list beneath it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				    WindowManager.LayoutParams.TYPE_APPLICATION,
				    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				    PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The view added here stays attached until onDestroy removes it from the window manager.
		windowManager.addView(overlayTv, lp);
	}

	/**
	 * Select local city
	 *
	 * @param cityName
	 *            city name
	 */
	private void selectCity(final String cityName, final String cityCode) {
		// The city is committed only when the user confirms; cancel just dismisses the dialog and
		// leaves the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否设置 " + cityName + " 为您的当前城市？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent data = new Intent();
						data.putExtra("city", cityName);
                        // Stores the display name, not the city code, under the "City" preference.
                        app.putPreference("City",cityName);
						setResult(Activity.RESULT_OK, data);
						finishWithSlideDown();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void hideKeyboard(IBinder token) {
		// A null token happens when the search box is not attached to a window; the method then
		// does nothing.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) this
					.getSystemService(this.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Jumps the list to the first row of the touched section and shows that letter in the overlay
	 * for 700 ms.
	 */
	private class LetterTouchListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String letter) {
			// Clears the user-scroll flag so that onScroll, when the list moves after
			// setSelection, does not overwrite the touched letter with another title.
			scrolling = false;
			// Letters with no cities in the list have no map entry and are ignored.
			if (letterIndexMap.get(letter) != null) {
				int index = letterIndexMap.get(letter);
				cityListView.setSelection(index);
				overlayTv.setText(letter);
				overlayTv.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 700);
			}
		}
	}

	/**
	 * Renders allCities with three row types: 0 is the location row, 1 is a grid of recentCities
	 * (the hot cities passed in), and 2 is a city row with an optional section header.
	 */
	private class CitySectionAdapter extends BaseAdapter {
		final int viewTypeCount = 3;

		private Context context;
		private List<CityEntity> cities;
		private List<CityEntity> recentCities;
		private LayoutInflater inflater;

		CitySectionAdapter(Context context, List<CityEntity> cities,
						   List<CityEntity> recentCities) {
			this.context = context;
			this.cities = cities;
			this.recentCities = recentCities;
			inflater = LayoutInflater.from(context);
			// Records the first index of each key run, stored under its section title. For
			// example, keys [0, 1, A, A, B] give {"0":0, "热门":1, "A":2, "B":4}. The first entry is
			// compared with " " so index 0 always starts a section.
			letterIndexMap = new HashMap<>();
			for (int i = 0; i < cities.size(); i++) {
				String name = cities.get(i).getKey();
				String lastName = "";
				if (i - 1 >= 0)
					lastName = cities.get(i - 1).getKey();
				else
					lastName = " ";
				if (!lastName.equals(name)) {
					name = getSectionTitle(name);
					letterIndexMap.put(name, i);
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return viewTypeCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps position 0 to type 0, position 1 to type 1 and everything after to type 2, so
			// the first two entries of the list never draw as plain city rows.
			return (position >= 2) ? 2 : position;
		}

		@Override
		public int getCount() {
			return null == cities ? 0 : cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);

			// Types 0 and 1 are inflated again on every call instead of reusing convertView; only
			// type-2 rows use the holder pattern.
			if (viewType == 0) {
				convertView = inflater.inflate(R.layout.select_city_location_item, null);
			} else if (viewType == 1) {
				convertView = inflater.inflate(R.layout.recent_city_item, null);
				GridView cityGrid = (GridView) convertView.findViewById(R.id.recent_city_gv);
				// The hot-city grid gets a fresh adapter each time this row is rebuilt, reading
				// the shared hot list.
				cityGrid.setAdapter(new CityGridAdapter(context, recentCities));
				cityGrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						final CityEntity cityEntity = recentCities.get(position);
						selectCity(cityEntity.getName(), cityEntity.getCityCode());
					}
				});
			} else {
				SectionItemHolder holder;
				if (convertView == null) {
					holder = new SectionItemHolder();
					convertView = inflater.inflate(
							R.layout.city_list_item_layout, null);
                    ViewBinder.bind(holder,convertView);
					convertView.setTag(holder);
				} else {
					holder = (SectionItemHolder) convertView.getTag();
				}

				final CityEntity cityEntity = cities.get(position);
				holder.cityKeyTv.setVisibility(View.VISIBLE);
				holder.cityKeyTv.setText(getSectionTitle(cityEntity.getKey()));
				holder.cityNameTv.setText(cityEntity.getName());

				// A header shows only when this row's key differs from the previous row's key, so
				// each section title appears once, above its first city.
				if (position >= 1) {
					final CityEntity lastcty = cities.get(position - 1);
					if (lastcty.getKey().equals(cityEntity.getKey()))
						holder.cityKeyTv.setVisibility(View.GONE);
					else
						holder.cityKeyTv.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		private class SectionItemHolder {
			@Bind(R.id.city_name_tv)
            TextView cityNameTv;

			@Bind(R.id.city_key_tv)
            TextView cityKeyTv;
		}

	}

	/**
	 * Plain list for search results; the section header in the shared row layout is always hidden
	 * because results are not grouped by key.
	 */
	private class CityListAdapter extends BaseAdapter {

		private List<CityEntity> cities;
		private LayoutInflater inflater;

		CityListAdapter(Context context, List<CityEntity> cities) {
			this.cities = cities;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null == cities ? 0 : cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityItemHolder holder;
			if (convertView == null) {
				holder = new CityItemHolder();
				convertView = inflater.inflate(R.layout.city_list_item_layout,
						null);
                ViewBinder.bind(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (CityItemHolder) convertView.getTag();
			}
			final CityEntity cityEntity = cities.get(position);
			holder.cityKeyTv.setVisibility(View.GONE);
			holder.cityNameTv.setText(cityEntity.getName());
			return convertView;
		}

		private class CityItemHolder {

			@Bind(R.id.city_name_tv)
            TextView cityNameTv;

			@Bind(R.id.city_key_tv)
            TextView cityKeyTv;
		}
	}

	/**
	 * Fills the hot-city grid shown in row type 1 with city names only.
	 */
	private class CityGridAdapter extends BaseAdapter {

		private List<CityEntity> cities;
		private LayoutInflater inflater;

		CityGridAdapter(Context context, List<CityEntity> cities) {
			this.cities = cities;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null == cities ? 0 : cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;

			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = inflater.inflate(
						R.layout.city_list_grid_item_layout, null);
                ViewBinder.bind(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			CityEntity cityEntity = cities.get(position);
			holder.gridNameTv.setText(cityEntity.getName());

			return convertView;
		}

		private class GridItemHolder {
			@Bind(R.id.city_list_grid_item_name_tv)
            TextView gridNameTv;
		}

	}

	/**
	 * Posted with a delay by both the scroll and letter-touch paths, and cancelled before each
	 * repost so only the latest one runs.
	 */
	private class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			overlayTv.setVisibility(View.GONE);
		}
	}
    private void setupStatusBar() {
        // On Lollipop and later, content is laid out behind a transparent status bar. KitKat only
        // supports a translucent status bar flag, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses close the screen with the slide-down animation, and the event is still
        // passed on to the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK&&
                event.getAction()==KeyEvent.ACTION_DOWN){
            finishWithSlideDown();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * finish the activity with the slide-down transition
     */
    public void finishWithSlideDown() {
        finish();
        // Called right after finish so the exit animation replaces the default one for this close.
        overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
    }

    @Override
    protected void onDestroy() {
        // overlayTv is non-null only after setupOverlay ran. The extra window has to be removed
        // before the activity goes away, and any pending hide task is cancelled so it does not run
        // after teardown.
        if (overlayTv != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(overlayTv);
            handler.removeCallbacks(hideOverlayTask);
        }
        super.onDestroy();
    }

}
