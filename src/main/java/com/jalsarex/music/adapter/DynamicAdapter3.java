/*
 * Binds a list of Dynamics posts to the rows of a ListView. getView inflates a row, caches its
 * child views in a ViewHolder, and fills in the author, text, attached music or images, album or
 * activity, likes and comments, choosing by the post's share type and by the adapter's type value.
 * Row controls hand off to the hosting DynamicFragment, start other activities, open dialogs or
 * send ApiTask requests. The dynamics list is shared state: toggleLove edits its entries in place,
 * removeUserDynamics and animateRemove remove entries from it, and update or notifyDataSetChanged
 * redraws the rows afterwards. Delete and unfollow each show a confirm dialog, send a request, and
 * change the list only when the response carries their matching success code.
 */
package com.jalsarex.music.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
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
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.SubMusic;
import com.jalsarex.music.entity.model.ShareImg;
import com.jalsarex.music.fragment.DynamicFragment;
import com.jalsarex.music.ui.bubble.BubblePopup;
import com.jalsarex.music.ui.images.ninegrid.ImageItem2;
import com.jalsarex.music.ui.images.ninegrid.NineGridView;
import com.jalsarex.music.ui.images.ninegrid.preview.PreviewAdapter;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.HorizontalScrollListView;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 动态列表适配器
 */
public class DynamicAdapter3 extends BaseAdapter {
    /**
     * animateRemove uses this ListView to install a fresh adapter and restore the scroll position
     * after a row is deleted.
     */
    private ListView listView;
    /**
     * 动态列表的音乐列表
     */
    private DynamicMusicAdapter2 musicAdapter = null;
    /** 动态列表数据 */
    private List<Dynamics> dynamics;
    /** 列表类型 */
    private int type ;
    private DynamicFragment fragment;
    private JalsarexApplication app ;
    private LayoutInflater inflater;
    /**
     * Handed to the player binder in playMusicList as its progress bar, so it must be assigned
     * from outside before playback starts.
     */
    public SeekBar seekBar;
    /** 异步加载图片  */
    private AsyncImageLoader imageLoader;
    /**
     * One bubble shared by every row. Each long-press gives it new content and shows it over the
     * pressed text.
     */
    private BubblePopup popup ;

    /**
     * 动态模块初始化音乐动态列表适配器
     * @param f 所属的动态页面
     * @param dyMusics 动态列表数据
     */
    public DynamicAdapter3(DynamicFragment f,List<Dynamics> dyMusics,int type,ListView listView) {
        super();
        this.fragment = f;
        this.dynamics = dyMusics;
        this.type = type ;
        this.listView = listView;
        imageLoader = new AsyncImageLoader(f.getActivity());
        app = (JalsarexApplication)this.fragment.getActivity().getApplicationContext() ;
        inflater = LayoutInflater.from(f.getActivity());
        popup = new BubblePopup(f.getActivity());
    }

