/*
 * Lists suggested musicians, and each row shows an avatar, a nickname, a comma-joined line of
 * style and label names, and a button. getView builds the row from scratch, fills it from the
 * RmdSingerList at that position through a lazily caching holder, and wires both the button and
 * the whole row to report the same analytics event with the row index. The application object is
 * cast once in the constructor and kept in a field.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MUSUserLables;
import com.jalsarex.music.entity.MUSUserStyles;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 猜你喜欢音乐人列表
 * 
 */
public class GuessULikeAdapter extends BaseAdapter {
	private Context context;
	private AsyncImageLoader imageLoader;
	private JalsarexApplication app; //全局变量
	private LayoutInflater inflater;
	private List<RmdSingerList> musicians;

	public GuessULikeAdapter(Context context, List<RmdSingerList> list) {
		this.context = context;
		this.musicians = list;
		this.imageLoader = new AsyncImageLoader(context);
		// The cast only works if the application class is JalsarexApplication; otherwise
		// construction throws ClassCastException.
		this.app = (JalsarexApplication) this.context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return musicians.size();
	}

	@Override
	public Object getItem(int position) {
		return musicians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; convertView is not reused.
		View view = inflater.inflate(R.layout.item_guss_u_like, null);
		final GuessULikeViewHolder holder = new GuessULikeViewHolder(view);
		view.setTag(holder);
		
		// A null or empty image path falls back to a local head icon instead of requesting a URL.
		if (null != musicians.get(position).getUdImgurl() && !musicians.get(position).getUdImgurl().equals("")) {
			imageLoader.showImageAsync(holder.getHeadImage(), "https://www.media-host.example/"
					+ musicians.get(position).getUdImgurl(), R.drawable.icon_musician_noimg);
		} else {
			holder.getHeadImage().setImageResource(R.drawable.icon_head_img);
		}
		holder.getName().setText(musicians.get(position).getUdNickname());
		
		// Styles marked "one" go first, joined with no separator; all other styles and then every
		// label follow, each preceded by a full-width comma. For styles [Pop(one), Rock] and
		// labels [Live], the text is "Pop，Rock，Live"; if no style is marked "one", the text starts
		// with a comma.
		String marks = "";
		// 音乐风格标签
		for (int i = 0; i < musicians.get(position).getMusUser().getMusUserStyles().size(); i++) {
			if (((MUSUserStyles) musicians.get(position).getMusUser().getMusUserStyles().get(i)).getUsMark().equals("one")) {
				  marks += ((MUSUserStyles) musicians.get(position).getMusUser().getMusUserStyles().get(i)).getUsName();
			}
			
		}
		// This second pass over the same style list picks the entries the first pass skipped, so
		// primary styles come first whatever their place in the list.
		for (int i = 0; i < musicians.get(position).getMusUser().getMusUserStyles().size(); i++) {
			if (!((MUSUserStyles) musicians.get(position).getMusUser().getMusUserStyles().get(i)).getUsMark().equals("one")) {
				
				  marks += "，" + ((MUSUserStyles) musicians.get(position).getMusUser().getMusUserStyles().get(i)).getUsName();
			}
		}
		// Labels are appended after all styles, in list order.
		for (int i = 0; i < musicians.get(position).getMusUser().getMusUserLables().size(); i++) {
			marks += "，" + ((MUSUserLables) musicians.get(position).getMusUser().getMusUserLables().get(i)).getUlName();
		}
		holder.getMarks().setText(marks + "");
		
		// 按钮点击统计
		holder.getButton().setOnClickListener(new View.OnClickListener() {
			// The map is a field of the listener but is rebuilt on each click, so each event
			// carries only this row's index, as a string.
			HashMap<String, String> params;
			@Override
			public void onClick(View v) {
				params = new HashMap<>();
				params.put("index", ""+position);
				// The event id and parameters match those sent by the whole-row listener below, so
				// the event data does not show whether the button or the row was tapped.
				MobclickAgent.onEvent(context, "system_mayLikeMusician_click",params);
			}
		});
		// 整项点击统计
		holder.getLayout().setOnClickListener(new View.OnClickListener() {
			HashMap<String, String> params;
			@Override
			public void onClick(View v) {
				params = new HashMap<>();
				params.put("index", ""+position);
				MobclickAgent.onEvent(context, "system_mayLikeMusician_click",params);
			}
		});

		return view;
	}

	/* 控件管理类 */
	public final class GuessULikeViewHolder {
		public View view;
		public MyImageView headImage;
		public TextView name;
		public TextView marks;
		public Button button;
		private RelativeLayout layout;

		/**
		 * Each getter finds its child by id on first call and caches it in the field.
		 */
		public GuessULikeViewHolder(View view) {
			this.view = view;

		}

		public MyImageView getHeadImage() {
			if (headImage == null) {
				headImage = (MyImageView) view
						.findViewById(R.id.musicer_head_img);
			}
			return headImage;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) view.findViewById(R.id.musicer_name);
			}
			return name;
		}

		public TextView getMarks() {
			if (marks == null) {
				marks = (TextView) view.findViewById(R.id.musicer_marks);
			}
			return marks;
		}

		public Button getButton() {
			if (button == null) {
				button = (Button) view.findViewById(R.id.music_main_btn);
			}
			return button;
		}
		
		public RelativeLayout getLayout() {
			if (layout == null) {
				layout = (RelativeLayout) view.findViewById(R.id.guess_u_like_layout);
			}
			return layout;
		}
	}
}
