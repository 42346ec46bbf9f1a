/*
 * Shows a musician's introduction and style tags, built entirely from intent extras with no
 * network call. The name fills two headings, and the "musicianLabels" extra is a JSON array parsed
 * into MusLabelDO objects. Each label becomes a TagItem, which is handed to the tag list view. The
 * back button finishes the activity.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusLabelDO;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.widget.tagview.TagItem;
import com.jalsarex.music.widget.tagview.TagListView;

import java.util.ArrayList;
import java.util.List;

public class MusicianIntrodutionActivity extends BaseActivity implements
		View.OnClickListener {

	@Bind(R.id.musician_name)
	private TextView nameTextView;
	@Bind(R.id.search_btn)
	private ImageButton backButton;
	private String musicianId;
	@Bind(R.id.style_musician_name)
	private TextView styleNameTextView;
	@Bind(R.id.musician_introduction_txt)
	private TextView introTextView;
	@Bind(R.id.musician_style_list)
	private TagListView styleList;

	private List<MusLabelDO> labels;

	private String musicianIntro;

	private String musicianName;

	@Override
	public int getLayoutId() {

		return R.layout.fact_musician_introdution;
	}

	@Override
	public void initView(View view) {
		ViewBinder.bind(this);
		backButton.setOnClickListener(this);
		musicianId = getIntent().getStringExtra("musicianId");
		musicianName = getIntent().getStringExtra("musicianName")
				;
		musicianIntro = getIntent().getStringExtra("musicianIntrodution")
				;
		// A missing "musicianName" extra becomes the literal text null in both headings through
		// string concatenation.
		nameTextView.setText(musicianName+ "的简介");
		styleNameTextView.setText(musicianName
				+ "的风格");
		labels = JSONArray.parseArray(
				getIntent().getStringExtra("musicianLabels"), MusLabelDO.class);
		// If the parse yields null or an empty list, no tags are set and the tag view keeps its
		// layout defaults.
		if (labels != null && labels.size() > 0) {
			List<TagItem> tagItems = new ArrayList<TagItem>();
			for (int i = 0; i < labels.size(); i++) {
				TagItem tagItem_1 = new TagItem();
				tagItem_1.setTitle(labels.get(i).getLabelName());
				tagItem_1.setId(labels.get(i).getId());
				// Each item gets the grey background, and the view-wide background and text colour
				// are set after setTags.
				tagItem_1.setBackgroundResId(R.drawable.bg_tag_gray_cricle);
				tagItems.add(tagItem_1);
			}
			styleList.setTags(tagItems);
			styleList.setTagViewTextColorRes(R.color.white);
			styleList.setTagViewBackgroundRes(R.drawable.bg_tag_gray_cricle);
		}
		// When the intro is empty, the layout's own text is kept rather than being cleared.
		if(!Utils.isEmpty(musicianIntro)){
			introTextView.setText(musicianIntro);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			this.finish();
			break;

		default:
			break;
		}
	}
}
