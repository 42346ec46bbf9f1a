/*
 * Binds a list of Dynamics posts to ListView rows: getView inflates a row for each position and
 * reaches its child views through a ViewHolder that caches each lookup. Each row shows the author,
 * the post text with a six-line expand/collapse toggle, and a content block chosen by share type:
 * a music list or image grid for type 0, an album card for type 2, and an event card for any other
 * type. A like tap updates the shared list and the row at once through toggleLike, then posts to
 * the server through sendLike. Delete and unfollow run behind confirmation dialogs. On success
 * they edit the same list, set a new adapter on the ListView and recompute its height.
 */
package com.jalsarex.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.ActDetailsActivity;
import com.jalsarex.music.activity.AgreeListActivity;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.LikeInfos;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.model.ShareImg;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.fragment.NewMineFragment;
import com.jalsarex.music.ui.images.ninegrid.ImageItem2;
import com.jalsarex.music.ui.images.ninegrid.NineGridView;
import com.jalsarex.music.ui.images.ninegrid.preview.PreviewAdapter;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 动态分享
 */
public class DynamicAdapter2 extends BaseAdapter  {

	/**
	 * The backing list. update replaces it, while toggleLike, unfollowUser and removeWithAnimation
	 * change it in place, and each adapter built after a delete or unfollow is given this same
	 * list object.
	 */
	private List<Dynamics> dynamics;
	private Context context;
	/**
	 * Public and not assigned anywhere in this class; playMusics binds whatever the host has set
	 * here to the player's progress.
	 */
	public SeekBar seekBar;
	/**
	 * Selects per-screen behaviour: 2 hides the follow/delete icon and keeps the raw user name; 0
	 * leaves the avatar without a click action and gives the row a transparent background; 0 and 2
	 * show the play-all bar; other values apply Utils.HexStr2str to the remark or name.
	 */
	private int viewType;
	/**
	 * Reassigned to a new DynamicMusicAdapter2 for each type-0 row that has music, so it refers to
	 * the most recently bound row's tracks.
	 */
	private DynamicMusicAdapter2 musicAdapter = null;

	/**
	 * Loads avatars, album covers and event images asynchronously, each call naming its own
	 * fallback drawable.
	 */
	private AsyncImageLoader imageLoader;
	/**
	 * Cast from the application context; supplies the logged-in user id, login state, preferences,
	 * the list height helper and the music player binder.
	 */
	private JalsarexApplication application;
	/**
	 * The ListView this adapter fills; after a delete or unfollow, a new adapter is set on it and
	 * its height is recalculated.
	 */
	private ListView listView;
	private LayoutInflater inflater;

	/**
	 * Keeps references to the list and ListView passed in, so later in-place edits to the list
	 * appear after notifyDataSetChanged.
	 */
	public DynamicAdapter2(Context context, List<Dynamics> dynamics,
			int viewType, ListView listView) {
		super();
		this.context = context;
		this.dynamics = dynamics;
		this.viewType = viewType;
		this.listView = listView;

		// 创建图片加载
		imageLoader = new AsyncImageLoader(context);
		application = (JalsarexApplication) this.context
				.getApplicationContext();
		inflater=LayoutInflater.from(context);
	}

