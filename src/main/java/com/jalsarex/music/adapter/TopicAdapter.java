/*
 * Renders topic rows with a title, content text, the first image and two buttons, and holds the
 * network calls for a topic's collect state and like toggle. getView inflates a new row on each
 * call, loads the first sub-image, and wires the comment button to openComment with the topic id
 * and its SubExt1 value. loadCollectState and toggleLike each build a sorted parameter map and run
 * an ApiTask on its thread pool. When the result arrives, they swap the button's left icon between
 * the two drawables prepared in the constructor. toggleLike also adjusts the number shown on the
 * button and calls goLogin for code "111111".
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.MusicerCommentActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.SubImgs;
import com.jalsarex.music.entity.TopicSubjects;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 话题的adapter
 */
public class TopicAdapter extends BaseAdapter {
  public Context context;
  public List<TopicSubjects> topics;
  private JalsarexApplication app;

  public LayoutInflater inflater;
  public AsyncImageLoader imageLoader;

  /**
   * Set up once in the constructor with bounds already applied, because setCompoundDrawables draws
   * a drawable only within the bounds it has been given.
   */
  private Drawable collectedIcon, uncollectedIcon;

  public TopicAdapter(Context context, List<TopicSubjects> objs) {
    this.context = context;
    this.topics = objs;
    inflater = LayoutInflater.from(this.context);
    app = (JalsarexApplication)this.context.getApplicationContext();
    imageLoader = new AsyncImageLoader(context);

    //话题收藏的图标
    Resources resources = context.getResources();

    collectedIcon = resources.getDrawable(R.drawable.icon_topic_collect_click);
    // The bounds equal the drawable's minimum size, so the icon keeps its natural size beside the
    // button text.
    collectedIcon.setBounds(0, 0, collectedIcon.getMinimumWidth(), collectedIcon.getMinimumHeight());

    uncollectedIcon = resources.getDrawable(R.drawable.icon_topic_collect);
    uncollectedIcon.setBounds(0, 0, uncollectedIcon.getMinimumWidth(), uncollectedIcon.getMinimumHeight());
  }

  @Override
  public int getCount() {
    return topics.size();
  }

