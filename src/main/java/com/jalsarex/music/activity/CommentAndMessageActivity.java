/*
 * Lists either a musician's replies (intent extra "Type" equal to "1") or the user's reminders of
 * the given type, fetched from the server twenty at a time through ApiTask. onResume and pull-up
 * both call a loader. Its callback stores page 1 in replyItems or remindItems, or a later page in
 * replyListPage or remindListPage. It then calls showReplies or showReminds, which appends that
 * page, rebuilds the adapter and advances the shared pageNo. Tapping an unread row first reports
 * it read, and only a success code opens the screen that openDetail picks from the row's type.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MessageReplyAdapter;
import com.jalsarex.music.adapter.MessageRemindAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CommentPerson;
import com.jalsarex.music.entity.MessageRemind;
import com.jalsarex.music.entity.MessageReplay;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommentAndMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private ImageButton searchButton;

	private Button appButton;

	private TextView titleText;

	private PullToRefreshLayout refreshLayout;

	private ListView commentList;

	/**
	 * Full reminder list behind the adapter in the non-"1" mode. It is replaced on page 1 and
	 * appended to on later pages, and onItemClick and openDetail index into it by list position.
	 */
	private List<MessageRemind> remindItems;

	/**
	 * Full reply list behind the adapter in the "1" mode, kept the same way as remindItems, so it
	 * must line up with the adapter's rows.
	 */
	private List<MessageReplay> replyItems;

	private RelativeLayout noDetailLayout;

	private TextView noDetailText;

	/**
	 * Number of the next page to request. It is reset to 1 in onResume, sent as the "page"
	 * parameter, and increased only after a non-empty page has rendered.
	 */
	private int pageNo = 1;

	/**
	 * Read from the "MusicerName" extra and handed to MessageReplyAdapter; also written to and
	 * read back from the saved instance state.
	 */
	private String musicerName;

	/**
	 * Holds only the latest page fetched after the first, merged into replyItems by
	 * showReplies.
	 */
	private List<MessageReplay> replyListPage;

	/**
	 * Latest later page of reminders, appended to remindItems by showReminds.
	 */
	private List<MessageRemind> remindListPage;

	@Override
	public int getLayoutId() {
		return R.layout.fact_comment_message;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		appButton = (Button) view.findViewById(R.id.app_name);
		appButton.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);

		// The "Type" extra must be present here and in every later check; any value other than "1"
		// selects the reminder title and mode.
		if (getIntent().getStringExtra("Type").equals("1")) {
			titleText.setText("评论和留言");
		} else {
			titleText.setText("评论和回复");
		}

		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);

		commentList = (ListView) view.findViewById(R.id.comment_message_list);

		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
		noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
	}

	@Override
	public void initSwipeBack(Context context) {
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		// Each return to the screen starts again at page 1, so the list is rebuilt rather than
		// appended to.
		pageNo = 1;
		if (getIntent().getStringExtra("Type").equals("1")) {
			musicerName = getIntent().getStringExtra("MusicerName");
			loadMusicerReplies("" + app.getLoginUserId(this), "" + pageNo);
		} else {
			// In this mode the "Type" extra itself is sent as the server's "type=" parameter.
			loadPersonReplies("" + app.getLoginUserId(this), getIntent().getStringExtra("Type").toString(), "" + pageNo);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("MusicerName", musicerName);
		// Type is saved too, though onRestoreInstanceState reads back only MusicerName; the rest
		// of the class reads "Type" from the intent.
		outState.putString("Type", getIntent().getStringExtra("Type").toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			musicerName = savedInstanceState.getString("MusicerName");

			// Page 1 is reloaded by onResume, which always follows a restore.
			pageNo = 1;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void loadMusicerReplies(String loginId, String page) {
		// The empty key holds the action path and the other keys carry their own trailing "=". In
		// a TreeMap the empty key iterates first, ahead of "page=", "pageCount=" and "superId=".
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "enlistAction_getMusicerReplay.do?");
		params.put("superId=", loginId);
		params.put("page=", page);
		// Page size 20 is the same figure showReplies uses to compute its scroll position.
		params.put("pageCount=", "20");
		ApiTask task = new ApiTask(CommentAndMessageActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A null result, or one without "data", shows the empty-state text whatever page
				// was asked for.
				if (result != null) {
					if (result.get("data") != null) {
						// A "data" array that is present but empty shows the empty-state text on
						// the first page only, and on later pages pageNo is not advanced.
						if (JSONArray.parseArray(result.get("data").toString()).size() > 0) {
							// Later pages go to the side list so showReplies can append them; page
							// 1 replaces replyItems outright.
							if (pageNo > 1) {
								replyListPage = Utils.getResults(CommentAndMessageActivity.this, result, MessageReplay.class);
							} else {

								replyItems = Utils.getResults(CommentAndMessageActivity.this, result, MessageReplay.class);

								// Even when empty, control still reaches showReplies, which sets
								// an empty adapter and advances pageNo.
								if (replyItems.size() == 0) {
									noDetailLayout.setVisibility(View.VISIBLE);
									noDetailText.setText("还没有评论和留言");
								}
							}
							showReplies();
						} else if (pageNo == 1) {
							noDetailLayout.setVisibility(View.VISIBLE);
							noDetailText.setText("还没有评论和留言");
						}
					} else {
						noDetailLayout.setVisibility(View.VISIBLE);
						noDetailText.setText("还没有评论和留言");
					}
				} else {
					noDetailLayout.setVisibility(View.VISIBLE);
					noDetailText.setText("还没有评论和留言");
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	private void showReplies() {

		// Appending is only for later pages; on page 1 replyItems already holds the rows.
		if (pageNo > 1 && replyListPage != null && replyListPage.size() > 0) {
			// Ends the pull-up indicator. When a later page comes back empty this never runs, and
			// the two-second Handler in onPullUpToLoadMore closes it instead.
			refreshLayout.loadMoreFinish(0);
			for (int i = 0; i < replyListPage.size(); i++) {
				replyItems.add(replyListPage.get(i));
			}
		}

		// A new adapter is set for every page, which resets the list position, so it has to be
		// scrolled back below.
		MessageReplyAdapter adapter = new MessageReplyAdapter(CommentAndMessageActivity.this, replyItems, musicerName);
		commentList.setAdapter(adapter);
		if (pageNo > 1) {
			// Scrolls to five rows before the first new row. After page 2 is appended, pageNo is
			// still 2, giving (2-1)*20-5 = 15, while page 1 fills rows 0 to 19.
			commentList.setSelection(((pageNo - 1) * 20 - 5));
		}
		commentList.setOnItemClickListener(CommentAndMessageActivity.this);

		// This is the only increment, so a failed or empty later page leaves pageNo unchanged and
		// the next pull-up asks for the same page.
		pageNo++;
	}

	private void loadPersonReplies(String loginId, String type, String page) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		// Same request shape as loadMusicerReplies plus "type=", which sorts last after
		// "superId=".
		params.put("", "enlistAction_getPersonReplay.do?");
		params.put("superId=", loginId);
		params.put("type=", type);
		params.put("page=", page);
		params.put("pageCount=", "20");
		ApiTask task = new ApiTask(CommentAndMessageActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (JSONArray.parseArray(result.get("data").toString()).size() > 0) {
							if (pageNo > 1) {
								remindListPage = Utils.getResults(CommentAndMessageActivity.this, result, MessageRemind.class);
							} else {

								remindItems = Utils.getResults(CommentAndMessageActivity.this, result, MessageRemind.class);

								if (remindItems.size() == 0) {
									noDetailLayout.setVisibility(View.VISIBLE);
									noDetailText.setText("没有评论和回复");
								}
							}
							// showReminds follows the same page-1 or append path as showReplies,
							// including the empty page-1 case.
							showReminds();
						} else if (pageNo == 1) {
							noDetailLayout.setVisibility(View.VISIBLE);
							noDetailText.setText("没有评论和回复");
						}
					} else {
						noDetailLayout.setVisibility(View.VISIBLE);
						noDetailText.setText("没有评论和回复");
					}
				} else {
					noDetailLayout.setVisibility(View.VISIBLE);
					noDetailText.setText("没有评论和回复");
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Same merge-and-render steps as showReplies, applied to the reminder list.
	 */
	private void showReminds() {
		if (pageNo > 1 && remindListPage != null && remindListPage.size() > 0) {
			refreshLayout.loadMoreFinish(0);
			for (int i = 0; i < remindListPage.size(); i++) {
				remindItems.add(remindListPage.get(i));
			}
		}

		MessageRemindAdapter adapter = new MessageRemindAdapter(CommentAndMessageActivity.this, remindItems);
		commentList.setAdapter(adapter);
		if (pageNo > 1) {
			commentList.setSelection(((pageNo - 1) * 20 - 5));
		}
		commentList.setOnItemClickListener(CommentAndMessageActivity.this);

		pageNo++;
	}

	/**
	 * onItemClick passes the reminder's own id in as loginId, and it is sent as "superId". Only a
	 * response with non-null "data" and code "000000" continues to openDetail for the same
	 * position; otherwise nothing opens.
	 */
	private void markRemindRead(String loginId, final int position) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "enlistAction_doPersonRemind.do?");
		params.put("superId=", loginId);
		ApiTask task = new ApiTask(CommentAndMessageActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (result.get("code").toString().equals("000000")) {
							openDetail(position);
						}
					}
				}
			}
		};
		// No setShowProgress call is made here, unlike the list loaders, so ApiTask's own progress
		// setting applies.
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Same steps as markRemindRead, but it receives the reply id and calls the doPersonRepaly
	 * action.
	 */
	private void markReplyRead(String loginId, final int position) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "enlistAction_doPersonRepaly.do?");
		params.put("superId=", loginId);
		ApiTask task = new ApiTask(CommentAndMessageActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (result.get("code").toString().equals("000000")) {
							openDetail(position);
						}
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * A status of 0 marks a row as unread and sends it through a mark-read request first; any
	 * other status opens the detail at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getIntent().getStringExtra("Type").equals("1")) {
			if (replyItems.get(position).getReply().getReplyStatus() == 0) {
				markReplyRead("" + replyItems.get(position).getReply().getReplyId(), position);
			} else {
				openDetail(position);
			}
		} else {
			if (remindItems.get(position).getRemind().getRemindStatus() == 0) {
				markRemindRead("" + remindItems.get(position).getRemind().getRemindId(), position);
			} else {
				openDetail(position);
			}
		}
	}

	/**
	 * Picks a destination from the row's type. Some types open nothing, and deleted content only
	 * raises a toast.
	 */
	public void openDetail(int position) {
		if (getIntent().getStringExtra("Type").equals("1")) {
			if (replyItems.get(position).getType() != 0) {
				Intent intent = new Intent(CommentAndMessageActivity.this, MusicerCommentActivity.class);
				intent.putExtra("superId", "" + replyItems.get(position).getReply().getReplyContentid());
				// Reply types map to superType values: 1 to "5", 2 to "4", 3 to "6", 4 to "3", and
				// any other non-zero type to "12". Type 0 opens nothing.
				if (replyItems.get(position).getType() == 1) {
					intent.putExtra("superType", "5");
				} else if (replyItems.get(position).getType() == 2) {
					intent.putExtra("superType", "4");
				} else if (replyItems.get(position).getType() == 3) {
					intent.putExtra("superType", "6");
				} else if (replyItems.get(position).getType() == 4) {
					intent.putExtra("superType", "3");
				} else {
					intent.putExtra("superType", "12");
				}
				startActivity(intent);
			}
		} else {
			// Reminder type 0 opens the profile of the reminder's user by user id.
			if (remindItems.get(position).getType() == 0) {
				Intent intent = new Intent(CommentAndMessageActivity.this, NewUserDetailActivity.class);
				intent.putExtra("superId", "" + remindItems.get(position).getRemind().getUserId());
				startActivity(intent);
			} else if (remindItems.get(position).getType() == 1) {
				// type 1 opens nothing
			} else if (remindItems.get(position).getType() == 4) {
				// An empty share list only shows a toast, and a non-empty one opens nothing
				// either.
				if (remindItems.get(position).getShare().size() == 0) {
					Utils.showToast("该动态已被删除", CommentAndMessageActivity.this);
				}
			} else if (remindItems.get(position).getType() == 5) {
				// Type 5 opens the parent comment's thread by its comExt, with superType "4" and
				// empty music extras.
				Intent intent = new Intent(CommentAndMessageActivity.this, MusicerCommentActivity.class);
				intent.putExtra("superId", "" + remindItems.get(position).getSuperComent().getComExt());
				intent.putExtra("superType", "4");
				intent.putExtra("musicImg", "");
				intent.putExtra("musicMusic", "");
				intent.putExtra("musicAlb", "");
				intent.putExtra("musicMusicer", "");
				startActivity(intent);
			} else {
				// Every remaining type needs the comment; without one, only a toast is shown.
				if (remindItems.get(position).getComment() == null) {
					Utils.showToast("当前评论已被删除", CommentAndMessageActivity.this);
				} else {
					// The sender's name, image, id and remark, the comment and its parent are
					// packed into a CommentPerson, serialized by fastjson into the "Comment"
					// extra.
					CommentPerson commentPerson = new CommentPerson();
					commentPerson.setName(remindItems.get(position).getRemind().getUserName());
					commentPerson.setComm(remindItems.get(position).getComment());
					commentPerson.setImg(remindItems.get(position).getRemind().getUserImg());
					commentPerson.setUserid(remindItems.get(position).getRemind().getUserId());
					commentPerson.setSuperComm(remindItems.get(position).getSuperComent());
					commentPerson.setUdRemark(remindItems.get(position).getUdRemark());

					Intent intent = new Intent(CommentAndMessageActivity.this, MusicerCommentActivity.class);
					intent.putExtra("superId", remindItems.get(position).getComment().getComExt());
					intent.putExtra("superType", "" + remindItems.get(position).getComment().getComType());
					intent.putExtra("Comment", JSONObject.toJSONString(commentPerson).toString());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down ends at once without reloading; new data arrives only through onResume or
		// pull-up.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// pageNo already names the next page; showReplies or showReminds
		// advances it after that page renders.
		if (getIntent().getStringExtra("Type").equals("1")) {
			musicerName = getIntent().getStringExtra("MusicerName");
			loadMusicerReplies("" + app.getLoginUserId(this), "" + pageNo);
		} else {
			loadPersonReplies("" + app.getLoginUserId(this), getIntent().getStringExtra("Type").toString(), "" + pageNo);
		}

		// Closes the load-more indicator after two seconds whatever the request returns. This
		// covers empty or failed pages, where loadMoreFinish is never reached.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadMoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 2000);
	}
}
