/*
 * Lets the user pick a country from a fixed two-item list. The choice reaches the calling screen
 * only through the activity result code, with no data intent. buildCountries must run before the
 * adapter is created, because the adapter receives the countries list.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.adapter.CategoryAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家
 */
public class ChooseCuntryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton searchButton;
	private Button appButton;
	private TextView titleText;
	private CategoryAdapter2 adapter;
	private ListView settingList;
	/**
	 * Built once in initView and not changed afterward.
	 */
	private List<Category> countries;

	@Override
	public int getLayoutId() {
		return R.layout.fact_message_cate;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		appButton = (Button) view.findViewById(R.id.app_name);
		appButton.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("选择国家");
		settingList = (ListView) view.findViewById(R.id.setting_list);
		buildCountries();
		adapter = new CategoryAdapter2(this, countries);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(this);
	}

	private void buildCountries() {
		countries = new ArrayList<Category>();
		// A single group with an empty title holds both countries; adding a country here also
		// needs a matching case in onItemClick.
		Category country = new Category("", 0);
		country.addItem("中国");
		country.addItem("美国");
		countries.add(country);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the group header; China returns RESULT_FIRST_USER and the United States
		// RESULT_OK, so callers tell both apart from a cancel (RESULT_CANCELED).
		switch (position) {
		case 1:
			// RESULT_FIRST_USER has the value 1.
			setResult(RESULT_FIRST_USER);
			finish();
			break;
		case 2:
			// -1 is the value of RESULT_OK.
			setResult(-1);
			finish();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Finishing here leaves the default result, RESULT_CANCELED, so the caller keeps its
			// country.
			this.finish();
			break;
		}
	}
}