    /**
     * Swaps in a new list reference and type, then redraws. removeUserDynamics passes the same
     * list back in after removing items from it.
     */
    public void update(List<Dynamics> dynamics,int type) {
        this.dynamics = dynamics;
        this.type = type ;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return dynamics.size();
    }
    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and builds a fresh holder, so no listener or visibility
        // state carries over from convertView.
        final View itemView = inflater.inflate(R.layout.item_fragment_dynamic, null);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        System.out.println(fragment+"DynamicAdapter加载了"+position);
        final Dynamics item = dynamics.get(position);
        // Sets the raw name first. Type 2 keeps it; other types overwrite it below with the
        // decoded remark or name.
        holder.getUserName4().setText(item.getUserInfo().getUserName());
        if(type == 2){
            holder.getAgreeIcon().setVisibility(View.GONE);
        }else{
            // A non-empty remark takes priority over the user name. getUdRemark must not return
            // null, since equals is called on it.
            if(!item.getUserInfo().getUdRemark().equals("")) {
                holder.getUserName4().setText(Utils.HexStr2str(item.getUserInfo().getUdRemark()));
            }else{
                holder.getUserName4().setText(Utils.HexStr2str(item.getUserInfo().getUserName()));
            }
            if(dynamics.get(position).getUserInfo().getTitle()!=null&&dynamics.get(position).getUserInfo().getTitle().size()>0){
            }
            // On the viewer's own post, the more icon opens the delete dialog. On other posts it
            // opens the unfollow dialog, unless the host is NewUserDetailActivity.
            if(dynamics.get(position).getUserInfo().getUserId() == app.getLoginUserId(fragment.getActivity())){
                holder.getAgreeIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("button", "more");
                        MobclickAgent.onEvent(fragment.getActivity(),"movementCell_button_click",map);
                        showDeleteDialog(itemView, position);
                    }
                });
            }else{
            	// getClass() with == matches only that exact activity class; a subclass of it
            	// would get the visible icon.
            	if(fragment.getActivity().getClass() == NewUserDetailActivity.class){
            		holder.getAgreeIcon().setVisibility(View.GONE);
            	}else{
            		holder.getAgreeIcon().setVisibility(View.VISIBLE);
            		holder.getAgreeIcon().setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				HashMap<String, String> map = new HashMap<String, String>();
            				map.put("button", "more");
            				MobclickAgent.onEvent(fragment.getActivity(),"movementCell_button_click",map);
            				showUnfollowDialog(itemView, position);
            			}
            		});
            	}
            }
        }
        imageLoader.showImageAsync(holder.getHeadImg(), "https://www.music-share.example/" + item.getUserInfo().getUserImg(), 
				R.drawable.icon_head_img);
        // The avatar opens the user detail screen only outside type 0 and only for other users'
        // posts. The user id is passed as a string extra "superId".
        if(type != 0 && dynamics.get(position).getUserInfo().getUserId() != app.getLoginUserId(fragment.getActivity())){
        	holder.getHeadImg().setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(fragment.getActivity(),NewUserDetailActivity.class);
        			intent.putExtra("superId",""+item.getUserInfo().getUserId());
        			fragment.startActivity(intent);
        		}
        	});
        }
        //设置发布时间
        holder.getReviewTime().setText(item.getShareInfo().getShareTime());
        //设置动态内容
        holder.getDynamicTxt().setText(Utils.HexStr2str(item.getShareInfo().getShareConte()));
        //设置最多显示6行
        holder.getDynamicTxt().setMaxLines(6);
        // The tag tracks the fold state: "1" means collapsed at six lines, "2" means expanded. The
        // pack-up button reads it to decide which way to toggle.
        holder.getDynamicTxt().setTag("1");
        // This listener runs on the first layout pass, checks the line count and then removes
        // itself. Once the text is expanded it still has at least 6 lines, so the button stays
        // visible and can collapse it again.
        holder.getDynamicTxt().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.getDynamicTxt().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //动态文字内容不少于6行，显示全文按钮
                if (holder.getDynamicTxt().getLineCount() >= 6) {
                    holder.getPackUpBtn().setVisibility(View.VISIBLE);
                    holder.getPackUpBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //展开操作
                            if (holder.getDynamicTxt().getTag().equals("1")) {
                                // Expanding lifts the line cap completely, and requestLayout makes
                                // the row re-measure to the new height.
                                holder.getDynamicTxt().setMaxLines(Integer.MAX_VALUE);
                                holder.getDynamicTxt().setTag("2");
                                holder.getDynamicTxt().requestLayout();
                                holder.getPackUpBtn().setText("收起");
                            } else {//收起操作
                                // Collapsing restores the six-line cap and tag "1", so the next
                                // click expands the text again.
                                holder.getDynamicTxt().setMaxLines(6);
                                holder.getDynamicTxt().setTag("1");
                                holder.getDynamicTxt().requestLayout();
                                holder.getPackUpBtn().setText("展开全文");
                            }
                        }
                    });
                } else {
                    holder.getPackUpBtn().setVisibility(View.GONE);
                }
            }
        });
        // Long-press shows a copy bubble above the text. The copy button puts the decoded share
        // content on the clipboard, then dismisses the bubble.
        holder.getDynamicTxt().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View contentView = inflater.inflate(R.layout.popwindow_copy_btn,null);
                popup.setBubbleView(contentView);
                popup.showBubble(v,Gravity.TOP,0.0F);
                Button copy_btn = (Button)contentView.findViewById(R.id.copy_btn);
                copy_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With SDK_INT above 11 the content ClipboardManager and ClipData are
                        // used; level 11 and below use the older text ClipboardManager.
                        if (Build.VERSION.SDK_INT > 11) {
                            ClipboardManager clip = (ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText("dynamic_txt",Utils.HexStr2str(item.getShareInfo().getShareConte())));
                        } else {
                            android.text.ClipboardManager clip = (android.text.ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setText(Utils.HexStr2str(item.getShareInfo().getShareConte()));
                        }
                        Utils.showToast("文字已成功复制到粘贴板",fragment.getActivity());
                        popup.dismiss();
                    }
                });
                // Returning true consumes the long-press, so no other long-click handling runs
                // after the bubble appears.
                return true;
            }
        });

        //文字为空时隐藏动态文字
        if(Utils.HexStr2str(item.getShareInfo().getShareConte()).equals("")){
            holder.getDynamicTxt().setVisibility(View.GONE);
        }else{
            holder.getDynamicTxt().setVisibility(View.VISIBLE);
        }
        //设置动态图片或音乐是否显示
        if(item.getShareInfo().getShareType() == 0){//分享音乐
            holder.getDynamicLayout().setVisibility(View.GONE);//动态图片父控件影藏
            if(item.getMusics() != null && item.getMusics().size()>0){//动态含有音乐列表
                holder.getNoMusicText().setVisibility(View.GONE);//无音乐文档图标
                // A new music adapter is built per row from the post's own song list.
                musicAdapter = new DynamicMusicAdapter2(fragment.getActivity(),item.getMusics());
                holder.getMusicList().setAdapter(musicAdapter);//适配音乐列表
                // The song list is a ListView nested inside a list row; its height is set through
                // the application's helper after the adapter is attached.
                app.setListViewHeight(holder.getMusicList(), 0);

                // The play-all bar is considered only when the post has at least two songs, and is
                // made visible only for types 2 and 0.
                if(item.getMusics().size()>1){//音乐列表要大于1，才显示播放全部按钮
                	if(type == 2 || type == 0){
                		holder.getPlayAllLayout().setVisibility(View.VISIBLE);//播放全部父布局可见
                	}
                	holder.getPlayAllLayout().setOnClickListener(new View.OnClickListener() {
                		@Override
                		public void onClick(View v) {
                		}
                	});
                }
            }else{
                holder.getMusicList().setVisibility(View.GONE);//音乐列表影藏
                holder.getNoMusicText().setVisibility(View.GONE);
                if(item.getImgs() != null && item.getImgs().size()>0) {//动态含有图片
                    // Each ShareImg becomes one ImageItem2 that uses the same resolved URL as both
                    // thumbnail and full image. For example, three images give three items for the
                    // preview grid.
                    ArrayList<ImageItem2> list = new ArrayList<>();
                    List<ShareImg> imgs = item.getImgs();
                    if(imgs!=null && imgs.size()>0) {
                        for (int i = 0 ; i< imgs.size(); i++){
                            ImageItem2 imageItem = new ImageItem2();
                            imageItem.setThumbnailUrl("https://www.music-share.example/" +imgs.get(i).getImgUrl());
                            imageItem.setBigImageUrl("https://www.music-share.example/" +imgs.get(i).getImgUrl());
                            list.add(imageItem);
                        }
                    }
                    holder.getGridImages().setAdapter(new PreviewAdapter(fragment.getActivity(), list));
                    if(imgs !=null && imgs.size() == 1) {
                    }
                }
            }
        }else if(item.getShareInfo().getShareType() == 2){//分享专辑
        	// A missing or empty album title shows the no-music text instead of album details.
        	if(item.getShareInfo().getShareTitle() ==null || item.getShareInfo().getShareTitle().equals("")){
        		holder.getNoMusicText().setVisibility(View.VISIBLE);
        	}else{
        		holder.getNoMusicText().setVisibility(View.GONE);
        		holder.getMusicName().setText(item.getShareInfo().getShareTitle());
        		holder.getAlbMusicerName().setText(item.getShareInfo().getShareMusicer());
        		// getShareConteImg must not be null here, since equals is called on it.
        		if(item.getShareInfo().getShareConteImg().equals("")){
        			holder.getActImg().setImageResource(R.drawable.icon_album_img);
        		}else{
        			imageLoader.showImageAsync(holder.getMusicImg(), "https://www.music-share.example/" + item.getShareInfo().getShareConteImg(), 
        					R.drawable.icon_album_img);
        		}
        		// Album posts reuse the share card but hide the activity-only image, time, address
        		// and name views.
        		holder.getActImg().setVisibility(View.GONE);//隐藏图片、时间、地址
            holder.getActTime().setVisibility(View.GONE);
            holder.getActAddress().setVisibility(View.GONE);
            holder.getActName().setVisibility(View.GONE);
        		
        		// The album id is read from the list when the click happens, not when the row is
        		// bound.
        		holder.getDynamicLayout().setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				//专辑详情
        				Intent intent = new Intent(fragment.getActivity(), AblumDetailsActivity.class);
        				intent.putExtra("AblumId", ""+dynamics.get(position).getShareInfo().getShareConteId());
        				fragment.startActivity(intent);
        			}
        		});
        	}
        }else{//分享活动
            holder.getNoMusicText().setVisibility(View.GONE);
            // The activity views are made visible again because the album branch hides these same
            // views.
            holder.getActImg().setVisibility(View.VISIBLE);//先显示图片、时间、地址
            holder.getActTime().setVisibility(View.VISIBLE);
            holder.getActAddress().setVisibility(View.VISIBLE);
            holder.getActName().setVisibility(View.VISIBLE);
            if(item.getShareInfo().getShareConteImg().equals("")){
                holder.getActImg().setImageResource(R.drawable.icon_act_img);
            }else{
                imageLoader.showImageAsync(holder.getActImg(), "https://www.music-share.example/" + item.getShareInfo().getShareConteImg(),
                        R.drawable.icon_act_img);
            }

            holder.getActName().setText(item.getShareInfo().getShareTitle());//活动名称
            // The labels are prefixed in Chinese: "时间：" means time and "地址:" means address.
            holder.getActTime().setText("时间："+item.getShareInfo().getShareActiveTime());//活动时间
            holder.getActAddress().setText("地址:"+item.getShareInfo().getShareActiveAddr());//活动地址
            //点击分享内容到达活动详情
            holder.getDynamicLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(),ActDetailsActivity.class);
                    // Unlike album clicks, which pass "AblumId", the activity detail screen
                    // receives its id as "superId".
                    intent.putExtra("superId",""+dynamics.get(position).getShareInfo().getShareConteId());
                    fragment.startActivity(intent);
                }
            });
        }
        //设置点赞列表
        if(dynamics.get(position).getLikeInfos() != null && item.getLikeInfos().size()>0) {
        	holder.getDynamicLikeLayout().setVisibility(View.GONE);
        	String likeListsTxt = "";
        	for(int i = 0 ;i<item.getLikeInfos().size();i++){
        		if(i == 0){
        			likeListsTxt += item.getLikeInfos().get(i).getLikeName();
        		}else{
        			likeListsTxt += ("、"+item.getLikeInfos().get(i).getLikeName());
        		}
        	}
        	holder.getLikeListsTxt().setText(likeListsTxt);
        }else{
        	holder.getDynamicLikeLayout().setVisibility(View.GONE);
        }
        
        // The comment layout, the comment icon and the "see all" text all route to the fragment's
        // onCommentClick with this row's position.
        holder.getCommentBtnLayout().setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			  fragment.onCommentClick(position);
		}
	});
          //评论图片按钮点击事件
       holder.getCommentImgBtn().setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
              fragment.onCommentClick(position);
           }
       });
        
        //根据点赞状态设置点赞按钮
        if(dynamics.get(position).getLoveFlag() == 1){//该条动态已点赞,按钮设置高亮状态
        	holder.getAgreeImgBtn().setTag("1");
        	holder.getAgreeImgBtn().setImageResource(R.drawable.icon_agree_img_btn_click);
        }else{//该条动态未点赞
        	holder.getAgreeImgBtn().setTag("0");
        }
        //设置点赞显示数量
        if(item.getLoveNum() == 0){//底部线条隐藏，文本隐藏
        	holder.getBottomLine().setVisibility(View.INVISIBLE);
        	holder.getAgreeText().setVisibility(View.GONE);
        }else{
        	holder.getBottomLine().setVisibility(View.VISIBLE);
        	// The count is shown as the number followed by "次点赞", meaning "likes"; for example, 5
        	// likes shows "5次点赞".
        	holder.getAgreeText().setText(item.getLoveNum()+"次点赞");
        	holder.getAgreeText().setVisibility(View.VISIBLE);
        }
        //按钮显示点赞者列表
        holder.getAgreeText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(fragment.getActivity(),AgreeListActivity.class);
                // The liker list screen receives the share id as "SuperId" with a capital S,
                // unlike the other screens' "superId".
                intent.putExtra("SuperId",""+item.getShareInfo().getShareId());
                fragment.startActivity(intent);
            }
        });
        //点赞整条按钮布局
        holder.getAgreeBtnLayout().setOnClickListener(new View.OnClickListener() {
           @Override
          public void onClick(View v) {
           //判断登录
            if(!app.isLoggedIn(fragment.getActivity())){
             showLoginPrompt();
             }else{//已登录
               //动态点赞
                toggleLove(position,holder.getAgreeImgBtn(),holder.getAgreeText(),holder.getBottomLine());
               //提交点赞请求
               requestLikeList(app.getLoginUserId(fragment.getActivity())+"",dynamics.get(position).getShareInfo().getShareId()+"",holder.getAgreeImgBtn(),position);
            }
          }
        });
        //点赞按钮
        holder.getAgreeImgBtn().setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//判断登录
        		if(!app.isLoggedIn(fragment.getActivity())){
        			showLoginPrompt();
        		}else{//已登录
        			//动态点赞
        			toggleLove(position,holder.getAgreeImgBtn(),holder.getAgreeText(),holder.getBottomLine());
        			//提交点赞请求
        			requestLikeList(app.getLoginUserId(fragment.getActivity())+"",dynamics.get(position).getShareInfo().getShareId()+"",holder.getAgreeImgBtn(),position);
        		}
        	}
        });
        // getComents must not return null. An empty comment list hides both the nested comment
        // list and the "see all" text.
        if(item.getComents().size() == 0) {
            holder.getCommentList().setVisibility(View.GONE);
            holder.getCommentText().setVisibility(View.GONE);
        } else {
            //评论列表
            holder.getCommentList().setVisibility(View.VISIBLE);
            holder.getBottomLine().setVisibility(View.VISIBLE);
            // The reply rows come from getCommentUsers, while the size checks use getComents.
            holder.getCommentList().setAdapter(new ReplyAdapter(fragment.getActivity(),item.getCommentUsers(),item));
            app.setListViewHeight(holder.getCommentList(), 0);
            // The "see all" text appears only when more than two comments are loaded, and shows
            // the total from getComentNum. For example, 3 comments loaded with a total of 12 gives
            // "点击查看全部12条评论".
            if(item.getComents().size()>2) {
                holder.getCommentText().setVisibility(View.VISIBLE);
                holder.getCommentText().setText("点击查看全部" + item.getComentNum() + "条评论");
            } else {
                holder.getCommentText().setVisibility(View.GONE);
            }
            holder.getCommentText().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	fragment.onCommentClick(position);
                }
            });
        }
				// Type 0 rows get a transparent background; other types keep the background from
				// the layout.
				if(type == 0){
					itemView.setBackgroundResource(R.color.transparent);
				}
				return itemView;
    }
    /**
     * Captures the row view and position so that, once deletion succeeds, animateRemove can
     * animate that view and remove that index.
     */
    public void showDeleteDialog(final View itemView, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
		builder.setTitle("删除动态").setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("删除这条动态？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
                // The guard skips the request when the list has already been emptied while the
                // dialog was open.
                if(dynamics.size()>0){
                    deleteDynamic(dynamics.get(position).getShareInfo().getShareId()+"",itemView,position);
                }
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
    }
    /**
     * Confirming sends the viewer's id as countPage and the post author's id as superId to
     * removeUserDynamics.
     */
    public void showUnfollowDialog(final View itemView, final int position) {
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.getActivity());
    	builder.setTitle("取消关注").setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setMessage("取消关注当前用户？");
    	builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int which) {
    			if(dynamics.size()>0){
    				removeUserDynamics(itemView,app.getLoginUserId(fragment.getActivity()) +"",dynamics.get(position).getUserInfo().getUserId()+"");
    			}
    			dialog.dismiss();
    		}
    	});
    	
    	builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }
    
    /**
     * 取消关注，并移除该用户的动态
     * @param superId 被取消关注的用户Id
     */
    private void removeUserDynamics(final View view, String countPage ,final String superId) {
    	// A TreeMap keeps the parameter keys in sorted order, whatever order they are put in.
    	SortedMap<Object, Object> parmas = new TreeMap<>();
    	parmas.put("", "iosUser_doMusicerLike.do?");
    	parmas.put("countPage=", countPage);
    	parmas.put("superId=", superId);
    	parmas.put("page=", "7");
    	final ApiTask apitask = new ApiTask(fragment.getActivity()) {
    		@Override
    		protected void onPostExecute(final JSONObject result) {
    			super.onPostExecute(result);
    			if(result.get("data")!=null&&result.get("code")!=null){
    				// This request treats code "999999" as success, while deletion checks for
    				// "000000".
    				if(result.get("code").equals("999999")){
    					// listsDets is the same list object as dynamics, so removals here change
    					// the adapter's data directly.
    					List<Dynamics> listsDets = dynamics;
    					for(int i = 0;i<dynamics.size();i++){
    						// Removing at i shifts the next element down to i, so i-- makes the
    						// loop re-check that index. For example, with author ids [5,7,7,9] and
    						// superId 7, both 7s are removed and [5,9] remains.
    						if(listsDets.get(i).getUserInfo().getUserId() == Integer.parseInt(superId) ) {
    							listsDets.remove(i);
    							i--;
    						}
    					}
    					update(listsDets, type);
    					// When the unfollow removed every post, the fragment reloads its data
    					// through loadLikes with the viewer's id and page "7".
    					if (listsDets.size() == 0) {
    						fragment.loadLikes(app.getLoginUserId(fragment.getActivity())+"",app.getLoginUserId(fragment.getActivity())+"","7");
    					}
    				}
    			}
    		}
    	};
    	apitask.setHttpMethod("POST");
    	apitask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parmas);
    	apitask.setCache(false);
    }

    /**
     * Deletion is sent as a GET request. Only code "000000" starts the removal animation; any
     * other code shows the server's msg as a toast. A null data field leaves the row unchanged.
     */
    private void deleteDynamic(String superId, final View view, final int position){
        SortedMap<Object, Object> params = new TreeMap<Object,Object>();
        params.put("", "shareAction_doDelShare.do?");
        params.put("superId=",superId);
        final ApiTask apiTask = new ApiTask(fragment.getActivity()) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if(result.get("data") != null){
                    if(result.get("code").toString().equals("000000")){
                       animateRemove(view,position);
                    }else{
                        Utils.showToast(result.get("msg").toString(),fragment.getActivity());
                    }
                }
            }
        };
        apiTask.setHttpMethod("GET");
        apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        apiTask.setCache(false);
    }

    //动态点赞
	private void toggleLove(int i, ImageButton imageButton,
			Button agreeText,TextView bottomLine) {
    
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("button", "laud");
        MobclickAgent.onEvent(fragment.getActivity(),"movementCell_button_click",map);
        // Example of a like: tag "0" with 3 likes becomes flag 1, 4 likes, the text "4次点赞", and
        // tag "1".
        if(imageButton.getTag().equals("0")){//设置喜欢
        	dynamics.get(i).setLoveFlag(1);
        	dynamics.get(i).setLoveNum(dynamics.get(i).getLoveNum()+1);
            imageButton.setImageResource(R.drawable.icon_agree_img_btn_click);
            agreeText.setText(dynamics.get(i).getLoveNum()+"次点赞");
            agreeText.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            imageButton.setTag("1");
        }else{//设置取消喜欢
        	dynamics.get(i).setLoveFlag(0);
        	dynamics.get(i).setLoveNum(dynamics.get(i).getLoveNum()-1);
            agreeText.setText(dynamics.get(i).getLoveNum()+"次点赞");
            // When the count drops to zero the count text is hidden. The divider is hidden only if
            // the post also has no comments, because the comment block shares it.
            if(dynamics.get(i).getLoveNum() == 0){
                agreeText.setText("0 次点赞");
            	if(dynamics.get(i).getComentNum() == 0){
            		bottomLine.setVisibility(View.INVISIBLE);
            	}
                agreeText.setVisibility(View.GONE);
            }
            imageButton.setTag("0");
            imageButton.setImageResource(R.drawable.icon_agree_img_btn);
        }
		
	}

    //提交点赞请求
	private void requestLikeList(String countPage,String superId,ImageButton imageButton,int position){
        SortedMap<Object, Object> parmas = new TreeMap<Object, Object>();
        parmas.put("","iosUser_doMusicerLike.do?");
        parmas.put("countPage=", countPage);
        parmas.put("superId=", superId);
        parmas.put("page=", "10");
        ApiTask apitask = new ApiTask(fragment.getActivity()) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if(result.get("data")!=null){
                    if(result.get("code").equals("000000")){
                    }else if(result.get("code").equals("999999")){
                    }else if(result.get("code").equals("111111")){//用户未登录
                        showLoginPrompt();
                    }
                }
            }
        };
        apitask.setShowProgress(false);
        apitask.setHttpMethod("POST");
        apitask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, parmas);
        apitask.setCache(false);
	}
    /**
     * 提示用户登录
     */
    public void showLoginPrompt() {
        // A stored login_token equal to "LOGINED" sends the user to the welcome-back screen with
        // their login type. Any other or empty token opens the WeChat login screen.
        Utils.showToast("您还未登录，请登录后进行操作", fragment.getActivity());
        String loginToken = app.getPreference("login_token");
        if (!Utils.isEmpty(loginToken) && loginToken.equals("LOGINED")) {
            Intent intent = new Intent(fragment.getActivity(), WelcomeBackActivity.class);
            intent.putExtra("LoginType", app.getLoginType(fragment.getActivity()) + "");
            fragment.getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(fragment.getActivity(), WeChatLoginActivity.class);
            fragment.getActivity().startActivity(intent);
        }
        // Runs after startActivity, so the slide-in animation applies to whichever login screen
        // was started.
        fragment.getActivity().overridePendingTransition(R.anim.activity_down_in,R.anim.activity_hold);
    }
    private void refresh(){
      this.notifyDataSetChanged(); 
    }
    /**
     * Plays the item removal animation on the deleted row. Only when the animation ends is the
     * list changed, so the row stays on screen until the animation finishes.
     */
    protected void animateRemove(final View view,final int position) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.item_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes by the index captured when the dialog opened, so that index must still
                // point at the deleted post.
                dynamics.remove(position);
                // Installs a new adapter built on the same list, then redraws it.
                listView.setAdapter(new DynamicAdapter3(fragment,dynamics,type,listView));//重新适配listview
                refresh();
                if (dynamics.size() > 0) {
                    // The fragment's lastShareId is set to the share id of the new last post. An
                    // empty list instead triggers a reload through loadLikes.
                    fragment.lastShareId = dynamics.get(dynamics.size() - 1).getShareInfo().getShareId() + "";
                }else{
                    fragment.loadLikes(app.getLoginUserId(fragment.getActivity())+"",app.getLoginUserId(fragment.getActivity())+"","7");
                }
                fragment.notifyMineFragment(app.getLoginUserId(fragment.getActivity())+"");
                // Scrolls back to the removed index, so the list stays near where the deleted row
                // was.
                listView.setSelection(position);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * The public seekBar is bound as the player's progress bar before playAt(0, 0) is called on
     * the application's player binder.
     */
    private void playMusicList(List<SubMusic> musics, String logHeadTitle) {
        app.playerBinder.bindProgressBar(seekBar); //绑定进度条
        app.playerBinder.playAt(0, 0);
    }

    /**
     * Each getter finds its view by id on first use and keeps it in a field, so later calls for
     * the same row skip findViewById.
     */
    public final class ViewHolder {
    	/**
    	 * All getters search inside this row view, so the holder must belong to exactly one
    	 * inflated row.
    	 */
    	public View itemView;//列表item
    	private UseImageView musicImg;//专辑图片
		private RoundedImageView headImg;//个人头像
		private UseImageView actImg;//活动图片
		private LinearLayout playAllLayout;//播放全部布局
		private ListView musicList;//音乐列表
		private TextView noMusicText;//无音乐文档图标
		private TextView dynamicTxt;//动态文字
		private TextView musicName;//音乐名称
		private TextView musicerName;//音乐演奏者名称
		private TextView albMusicerName;//专辑演奏者名称
		private TextView actName;//活动名称
		private TextView actTime;//活动时间
		private TextView actAddress;//活动地址
		private TextView reviewTime;//发布时间
		private TextView userName;//用户名称
        private TextView likeListsTxt;//点赞列表文本
		private HorizontalScrollListView usersTitle;//用户头衔
		private NineGridView gridImages;//动态图片控件
		private RelativeLayout dynamicLayout;//动态父布局
		private Button packUpBtn;//展开或者收缩控件
        private RelativeLayout dynamicLikeLayout;//点赞列表父布局
		private RelativeLayout commentBtnLayout;//评论按钮父布局
        private Button commentText;//评论列表文本
        private TextView bottomLine;//底部灰色线条
        private ImageButton commentImgBtn;//评论图片按钮
        private ListView commentList;//评论列表
        private RelativeLayout agreeBtnLayout;//点赞按钮父布局
        private ImageView agreeIcon ;//喜欢图标
        private ImageButton agreeImgBtn ;//点赞图片按钮
        private Button agreeText ;//点赞人数
        
        
        public ViewHolder(View view) {
			super();
			this.itemView = view;
		}
		/**
		 * @return the bottomLine
		 */
		private TextView getBottomLine() {
			if(bottomLine == null){
				bottomLine = (TextView)itemView.findViewById(R.id.bottom_line);
			}
			return bottomLine;
		}
		/**
		 * @return the noMusicText
		 */
		private TextView getNoMusicText() {
			if(noMusicText == null){
				noMusicText = (TextView)itemView.findViewById(R.id.no_music_text);
			}
			return noMusicText;
		}
		/**
		 * @return the gridImages
		 */
		private NineGridView getGridImages() {
			if(gridImages == null){
				gridImages = (NineGridView)itemView.findViewById(R.id.groud_images);
			}
			return gridImages;
		}
		/**
		 * @return the usersTitle
		 */
		public HorizontalScrollListView getUsersTitle() {
			if(usersTitle == null){
				usersTitle = (HorizontalScrollListView)itemView.findViewById(R.id.users_title);
			}
			return usersTitle;
		}
		/**
		 * @return the actImg
		 */
		private UseImageView getActImg() {
			if(actImg == null){
				actImg = (UseImageView)itemView.findViewById(R.id.act_img);
			}
			return actImg;
		}
        /**
         * @return the commentImgBtn
         */
        private ImageButton getCommentImgBtn() {
            if(commentImgBtn == null){
                commentImgBtn = (ImageButton)itemView.findViewById(R.id.comment_img_btn);
            }
            return commentImgBtn;
        }
        /**
         * @return the agreeImgBtn
         */
        private ImageButton getAgreeImgBtn() {
        	if(agreeImgBtn == null){
        		agreeImgBtn = (ImageButton)itemView.findViewById(R.id.agree_img_btn);
        	}
        	return agreeImgBtn;
        }
        /**
         * @return the agreeText
         */
        private Button getAgreeText() {
        	if(agreeText == null){
        		agreeText = (Button)itemView.findViewById(R.id.agree_text);
        	}
        	return agreeText;
        }
        /**
         * @return the commentText
         */
        private Button getCommentText() {
            if(commentText == null){
                commentText = (Button)itemView.findViewById(R.id.comment_text);
            }
            return commentText;
        }

		/**
		 * @return the packUpBtn
		 */
		private Button getPackUpBtn() {
			if(packUpBtn == null){
				packUpBtn = (Button)itemView.findViewById(R.id.pack_up_btn);
			}
			return packUpBtn;
		}

		/**
		 * @return the albMusicerName
		 */
		private TextView getAlbMusicerName() {
			if(albMusicerName == null){
				albMusicerName = (TextView)itemView.findViewById(R.id.alb_musicer_name);
			}
			return albMusicerName;
		}

		/**
		 * @return the actName
		 */
		private TextView getActName() {
			if(actName == null){
				actName = (TextView)itemView.findViewById(R.id.act_name);
			}
			return actName;
		}

		/**
		 * @return the actTime
		 */
		private TextView getActTime() {
			if(actTime == null){
				actTime = (TextView)itemView.findViewById(R.id.act_time);
			}
			return actTime;
		}

		/**
		 * @return the actAddress
		 */
		private TextView getActAddress() {
			if(actAddress == null){
				actAddress = (TextView)itemView.findViewById(R.id.act_address);
			}
			return actAddress;
		}
		/**
		 * @return the headImg
		 */
		private RoundedImageView getHeadImg() {
			if(headImg == null){
				headImg = (RoundedImageView)itemView.findViewById(R.id.head_img);
			}
			return headImg;
		}
		/**
		 * @return the userName
		 */
		private TextView getUserName4() {
			if(userName == null){
				userName = (TextView)itemView.findViewById(R.id.user_name);
			}
			return userName;
		}
		/**
		 * @return the reviewTime
		 */
		private TextView getReviewTime() {
			if(reviewTime == null){
				reviewTime = (TextView)itemView.findViewById(R.id.review_time);
			}
			return reviewTime;
		}
		/**
		 * @return the musicImg
		 */
		private UseImageView getMusicImg() {
			if(musicImg == null){
				musicImg = (UseImageView)itemView.findViewById(R.id.music_img);
			}
			return musicImg;
		}
		/**
		 * @return the dynamicTxt
		 */
		private TextView getDynamicTxt() {
			if(dynamicTxt == null){
				dynamicTxt = (TextView)itemView.findViewById(R.id.dynamic_txt);
			}
			return dynamicTxt;
		}
		/**
		 * @return the musicName
		 */
		private TextView getMusicName() {
			if(musicName == null){
				musicName = (TextView)itemView.findViewById(R.id.music_name);
			}
			return musicName;
		}
		/**
		 * @return the musicerName
		 */
		private TextView getMusicerName() {
			if(musicerName == null){
				musicerName = (TextView)itemView.findViewById(R.id.musicer_name);
			}
			return musicerName;
		}
        /**
         * @return the agreeIcon
         */
        private ImageView getAgreeIcon() {
        	if(agreeIcon == null){
        		agreeIcon = (ImageView)itemView.findViewById(R.id.agree_icon);
        	}
        	return agreeIcon;
        }
        /**
         * @return the playAllLayout
         */
        private LinearLayout getPlayAllLayout() {
            if(playAllLayout == null){
                playAllLayout = (LinearLayout)itemView.findViewById(R.id.play_all_layout);
            }
            return playAllLayout;
        }
        /**
         * @return the likeListsTxt
         */
        private TextView getLikeListsTxt() {
        	if(likeListsTxt == null){
        		likeListsTxt = (TextView)itemView.findViewById(R.id.like_lists_txt);
        	}
        	return likeListsTxt;
        }
		/**
		 * @return the commentBtnLayout
		 */
		private RelativeLayout getCommentBtnLayout() {
			if(commentBtnLayout == null){
				commentBtnLayout = (RelativeLayout)itemView.findViewById(R.id.comment_btn_layout);
			}
			return commentBtnLayout;
		}
		/**
		 * @return the agreeBtnLayout
		 */
		private RelativeLayout getAgreeBtnLayout() {
			if(agreeBtnLayout == null){
				agreeBtnLayout = (RelativeLayout)itemView.findViewById(R.id.agree_btn_layout);
			}
			return agreeBtnLayout;
		}
		/**
		 * @return the dynamicLayout
		 */
		private RelativeLayout getDynamicLayout() {
			if(dynamicLayout == null){
				dynamicLayout = (RelativeLayout)itemView.findViewById(R.id.dynamic_layout);
			}
			return dynamicLayout;
		}

		/**
		 * @return the dynamicLikeLayout
		 */
		private RelativeLayout getDynamicLikeLayout() {
			if(dynamicLikeLayout == null){
				dynamicLikeLayout = (RelativeLayout)itemView.findViewById(R.id.dynamic_like_layout);
			}
			return dynamicLikeLayout;
		}
		private ListView getMusicList() {
            if(musicList == null){
                musicList = (ListView)itemView.findViewById(R.id.music_list);
            }
            return musicList;
        }
        /**
         * Returns the nested comment ListView, whose id is lv_comments in the row layout.
         */
        private ListView getCommentList() {
            if(commentList == null){
                commentList = (ListView)itemView.findViewById(R.id.lv_comments);
            }
            return commentList;
        }
    }


}