  @Override
  public Object getItem(int position) {
    return topics.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView is not reused; each call builds and tags a fresh row.
    convertView = inflater.inflate(R.layout.item_new_topic, null);

    ViewHolder myViewHolder = new ViewHolder(convertView);
    convertView.setTag(myViewHolder);

    final TopicSubjects topic = topics.get(position);
    myViewHolder.getTitleView().setText(topic.getSubTitle());
    myViewHolder.getDetailView().setText(topic.getSubContent());

    //载入图片
    if (topic.getSubImgs() != null && topic.getSubImgs().size() > 0 && topic.getSubImgs().get(0).getImgUrl() != null && !Utils.isEmpty(topic.getSubImgs().get(0).getImgUrl().toString())) {
      // Loads only when the first sub-image has a non-null, non-empty URL. The relative path is
      // joined to the site base address, and the topic drawable serves as placeholder. Rows
      // without a usable image get that drawable set directly.
      imageLoader.showImageAsync(myViewHolder.getTopicImage(), "https://www.music-site.example/" + topic.getSubImgs().get(0).getImgUrl(), R.drawable.icon_topic_img);
    } else {
      myViewHolder.getTopicImage().setImageResource(R.drawable.icon_topic_img);
    }

    //评论
    myViewHolder.getCommentButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //跳转到评论界面
        openComment("" + topic.getSubId(), "" + topic.getSubExt1());
      }
    });

    // The comment button shows the SubTpis text, and the collect button below shows SubExt1, the
    // same value sent to the comment screen as likeNum.
    myViewHolder.getCommentButton().setText(topic.getSubTpis());

    //收藏
    myViewHolder.getCollectButton().setText("" + topic.getSubExt1());

    myViewHolder.getCollectButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    return convertView;
  }

  //加载收藏状态
  private void loadCollectState(String countPage, String superId, String page, final Button button) {

    //构造接口的参数
    SortedMap<String, String> parameters = new TreeMap<String, String>();
    // The TreeMap iterates by key order, not insertion order, so the empty key holding the
    // endpoint path comes before the countPage=, page= and superId= entries.
    parameters.put("", "iosUser_getMusicerByLoverFlag.do?");
    parameters.put("countPage=", countPage);
    parameters.put("superId=", superId);
    parameters.put("page=", page);

    ApiTask task = new ApiTask(this.context) {
      @Override
      protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // The icon changes only when a result with data arrives; code "000000" selects the
        // collected icon and any other code the uncollected one.
        if (result != null && result.get("data") != null) {
          if (result.get("code").equals("000000")) {
            button.setCompoundDrawables(collectedIcon, null, null, null);
          } else {
            button.setCompoundDrawables(uncollectedIcon, null, null, null);
          }
        }
      }
    };
    // A GET request runs on ApiTask.THREAD_POOL_EXECUTOR with the sorted map as its only
    // parameter.
    task.setHttpMethod("GET");
    task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
    task.setCache(false);
  }

  //点赞
  private void toggleLike(String countPage, String superId, final Button button) {
    //构造接口的参数
    SortedMap<String, String> parameters = new TreeMap<String, String>();
    parameters.put("", "iosUser_doMusicerLike.do?");
    parameters.put("countPage=", countPage);
    parameters.put("superId=", superId);
    // page is fixed at "11" here, while loadCollectState takes it as an argument.
    parameters.put("page=", "11");

    ApiTask task = new ApiTask(this.context) {
      @Override
      protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (result != null && result.get("data") != null) {
          // Code "000000" shows the collected icon and adds one to the count on the button, and
          // "999999" shows the uncollected icon and subtracts one, e.g. "7" becomes "8" or "6".
          // "111111" sends the user to log in. The button text must hold an integer, or
          // Integer.parseInt throws.
          if (result.get("code").equals("000000")) {
            button.setCompoundDrawables(collectedIcon, null, null, null);
            button.setText("" + (Integer.parseInt(button.getText().toString()) + 1));
          } else if (result.get("code").equals("999999")) {
            button.setCompoundDrawables(uncollectedIcon, null, null, null);
            button.setText("" + (Integer.parseInt(button.getText().toString()) - 1));
          } else if (result.get("code").equals("111111")) {
            goLogin();
          }
        }
      }
    };
    // Sent as POST, while loadCollectState uses GET.
    task.setHttpMethod("POST");
    task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
    task.setCache(false);
  }

  /**
   * Uses the same routing as the rehearsal list's goLogin: "LOGINED" in login_token opens
   * WelcomeBackActivity with the login type, and any other value opens WeChatLoginActivity. No
   * transition animation is applied here.
   */
  public void goLogin() {
    Utils.showToast("您还未登录，请登录后进行操作", context);
    String loginUsername = app.getPreference("login_token");
    if (!Utils.isEmpty(loginUsername) && loginUsername.equals("LOGINED")) {
      Intent intent = new Intent(context, WelcomeBackActivity.class);
      intent.putExtra("LoginType", "" + app.getLoginType(context));
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, WeChatLoginActivity.class);
      context.startActivity(intent);
    }
  }

  /**
   * Every comment screen opened from this list gets superType "12". likeNum carries the same
   * SubExt1 value that is shown on the collect button.
   */
  private void openComment(String superId, String likeNum) {
    Intent intent = new Intent(context, MusicerCommentActivity.class);
    intent.putExtra("superId", superId); //话题Id
    intent.putExtra("likeNum", "" + likeNum);
    intent.putExtra("superType", "12");
    context.startActivity(intent);
  }

  /**
   * Holds one row's child views; each is found by id on first access and cached.
   */
  public final class ViewHolder {
    private View itemView;
    private MyImageView topicImage;
    private TextView titleView;
    private TextView detailView;
    private Button commentButton;
    private Button collectButton;

    public ViewHolder(View view) {
      itemView = view;
    }

    public MyImageView getTopicImage() {
      if (topicImage == null) {
        topicImage = (MyImageView) itemView.findViewById(R.id.new_topic_pic);
      }
      return topicImage;
    }

    public TextView getTitleView() {
      if (titleView == null) {
        titleView = (TextView) itemView.findViewById(R.id.new_topic_txt);
      }
      return titleView;
    }

    public TextView getDetailView() {
      if (detailView == null) {
        detailView = (TextView) itemView.findViewById(R.id.new_topic_detail_txt);
      }
      return detailView;
    }

    public Button getCommentButton() {
      if (commentButton == null) {
        commentButton = (Button) itemView.findViewById(R.id.btn_comment);
      }
      return commentButton;
    }

    public Button getCollectButton() {
      if (collectButton == null) {
        collectButton = (Button) itemView.findViewById(R.id.btn_collect);
      }
      return collectButton;
    }
  }
}
