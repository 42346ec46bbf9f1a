/*
 * Runs a background music player that plays tracks from the application's play list with one
 * MediaPlayer, chosen by index and play mode. Clients drive it through the PlayerBinder returned
 * from onBind, and every track change goes through playMusic, which picks a stream address, starts
 * a caching download, prepares the player asynchronously and posts a foreground notification. A
 * Handler turns queued message codes into broadcasts of progress, duration and the current index,
 * and a phone-state listener pauses on calls and resumes afterwards. The completion and error
 * listeners call playMusic again, so currentIndex, isPlaying, playMode and the player itself are
 * shared by all of these paths.
 */
package com.jalsarex.music.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.receiver.NotificationBroadcastReceiver;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.FileUtil;
import com.jalsarex.music.utils.media.HttpGetProxy;
import com.jalsarex.music.utils.task.ApiTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements OnBufferingUpdateListener so the service itself can be attached to the player once it
 * is prepared.
 */
public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener {
	public final static String SERVICE_CLASS_NAME = "com.jalsarex.music.service.PlayerService";
	/**
	 * Each broadcast action string is also used as the extra key for its int value, so a receiver
	 * reads the value under the same name it filters on.
	 */
	public final static String UPDATE_PROGRESS_ACTION = "com.jalsarex.music.UPDATE_PROGRESS";
	public final static String UPDATE_DURATION_ACTION = "com.jalsarex.music.UPDATE_DURATION";
	public final static String UPDATE_CURRENT_MUSIC_ACTION = "com.jalsarex.music.UPDATE_CURRENT_MUSIC";
	
	/**
	 * Mode values run 0 to 3 and double as indexes into MODE_NAMES.
	 */
	public static final int MODE_ALL_LOOP = 0;
	public static final int MODE_ONE_LOOP = 1;
	public static final int MODE_RANDOM = 2;
	public static final int MODE_SEQUENCE = 3; 
	
	public static final String MUSIC_LIST_ACTION = "com.jalsarex.music.service.MUSIC_LIST";
	

	/**
	 * Labels are indexed by play mode; toggleMode shows MODE_NAMES[playMode] in a toast.
	 */
	public static final String[] MODE_NAMES =
		new String[] { "列表循环", "单曲循环", "随机播放", "Sequence" };
	
	private FileUtil bufferFileUtil;
	private HttpGetProxy downloadProxy;
	private JalsarexApplication application;
	private static final String NATURE_SERVICE_TAG = "com.jalsarex.music.service.NATURE_SERVICE";


	/**
	 * Set true at the end of playMusic before prepareAsync completes, so it means a track was
	 * started or is still loading, not that audio is confirmed.
	 */
	private boolean isPlaying = false;
	private MediaPlayer mediaPlayer;
	
	private List<TMusic> musicList;
	private Binder binder = new PlayerBinder();
	/**
	 * Index into musicList; playMusic stores it as the "musicIndex" preference and syncIndex reads
	 * it back.
	 */
	private int currentIndex = 0;
	/**
	 * Millisecond offset kept as a field because onPrepared runs later and seeks to it then.
	 */
	private int startPosition;
	private Notification notification;
	private int bufferProgress = 0;
	private SeekBar progressBar;
	/**
	 * Updated only when playMusic streams from the network rather than from a cached file.
	 */
	private String currentMusicId="";
	/**
	 * bufferCome of the latest playMusic call; onError reads 1 as "a retry already failed" and
	 * stops there.
	 */
	private int lastBufferCome = 0;
	

	

	/**
	 * Message codes handled by messageHandler; they are queued rather than handled inline.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_UPDATE_CURRENT_MUSIC = 2;
	private static final int MSG_UPDATE_DURATION = 3;
	private static final int MSG_STOP_PLAYBACK = 4;

	/** 播放曲目变化时通知界面 */
	public interface PlayerCallback {
		void onMusicChanged(int index);
	}

	private PlayerCallback playerCallback;
	
	private int playMode = MODE_ALL_LOOP;
	
	/**
	 * MSG_STOP_PLAYBACK pauses only when something is playing, so a timer firing after a manual
	 * pause does nothing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				broadcastProgress();
				break;
			case MSG_UPDATE_CURRENT_MUSIC:
				broadcastCurrentMusic();
				break;
			case MSG_UPDATE_DURATION:
				broadcastDuration();
				break;
			case MSG_STOP_PLAYBACK:
				if (isPlaying) {
					pausePlayback();
				}
				break;
			}
		}
	};

	/**
	 * Re-posts itself every 1000 ms only while playing, so a pause ends the loop and playMusic or
	 * resumePlayback restart it with MSG_UPDATE_PROGRESS; at 42 s in, the broadcast carries 42000.
	 */
	private void broadcastProgress() {
		if (mediaPlayer != null && isPlaying) {
			int current = mediaPlayer.getCurrentPosition();
			Intent intent = new Intent();
			intent.setAction(UPDATE_PROGRESS_ACTION);
			intent.putExtra(PlayerService.UPDATE_PROGRESS_ACTION, current);
			sendBroadcast(intent);
			messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
		}
	}
	
	/**
	 * Starts at 1 and is overwritten by broadcastDuration; onBufferingUpdate divides by it and
	 * returns when it is 0.
	 */
	int duration = 1;
	private void broadcastDuration() {
		if (mediaPlayer != null) {
			int duration = mediaPlayer.getDuration();
			this.duration = duration;
			// The application receives whole seconds: a 215000 ms track gives 215.
			application.setTabIndex(duration/1000);
			Intent intent = new Intent();
			intent.setAction(UPDATE_DURATION_ACTION);
			intent.putExtra(PlayerService.UPDATE_DURATION_ACTION, duration);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Reports the index both as a broadcast and through the optional callback.
	 */
	private void broadcastCurrentMusic() {
		Intent intent = new Intent();
		intent.setAction(UPDATE_CURRENT_MUSIC_ACTION);
		intent.putExtra(PlayerService.UPDATE_CURRENT_MUSIC_ACTION, currentIndex);
		sendBroadcast(intent);
		if (playerCallback != null) {
			playerCallback.onMusicChanged(currentIndex);
		}
	}

	/**
	 * Remembers that playback was active when a call began, so the idle state knows whether to
	 * resume.
	 */
	private boolean resumeAfterCall = false;
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
				// A ringing call only pauses when ring volume is above 0; OR-ing with the old
				// value keeps true when ringing has already paused and off-hook follows, since
				// isPlaying is false by then.
				if (audioMgr.getStreamVolume(AudioManager.STREAM_RING) > 0) {
					resumeAfterCall = isPlaying || resumeAfterCall;
					if (isPlaying)
						pausePlayback();
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				resumeAfterCall = (isPlaying || resumeAfterCall);
				if (isPlaying)
					pausePlayback();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// Resumes with mode 0, which restarts the paused player in place, and clears the
				// flag so a later idle event does not resume again.
				if (resumeAfterCall) {
					if (!isPlaying)
						resumePlayback(0);
					resumeAfterCall = false;
				}
			}
		}
	};

	public class PlayerBinder extends Binder {
		/**
		 * Clears isPlaying, then plays the index from startPosition as a first attempt (bufferCome
		 * 0).
		 */
		public void playAt(int index, int startPosition) {
			isPlaying = false;
			playMusic(index, startPosition,0);
		}

		public void stopPlayback() {
			PlayerService.this.stopPlayback();
		}

		public void playNext() {
			PlayerService.this.playNext();
		}

		public void playPrevious() {
			PlayerService.this.playPrevious();
		}

		public void pausePlayback() {
			PlayerService.this.pausePlayback();
		}

		public void resumeAt(int position) {
			PlayerService.this.resumePlayback(position);
		}

		public void bindProgressBar(SeekBar progressBar) {
			PlayerService.this.progressBar = progressBar;
		}

		/**
		 * Positions and durations here are in milliseconds, as MediaPlayer reports them.
		 */
		public void seekTo(int position) {
			mediaPlayer.seekTo(position);
		}

		public int getDuration() {
			return mediaPlayer.getDuration();
		}

		/**
		 * Cycles modulo 3: 0 becomes 1, 1 becomes 2, 2 becomes 0.
		 */
		public int toggleMode() {
			playMode = (playMode + 1) % 3;
			Log.v(NATURE_SERVICE_TAG, "[NatureBinder] changeMode : " + playMode);
			Toast.makeText(PlayerService.this, MODE_NAMES[playMode],
					Toast.LENGTH_SHORT).show();
			return playMode;
		}

		public int getPlayMode() {
			return playMode;
		}

		public void setPlayMode(int currentPlayMode) {
			playMode = currentPlayMode;
		}

		public boolean isPlaying() {
			return isPlaying;
		}
		
		/**
		 * Reloads the list and adopts the stored "musicIndex" when it differs and is in range.
		 * With a stored "5" and a list of 3 it returns 0 and leaves currentIndex as it was.
		 */
		public int syncIndex() {
			musicList = application.getPlayList();
			if(!Utils.isEmpty(application.getPreference("musicIndex"))) {
				if(!((currentIndex+"").equals(application.getPreference("musicIndex")))) {
					if(musicList != null && Integer.parseInt(application.getPreference("musicIndex")) < musicList.size()) {
						currentIndex = Integer.parseInt(application.getPreference("musicIndex"));
					} else {
						return 0;
					}
				}
			}
			return currentIndex;
		}
		
		public String getMusicIdString() {
			return currentMusicId;
		}

		/**
		 * Reads the entry at currentIndex in the list last loaded.
		 */
		public int getMusicId() {
			return musicList.get(currentIndex).getMusicid();
		}

		public int getCurrentPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		
		public int getBufferProgress() {
			return bufferProgress;
		}

		public void setCurrentIndex(int index) {
			currentIndex = index;
		}

		public int getCurrentIndex() {
			return currentIndex;
		}

		/** 定时停止：stopTime 毫秒后暂停播放，0 取消 */
		public void setStopTime(int stopTime) {
			messageHandler.removeMessages(MSG_STOP_PLAYBACK);
			if (stopTime > 0) {
				messageHandler.sendEmptyMessageDelayed(MSG_STOP_PLAYBACK, stopTime);
			}
		}

		public void setCallback(PlayerCallback callback) {
			playerCallback = callback;
		}
		
		/**
		 * Re-sends the current index and the duration at once, without waiting for a playback
		 * event.
		 */
		public void broadcastState() {
			broadcastCurrentMusic();
			broadcastDuration();
		}
		/**
		 * The value is stored only while a player exists.
		 */
		public void setBufferProgress(int bufferProgress) {
			if(mediaPlayer != null) {
				PlayerService.this.bufferProgress = bufferProgress;
			}
		}
	}

	/**
	 * Loads the play list, builds the player and starts listening to call state; onDestroy undoes
	 * the last two.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		application = (JalsarexApplication)getApplicationContext();
		musicList = new ArrayList<TMusic>();
		musicList = application.getPlayList();
		createMediaPlayer();
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		Log.e(NATURE_SERVICE_TAG, "OnCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Dropping every pending message first stops the progress loop and any stop timer from
		// touching the released player.
		messageHandler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// LISTEN_NONE unregisters the listener added in onCreate.
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		MyLog.d(NATURE_SERVICE_TAG, "onDestroy");
	}

	/**
	 * Builds a player with completion and error listeners; onError calls this again after
	 * releasing the old one.
	 */
	private void createMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Rereads the list and ignores completions while not playing or with no
						// list.
						musicList = application.getPlayList();
						if (!isPlaying || musicList == null)
							return;
						isPlaying = false;
						Log.v(NATURE_SERVICE_TAG, "[OnCompletionListener] On Completion at "
								+ currentIndex);
						
						// In the first three modes, 6000 ms or more left is treated as an early
						// stop and the same track is reloaded at its position: duration 200000 at
						// 150000 leaves 50000, so it resumes at 150000; at 196000 only 4000 is
						// left, so it moves on.
						switch (playMode) {
						case MODE_ALL_LOOP:
							Log.v(NATURE_SERVICE_TAG, "[Mode] currentMode = MODE_ALL_LOOP.");
							System.out.println(mediaPlayer.getDuration()+"-----------"+mediaPlayer.getCurrentPosition()+"----="+(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()));
							// completed well before the end: restart the same track from where it stopped
							if(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition() >= 6000) {
								playMusic(currentIndex % musicList.size(),mediaPlayer.getCurrentPosition(),0);
								return;
							} else {
								// Wraps after the last track: index 4 of 5 gives (4+1)%5 = 0.
								playMusic((currentIndex + 1) % musicList.size(), 0,0);
							}
							break;
						case MODE_ONE_LOOP:
							Log.v(NATURE_SERVICE_TAG, "[Mode] currentMode = MODE_ONE_LOOP.");
							if(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition() >= 6000) {
								playMusic(currentIndex % musicList.size(),mediaPlayer.getCurrentPosition(),0);
								return;
							} else {
								playMusic(currentIndex % musicList.size(), 0,0);
							}
							break;
						case MODE_RANDOM:
							Log.v(NATURE_SERVICE_TAG, "[Mode] currentMode = MODE_RANDOM.");
							if(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition() >= 6000) {
								playMusic(currentIndex % musicList.size(),mediaPlayer.getCurrentPosition(),0);
							} else {
								playMusic(randomIndex()	, 0,0);
							}
							break;
						case MODE_SEQUENCE:
							Log.v(NATURE_SERVICE_TAG, "[Mode] currentMode = MODE_SEQUENCE.");
							// Stops after the last track; before that, playNext advances by one in
							// this mode.
							if (currentIndex < musicList.size() - 1)
								playNext();
							break;
						default:
							Log.v(NATURE_SERVICE_TAG, "No Mode selected! How could that be ?");
							break;
						}
						Log.v(NATURE_SERVICE_TAG, "[OnCompletionListener] Going to play at "
								+ currentIndex);

					}
				});
		
		// Releases and rebuilds the player, then retries once with bufferCome 1, which always uses
		// getMusicurl; if that retry also fails it just clears isPlaying. Returning true tells
		// MediaPlayer the error was handled, so the completion listener is not invoked.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("LLL00", what+"-------"+extra);
				mediaPlayer.release();
				mediaPlayer = null;
				createMediaPlayer();
				if (lastBufferCome == 1) {
					isPlaying = false;
					return true;
				}
		
				if(musicList != null && musicList.size() >0) {
					// Uses the stored index through the application's shared binder instead of
					// currentIndex.
					playMusic(JalsarexApplication.playerBinder.syncIndex(),0,1);
				} else {
					playMusic(0, 0,1);
				}
				
				return true;
			}
			
		});
	}

	/**
	 * The current-music broadcast is queued on the handler, so it is sent after the caller
	 * returns.
	 */
	private void selectMusic(int index) {
		currentIndex = index;
		messageHandler.sendEmptyMessage(MSG_UPDATE_CURRENT_MUSIC);
	}

	private int randomIndex() {
		return (int) (Math.random() * (musicList.size() - 1));
	}
	
	/**
	 * Returns the application's "bufferfiles" folder path; playMusic calls it both for the proxy
	 * and for the cached file path.
	 */
	public String getBufferDir() {
		bufferFileUtil = new FileUtil(application.getFolderPath("bufferfiles"));
		try {
			openFileOutput("bufferfiles", MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return application.getFolderPath("bufferfiles");
	}

	/**
	 * bufferCome 0 is a normal request and 1 is the retry made by onError; startPosition is in
	 * milliseconds.
	 */
	@SuppressLint("NewApi")
	private void playMusic(int index, int startPosition,int bufferCome) {
		
		this.startPosition = startPosition;
		this.lastBufferCome = bufferCome;
		selectMusic(index);
		// The index is stored before the list is checked, so syncIndex sees it even when the call
		// returns early.
		application.putPreference("musicIndex", index+"");
		musicList = new ArrayList<TMusic>();
		musicList = application.getPlayList();
		if(progressBar != null) {
			progressBar.setSecondaryProgress(0);
		}
		if(musicList != null) {
		if(musicList.size() == 0)return;
		}
		else
			return;
	
		if(index >= musicList.size()) return;
		
		String musicUrlString = "";
		// On a first attempt "auto" prefers getMusicIntroduction off Wi-Fi when it is non-empty,
		// "correctly" always uses getMusicurl, and "compress" prefers getMusicIntroduction; an
		// unset or single-space preference behaves like "compress".
		if(bufferCome == 0) {
			String quality = application.getPreference("quality_type");
			if(!Utils.isEmpty(quality) && !quality.equals(" ")) {
				if(!Utils.isEmpty(quality) && quality.equals("auto")) {
					musicUrlString = !application.isWifiConnected()?(!Utils.isEmpty(musicList.get(index).getMusicIntroduction())?musicList.get(index).getMusicIntroduction():musicList.get(index).getMusicurl()):musicList.get(index).getMusicurl();
				} else if (!Utils.isEmpty(quality) && quality.equals("correctly")) {
					musicUrlString = musicList.get(index).getMusicurl();
				}else if (!Utils.isEmpty(quality) && quality.equals("compress")) {
					musicUrlString = !Utils.isEmpty(musicList.get(index).getMusicIntroduction())?musicList.get(index).getMusicIntroduction():musicList.get(index).getMusicurl();
				}
			}else {
				musicUrlString = !Utils.isEmpty(musicList.get(index).getMusicIntroduction())?musicList.get(index).getMusicIntroduction():musicList.get(index).getMusicurl();
			}
		} else {
			musicUrlString = musicList.get(index).getMusicurl();
		}
		
		// The proxy caches into the buffer folder under the MD5 of the track name; the connection
		// is opened only to log the content length, and any failure here is printed so playback
		// still goes on.
		downloadProxy = new HttpGetProxy(getBufferDir(),
				0, 15);
		try {
			downloadProxy.startDownload(Utils.md5(musicList.get(index).getMusicname()),"https://music.example/"+URLEncoder.encode(Utils.str2PlayerStr(musicUrlString), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/"),true);
			URL url = new URL("https://music.example/"+URLEncoder.encode(Utils.str2PlayerStr(musicUrlString), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/"));
			HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
			Log.e(NATURE_SERVICE_TAG,"大小"+urlc.getContentLength());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mediaPlayer.reset(); 
			Log.v(NATURE_SERVICE_TAG,"https://music.example/"+URLEncoder.encode(Utils.str2PlayerStr(musicUrlString), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/"));
			// A cached file of at least 5000 bytes is played locally only off Wi-Fi, with the
			// secondary progress shown full; on Wi-Fi, or without such a file, the network address
			// is streamed.
			File musicFile = new File(getBufferDir()+"/"+Utils.md5(musicList.get(index).getMusicname()));
			if(musicFile.exists() && musicFile.length() >= 5000) {
				if(application.isWifiConnected()) {
					mediaPlayer.setDataSource("https://music.example/"+URLEncoder.encode(Utils.str2PlayerStr(musicUrlString), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/"));
				} else {
					if(progressBar != null) {
						progressBar.setSecondaryProgress(100);
					}
					mediaPlayer.setDataSource(getBufferDir()+"/"+Utils.md5(musicList.get(index).getMusicname())); 
				}
			} else {
				mediaPlayer.setDataSource("https://music.example/"+URLEncoder.encode(Utils.str2PlayerStr(musicUrlString), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/"));
				currentMusicId = musicList.get(index).getMusicid()+"";
			}
			
			// prepareAsync returns at once; onPrepared then starts, seeks to the saved
			// startPosition, queues the duration broadcast, attaches buffering updates and reports
			// a play count.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					mediaPlayer.seekTo(PlayerService.this.startPosition);
					messageHandler.sendEmptyMessage(MSG_UPDATE_DURATION);
					mediaPlayer.setOnBufferingUpdateListener(PlayerService.this);
					if(musicList != null && musicList.size() > 0){
					submitPlayCount(musicList.get(index).getMusicid()+"",application.getLoginUserId(PlayerService.this)+"");
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from setDataSource shows a toast; every exception is caught, so the
			// notification and state updates below still run.
			Utils.showToast("歌曲链接无效", this);
		} catch (Exception e){
			Log.e(NATURE_SERVICE_TAG, "catch到了");
		}
		Log.v(NATURE_SERVICE_TAG, "[Play] Start Preparing at " + index);
		// Restarts the progress loop for the new track.
		messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		// Tapping the notification reopens PlayerActivity, reusing the existing instance because
		// of SINGLE_TOP with CLEAR_TOP; dismissing it sends "notification_cancelled" with type 1
		// to NotificationBroadcastReceiver.
		Intent intent = new Intent(this,PlayerActivity.class);
		intent.putExtra("PLAYER_CODE", "0");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		PendingIntent main = PendingIntent.getActivity(this, 0, intent, 0);
		Intent cancel = new Intent(this, NotificationBroadcastReceiver.class);
		cancel.setAction("notification_cancelled");
		cancel.putExtra("type", 1);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancel, PendingIntent.FLAG_ONE_SHOT);
		if(musicList.size() >0) {
		// Android O and newer need a channel, so the builder takes the application's channel
		// there.
		notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, JalsarexApplication.NOTIFICATION_CHANNEL) : new Notification.Builder(this))
				.setTicker("audioplayer") 
				.setSmallIcon(R.drawable.icon_logo) 
				.setContentTitle(musicList.get(index).getMusicname()) 
				.setContentText(musicList.get(index).getMusicuser())
				.setContentIntent(main)
				.setDeleteIntent(deleteIntent)
				.getNotification();
		// Notification id 1 keeps the service in the foreground, and each later track replaces the
		// same notification.
		startForeground(1, notification);
		nm.notify(1, notification);
		}
		// AudioFocusService runs alongside playback; stopPlayback stops it.
		isPlaying = true;
		startService(new Intent(this,AudioFocusService.class));
	}

	/**
	 * A user id of "0" is sent as empty; TreeMap orders the keys, so "" sorts before "loveUserId="
	 * and "superId=". The response is not used.
	 */
	private void submitPlayCount(String musicId, String loveUserId) { 
		loveUserId = loveUserId.equals("0")? "":loveUserId;
		SortedMap<String,Object> requestValus = new TreeMap<String,Object>();
		requestValus.put("","iosUser_doMusicConut.do?");
		requestValus.put("superId=", musicId);
		requestValus.put("loveUserId=", loveUserId);
		ApiTask<SortedMap<String,Object>,JSONObject> checkVersionTask = new ApiTask<SortedMap<String,Object>,JSONObject>(application.getApplicationContext()) {
			
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null&& null
		        != result.get("data")){
				}
			}
			
		};
		checkVersionTask.setShowProgress(false);
		checkVersionTask.setHttpMethod("GET");
		checkVersionTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,requestValus);
		checkVersionTask.setCache(false);
	}
	
	
	/**
	 * Stops AudioFocusService and the player; playMusic resets the player before the next use.
	 */
	private void stopPlayback() {
		stopService(new Intent(this,AudioFocusService.class));
		mediaPlayer.stop();
		isPlaying = false;
	}

	/**
	 * ALL_LOOP wraps from the last index to 0, ONE_LOOP replays the current index, and SEQUENCE
	 * shows a toast at the end instead of playing.
	 */
	private void playNext() {
		switch (playMode) {
		case MODE_ALL_LOOP:
			if(	currentIndex+1 == musicList.size()) {
				playMusic(0, 0,0);
			}else {
				playMusic((currentIndex + 1) % musicList.size(), 0,0);
			}
			break;
		case MODE_ONE_LOOP:
			playMusic(currentIndex % musicList.size(), 0,0);
			break;
		case MODE_RANDOM:
			playMusic(randomIndex(), 0,0);
			break;
		case MODE_SEQUENCE:
			if(	currentIndex+1 == musicList.size()) {
				Toast.makeText(this, "No more song.",
						Toast.LENGTH_SHORT).show();

			} else {
				playMusic((currentIndex + 1) % musicList.size(), 0,0);
			}
			break;
		}
	}

	/**
	 * ALL_LOOP goes from index 0 to the last index; with 5 tracks that is 4. SEQUENCE shows a
	 * toast at index 0.
	 */
	private void playPrevious() {
		switch (playMode) {
		case MODE_ALL_LOOP:
			if(currentIndex-1 < 0) {
				playMusic(musicList.size()-1, 0,0);
			} else {
				playMusic((currentIndex - 1) % musicList.size(), 0,0);
			}
			
			break;
		case MODE_ONE_LOOP:
			playMusic(currentIndex, 0,0);
			break;
		case MODE_RANDOM:
			playMusic(randomIndex(), 0,0);
			break;
		case MODE_SEQUENCE:
			if(currentIndex-1 < 0) {
				Toast.makeText(this, "No previous song.",
						Toast.LENGTH_SHORT).show();
			} else {
				playMusic((currentIndex - 1) % musicList.size(), 0,0);
			}
			break;
		}
	}

	/**
	 * pause keeps the position, so resumePlayback(0) continues from the same point.
	 */
	private void pausePlayback() {
		mediaPlayer.pause();
		isPlaying = false;
	}

	/**
	 * Mode 0 starts the paused player in place; any other mode reloads the current track at the
	 * current position through playMusic.
	 */
	private void resumePlayback(int mode) {
		if (mode == 0)
			mediaPlayer.start();
		else
			playMusic(currentIndex % musicList.size(),
					mediaPlayer.getCurrentPosition(),0);
		isPlaying = true;
		messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
	}

	/**
	 * Every client receives the same binder, so all clients share one player state.
	 */
	public IBinder onBind(Intent arg0) {
		return binder;
	}


	/**
	 * percent (0 to 100) is applied directly as the bar's secondary progress; interval is only
	 * logged. For example, max 100 at 30000 of 120000 ms gives 25.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(progressBar == null)return;
		if(duration == 0)return; 
		int interval =  progressBar.getMax()*mediaPlayer.getCurrentPosition()/duration;
		progressBar.setSecondaryProgress(percent);
		Log.e(interval+"% play", percent+" buffer");
		
	}
}
