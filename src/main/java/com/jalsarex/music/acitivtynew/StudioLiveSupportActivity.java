/*
 * Lets the user pick one support type for a studio live event and go on to payment. The types
 * arrive as a JSON string in the SupportTypes extra, together with StudioLiveId, BandId and an
 * optional userSupportId. initSwipeBack sorts them by price, highest first, and shows them in the
 * list. selectSupport stores the chosen amount, id and single flag, and the support button checks
 * that state before opening StudioLiveSupportPayActivity with request code 1. A RESULT_OK from
 * that screen closes this one as well.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.StudioSupportAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.StudioSupportTypeDO;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class StudioLiveSupportActivity extends BaseActivity implements View.OnClickListener {
    private ListView supportListView;
    private View dialogView;
    private List<StudioSupportTypeDO> supportTypes;
    private StudioSupportAdapter adapter;
    /**
     * Raw amount of the chosen type. It stays null until selectSupport runs, and the support
     * button checks it first.
     */
    private String supportMoney;
    /**
     * Amount divided by 100 and formatted with two decimals, e.g. 15000 becomes 150.00.
     */
    private String showMoney = "";
    private TextView priceText;
    private Button supportButton;
    private String studioLiveId;
    private String bandId;
    private String userSupportId;
    /**
     * "1" for a single-type choice and "0" otherwise; set only by selectSupport.
     */
    private String singleFlag;
    private String singleCount;
    private String supportTypeId;
    private DecimalFormat priceFormat;
    private ImageButton searchButton;
    private TextView titleText;

    @Override
    public int getLayoutId() {
        return R.layout.act_studio_live_support;
    }

    @Override
    public void initView(View mRootView) {

        searchButton = (ImageButton) mRootView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleText = (TextView) mRootView.findViewById(R.id.user_name);
        titleText.setText("支持音乐人");
        // Parsed once here. sortByPrice later reorders this same list object in place.
        supportTypes = JSONArray.parseArray(getIntent().getStringExtra("SupportTypes"), StudioSupportTypeDO.class);
        userSupportId = getIntent().getStringExtra("userSupportId");
        supportListView = (ListView) mRootView.findViewById(R.id.support_list);

        priceText = (TextView) mRootView.findViewById(R.id.support_price);
        supportButton = (Button) mRootView.findViewById(R.id.support_btn);
        supportButton.setOnClickListener(this);
        priceFormat = new DecimalFormat("0.00");
        studioLiveId = getIntent().getStringExtra("StudioLiveId");
        bandId = getIntent().getStringExtra("BandId");
    }

    @Override
    public void initSwipeBack(Context context) {
        showSupportTypes();
        super.initSwipeBack(context);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.support_btn:
                // singleFlag and showMoney are only set together with supportMoney in
                // selectSupport, so this check has to come first.
                if (!Utils.isEmpty(supportMoney)) {
                    // A non-single type can be supported once. If a userSupportId was passed in,
                    // only a notice dialog appears.
                    if (singleFlag.equals("0") && userSupportId != null) {
                        showTipDialog("", "您已支持过该项目");
                    } else {
                        // A zero amount formats as 0.00, and the click then does nothing.
                        if (!showMoney.equals("0.00")) {
                            Intent intent = new Intent(this, StudioLiveSupportPayActivity.class);
                            intent.putExtra("SupportMoney", supportMoney);
                            intent.putExtra("ShowMoney", showMoney);
                            intent.putExtra("showId", studioLiveId);
                            intent.putExtra("supportTypeId", supportTypeId);
                            intent.putExtra("isSingle", singleFlag);
                            if (singleFlag.equals("1")) {
                                intent.putExtra("singleCount", singleCount);
                            }
                            // Request code 1 is matched in onActivityResult.
                            startActivityForResult(intent, 1);
                        }
                    }

                } else {
                    Utils.showToast("请选择支持类型", this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful payment closes this screen too, so the user goes back past it.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSupportTypes() {
        supportTypes = sortByPrice(supportTypes);
        adapter = new StudioSupportAdapter(this, supportTypes, bandId);
        supportListView.setAdapter(adapter);
        ListScrollUtil.setListViewHeightBasedOnChildren(supportListView, StudioLiveSupportActivity.this, 0);
    }

    private List<StudioSupportTypeDO> sortByPrice(List<StudioSupportTypeDO> list) {
        // Bubble sort in place, largest price first. In the first pass, prices 10, 30, 20 become
        // 30, 10, 20 and then 30, 20, 10. Equal prices are not swapped, so they keep their order,
        // and an empty list comes back unchanged.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                StudioSupportTypeDO temp = list.get(j);
                if (list.get(j).getPrice() < list.get(j + 1).getPrice()) {
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
        return list;
    }

    public void selectSupport(String supportMoney, String id, boolean isSingle) {
        if (isSingle) {
            singleFlag = "1";
            // When single, supportMoney must be an integer string or parseInt throws. For example,
            // 15000 gives a single count of 150.
            singleCount = Integer.parseInt(supportMoney) / 100 + "";
        } else {
            singleFlag = "0";
        }
        supportTypeId = id;
        this.supportMoney = supportMoney;
        // Double parsing also accepts decimal strings, so only the single path needs an integer.
        double f = Double.parseDouble(supportMoney) / 100;
        showMoney = priceFormat.format(f);
        priceText.setText(showMoney + "");
    }

    public void showTipDialog(String title, String content) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_delete, null);
        TextView deleteIssueText = (TextView) dialogView.findViewById(R.id.delete_txt);
        deleteIssueText.setText(title);
        TextView deleteContentText = (TextView) dialogView.findViewById(R.id.round);
        deleteContentText.setVisibility(View.VISIBLE);
        deleteContentText.setTextSize(15);
        deleteContentText.setText(content);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button cencalBtn = (Button) dialogView.findViewById(R.id.cencal_btn);
        // Only the OK button is shown, and it just dismisses the dialog.
        cencalBtn.setVisibility(View.GONE);
        okBtn.setText("确定");
        dialog.setCanceledOnTouchOutside(false); // 点空白地方dialog不消失
        dialog.setContentView(dialogView);
        // The dialog sits at y offset 0. Its width from dimen_321_dip is applied only after show,
        // through the window's attributes.
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();

        dialogParams.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        dialog.getWindow().setAttributes(dialogParams);
    }
}
