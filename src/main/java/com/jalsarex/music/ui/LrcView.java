/*
 * A RelativeLayout that inflates a lyric layout, parses timed LRC text from a file and shows it as
 * one coloured text block with the current line in a highlight colour. loadLyrics reads the file
 * through parseLyrics and parseLine into a LyricData list. setCurrentTimeMillis then runs
 * highlightAtTime, which hands a copy of that list to a worker thread in buildLyricSpans; the
 * worker posts the coloured text back through updateHandler to setText and the
 * ProgressChangedListener. Touches on the inner ScrollView and text feed a VelocityTracker and
 * move a separate pixel offset, scrollOffset, with rubber-band damping, a fling animation and
 * delayed scrollHandler messages that animate back to the highlighted line. setCurrentPosition
 * instead animates the ScrollView itself toward a line, and the inner views exist only after
 * onFinishInflate.
 */
package com.jalsarex.music.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so it can watch the touches of its own inner ScrollView and TextView
 * without consuming them.
 */
public class LrcView extends RelativeLayout implements View.OnTouchListener {
	
	private Context context;
	private RelativeLayout centerLayout;
	private LinearLayout lyricTextLayout;
	private ScrollView scrollView;
	private TextView lyricText;
	private TextView timeText;
	private ImageButton playerButton;
	private LinearLayout lyricContainer;
	private View emptyView;
	private TextView hintText;
	
	private int dimTextColor = Color.parseColor("#EFEFEF");
	private int focusTextColor = Color.parseColor("#FFFFFF");
	/**
	 * In buildLyricSpans, normalTextColor colours every line except the current one, and
	 * highlightColor colours the current one.
	 */
	private int normalTextColor = Color.parseColor("#FFFFFF");
	private int dividerColor = Color.parseColor("#EFEFEF");
	private int highlightColor = Color.parseColor("#4FC5C7");
	private int hintTextColor = Color.parseColor("#AAAAAA");
	
	private float downX;
	private float downY;
	private int scrollLine;
	private float scrollOffset = 0;
	/**
	 * Last vertical finger speed in pixels per second, taken in onTouchMove; onTouchUp flings only
	 * when its magnitude exceeds minFlingVelocity.
	 */
	private float scrollVelocity = 0;
	private float lineSpace = 0;
	private float extraSpace = 0;
	/**
	 * Pixel pitch of one lyric row, set only by updateLineHeight, which runs from setLineSpace and
	 * setRawTextSize; until then it is 0.
	 */
	private float lineHeight;
	private int currentLineIndex = 0;
	/**
	 * Line the view scrolls back to. highlightAtTime sets it to the first line later than the play
	 * time, from 0 up to lineCount.
	 */
	private int highlightIndex = 0;
	private int lineCount;
	private int maxFlingVelocity;
	/**
	 * Pixels per second that a release must exceed to start flingScroll.
	 */
	private int minFlingVelocity = 1600;
	private float downScrollOffset;
	private boolean userTouching = false;
	/**
	 * Raised when a touch starts and lowered only by the MSG_IDLE_SCROLL message. While it is
	 * true, highlightAtTime leaves highlightIndex alone, so the user's scroll is not overridden.
	 */
	private boolean userTouchedRecently = false;
	private VelocityTracker velocityTracker;
	private LyricData lyricData;
	private ValueAnimator scrollAnimator;
	private ProgressChangedListener progressListener;
	private int pendingIndex = 0;
	private int defaultTextSize = 12;
	private String placeholderTime = "00:00";
	private String statusText = "LyricView";
	/**
	 * MSG_IDLE_SCROLL is posted 2400 ms after release and schedules MSG_RESTORE_SCROLL 1200 ms
	 * later; a new touch-down removes both.
	 */
	private final int MSG_RESTORE_SCROLL = 344;
	private final int MSG_IDLE_SCROLL = 343;
	private boolean playable = false;
	private boolean animatingScroll = false;
	private int halfHeight = 0;
	private int currentPosition = 0;
	/**
	 * 用于检测手指的滑动和停留
	 */
	Handler scrollHandler;
	/**
	 * Receives message 345 from the buildLyricSpans worker. It is bound to the Looper of the
	 * thread that runs the constructor, so setText and the listener callbacks run there.
	 */
	Handler updateHandler;
	/**
	 * Makes the next buildLyricSpans pass post its text even when the highlighted index is
	 * unchanged. parseLyrics sets it, and the worker thread clears it after posting.
	 */
	private boolean forceRefresh = false;
	/**
	 * Index the last posted text was built for. Worker threads read and write it to skip
	 * rebuilding identical text.
	 */
	private int lastHighlightIndex = 0;
	/**
	 * Overscroll in pixels up to which dampenOverscroll uses the 0.6 factor.
	 */
	private final int flingThreshold;
	
