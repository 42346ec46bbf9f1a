/*
 * Lets the user pick a province and then a city from two side-by-side lists and returns the choice
 * to the calling activity. The province names and each province's city names are parsed once from
 * a bundled XML asset into an array and a name-keyed map, which both lists then read. The extras
 * "Province" and "Citis" preselect matching rows. The selected province index is shared by both
 * list click handlers, and selectProvince and selectCity always hold the pair that OK sends back.
 * loadProvinceData must run before showProvinces, because showProvinces indexes the arrays it
 * fills.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.adapter.ClassifyMainAdapter;
import com.jalsarex.music.adapter.ClassifyMoreAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.model.CityModel;
import com.jalsarex.music.entity.model.ProvinceModel;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.parser.ProvinceXmlHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LocationListActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    boolean isShow = false;
    ClassifyMainAdapter adapter;
    ClassifyMoreAdapter adapter1;
    private ImageButton search;
    private ListView mainlist;
    private ListView morelist;
    private TextView msg;
    private Button app_name;
    private Button ok_btn;
    private Button cencal_btn;
    private Button location_city;
    private ViewGroup llList;
    /**
     * Incoming preselection extras; either may be null, in which case the first province or the
     * first city is used.
     */
    private String Province;
    private String Citis;
    /**
     * Index into mProvinceDatas of the province shown in the city list; showCities and the city
     * click handler read it, so it must be updated before they run.
     */
    private int itemSelectIndex;
    protected String[] mProvinceDatas;
    /**
     * City names per province, keyed by the province's name; a repeated province name would
     * replace the earlier entry's cities.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    protected String defaultCity;
    protected String defaultProvince;
    private String selectProvince;
    private String selectCity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_classify;
    }

    @Override
    public void initView(View view) {
        search = (ImageButton) view.findViewById(R.id.search_btn);
        search.setOnClickListener(this);
        app_name = (Button) view.findViewById(R.id.app_name);
        app_name.setVisibility(View.GONE);
        msg = (TextView) view.findViewById(R.id.user_name);
        msg.setText("选择省市");
        llList = (ViewGroup) view.findViewById(R.id.list);

        mainlist = (ListView) view.findViewById(R.id.classify_mainlist);
        morelist = (ListView) view.findViewById(R.id.classify_morelist);
        location_city = (Button) view.findViewById(R.id.location_city);
        ok_btn = (Button) view.findViewById(R.id.ok_btn);
        cencal_btn = (Button) view.findViewById(R.id.cencal_btn);

        cencal_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        location_city.setOnClickListener(this);
        // Read before loadProvinceData and showProvinces so the preselection loops can match
        // against them.
        Province = getIntent().getStringExtra("Province");
        Citis = getIntent().getStringExtra("Citis");
        loadProvinceData();
        showProvinces();

    }

    @Override
    public void initSwipeBack(Context mContext) {
        super.initSwipeBack(mContext);
    }

    // Reads provinces and their cities from the bundled asset
    protected void loadProvinceData() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> provinceModels = handler.getProvinces();
            // Guards only the defaults; the loop below still calls size() on the list itself.
            if (provinceModels != null && !provinceModels.isEmpty()) {
                defaultProvince = provinceModels.get(0).getName();
                List<CityModel> cityModels = provinceModels.get(0).getCityList();
                if (cityModels != null && !cityModels.isEmpty()) {
                    defaultCity = cityModels.get(0).getName();
                }
            }
            // Entry i of mProvinceDatas and the map key for its cities come from the same parsed
            // model, so a list position can always be turned into a city array through the name.
            mProvinceDatas = new String[provinceModels.size()];
            for (int i = 0; i < provinceModels.size(); i++) {
                mProvinceDatas[i] = provinceModels.get(i).getName();
                List<CityModel> cityModels = provinceModels.get(i).getCityList();
                String[] cityNames = new String[cityModels.size()];
                for (int j = 0; j < cityModels.size(); j++) {
                    cityNames[j] = cityModels.get(j).getName();
                }
                mCitisDatasMap.put(provinceModels.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            asset = null;
        }
    }

    /**
     * Rebuilds the city list for the current province and selects the city named by Citis, or the
     * first city if none match; it also records that city in selectProvince and selectCity, so OK
     * returns a valid pair even if no city is tapped.
     */
    private void showCities(String[] cities) {
        adapter1 = new ClassifyMoreAdapter(LocationListActivity.this, cities);
        morelist.setAdapter(adapter1);
        adapter1.notifyDataSetChanged();
        int citypos = 0;
        // When names repeat, the last match wins; for Citis equal to cities[3], citypos becomes 3
        // and the fourth city is highlighted.
        for (int i = 0; i < cities.length; i++) {
            if (!Utils.isEmpty(Citis) && Citis.equals(cities[i].toString())) {
                citypos = i;
            }
        }
        selectProvince = mProvinceDatas[itemSelectIndex];
        // Reads the array through the map rather than the parameter, which only matches because
        // every caller passes mCitisDatasMap.get(mProvinceDatas[itemSelectIndex]).
        selectCity = mCitisDatasMap.get(mProvinceDatas[itemSelectIndex])[citypos];
        morelist.setSelection(citypos);
        adapter1.setSelectedPosition(citypos);
    }

    private void showProvinces() {
        // A non-empty located city from the application object is shown on the shortcut button
        // that returns it directly.
        if (!app.locationCity.equals(""))
            location_city.setText("" + app.locationCity);
        adapter = new ClassifyMainAdapter(LocationListActivity.this, mCitisDatasMap, mProvinceDatas);
        adapter.setSelectedPosition(0);
        mainlist.setAdapter(adapter);
        itemSelectIndex = 0;
        // Preselects the province whose name equals the Province extra; for example, a match at
        // mProvinceDatas[5] sets itemSelectIndex to 5 and scrolls to that row.
        for (int i = 0; i < mProvinceDatas.length; i++) {
            if (!Utils.isEmpty(Province) && Province.equals(mProvinceDatas[i].toString())) {
                itemSelectIndex = i;
            }
        }
        mainlist.setSelection(itemSelectIndex);
        adapter.setSelectedPosition(itemSelectIndex);
        mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Stored before showCities, which reads itemSelectIndex to fill selectProvince.
                itemSelectIndex = arg2;
                showCities(mCitisDatasMap.get(mProvinceDatas[arg2]));
                adapter.setSelectedPosition(arg2);

                adapter.notifyDataSetChanged();

            }
        });


        mainlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Fills the city list for the preselected province once, before any tap.
        showCities(mCitisDatasMap.get(mProvinceDatas[itemSelectIndex]));
        morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                adapter1.setSelectedPosition(arg2);
                adapter1.notifyDataSetChanged();
                // Pairs the tapped city position with the province currently showing, so the
                // returned pair always comes from the same province.
                selectProvince = mProvinceDatas[itemSelectIndex];
                selectCity = mCitisDatasMap.get(mProvinceDatas[itemSelectIndex])[arg2];
            }
        });
    }

    @Override
    public void onClick(View v) {

        // 0 and -1 are the values of Activity.RESULT_CANCELED and RESULT_OK; OK sends back the
        // extras under the same keys this screen reads on entry.
        switch (v.getId()) {
            case R.id.search_btn:
                setResult(0);
                finish();
                break;
            case R.id.ok_btn:
                Intent intent = new Intent();
                intent.putExtra("Province", selectProvince);
                intent.putExtra("Citis", selectCity);
                setResult(-1, intent);
                finish();
                break;
            case R.id.cencal_btn:
                setResult(0);
                finish();
                break;
            case R.id.location_city:
                // Does nothing while the button still shows the placeholder text that means the
                // location is being fetched; otherwise it returns the application's current
                // province with the button's text as the city.
                if (!location_city.getText().toString().equals("获取中...")) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("Province", app.currentProvince);
                    intent1.putExtra("Citis", "" + location_city.getText().toString());
                    setResult(-1, intent1);
                    finish();
                }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back on key-down cancels like the cancel button, with result 0.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
