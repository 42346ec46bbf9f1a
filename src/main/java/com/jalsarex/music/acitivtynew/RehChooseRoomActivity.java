/*
 * Builds a two-page screen for choosing a room, with a favorites fragment on page 0 and a nearby
 * fragment on page 1. The pages switch only when a tab layout is tapped, because the pager
 * consumes all touches. initView finds the views, fills the fragment and tab lists in matching
 * order and attaches the pager; initSwipeBack then wires the listeners, selects page 0 and checks
 * location. The location check does one of three things: it asks the user to turn on location
 * providers, asks for permission through app settings, or shows a city taken from the "City"
 * preference or app.locationCity. Settings screens and the city picker report back through
 * onActivityResult, where a picked city is pushed into the nearby fragment and its rooms are
 * reloaded.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.fragment.chooseroom.RehFravoriteFragment;
import com.jalsarex.music.fragment.chooseroom.RehNearbyFragment;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.MyViewPager;

import java.util.ArrayList;

public class RehChooseRoomActivity extends BaseActivity implements View.OnClickListener {

    private MyViewPager viewPager;

    private RadioGroup tabGroup;
    private TextView titleText;

    private ImageButton searchButton;

    /**
     * Static and rebuilt on every initView. Index 0 holds RehFravoriteFragment and index 1
     * RehNearbyFragment, and onActivityResult casts index 1 to RehNearbyFragment, so this order
     * must stay.
     */
    public static ArrayList<BaseFragment> fragments5;
    private ChooseRoomPagerAdapter pagerAdapter;
    /**
     * A tab's index in this list equals its pager page, because the click listener bound in
     * bindPagerListeners passes that index to selectTab.
     */
    private ArrayList<RelativeLayout> tabLayouts;

    private RelativeLayout collectLayout, nearbyLayout;
    private View collectBottomLine, nearbyBottomLine;
    private TextView collectButton, nearbyButton;

    private LinearLayout locationButton;
    private TextView locationText;

    /**
     * City last shown in locationText, set by showCurrentCity or by the city picker result, and
     * handed to the nearby fragment.
     */
    private String currentCity;

    /**
     * Replaced by each showPermissionDialog call, so it refers only to the newest dialog.
     */
    private AlertDialog permissionDialog;

    private ImageView placeholderImage;


    @Override
    public int getLayoutId() {
        return R.layout.reh_choose_room;
    }

    /**
     * Only finds views and builds data; listeners and the first tab selection wait for
     * initSwipeBack.
     */
    @Override
    public void initView(View rootView) {
        searchButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.user_name);
        titleText.setText("选择排练室");

        locationText = (TextView) rootView.findViewById(R.id.location_txt);

        locationButton = (LinearLayout) rootView.findViewById(R.id.btn_location);
        locationButton.setOnClickListener(this);

        collectBottomLine = rootView.findViewById(R.id.collect_bottom_line);
        nearbyBottomLine = rootView.findViewById(R.id.nearby_bottom_line);

        collectButton = (TextView) rootView.findViewById(R.id.collect_btn);
        nearbyButton = (TextView) rootView.findViewById(R.id.nearby_btn);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.reh_center_group);
        tabGroup.setVisibility(View.VISIBLE);

        collectLayout = (RelativeLayout) rootView.findViewById(R.id.collect_layout);
        nearbyLayout = (RelativeLayout) rootView.findViewById(R.id.nearby_layout);

        viewPager = (MyViewPager) rootView.findViewById(R.id.main_pager);

        locationButton = (LinearLayout) rootView.findViewById(R.id.btn_location);

        // A new list replaces any earlier one, then initPager hands this list to the adapter, so
        // both fragments must be added before initPager runs.
        fragments5 = new ArrayList<BaseFragment>();
        fragments5.add(new RehFravoriteFragment());
        fragments5.add(new RehNearbyFragment());


        tabLayouts = new ArrayList<RelativeLayout>();
        tabLayouts.add(collectLayout);
        tabLayouts.add(nearbyLayout);

        initPager();
    }

    /**
     * Uses viewPager and tabLayouts set in initView, so it depends on initView having run first.
     * selectTab(0) styles the favorites tab and hides the location button before the location
     * check runs.
     */
    @Override
    public void initSwipeBack(Context c) {
        bindPagerListeners();
        selectTab(0);
        placeholderImage = new ImageView(this);
        loadActivity();
        super.initSwipeBack(c);
    }

    private void loadActivity() {
        checkLocation();
    }

    /**
     * Three outcomes: with both providers off it shows a dialog, with permission granted it shows
     * the stored city, and otherwise it asks for permission.
     */
    private void checkLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either provider being enabled is enough to skip the dialog; only both being off leads
        // into it.
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gps && !network) {
            locationText.setText("定位未开启");
            // 返回开启GPS导航设置界面
            AlertDialog.Builder builder = new AlertDialog.Builder(RehChooseRoomActivity.this);
            builder.setTitle("定位服务未开启");
            builder.setMessage("请在系统设置中开启定位服务");
            // Opens the system location settings with request code 0; on return, onActivityResult
            // re-checks permission, not the providers.
            builder.setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    RehChooseRoomActivity.this.startActivityForResult(intent, 0);
                }
            });
            // This button also closes the whole screen, so the user cannot stay on it with
            // location off.
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RehChooseRoomActivity.this.finish();
                }
            });
            builder.show();
        } else {
            // The result is compared only against PERMISSION_GRANTED; any other value counts as
            // denied.
            int locationPermission = app.checkPermission(this, 2);

            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                // "定位中..." is only shown while locationCity is empty. Both branches then call
                // showCurrentCity, which overwrites that text right away if a city is known.
                if (app.locationCity.equals("")) {
                    locationText.setText("定位中...");
                    showCurrentCity();
                } else {
                    showCurrentCity();
                }
            } else {
                // The placeholder text stays until the permission dialog's settings trip returns
                // through request code 123.
                locationText.setText("定位中...");
                showPermissionDialog();
            }
        }
    }


    /**
     * The saved "City" preference wins over app.locationCity. For example, with a saved "City" of
     * A and a locationCity of B it shows A, and when Utils.isEmpty reports the preference empty it
     * shows B.
     */
    private void showCurrentCity() {
        if (!Utils.isEmpty(app.getPreference("City"))) {
            currentCity = app.getPreference("City");
            locationText.setText(currentCity);
        } else {
            currentCity = app.locationCity;
            locationText.setText(currentCity);
        }
    }

    /**
     * Not cancelable, so the user must choose: open the app settings with request code 123, or
     * cancel, which closes this screen.
     */
    private void showPermissionDialog() {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("位置权限不可用")
                .setMessage("请在-应用设置-权限设置中，允许SOUNDHUB使用位置权限来获取定位信息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name makes the settings page open on this
        // app's own details.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 123);
    }

    /**
     * Re-enables the location button that onClick disabled when it launched the city picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        locationButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:
                Intent intent = new Intent(this, NewLocationCitiesActivity.class);
                // Passes app.locationCity as "Cities"; the picker's answer comes back under
                // request code 2 as the "city" extra.
                intent.putExtra("Cities", app.locationCity);
                startActivityForResult(intent, 2);

                // Blocks a second tap from starting another picker until onResume runs again after
                // returning.
                locationButton.setClickable(false);
                break;
            // This id serves as the back button here and just closes the screen.
            case R.id.search_btn:
                finish();
                break;
        }
    }

    /**
     * Request code 0 comes from the location settings, 123 from the app details settings and 2
     * from the city picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The settings screen's result code is ignored and permission is re-read. If it is still
        // denied the dialog reappears, so the user loops until they grant permission or cancel.
        if (requestCode == 123) {
            int locationPermission = app.checkPermission(this, 2);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                showCurrentCity();
            } else {
                showPermissionDialog();
            }
        }

        // Same handling as code 123: after the location settings only permission is re-checked,
        // never the providers.
        if (requestCode == 0) {
            int locationPermission = app.checkPermission(this, 2);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                showCurrentCity();
            } else {
                showPermissionDialog();
            }
        }

        // Only a RESULT_OK from the picker is handled, and data is read without a null check, so
        // the picker must return an Intent with it.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            String Cities = data.getStringExtra("city");
            currentCity = Cities;
            locationText.setText(currentCity);

            // Index 1 of fragments5 is cast directly, relying on the order set in initView.
            RehNearbyFragment fragment3 = (RehNearbyFragment) fragments5.get(1);

            if (fragments5 != null) {
                // Page goes back to 1 and area is cleared before loadRooms, so the reload for the
                // new city starts at the first page with no area set; updateAreaList is called
                // only after that.
                fragment3.page = 1;
                fragment3.city = currentCity;
                fragment3.area = "";
                fragment3.loadRooms();
                fragment3.updateAreaList();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPager() {
        pagerAdapter = new ChooseRoomPagerAdapter(getSupportFragmentManager(),
                fragments5);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps both fragment pages instantiated, so the nearby
        // fragment is in place when onActivityResult updates it.
        viewPager.setOffscreenPageLimit(1);
    }

    private void bindPagerListeners() {
        // swiping between pages is disabled; tabs switch pages
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the pager never scrolls by swiping.
                return true;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs whenever the page changes, including changes made through
                // selectTab.
                updateTabStyles(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        for (int i = 0; i < tabLayouts.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int page = i;
            tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(page);
                }
            });
        }
    }

    /**
     * updateTabStyles is also called directly because ViewPager does not report onPageSelected
     * when the index is already current, as with selectTab(0) at start.
     */
    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
        updateTabStyles(index);
    }

    /**
     * Index 0 shows the favorites underline with black text and hides the location button, and
     * index 1 shows the nearby underline in black along with the location button. Any other index
     * hides both underlines and the button and grays both labels.
     */
    public void updateTabStyles(int index) {
        int gray = getResources().getColor(R.color.txt_font_bg);
        int black = getResources().getColor(R.color.black);

        collectBottomLine.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        nearbyBottomLine.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        locationButton.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        collectButton.setTextColor(index == 0 ? black : gray);
        nearbyButton.setTextColor(index == 1 ? black : gray);

    }

}
