/*
 * Plays local SD songs and web search results through the media control, and checks the player in
 * Static.mMediaPlayer, the footer, the seek bar and the ongoing notification. Time passes by
 * idling the main looper for a duration, which runs what the app posts with delays, such as
 * progress updates and the end of a song. The back key only finishes the screen while music plays
 * and asks first when it is stopped; a player error plays the same song again.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PlaybackTest extends InTrial {
	/**
	 * Three songs under Music; tapping the first local row plays A, so next and previous move
	 * between A and B.
	 */
	private void launchPlayingTheFirstLocalSong() throws Exception {
		sdSong("Music/A.mp3");
		sdSong("Music/B.mp3");
		sdSong("Music/C.mp3");
		launch();
		click(R.id.btnMainMenu);
		((ListView) controller.findViewById(R.id.list)).performItemClick(null, 0, 0);
		settle();
	}

	private void control(int id) throws Exception {
		// Buttons are looked up inside mediaControl, since result rows also use ids such as
		// btnPlay.
		controller.findViewById(R.id.mediaControl).findViewById(id).performClick();
		settle();
	}

	private static void play(Duration time) {
		// Idling the main looper for the duration runs each task posted within it, as if the song
		// played that long.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private int playIcon() {
		ImageButton play = controller.findViewById(R.id.mediaControl).findViewById(R.id.btnPlay);
		// Reads which drawable resource the play button shows: btn_play while paused and btn_pause
		// while playing.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	/** What the back key does on the Android the app was written for. */
	private void back() throws Exception {
		controller.finish();
		settle();
	}

	private String playing() {
		// Fails unless the player is playing, then returns the title of the current playlist's
		// current song.
		assertTrue(Static.mMediaPlayer.isPlaying());
		return Static.sM.currentPlayList.current().title;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) controller.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void mediaControlsDriveThePlayerAndTheFooterFollows() throws Exception {
		launchPlayingTheFirstLocalSong();
		control(R.id.btnPlay);
		assertFalse(Static.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play, playIcon());
		control(R.id.btnPlay);
		assertEquals("A", playing());
		assertEquals(R.drawable.btn_pause, playIcon());

		control(R.id.btnNext);
		assertEquals("B", playing());
		control(R.id.btnPrevious);
		assertEquals("A", playing());

		// After 10 s of play, forward goes to 15000 ms and backward back to 10000 ms, so each
		// jumps 5 s.
		play(Duration.ofSeconds(10));
		control(R.id.btnForward);
		assertEquals(15000, Static.mMediaPlayer.getCurrentPosition());
		control(R.id.btnBackward);
		assertEquals(10000, Static.mMediaPlayer.getCurrentPosition());

		SeekBar seekBar = controller.findViewById(R.id.seekbar);
		seekBar.setProgress(60000);
		// The seek is applied when the touch ends, so onStopTrackingTouch is called to move the
		// player to the progress of 60000 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		settle();
		assertEquals(60000, Static.mMediaPlayer.getCurrentPosition());

		// One more second lets the footer update: the seek bar's max becomes the song's duration
		// and its progress moves past the seek point.
		play(Duration.ofSeconds(1));
		TextView title = controller.findViewById(R.id.tvSongTitle);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("A", title.getText().toString());
		assertEquals(Static.mMediaPlayer.getDuration(), seekBar.getMax());
		assertTrue(seekBar.getProgress() > 60000);
	}

	@Test
	public void theNotificationShowsTheSongAndGoesAwayOnPause() throws Exception {
		launchPlayingTheFirstLocalSong();
		play(Duration.ofSeconds(2));
		Notification notification = notifications().getNotification(R.layout.notification);
		// The notification is looked up by its layout id and must be ongoing, so it cannot be
		// swiped away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Its RemoteViews are inflated against the controller to read the title, the pause icon
		// and the progress bar.
		View shown = notification.contentView.apply(controller, null);
		assertEquals("A", ((TextView) shown.findViewById(R.id.tv_song_title)).getText().toString());
		ImageView icon = shown.findViewById(R.id.img_icon);
		assertEquals(R.drawable.img_btn_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
		ProgressBar progress = shown.findViewById(R.id.progress_bar);
		// The progress bar's max is the song length reported by the host's device.
		assertEquals(host.Device.SONG_MILLIS, progress.getMax());
		assertTrue(progress.getProgress() > 0);

		control(R.id.btnPlay);
		assertNull(notifications().getNotification(R.layout.notification));
	}

	@Test
	public void withOnlyWebResultsPlayResolvesTheSongsAndGoesOnToTheNext() throws Exception {
		launch();
		search("summer");
		// With no local songs, play takes the search results, resolves the first and plays it.
		control(R.id.btnPlay);
		assertEquals("Summer Rain", playing());

		// Playing for a whole song's length ends it, and the next result is resolved and played.
		play(Duration.ofMillis(host.Device.SONG_MILLIS));
		settle();
		assertEquals("Summer Nights", playing());
	}

	@Test
	public void backWhilePlayingClosesOnlyTheScreen() throws Exception {
		launchPlayingTheFirstLocalSong();
		back();
		assertEquals(controller.getString(R.string.appRunningAlert), ShadowToast.getTextOfLatestToast());
		assertTrue(controller.isFinishing());
		assertTrue(Static.mMediaPlayer.isPlaying());

		// After the activity is destroyed the footer title is cleared by hand; a second of play
		// must not fill it again, so progress updates no longer reach the closed screen.
		screen.pause().stop().destroy();
		TextView title = controller.findViewById(R.id.tvSongTitle);
		title.setText("");
		play(Duration.ofSeconds(1));
		assertEquals("", title.getText().toString());
	}

	@Test
	public void aPlayerErrorPlaysTheSameSongAgain() throws Exception {
		launchPlayingTheFirstLocalSong();
		// An unknown error from the player's error listener must start the current song again.
		shadowOf(Static.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		settle();
		assertEquals("A", playing());
	}

	@Test
	public void backWhileStoppedAsksFirst() throws Exception {
		launchPlayingTheFirstLocalSong();
		control(R.id.btnPlay);
		back();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Negative keeps the screen open; positive then finishes it and makes the service stop
		// itself.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(controller.isFinishing());

		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(controller.isFinishing());
		PlayService service = PlayService.sInstance;
		assertTrue(shadowOf(service).isStoppedBySelf());
		service.onDestroy(); // as Android does once a service has stopped itself
		// hasInstance turns false once onDestroy has run.
		assertFalse(PlayService.hasInstance());
	}
}