	/**
	 * Swaps in a new list and view type and redraws; once swapped, edits made through the old list
	 * no longer reach the rows.
	 */
	public void update(List<Dynamics> dynamics, int viewType) {
		this.dynamics = dynamics;
		this.viewType = viewType;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		// Throws NullPointerException if the list is null; an empty list gives zero rows.
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and does not use convertView, so every holder starts
		// with no cached lookups and no listeners from earlier binds.
		final View itemView=inflater.inflate(R.layout.item_fragment_dynamic,null);
		// Final because the click and layout listeners below close over it to reach this row's
		// children.
		final ViewHolder holder = new ViewHolder(itemView);

        itemView.setTag(holder);

		// 获取控件

		System.out.println(context + "DynamicAdapter加载了" + position);
		// This local shadows the list field of the same name; code that needs the list itself
		// writes this.dynamics or DynamicAdapter2.this.dynamics.
		final Dynamics dynamics = this.dynamics.get(position);

		// Set raw first; for any viewType other than 2 it is overwritten below with the converted
		// remark, or the converted user name when the remark is empty.
		holder.getUserName3().setText(dynamics.getUserInfo().getUserName());
		if(viewType == 2){
			holder.getAgreeIcon().setVisibility(View.GONE);
		}else{
			// equals is called on the remark, so a null remark throws here rather than falling
			// back to the user name.
			if(dynamics.getUserInfo().getUdRemark().equals("")){
				holder.getUserName3().setText(Utils.HexStr2str(dynamics.getUserInfo().getUserName()));
			}else{
				holder.getUserName3().setText(Utils.HexStr2str(dynamics.getUserInfo().getUdRemark()));
			}
			if(this.dynamics.get(position).getUserInfo().getTitle()!=null&&this.dynamics.get(position).getUserInfo().getTitle().size()>0){
			}
			// The author of the post gets a delete action on the icon; for other authors it offers
			// unfollow, unless the host activity is NewUserDetailActivity, where the icon is
			// hidden.
			if(this.dynamics.get(position).getUserInfo().getUserId()==application.getLoginUserId(context)){
				holder.getAgreeIcon().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteDialog(itemView,position);
					}
				});
			}else{
				// Compares the exact runtime class of the context, so a subclass of
				// NewUserDetailActivity would not match.
				if(this.context.getClass() == NewUserDetailActivity.class){
					holder.getAgreeIcon().setVisibility(View.GONE);
				}else{
					holder.getAgreeIcon().setVisibility(View.VISIBLE);
					holder.getAgreeIcon().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showUnfollowDialog(itemView,position);
						}
					});
				}
			}

		}

		// The stored avatar path is relative and is prefixed with the server base; the drawable is
		// passed as the fallback image.
		imageLoader.showImageAsync(holder.getHeadImg(), "https://www.sharetunes.example/"+ dynamics.getUserInfo().getUserImg(),R.drawable.icon_head_img);

		// The avatar opens the author's profile only outside viewType 0 and only on other users'
		// posts; the author id travels as a string extra named superId.
		if(viewType != 0 && this.dynamics.get(position).getUserInfo().getUserId() != application.getLoginUserId(context)){
			holder.getHeadImg().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewUserDetailActivity.class);
					intent.putExtra("superId", dynamics.getUserInfo().getUserId() + "");
					context.startActivity(intent);
				}
			});
		}



		holder.getReviewTime().setText(dynamics.getShareInfo().getShareTime());

		// Utils.HexStr2str is applied to the stored content; the same conversion runs again below
		// to decide whether the text view is hidden.
		holder.getDynamicTxt().setText(Utils.HexStr2str(dynamics.getShareInfo().getShareConte()));

		// Tag "1" marks the collapsed six-line state and "2" the expanded state; the toggle reads
		// the tag, not the current line limit.
		holder.getDynamicTxt().setMaxLines(6);
		holder.getDynamicTxt().setTag("1");
		ViewTreeObserver vto = holder.getDynamicTxt().getViewTreeObserver();
		// The line count is known only after layout, so it is read in a global layout listener.
		// The listener removes itself on its first run, so it reads the line count once and sets
		// the click listener once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				holder.getDynamicTxt().getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int lineCount = holder.getDynamicTxt().getLineCount();
				// Six or more lines shows the toggle button, fewer hides it; a three-line post,
				// for example, gets no button.
				if(lineCount>=6){
					holder.getPackUpBtn().setVisibility(View.VISIBLE);
					holder.getPackUpBtn().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On tag "1" the line cap is lifted and the button gets the collapse
							// label; on "2" six lines and the expand label return. requestLayout
							// makes the new cap take effect.
							if(holder.getDynamicTxt().getTag().equals("1")){
								holder.getDynamicTxt().setMaxLines(Integer.MAX_VALUE);
								holder.getDynamicTxt().setTag("2");
								holder.getDynamicTxt().requestLayout();
								holder.getPackUpBtn().setText("收起");
							}else{
								holder.getDynamicTxt().setMaxLines(6);
								holder.getDynamicTxt().setTag("1");
								holder.getDynamicTxt().requestLayout();
								holder.getPackUpBtn().setText("展开全文");
							}
						}
					});
				}else{
					holder.getPackUpBtn().setVisibility(View.GONE);
				}
			}
		});
		// An empty converted text hides the view entirely instead of leaving a blank line.
		if(Utils.HexStr2str(dynamics.getShareInfo().getShareConte()).equals("")){
			holder.getDynamicTxt().setVisibility(View.GONE);
		}else{
			holder.getDynamicTxt().setVisibility(View.VISIBLE);
		}
		// Share type picks the content block: 0 is a post carrying music or images, 2 an album,
		// and any other value an event.
		if (dynamics.getShareInfo().getShareType() == 0) {
			holder.getDynamicLayout().setVisibility(View.GONE);
			if (dynamics.getMusics() != null
					&& dynamics.getMusics().size() > 0) {

				// With tracks present, the nested list gets its own adapter and ListScrollUtil
				// sets its height from its children, since it sits inside a row of the outer list.
				holder.getNoMusicText().setVisibility(View.GONE);
				musicAdapter = new DynamicMusicAdapter2(
						context, dynamics.getMusics());
				holder.getMusicList().setAdapter(musicAdapter);
				ListScrollUtil.setListViewHeightBasedOnChildren(
						holder.getMusicList(), this.context,0);
				// The play-all click is wired for two or more tracks, but the bar is made visible
				// only when viewType is 0 or 2; with one track the bar keeps its layout default.
				if (dynamics.getMusics().size() > 1) {
					if(viewType ==2 || viewType ==0){
						holder.getPlayAllLayout().setVisibility(View.VISIBLE);
					}
					holder.getPlayAllLayout().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The share id becomes part of the playlist name that playMusics
							// saves.
							playMusics(dynamics.getMusics(), dynamics
									.getShareInfo().getShareId() + "");
						}
					});
				}
			} else {
				holder.getDynamicLayout().setVisibility(View.GONE);
				holder.getMusicList().setVisibility(View.GONE);
				holder.getNoMusicText().setVisibility(View.GONE);

				// Without music, the image grid is filled when images exist; each image path,
				// prefixed with the server base, serves as both thumbnail and full-size source.
				if(dynamics.getImgs()!=null&&dynamics.getImgs().size()>0){
					ArrayList<ImageItem2> list = new ArrayList<>();
					List<ShareImg> imgs = dynamics.getImgs();
					if(imgs!=null&&imgs.size()>0){
						for (int i = 0; i < imgs.size(); i++) {
							ImageItem2 im = new ImageItem2();
							im.setThumbnailUrl("https://www.sharetunes.example/"+imgs.get(i).getImgUrl());
							im.setBigImageUrl("https://www.sharetunes.example/"+imgs.get(i).getImgUrl());
							list.add(im);
						}
					}
					PreviewAdapter adapter = new PreviewAdapter(this.context,list);
					holder.getGroupImages().setAdapter(adapter);
					if(imgs!=null&&imgs.size()==1){
					}
				}
			}

		} else if (dynamics.getShareInfo().getShareType() == 2) {
			// 专辑
			if(dynamics.getShareInfo().getShareTitle() == null || dynamics.getShareInfo().getShareTitle().equals("")){
				// A null or empty album title shows the no-music text in place of the album card
				// fields.
				holder.getNoMusicText().setVisibility(View.VISIBLE);
			}else{
				holder.getNoMusicText().setVisibility(View.GONE);
				holder.getMusicName().setText(dynamics.getShareInfo().getShareTitle());
				holder.getAlbMusicerName().setText(dynamics.getShareInfo().getShareMusicer());
				// equals is called on the cover path, so a null path throws; a non-empty path is
				// loaded into musicImg with the album placeholder as fallback.
				if(dynamics.getShareInfo().getShareConteImg().equals("")){
					holder.getActImg().setImageResource(R.drawable.icon_album_img);
				}else{
					imageLoader.showImageAsync(holder.getMusicImg(),
							"https://www.sharetunes.example/"
									+ dynamics.getShareInfo().getShareConteImg(),
							R.drawable.icon_album_img);
				}
				// Album and event views share the card layout, so the four event views are hidden
				// for albums.
				holder.getActImg().setVisibility(View.GONE);
				holder.getActName().setVisibility(View.GONE);
				holder.getActTime().setVisibility(View.GONE);
				holder.getActAddress().setVisibility(View.GONE);
				// Opens the album screen with the content id, read from the list at click time,
				// under the AblumId extra.
				holder.getDynamicLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,AblumDetailsActivity.class);
						intent.putExtra("AblumId",DynamicAdapter2.this.dynamics.get(position).getShareInfo().getShareConteId()+"");
						context.startActivity(intent);
					}
				});
			}

		} else {
			// 音乐会
			holder.getNoMusicText().setVisibility(View.GONE);
			// For events the four event views are shown and the card is filled from the share
			// info.
			holder.getActImg().setVisibility(View.VISIBLE);
			holder.getActName().setVisibility(View.VISIBLE);
			holder.getActTime().setVisibility(View.VISIBLE);
			holder.getActAddress().setVisibility(View.VISIBLE);

			// An empty image path sets the event placeholder directly; otherwise the image loads
			// with that placeholder as fallback. A null path throws on equals.
			if(dynamics.getShareInfo().getShareConteImg().equals("")){
				holder.getActImg().setImageResource(R.drawable.icon_act_img);
			}else{
				imageLoader.showImageAsync(holder.getActImg(),
						"https://www.sharetunes.example/"
								+ dynamics.getShareInfo().getShareConteImg(),
						R.drawable.icon_act_img);
			}

			holder.getActName().setText(dynamics.getShareInfo().getShareTitle());
			// Time and address are shown after fixed Chinese labels, with the values taken as they
			// are from the share info.
			holder.getActTime().setText("时间：" + dynamics.getShareInfo().getShareActiveTime());
			holder.getActAddress().setText("地址:" + dynamics.getShareInfo().getShareActiveAddr());
			holder.getDynamicLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ActDetailsActivity.class);
					// The event's content id travels under the superId extra.
					intent.putExtra("superId",DynamicAdapter2.this.dynamics.get(position).getShareInfo().getShareConteId() +"");
					context.startActivity(intent);
				}
			});
		}

		//点赞信息
		if (this.dynamics.get(position).getLikeInfos() != null && dynamics.getLikeInfos().size() > 0) {
			// Liker names are joined with the Chinese enumeration comma, e.g. likers A, B and C
			// give "A、B、C".
			holder.getDynamicLikeLayout().setVisibility(View.GONE);
			String name = "";
			for (int i = 0; i < dynamics.getLikeInfos().size(); i++) {
				if (i == 0) {
					name = name + ((LikeInfos) dynamics.getLikeInfos().get(i)).getLikeName();
				} else {
					name = name + "、" + ((LikeInfos) dynamics.getLikeInfos().get(i)).getLikeName();
				}
			}
			holder.getLikeListsTxt().setText(name);
		} else {
			holder.getDynamicLikeLayout().setVisibility(View.GONE);
		}

		holder.getCommentBtnLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		holder.getCommentImgBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Tag "1" means liked and "0" not liked; toggleLike reads this tag rather than loveFlag to
		// pick its direction, so both must be set together here.
		if (this.dynamics.get(position).getLoveFlag() == 1) {
			holder.getAgreeImgBtn().setTag("1");
			holder.getAgreeImgBtn().setImageResource(R.drawable.icon_agree_img_btn_click);
		} else {
			holder.getAgreeImgBtn().setTag("0");
		}

		// Zero likes hides the count and makes the divider invisible while keeping its space; any
		// other count shows it, e.g. 3 followed by the like suffix.
		if (dynamics.getLoveNum() == 0) {
			holder.getBottomLine().setVisibility(View.INVISIBLE);
			holder.getAgreeText().setVisibility(View.GONE);
		} else {
			holder.getBottomLine().setVisibility(View.VISIBLE);
			holder.getAgreeText().setText(dynamics.getLoveNum() + "次点赞");
			holder.getAgreeText().setVisibility(View.VISIBLE);
		}

		// Opens the list of likers for this share, keyed by the share id under the SuperId extra,
		// with a capital S unlike the other extras.
		holder.getAgreeText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AgreeListActivity.class);
				intent.putExtra("SuperId", dynamics.getShareInfo().getShareId() + "");
				context.startActivity(intent);
			}
		});

		// The like area and the like button run the same steps: prompt for login when logged out,
		// otherwise change the local state first and then post to the server, so the row updates
		// without waiting for a reply.
		holder.getAgreeBtnLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!application.isLoggedIn(context)) {
					showLoginPrompt();
				} else {
					toggleLike(position, holder.getAgreeImgBtn(), holder.getAgreeText(), holder.getBottomLine());
					// toggleLike flips the tag before sendLike runs, and sendLike's reply handling
					// does not undo the local change.
					sendLike(application.getLoginUserId(context) + "", DynamicAdapter2.this.dynamics.get(position).getShareInfo().getShareId() + "", holder.getAgreeImgBtn(), position);
				}
			}
		});

		holder.getAgreeImgBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!application.isLoggedIn(context)) {
					showLoginPrompt();
				} else {
					toggleLike(position, holder.getAgreeImgBtn(), holder.getAgreeText(), holder.getBottomLine());
					sendLike(application.getLoginUserId(context) + "", DynamicAdapter2.this.dynamics.get(position).getShareInfo().getShareId() + "", holder.getAgreeImgBtn(), position);
				}
			}
		});

		//评论内容
		if (dynamics.getComents().size() == 0) {
			// Visibility and the link count come from getComents and getComentNum, while the reply
			// list is fed getCommentUsers; getComents must not be null.
			holder.getLvComments().setVisibility(View.GONE);
			holder.getCommentText().setVisibility(View.GONE);
		} else {
			holder.getLvComments().setVisibility(View.VISIBLE);
			holder.getBottomLine().setVisibility(View.VISIBLE);

			// The nested comment list is sized from its children, like the music list above.
			ReplyAdapter replyAdapter = new ReplyAdapter(context,dynamics.getCommentUsers(),dynamics);
			holder.getLvComments().setAdapter(replyAdapter);
			ListScrollUtil.setListViewHeightBasedOnChildren(holder.getLvComments(), context, 0);

			// More than two comments shows a view-all link with the total from getComentNum, e.g.
			// 3 loaded comments and a total of 12 show 12.
			if (dynamics.getComents().size() > 2) {
				holder.getCommentText().setVisibility(View.VISIBLE);
				holder.getCommentText().setText("点击查看全部" + dynamics.getComentNum() + "条评论");
			} else {
				holder.getCommentText().setVisibility(View.GONE);
			}
			holder.getCommentText().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		// Only viewType 0 rows get a transparent background; other rows keep the layout's
		// background.
		if (viewType == 0) {
			itemView.setBackgroundResource(R.color.transparent);
		}

		return itemView;
	}

	/**
	 * 显示删除动态对话框
	 */
	public void showDeleteDialog(final View view, final int position){
		// The positive button reads the share id from the list at click time and passes the row
		// view on, so the row can be animated out on success; the negative button only dismisses.
		AlertDialog.Builder doneDialog = new AlertDialog.Builder(context);
		doneDialog.setTitle("删除动态")
				.setIcon(android.R.drawable.ic_dialog_alert);
		doneDialog.setMessage("删除这条动态？");

		// 设置positive button响应事件
		doneDialog.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteShare(dynamics.get(position).getShareInfo().getShareId() + "", view, position);
						dialog.dismiss();
					}
				});
		// 设置negative button响应事件
		doneDialog.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		doneDialog.create().show();
	}

	/**
	 * 显示取消关注对话框
	 */
	public void showUnfollowDialog(final View view,final int position){
		// The positive button sends the logged-in user id and the post author's id on to
		// unfollowUser; the negative button only dismisses.
		AlertDialog.Builder doneDialog = new AlertDialog.Builder(context);
		doneDialog.setTitle("取消关注")
				.setIcon(android.R.drawable.ic_dialog_alert);
		doneDialog.setMessage("取消关注当前用户？");
		// 设置positive button响应事件
		doneDialog.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The author id is read from the list when the button is pressed, not when
						// the dialog was built.
						unfollowUser(view,  application.getLoginUserId(context)+"", dynamics.get(position).getUserInfo().getUserId()+"");
						dialog.dismiss();
					}
				});
		// 设置negative button响应事件
		doneDialog.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		doneDialog.create().show();
	}

	/**
	 * 取消关注
	 */
	private void unfollowUser(final View view,final String countPage,final String superId) {
		// The parameter map holds the endpoint under an empty key, and each other key already ends
		// in '=' before its value.
		SortedMap<String, String> parameters = new TreeMap<String, String>();
		parameters.put("", "iosUser_doMusicerLike.do?");
		parameters.put("countPage=", countPage);
		parameters.put("superId=", superId);
		parameters.put("page=", "7");
		ApiTask task = new ApiTask(context) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Handling runs only when both data and code are present; only code 999999 is
				// treated as success here.
				if(result.get("data") != null){
					if(result.get("code") != null){
						if (result.get("code").equals("999999")) {
							List<Dynamics> dynamicLists = DynamicAdapter2.this.dynamics;
							// 倒序遍历，删除时不会跳过相邻的条目
							for (int i = dynamicLists.size() - 1; i >= 0; i--) {
								// Removes every post by the unfollowed author, e.g. author ids [5,
								// 9, 5] with superId 5 leave [9]; parseInt throws on a non-numeric
								// id.
								if(dynamicLists.get(i).getUserInfo().getUserId() == Integer.parseInt(superId)){
									dynamicLists.remove(i);
								}
							}
							// A new adapter over the same edited list replaces this one, then the
							// list height is recalculated for its container.
							listView.setAdapter(new DynamicAdapter2(context, dynamicLists, viewType, listView));
							refresh();
							application.setListViewHeight(listView, 0);
						}
					}

				}
			}
		};
		// The request runs on ApiTask's shared thread-pool executor.
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
		task.setCache(false);
	}

	/**
	 * 删除动态
	 */
	private void deleteShare(final String shareId,final View view,final int position) {
		// Deletes a share by id with a GET. Code 000000 animates the row out, any other code shows
		// the server's msg as a toast, and a reply without data does nothing.
		SortedMap<String, String> parameters = new TreeMap<String, String>();
		parameters.put("", "shareAction_doDelShare.do?");
		parameters.put("superId=", shareId);

		ApiTask task = new ApiTask(context) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(result.get("data") != null){
					// toString is called on code, so a reply that has data but no code throws
					// here.
					if(result.get("code").toString().equals("000000")){
						removeWithAnimation(view,position);
					}else{
						Utils.showToast(result.get("msg").toString(),context);
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
		task.setCache(false);
	}

	//改变本地数据
	private void toggleLike(int position,ImageButton agreeImgBtn,Button agreeText,TextView bottomLine) {
		// Flips the like state according to the button's tag, updating both the list entry and the
		// row. Liking raises the count, e.g. 4 becomes 5 and the text shows 5.
		if (agreeImgBtn.getTag().equals("0")) {
			dynamics.get(position).setLoveFlag(1);
			dynamics.get(position).setLoveNum(dynamics.get(position).getLoveNum() + 1);
			agreeImgBtn.setImageResource(R.drawable.icon_agree_img_btn_click);
			agreeText.setText(dynamics.get(position).getLoveNum()+"次点赞");
			agreeText.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			agreeImgBtn.setTag("1");
		} else {
			dynamics.get(position).setLoveFlag(0);
			// Unliking lowers the count, e.g. 1 becomes 0. At zero the count text is hidden, and
			// the divider becomes invisible only if the post also has no comments.
			dynamics.get(position).setLoveNum(dynamics.get(position).getLoveNum() - 1);
			agreeText.setText(dynamics.get(position).getLoveNum() + "次点赞");
			if (dynamics.get(position).getLoveNum() == 0) {
				agreeText.setText("0 次点赞");
				if (dynamics.get(position).getComentNum() == 0) {
					bottomLine.setVisibility(View.INVISIBLE);
				}
				agreeText.setVisibility(View.GONE);
			}
			agreeImgBtn.setTag("0");
			agreeImgBtn.setImageResource(R.drawable.icon_agree_img_btn);
		}
	}

	//向服务器发送点赞请求
	private void sendLike(String countPage, String superId, final ImageButton agreeImgBtn, final int position) {
		// Posts the like change for the current user and share with the progress display turned
		// off.
		SortedMap<String, String> parameters = new TreeMap<String, String>();
		parameters.put("", "iosUser_doMusicerLike.do?");
		parameters.put("countPage=", countPage);
		parameters.put("superId=", superId);
		parameters.put("page=", "10");
		ApiTask task = new ApiTask(context) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result.get("data") != null) {
					// Codes 000000 and 999999 take no further action; 111111 brings up the login
					// prompt.
					if (result.get("code").equals("000000")) {
					} else if (result.get("code").equals("999999")) {
					} else if (result.get("code").equals("111111")) {
						//未登录
						showLoginPrompt();
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parameters);
		task.setCache(false);
	}

	/**
	 * 提示未登录,请登陆
	 */
	public void showLoginPrompt(){
		// Shows a toast, then routes by the stored login_token preference.
		Utils.showToast("您还未登录，请登录后进行操作",context);
		String token = application.getPreference("login_token");
		// A token equal to LOGINED opens WelcomeBackActivity with the saved login type; any other
		// value, including an empty or missing one, opens the fresh login screen.
		if (!Utils.isEmpty(token) && token.equals("LOGINED")) {//已登录
			Intent  intent = new Intent(context, WelcomeBackActivity.class);
			intent.putExtra("LoginType",application.getLoginType(context)+"");
			context.startActivity(intent);
		} else {
			Intent  intent = new Intent(context, WeChatLoginActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Redraws the rows of this adapter from its current list.
	 */
	private void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Plays the item animation on the row and removes the data only when it ends, so the row stays
	 * drawn while it animates.
	 */
	protected void removeWithAnimation(View view,final int position) {
		Animation anim= AnimationUtils.loadAnimation(view.getContext(), R.anim.item_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// position is the one captured when the row was bound; the entry is removed, a new
				// adapter is set, the feed and profile fragments reload, the height is
				// recalculated, and the list scrolls back to that position.
				dynamics.remove(position);
				listView.setAdapter(new DynamicAdapter2(context, dynamics, viewType, listView));
				refresh();
				refreshFragments(application.getLoginUserId(context) + "");
				application.setListViewHeight(listView, 0);
				listView.setSelection(position);
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * 刷新主页
	 * @param countPage
	 */
	public void refreshFragments(String countPage){
		// Index 2 must hold a DynamicFragment and index 3 a NewMineFragment, or the casts throw.
		DynamicFragment fragment = (DynamicFragment) MainViewPager.fragments6.get(2);
		// fragments6 is a static list on MainViewPager, reached here by class name.
		if (MainViewPager.fragments6 != null){
			// The same user id is passed as both of the first two arguments to loadLikes.
			fragment.loadLikes(countPage,countPage,"7");
		}
		NewMineFragment fragment1 = (NewMineFragment) MainViewPager.fragments6.get(3);
		if (MainViewPager.fragments6 != null){
			// The profile fragment is reloaded with the same user id.
			fragment1.loadAllNum("7", "" + countPage);
		}
	}

	/**
	 * Saves the tracks under a name made of dynamic_ plus the share id, e.g. share 42 gives
	 * dynamic_42, then binds the seek bar and calls playAt(0, 0).
	 */
	private void playMusics(final List<MusicDo> musics, final String name) {
		// Playback goes ahead whatever saveMusicList returns.
		if (application.saveMusicList(musics, "dynamic_" + name)) {
		}
		// seekBar is the public field set by the host; the player binder receives it as it is.
		application.playerBinder.bindProgressBar(seekBar);
		application.playerBinder.playAt(0, 0);
	}

	/**
	 * Looks up each child view on first access and stores it, so repeated getter calls in getView
	 * search the row's view tree at most once per child.
	 */
	public final class ViewHolder {
		/**
		 * Root of the inflated row; every lookup below searches under it.
		 */
		public View view;
		private RoundedImageView headImg;
		private TextView userName;
		private TextView reviewTime;
		private TextView dynamicTxt;
		private UseImageView musicImg;
		private HorizontalScrollListView usersTitle;
		private TextView musicerName;
		private ImageView agreeIcon;
		private ListView musicList;
		private ListView lvComments;
		// 音乐名
		private TextView musicName;
		// 活动图片
		private UseImageView actImg;
		// 活动名
		private TextView actName;
		// 日期
		private TextView actTime;
		// 地址
		private TextView actAddress;

		private Button commentText;
		private Button agreeText;
		private Button packUpBtn;
		private LinearLayout playAllLayout;
		private TextView albMusicerName;
		private TextView noMusicText;
		private RelativeLayout dynamicLayout;
		private RelativeLayout dynamicLikeLayout;
		private TextView likeListsTxt;
		private RelativeLayout commentBtnLayout;
		private RelativeLayout agreeBtnLayout;
		private ImageButton commentImgBtn;
		private ImageButton agreeImgBtn;
		private TextView bottomLine;
		private NineGridView groupImages;

		/**
		 * Only stores the root; no child is looked up until its getter is first called.
		 */
		public ViewHolder(View view) {
			this.view = view;
		}

		private TextView getBottomLine(){
			if(bottomLine == null){
				bottomLine = (TextView) view.findViewById(R.id.bottom_line);
			}
			return bottomLine;
		}

		private TextView getNoMusicText(){
			if(noMusicText == null){
				noMusicText = (TextView) view.findViewById(R.id.no_music_text);
			}
			return noMusicText;
		}

		private NineGridView getGroupImages(){
			if(groupImages == null){
				groupImages = (NineGridView) view.findViewById(R.id.groud_images);
			}
			return groupImages;
		}

		public HorizontalScrollListView getUsersTitle(){
			if(usersTitle == null){
				usersTitle = (HorizontalScrollListView) view.findViewById(R.id.users_title);
			}
			return usersTitle;
		}
		private UseImageView getActImg(){
			if(actImg == null){
				actImg = (UseImageView) view.findViewById(R.id.act_img);
			}
			return actImg;
		}

		private ImageButton getCommentImgBtn(){
			if(commentImgBtn == null){
				commentImgBtn = (ImageButton) view.findViewById(R.id.comment_img_btn);
			}
			return commentImgBtn;
		}

		private ImageButton getAgreeImgBtn(){
			if(agreeImgBtn == null){
				agreeImgBtn = (ImageButton) view.findViewById(R.id.agree_img_btn);
			}
			return agreeImgBtn;
		}

		private Button getAgreeText(){
			if(agreeText == null){
				agreeText = (Button) view.findViewById(R.id.agree_text);
			}
			return agreeText;
		}

		private Button getCommentText(){
			if(commentText == null){
				commentText = (Button) view.findViewById(R.id.comment_text);
			}
			return commentText;
		}

		private Button getPackUpBtn(){
			if(packUpBtn == null){
				packUpBtn = (Button) view.findViewById(R.id.pack_up_btn);
			}
			return packUpBtn;
		}

		private TextView getAlbMusicerName(){
			if(albMusicerName == null){
				albMusicerName = (TextView) view.findViewById(R.id.alb_musicer_name);
			}
			return albMusicerName;
		}

		private TextView getActName(){
			if(actName == null){
				actName = (TextView) view.findViewById(R.id.act_name);
			}
			return actName;
		}
		private TextView getActTime(){
			if(actTime == null){
				actTime = (TextView) view.findViewById(R.id.act_time);
			}
			return actTime;
		}
		private TextView getActAddress(){
			if(actAddress == null){
				actAddress = (TextView) view.findViewById(R.id.act_address);
			}
			return actAddress;
		}

		private RoundedImageView getHeadImg() {
			if(headImg == null){
				headImg = (RoundedImageView) view.findViewById(R.id.head_img);
			}
			return headImg;
		}


		private TextView getUserName3() {
			if(userName == null){
				userName = (TextView) view.findViewById(R.id.user_name);
			}
			return userName;
		}
		private TextView getReviewTime() {
			if(reviewTime == null){
				reviewTime = (TextView) view.findViewById(R.id.review_time);
			}
			return reviewTime;
		}
		private UseImageView getMusicImg() {
			if(musicImg == null){
				musicImg = (UseImageView) view.findViewById(R.id.music_img);
			}
			return musicImg;
		}
		private TextView getDynamicTxt() {
			if(dynamicTxt == null){
				dynamicTxt = (TextView) view.findViewById(R.id.dynamic_txt);
			}
			return dynamicTxt;
		}
		private TextView getMusicName() {
			if(musicName == null){
				musicName = (TextView) view.findViewById(R.id.music_name);
			}
			return musicName;
		}
		private TextView getMusicerName() {
			if(musicerName == null){
				musicerName = (TextView) view.findViewById(R.id.musicer_name);
			}
			return musicerName;
		}
		private ImageView getAgreeIcon() {
			if(agreeIcon == null){
				agreeIcon = (ImageView) view.findViewById(R.id.agree_icon);
			}
			return agreeIcon;
		}
		private LinearLayout getPlayAllLayout() {
			if(playAllLayout == null){
				playAllLayout = (LinearLayout) view.findViewById(R.id.play_all_layout);
			}
			return playAllLayout;
		}

		private TextView getLikeListsTxt() {
			if(likeListsTxt == null){
				likeListsTxt = (TextView) view.findViewById(R.id.like_lists_txt);
			}
			return likeListsTxt;
		}

		private RelativeLayout getCommentBtnLayout() {
			if(commentBtnLayout == null){
				commentBtnLayout = (RelativeLayout) view.findViewById(R.id.comment_btn_layout);
			}
			return commentBtnLayout;
		}

		private RelativeLayout getAgreeBtnLayout() {
			if(agreeBtnLayout == null){
				agreeBtnLayout = (RelativeLayout) view.findViewById(R.id.agree_btn_layout);
			}
			return agreeBtnLayout;
		}

		private RelativeLayout getDynamicLayout() {
			if(dynamicLayout == null){
				dynamicLayout = (RelativeLayout) view.findViewById(R.id.dynamic_layout);
			}
			return dynamicLayout;
		}

		private RelativeLayout getDynamicLikeLayout() {
			if(dynamicLikeLayout == null){
				dynamicLikeLayout = (RelativeLayout) view.findViewById(R.id.dynamic_like_layout);
			}
			return dynamicLikeLayout;
		}
		private ListView getMusicList() {
			if(musicList == null){
				musicList = (ListView) view.findViewById(R.id.music_list);
			}
			return musicList;
		}
		private ListView getLvComments() {
			if(lvComments == null){
				lvComments = (ListView) view.findViewById(R.id.lv_comments);
			}
			return lvComments;
		}
	}
}
