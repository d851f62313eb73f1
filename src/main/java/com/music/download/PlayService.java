/*
 * Keeps playback going outside the activity. It attaches completion and error listeners to the
 * shared Static.mMediaPlayer and builds an ongoing, non-clearable notification from a RemoteViews
 * layout. While a song plays, it refreshes that notification once a second. playSong and rePlay
 * give the current playlist a callback that sets the notification title, restarts the refresh loop
 * and, for a Controller context, shows the lyric. The activity reaches play, pause, forward and
 * backward through get, which starts the service when needed and blocks until onCreate has run.
 */
package com.music.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.music.download.model.Song;

/**
 * The running instance is published through sInstance at the end of onCreate and cleared in
 * onDestroy. Callers reach it through get or hasInstance.
 */
public class PlayService extends Service implements OnErrorListener {
	public static PlayService sInstance;
	/**
	 * A single notification id is used, so each notify replaces the one entry and cancel removes
	 * it.
	 */
	private static int NOTIFICATION_ID = R.layout.notification;
	private RemoteViews mRmView;
	private NotificationManager mNM;
	private ConditionVariable mCondition;
	private Notification notification;
	private int seekForwardTime = 5000; // milliseconds
	private int seekBackwardTime = 5000; // milliseconds

	@Override
	public void onCreate() {
		mCondition = new ConditionVariable(false);
		if (Static.mMediaPlayer == null) {
			Static.mMediaPlayer = new MediaPlayer();
		}
		// When a song ends, the playlist advances and plays the next song with this service as
		// context, so the Controller-only lyric step is skipped.
		Static.mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						Static.sM.currentPlayList.next();
						playSong(PlayService.this);
					}
				});
		Static.mMediaPlayer.setOnErrorListener(this);
		Static.mMediaPlayer.setVolume(100, 100);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mRmView = new RemoteViews(getPackageName(), R.layout.notification);
		notification = new Notification();
		notification.contentView = mRmView;
		notification.icon = R.drawable.ic_launcher;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Tapping the notification opens Controller.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Controller.class), 0);
		notification.contentIntent = contentIntent;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Publishes the instance, then wakes threads blocked in get. They recheck sInstance in a
		// loop.
		synchronized (sWait) {
			sInstance = this;
			sWait.notifyAll();
		}
	}

	/**
	 * Gives the playlist a context and plays its current song. Title, refresh loop and lyric are
	 * updated in the callback, which receives the Song. The return value is whatever play returns.
	 */
	public boolean playSong(final Context context) {
		return Static.sM.currentPlayList.setContext(context).play(
				new ICallBackHandler() {

					@Override
					public boolean run(Object receivedData) {
						Song song = (Song) receivedData;
						mRmView.setTextViewText(R.id.tv_song_title, song.title);
						mHandler.removeCallbacks(mTask);
						mHandler.postDelayed(mTask, 100);
						// The lyric is shown only when it is non-blank and the context is a
						// Controller; the completion and error paths pass this service or null, so
						// they skip it.
						if (song.lyric != null && song.lyric.trim().length() > 0 && context!=null && context instanceof Controller){
							((Controller)context).showLyric(song);
						}
						return true;
					}
				});
	}

	/**
	 * onBind returns this plain binder, which adds nothing to the default transaction handling.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent paramIntent) {
		return mBinder;
	}

	private Handler mHandler = new Handler();
	/**
	 * Draws the notification, then reposts itself after 1000 ms only while playing. After a pause
	 * or the end of a song, it draws once more and stops until it is posted again.
	 */
	private Runnable mTask = new Runnable() {
		public void run() {
			showNotification();
			if (Static.mMediaPlayer.isPlaying()) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Uses the pause icon while playing and the play icon otherwise. Sets the progress bar to the
	 * position out of the duration in ms, then reposts under the same id.
	 */
	private void showNotification() {
		if (Static.mMediaPlayer.isPlaying()) {
			mRmView.setImageViewResource(R.id.img_icon,
					R.drawable.img_btn_pause);
		} else {
			mRmView.setImageViewResource(R.id.img_icon,
					R.drawable.img_btn_play);
		}
		mRmView.setProgressBar(R.id.progress_bar,
				Static.mMediaPlayer.getDuration(),
				Static.mMediaPlayer.getCurrentPosition(), false);
		notification.contentView = mRmView;
		mNM.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Lock and wait object shared by onCreate and get; the array holds nothing.
	 */
	private static final Object[] sWait = new Object[0];

	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Starts the service only when no instance exists, then blocks the calling thread until
	 * onCreate publishes one. Interruptions are swallowed and waiting continues.
	 */
	public static PlayService get(Activity callingActivity) {
		if (sInstance == null) {
			callingActivity.startService(new Intent(callingActivity,
					PlayService.class));
			while (sInstance == null) {
				try {
					synchronized (sWait) {
						if (sInstance == null)
							sWait.wait();
					}
				} catch (InterruptedException ex) {
				}
			}
		}
		return sInstance;
	}

	/**
	 * Behaves exactly as playSong: plays the playlist's current song through setContext and play.
	 */
	public boolean rePlay(final Context context) {
		return Static.sM.currentPlayList.setContext(context).play(
				new ICallBackHandler() {

					@Override
					public boolean run(Object receivedData) {
						Song song = (Song) receivedData;
						mRmView.setTextViewText(R.id.tv_song_title, song.title);
						mHandler.removeCallbacks(mTask);
						mHandler.postDelayed(mTask, 100);
						if (song.lyric != null && song.lyric.trim().length() > 0 && context!=null && context instanceof Controller){
							((Controller)context).showLyric(song);
						}
						return true;
					}
				});
	}

	/**
	 * Resumes the player and restarts the notification loop. If start throws, playSong reloads the
	 * current song with no context, and its result is returned.
	 */
	public boolean play() {
		boolean res = false;
		try {
			Static.mMediaPlayer.start();
			showNotification();
			mHandler.removeCallbacks(mTask);
			mHandler.postDelayed(mTask, 100);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			res = this.playSong(null);
		}
		return res;
	}

	/**
	 * Pauses only a playing player, but always stops the loop and removes the notification, so a
	 * paused song leaves no notification.
	 */
	public void pause() {
		if (Static.mMediaPlayer != null && Static.mMediaPlayer.isPlaying()) {
			Static.mMediaPlayer.pause();
		}
		mHandler.removeCallbacks(mTask);
		mNM.cancel(NOTIFICATION_ID);
	}

	/**
	 * Cancels the notification and the loop before stopSelf; sInstance stays set until onDestroy.
	 */
	public void stopServiceNow() {
		Log.e("StopService", "stopServiceNow");
		mNM.cancel(NOTIFICATION_ID);
		mHandler.removeCallbacks(mTask);
		stopSelf();
		mCondition.open();
	}

	/**
	 * Seeks back 5000 ms, clamped at the start: from 3000 ms it goes to 0, from 12000 ms to 7000
	 * ms. Does nothing when localSongs is empty.
	 */
	public void backward() {
		if (Static.sM.localSongs.size() == 0) {
			return;
		}
		int currentPosition = Static.mMediaPlayer.getCurrentPosition();
		// check if seekBackward time is greater than 0 sec
		if (currentPosition - seekBackwardTime >= 0) {
			// seek backward
			Static.mMediaPlayer.seekTo(currentPosition - seekBackwardTime);
		} else {
			// backward to starting position
			Static.mMediaPlayer.seekTo(0);
		}
	}

	/**
	 * Seeks ahead 5000 ms, clamped at the duration: at 58000 ms of a 60000 ms song it goes to
	 * 60000 ms. Does nothing when localSongs is empty.
	 */
	public void forward() {
		if (Static.sM.localSongs.size() == 0) {
			return;
		}
		int currentPosition = Static.mMediaPlayer.getCurrentPosition();
		if (currentPosition + seekForwardTime <= Static.mMediaPlayer
				.getDuration()) {
			Static.mMediaPlayer.seekTo(currentPosition + seekForwardTime);
		} else {
			Static.mMediaPlayer.seekTo(Static.mMediaPlayer.getDuration());
		}
	}

	/**
	 * Clearing sInstance makes hasInstance false, so the next Controller.onStart starts a new
	 * service rather than calling get.
	 */
	@Override
	public void onDestroy() {
		Log.e("StopService", "stopServiceNow");
		mNM.cancel(NOTIFICATION_ID);
		mHandler.removeCallbacks(mTask);
		stopSelf();
		mCondition.open();
		sInstance = null;
	}

	/**
	 * The player is in its error state, where start fails again, so the current song is loaded
	 * and played anew. Returning true keeps the completion listener from skipping to the next song.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("onError", "onError");
		playSong(null);
		return true;
	}
}