	public LrcView(Context context) {
		this(context, null);
		this.context = context;
	}

	public LrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// 监听View布局的改变
		addLayoutListener(context);
		
		// Acts only on message 345 carrying a LyricUpdate; a null payload or any other type is
		// ignored.
		updateHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					if (!(msg.obj instanceof LyricUpdate)) {
						return;
					}
					LyricUpdate lyricUpdate = (LyricUpdate) msg.obj;
					switch (msg.what) {
					case 345:
						setText(lyricUpdate.text);
						if (progressListener != null) {
							progressListener.onLyricsBuilt(lyricUpdate.text,
									lyricUpdate.index, lyricUpdate.forced);
							// lines is null for the empty-lyrics message (index -1), so
							// onLineChanged is skipped there while onLyricsBuilt still receives
							// null text.
							if (lyricUpdate.lines != null) {
								progressListener.onLineChanged(
										lyricUpdate.lines.get(lyricUpdate.index).text,
										lyricUpdate.forced);
							}
						}
						break;
					default:
						break;
					}
				}
			};
		};
		
		flingThreshold = 360;
		scrollHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case MSG_IDLE_SCROLL:
					// 滑动停留后，延迟再次滑回当前歌词
					scrollHandler.sendEmptyMessageDelayed(MSG_RESTORE_SCROLL,
							1200);
					// Lowering the flag here lets highlightAtTime move highlightIndex again. The
					// fall-through below animates back now, and the delayed restore animates once
					// more 1200 ms later.
					userTouchedRecently = false;
					refreshView();
					// 不中断，继续执行滑回当前歌词
				case MSG_RESTORE_SCROLL:
					// animateScrollTo cancels itself on its next frame if a finger is down by
					// then.
					animateScrollTo(lineToOffset(highlightIndex));
					refreshView();
					
					break;
				default:
					break;
				}
			}
		};

	}

	private void addLayoutListener(final Context context) {
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Half the padded inner height, used as the text's top and bottom padding
						// so the first and last lines can also sit at mid-height.
						halfHeight =(getHeight() - getPaddingBottom() - getPaddingTop()) / 2;
						if(lyricText!=null && scrollView!=null){
							lyricText.setPadding(0, halfHeight, 0,
									halfHeight);
							scrollView.fullScroll(ScrollView.FOCUS_UP);
						}

						// The listener removes itself after its first call, so the padding
						// reflects the first layout only.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflated with no parent, so the root's own layout attributes are dropped; the ScrollView
		// gets explicit MATCH_PARENT params below.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_lyric, null);

		scrollView = (ScrollView) view.findViewById(R.id.lyric_scroll);
		RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setLayoutParams(scrollLayoutParams);
		scrollView.setVerticalFadingEdgeEnabled(true);
		// Both the ScrollView and the TextView report to onTouch, which returns false, so their
		// own scrolling and clicks still work.
		scrollView.setOnTouchListener(this);
		scrollView.setFadingEdgeLength(220);
		lyricText = (TextView) view.findViewById(R.id.lyric_txt);
		lyricText.setOnTouchListener(this);
		lyricText.setTextSize(16);
		lyricText.setLineSpacing(6, 1.5f);
		// The real padding is applied by the layout listener once the view has a height.
		lyricText.setPadding(0, halfHeight, 0, halfHeight);
		lyricTextLayout = (LinearLayout) view
				.findViewById(R.id.lyric_txt_layout);
		playerButton = (ImageButton) view.findViewById(R.id.lyric_player_btn);
		timeText = (TextView) view.findViewById(R.id.lyric_time_text);
		centerLayout = (RelativeLayout) view.findViewById(R.id.lyric_center_layout);

		// Cap passed to computeCurrentVelocity, so measured speeds stay within the platform fling
		// limit.
		maxFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMaximumFlingVelocity();
		
		this.addView(view);
	}

	/**
	 * lyricTextLayout exists only after onFinishInflate; an earlier call is dropped.
	 */
	public void setOnScrClickListener(OnClickListener onClickListener) {
		if(lyricTextLayout!=null){
			lyricTextLayout.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Builds the full lyric text off the UI thread and hands it to updateHandler. Example: line
	 * times 0, 5000 and 10000 ms with time 6000 give index 1, the last line strictly earlier than
	 * time; a time at or before the first line keeps index 0. The work is skipped when index
	 * equals lastHighlightIndex, unless forceRefresh is set.
	 */
	private void buildLyricSpans(final long time) {
		try {
			List<LyricLine> lyricLines = null;
			if (lyricData != null) {
				lyricLines = lyricData.lines;

			}
			if (lyricLines != null) {
				// The copy lets the worker iterate while clearLyrics or a new load changes the
				// original list.
				final List<LyricLine> lines = new ArrayList<LyricLine>(lyricLines);
				// Each call starts a new thread, so several can run when time updates arrive
				// quickly.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 用于处理歌词的构建
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
						int index = 0;
						int size = lines.size();
						for (int i = 0; i < size; i++) {
							// Stops at the first line not earlier than time, so the search relies
							// on ascending times; parseLine adds lines in file order.
							if (lines.get(i).time < time) {
								index = i;
							} else {
								break;
							}
						}

						if (index != lastHighlightIndex || forceRefresh) {
							lastHighlightIndex = index;
							// 如果当前歌词行数和上一次歌词行数不同则表示需要重新渲染
							int lineCount = lines.size();
							// Every line gets its own span plus a trailing newline, so text line i
							// matches list entry i.
							for (int i = 0; i < lineCount; i++) {
								if (i != index) {
									ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
											normalTextColor);
									String text = lines.get(i).text;
									SpannableString spannableString = new SpannableString(
											text + "\n");
									spannableString.setSpan(
											foregroundColorSpan, 0,
											spannableString.length(),
											Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									spannableStringBuilder
											.append(spannableString);
								} else {
									// 当前行使用高亮颜色
									ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
											highlightColor);
									String text = lines.get(i).text;
									SpannableString spannableString = new SpannableString(
											text + "\n");
									spannableString.setSpan(
											foregroundColorSpan, 0,
											spannableString.length(),
											Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									spannableStringBuilder
											.append(spannableString);
								}
							}

							// 通过Handler发送消息，改变UI
							Message updateMessage = new Message();
							updateMessage.what = 345;
							LyricUpdate lyricUpdate = new LyricUpdate();
							lyricUpdate.text = spannableStringBuilder;
							lyricUpdate.index = index;
							lyricUpdate.forced = forceRefresh;
							lyricUpdate.lines = lines;
							updateMessage.obj = lyricUpdate;
							updateHandler.sendMessage(updateMessage);

							// Cleared only after the post, so each load forces exactly one rebuild
							// here.
							if (forceRefresh) {
								forceRefresh = false;
							}
						}
					}
				}).start();
			} else {
				// No lyrics: post null text with index -1 so setText shows the empty view and
				// listeners see the cleared state.
				Message updateMessage = new Message();
				updateMessage.what = 345;
				LyricUpdate lyricUpdate = new LyricUpdate();
				lyricUpdate.text = null;
				lyricUpdate.index = -1;
				updateMessage.obj = lyricUpdate;
				updateHandler.sendMessage(updateMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload from the worker thread to updateHandler: the built text, the highlighted index,
	 * whether it was a forced rebuild, and the list snapshot it came from.
	 */
	class LyricUpdate {
		SpannableStringBuilder text;
		int index;
		boolean forced;
		List<LyricLine> lines;
	}

	public void setOnProgressChangedListener(
			ProgressChangedListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Obtained lazily and released on up or cancel, so each gesture gets a fresh tracker.
		if (velocityTracker == null) {
			// 专门用于追踪手指在滑动过程中的速度
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown(event);
			break;
		}
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			onTouchCancel(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
		default:
			break;
		}
		refreshView();
		// Returning false leaves the event to the touched view, so this listener only observes the
		// gesture.
		return false;
	}

	private void onTouchCancel(MotionEvent event) {
		// 取消触摸
		releaseVelocityTracker();
	}

	private void onTouchDown(MotionEvent event) {

		// 手指重新落下时，移除尚未处理的滚动消息
		scrollHandler.removeMessages(MSG_RESTORE_SCROLL);
		scrollHandler.removeMessages(MSG_IDLE_SCROLL);
		// 开始落下时当前歌词的偏移量
		downScrollOffset = scrollOffset;
		// 获取手指落下时的横纵坐标
		downX = event.getX();
		downY = event.getY();
		// Cancelling a running fling keeps it from overwriting scrollOffset during the new drag;
		// downScrollOffset already holds its value at touch time.
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
		setUserTouch(true);
	}

	/**
	 * The offset follows finger travel from the down point, and dragging up raises it. useOffset
	 * centres the range, so overScrollY is how far the offset lies outside
	 * 0..lineCount*lineHeight. Example with 10 lines of 40 px: offsetY 500 gives useOffset 300,
	 * overscroll 100, damping 60 and a final offset of 440; offsetY -50 gives overscroll 50 and
	 * ends at -20.
	 */
	private void onTouchMove(MotionEvent event) {
		// 滑动时
		if (!hasLyrics()) {
			return;
		}
		VelocityTracker vt = velocityTracker;
		// computeCurrentVelocity must run before getYVelocity; the 1000 makes the unit pixels per
		// second.
		vt.computeCurrentVelocity(1000, maxFlingVelocity);
		float offsetY = downScrollOffset + downY - event.getY();
		float useOffset = offsetY - 0.5f * lineCount * lineHeight;
		float
		// 判断当前滑动的距离是否已经超出了所有歌词正常显示的范围
		overScrollY = Math.abs(useOffset) - 0.5f * lineCount * lineHeight;
		if (overScrollY > 0) {
			// 计算当前滑动距离超出正常距离的差值
			int direction = useOffset > 0 ? 1 : -1;
			offsetY -= direction * dampenOverscroll(overScrollY);
		}
		scrollOffset = offsetY;
		scrollVelocity = vt.getYVelocity();
		updateCurrentLine();
	}

	/**
	 * 达到不正常显示时，缩小移动的距离
	 */
	private float dampenOverscroll(float overScroll) {
		float dampenedScroll;
		// Returns how much of the overscroll to take away: 60 percent up to flingThreshold, then
		// 216 plus 72 percent of the excess. So 460 px gives 216 + 72 = 288.
		if (overScroll > flingThreshold) {
			dampenedScroll = (float) ((flingThreshold * 0.6f)
					+ (overScroll - flingThreshold) * 0.72f);
		} else {
			dampenedScroll = overScroll * 0.6f;
		}
		return dampenedScroll;
	}

	/**
	 * The idle message is posted even with no lyrics. An out-of-range offset springs back to 0 or
	 * lineHeight*(lineCount-1) before a fling is considered. scrollVelocity is the value from the
	 * last move, since the tracker is released first.
	 */
	private void onTouchUp(MotionEvent event) {
		releaseVelocityTracker();
		// 手指拿开时，延迟检测是否需要滑回当前歌词
		scrollHandler.sendEmptyMessageDelayed(MSG_IDLE_SCROLL, 2400);
		if (hasLyrics()) {
			// 结束用户滑动事件
			setUserTouch(false);
			if (isOutOfBounds() && scrollOffset < 0) {
				// 如果当前超出上限，则滑至顶部
				animateScrollTo(0);
			} else if (isOutOfBounds()
					&& scrollOffset > lineHeight * (lineCount - 1)) {
				// 如果超出下限，则滑至底部
				animateScrollTo(lineHeight * (lineCount - 1));
			} else if (Math.abs(scrollVelocity) > minFlingVelocity) {
				flingScroll(scrollVelocity);
			}
		}

	}

	/**
	 * invalidate may only be called on the UI thread; calls from other threads go through
	 * postInvalidate.
	 */
	private void refreshView() {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			this.invalidate();
		} else {
			this.postInvalidate();
		}

		System.out.println("--------------" + currentLineIndex);
	}

	/**
	 * userTouchedRecently is raised on touch start but not lowered here; the idle handler lowers
	 * it after the delay.
	 */
	private void setUserTouch(boolean userTouching) {
		if (this.userTouching != userTouching) {
			this.userTouching = userTouching;
			if (userTouching) {
				userTouchedRecently = userTouching;
			}
		}
	}

	private void releaseVelocityTracker() {
		// 释放资源
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Moves against the velocity sign by 5 percent of its magnitude, capped at 640 px, then clamps
	 * to 0..(lineCount-1)*lineHeight. Example: velocity 3000 moves the offset back 150 px, while
	 * -20000 moves it forward 640 px.
	 */
	private void flingScroll(float vecloity) {
		float e = vecloity / Math.abs(vecloity)
				* Math.min(Math.abs(vecloity) * 0.05f, 640);
		float to = Math.min(Math.max(0, scrollOffset - e),
				(lineCount - 1) * lineHeight);
		// Kept in scrollAnimator so the next touch-down can cancel it.
		scrollAnimator = ValueAnimator.ofFloat(scrollOffset, to);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollOffset = (Float) animation.getAnimatedValue();
				updateCurrentLine();
				refreshView();
			}
		});
		scrollAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// Setting the stored speed just under minFlingVelocity stops a later tap without a
				// move from flinging again.
				scrollVelocity = minFlingVelocity - 1;
				animatingScroll = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animatingScroll = false;
			}
		});
		scrollAnimator.setDuration(420);
		scrollAnimator.setInterpolator(new DecelerateInterpolator());
		scrollAnimator.start();
	}

	private void updateCurrentLine() {
		// Adding half a row before the integer cast rounds to the nearest line instead of
		// truncating.
		currentLineIndex = (int) (1 + (scrollOffset + lineHeight * 0.5f)
				/ lineHeight);
	}

	private float lineToOffset(int lineIndex) {
		return lineHeight * (lineIndex - 1);
	}

	/**
	 * Not kept in scrollAnimator, so each frame checks userTouching and cancels itself instead.
	 * ValueAnimator.cancel still fires onAnimationEnd, so animatingScroll is reset either way.
	 * OvershootInterpolator(0.5f) passes newOffset slightly before settling.
	 */
	private void animateScrollTo(float newOffset) {
		final ValueAnimator va = ValueAnimator.ofFloat(scrollOffset, newOffset);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (userTouching) {
					va.cancel();
				} else {
					scrollOffset = (Float) animation.getAnimatedValue();
					refreshView();
				}
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				animatingScroll = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animatingScroll = false;
				updateCurrentLine();
				refreshView();
			}
		});
		va.setDuration(640);
		va.setInterpolator(new OvershootInterpolator(0.5f));
		va.start();
	}

	private boolean hasLyrics() {
		return lyricData != null && lyricData.lines != null
				&& lyricData.lines.size() > 0;
	}

	private boolean isOutOfBounds() {
		return hasLyrics()
				&& (scrollOffset > lineHeight * (lineCount - 1) || scrollOffset < 0);
	}

	private void highlightAtTime(long time) {
		// 根据当前播放时间绘制歌词
		buildLyricSpans(time);
		int idx = 0;
		if (hasLyrics()) {
			int count = lineCount;
			for (int i = 0; i < count; i++) {
				LyricLine line = lyricData.lines.get(i);
				if (line != null && line.time > time) {
					idx = i;
					break;
				}
				if (i == lineCount - 1) {
					idx = lineCount;
				}
			}
		}
		if (highlightIndex != idx && !userTouching && !animatingScroll
				&& !userTouchedRecently) {
			highlightIndex = idx;
			animateScrollTo(lineToOffset(idx));
		} else if (!animatingScroll && !userTouchedRecently) {
			// 同步滚动
			currentLineIndex = idx;
			highlightIndex = idx;
		}
	}

	/**
	 * Swaps in the new LyricData only after the whole stream is read, so a read error keeps the
	 * previous lyrics. An unknown charset name throws UnsupportedEncodingException, an
	 * IOException, and lands in the same catch.
	 */
	private void parseLyrics(InputStream inputStream, String charset) {
		if (inputStream != null) {
			try {
				LyricData lyrics = new LyricData();
				lyrics.lines = new ArrayList<LyricLine>();
				InputStreamReader inputReader = new InputStreamReader(
						inputStream, charset);
				BufferedReader bufferedReader = new BufferedReader(inputReader);
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					parseLine(lyrics, line);
				}
				bufferedReader.close();
				inputStream.close();
				inputReader.close();
				lyricData = lyrics;
				forceRefresh = true;
				lineCount = lyricData.lines.size();
				refreshView();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			statusText = "暂无歌词";
			refreshView();
		}
	}

	/**
	 * Tag values end at the last ']'. A timed line is kept only when that bracket sits at index 9,
	 * which allows a single leading "[mm:ss.xx]" tag, and the trimmed line is longer than 10
	 * characters. Lines with several time tags, or with no text after the tag, are dropped.
	 */
	private void parseLine(LyricData lyrics, String line) {
		final int indexEnd = line.lastIndexOf("]");
		// A missing ']' or a non-numeric value throws here and is caught, leaving offset
		// unchanged.
		if (line != null && line.startsWith("[offset:")) {
			try {
				String str = line.substring(8, indexEnd);
				lyrics.offset = Long.parseLong(str.trim());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else if (line != null && line.startsWith("[ti:")) {
			lyrics.title = line.substring(4, indexEnd).trim();
		} else if (line != null && line.startsWith("[ar:")) {
			lyrics.artist = line.substring(4, indexEnd).trim();
		} else if (line != null && line.startsWith("[al:")) {
			lyrics.album = line.substring(4, indexEnd).trim();
		} else if (line != null && line.startsWith("[by:")) {
			// 忽略[by:]标签
		} else if (line != null && indexEnd == 9 && line.trim().length() > 10) {
			LyricLine lyricLine = new LyricLine();
			// "[10:06.59]new silence spreading it 's wings"
			lyricLine.text = line.substring(10, line.length());
			// The first 10 characters are the tag. Non-digits make parseTimestamp throw
			// NumberFormatException, which parseLyrics does not catch.
			lyricLine.time = parseTimestamp(line.substring(0, 10));
			lyrics.lines.add(lyricLine);
		}
	}

	/**
	 * lineSpace is already in pixels, as setLineSpace converts it; before inflation only lineSpace
	 * counts.
	 */
	private void updateLineHeight() {
		// The text view's own line pitch, which includes its setLineSpacing(6, 1.5f).
		lineHeight = (lyricText != null ? lyricText.getLineHeight() : 0) + lineSpace;
	}

	/**
	 * Parse lyric time stamp In msec
	 * 
	 */
	private long parseTimestamp(String lrcTimeText) {
		// Expects a 10-char tag "[mm:ss.xx]" and reads fixed positions. For "[10:06.59]" that is
		// 10 min, 06 s and 59 hundredths: 10*60000 + 6*1000 + 590 = 606590.
		long min = Long.parseLong(lrcTimeText.substring(1, 3));
		long sec = Long.parseLong(lrcTimeText.substring(4, 6));
		long milsec = Long.parseLong(lrcTimeText.substring(7, 9)) * 10;
		return min * 60 * 1000 + sec * 1000 + milsec;
	}

	/**
	 * Running workers are unaffected, since each iterates its own copy of the list.
	 */
	private void clearLyrics() {
		if (lyricData != null) {
			if (lyricData.lines != null) {
				lyricData.lines.clear();
				lyricData.lines = null;
			}
			lyricData = null;
		}
	}

	class LyricData {
		String artist;
		String title;
		String album;
		long offset;
		List<LyricLine> lines;
	}

	class LyricLine {
		String text;
		long time;
	}

	/**
	 * Drops the lyrics and returns both indexes, lineCount and the offset to 0.
	 */
	private void resetState() {
		currentLineIndex = 0;
		highlightIndex = 0;
		clearLyrics();
		refreshView();
		lineCount = 0;
		scrollOffset = 0;
	}
	
	/**
	 * getTextSize is in pixels, so passing the current size does nothing. Otherwise the row pitch
	 * is recomputed and the offset snaps to the highlighted line without animation. lyricText must
	 * already be inflated.
	 */
	private void setRawTextSize(float raw) {
		if (raw != lyricText.getTextSize()) {
			lyricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, raw);
			updateLineHeight();
			scrollOffset = lineToOffset(highlightIndex);
			refreshView();
		}
	}

	/**
	 * Without a context, the system's display metrics are used.
	 */
	private float toPixels(int unit, float size) {
		Context c = getContext();
		Resources r = c == null ? Resources.getSystem() : c.getResources();
		return TypedValue
				.applyDimension(unit, size, r.getDisplayMetrics());
	}


	/**
	 * Null or whitespace-only text shows emptyView, and anything else hides it; both steps are
	 * skipped while that view is null.
	 */
	public void setText(CharSequence spans) {
		if (this.lyricText != null) {
			this.lyricText.setText(spans);
			if (spans == null || "".equals(spans.toString().trim())) {
				if(emptyView!=null){
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				if(emptyView!=null){
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Only a changed position scrolls, so the initial value 0 never scrolls by itself. While a
	 * finger is down the position is stored but the scroll is skipped.
	 */
	public void setCurrentPosition(int currentPosition) {
		if (this.currentPosition != currentPosition) {
			this.currentPosition = currentPosition;

			if (!userTouching) {
				scrollToLine(currentPosition);
			}
		}
	}

	/**
	 * Animates scrollY over 600 ms, from its current value to lineHeight*position + paddingTop -
	 * height/2 + lineHeight/2, calling smoothScrollTo each frame. Example: lineHeight 40, position
	 * 15, no padding and height 800 give 600 - 400 + 20 = 220.
	 */
	private Animator createScrollAnimator(int position) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(
				scrollView.getScrollY(),
				(int) (lineHeight * position + getPaddingTop() - (getHeight() / 2) + (lineHeight/2.0f)));
		valueAnimator.setDuration(600);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				scrollView.smoothScrollTo(0, currentValue);
			}
		});
		return valueAnimator;
	}
	
	private void scrollToLine(int position) {
		if (scrollView != null && !userTouching) {
			Animator animator = createScrollAnimator(position);
			animator.start();
		}
	}
	
	public void setCurrentTimeMillis(long timeMillis) {
		highlightAtTime(timeMillis);
	}
	
	/**
	 * A missing file takes the same status-text path as a null stream. parseLyrics closes the
	 * stream after a full read.
	 */
	public void loadLyrics(File lrcFile, String charset) {
		if (lrcFile != null && lrcFile.exists()) {
			try {
				parseLyrics(new FileInputStream(lrcFile), charset);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			statusText = "暂无歌词";
			refreshView();
		}
	}
	
	public interface PlayerClickListener {
		void onPlayerClick(long progress, String content);
	}

	/**
	 * onLyricsBuilt gets the full coloured text and its highlighted index, and onLineChanged the
	 * current line's text. Both run on updateHandler's thread, with isAdjusting true for a forced
	 * rebuild.
	 */
	public interface ProgressChangedListener {
		void onLineChanged(String lineContent, boolean isAdjusting);
		void onLyricsBuilt(SpannableStringBuilder lineContent, int newLineIndex,
				boolean isAdjusting);
	}

	private PlayerClickListener playerClickListener;
	
	/**
	 * 设置播放器按钮监听，这里只有一个监听，设置播放按钮，暂停按钮
	 * 
	 * @param playerClickListener
	 */
	public void setOnPlayerClickListener(
			PlayerClickListener playerClickListener) {
		this.playerClickListener = playerClickListener;
	}

	
	/**
	 * 显示自定义消息
	 * @param userMsg
	 */
	public void showMessage(String userMsg) {
		// Replaces statusText, then clears all lyrics and scroll state.
		statusText = userMsg;
		resetState();
	}

	public void setHighLightTextColor(int color) {
		if (highlightColor != color) {
			this.highlightColor = color;
			refreshView();
		}
	}


	public void setLineSpace(float newLineSpacing) {
		if (lineSpace != newLineSpacing) {
			// Stored in pixels after sp conversion; the offset then snaps to the highlighted line
			// with the new pitch.
			lineSpace = toPixels(TypedValue.COMPLEX_UNIT_SP, newLineSpacing);
			updateLineHeight();
			scrollOffset = lineToOffset(highlightIndex);
			refreshView();
		}
	}

	public void setTextSizeWithUnit(int unit, float size) {
		setRawTextSize(toPixels(unit, size));
	}
	
	/**
	 * The size is taken as sp; setTextSizeWithUnit accepts any TypedValue unit.
	 */
	public void setTextSize(float size) {
		setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	public void setPlayable(boolean playable) {
		this.playable = playable;
	}


}
