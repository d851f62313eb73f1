/*
 * Transport bar with play/pause, next, previous, backward and forward buttons, built from XML
 * inside a Controller. It checks the shared media player to choose between the play and pause icon
 * and sends each button press to the play service. It also tells the Controller to start or stop
 * its UI updates to match. Play, next and previous first fall back to the default playlist when
 * the current one is missing or empty.
 */
package com.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.music.download.Controller;
import com.music.download.PlayService;
import com.music.download.R;
import com.music.download.Static;

public class MediaControl extends BaseLinearLayout {
	private Controller mController;
	private ImageButton btnPlay;

	public MediaControl(Context context, AttributeSet attribute) {
		super(context, attribute);
		// The hosting context must be a Controller; any other context makes this cast fail.
		mController = (Controller) context;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		// Content is inflated here rather than in the constructor, because the XML constructor
		// used for this view inflates nothing.
		inflate(mContext, R.layout.media_control, this);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);

		// The icon matches whether the player is already running when the view appears, and UI
		// updates resume if a song is still playing.
		if (Static.mMediaPlayer != null && Static.mMediaPlayer.isPlaying()) {
			btnPlay.setImageResource(R.drawable.btn_pause);
			mController.startUpdateUI();
		} else {
			btnPlay.setImageResource(R.drawable.btn_play);
		}
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPlay(v);
			}
		});

		findViewById(R.id.btnNext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onNext(v);
					}
				});

		findViewById(R.id.btnPrevious).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPrevious(v);
					}
				});

		findViewById(R.id.btnBackward).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackward(v);
					}
				});

		findViewById(R.id.btnForward).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onForward(v);
					}
				});
	}

	public void onPlay(View v) {
		if (Static.sM.currentPlayList == null
				|| Static.sM.currentPlayList.size() == 0) {
			Static.sM.setDefaultPlaylist();
		}
		PlayService service = PlayService.get(mController);
		// With no media player yet, a press only sets up the default playlist when needed and
		// changes nothing else.
		if (Static.mMediaPlayer != null) {
			if (Static.mMediaPlayer.isPlaying()) {
				service.pause();
				btnPlay.setImageResource(R.drawable.btn_play);
				mController.stopUpdateUI();
			} else {
				// The pause icon appears only when play succeeds, but UI updates start and the
				// current song's lyric is shown either way, because showLyric(null) falls back to
				// the current song.
				if (service.play()) {
					btnPlay.setImageResource(R.drawable.btn_pause);
				}
				mController.startUpdateUI();
				mController.mPlaylistManager.showLyric(null);
			}
		}
	}

	/**
	 * Lets other code resync the play/pause icon with the player after playback has changed
	 * elsewhere.
	 */
	public void updateControl() {
		if (Static.mMediaPlayer != null && Static.mMediaPlayer.isPlaying()) {
			btnPlay.setImageResource(R.drawable.btn_pause);
		} else {
			btnPlay.setImageResource(R.drawable.btn_play);
		}
	}

	public void onPrevious(View v) {
		if (Static.sM.currentPlayList == null
				|| Static.sM.currentPlayList.size() == 0) {
			Static.sM.setDefaultPlaylist();
		}
		// The playlist moves back one entry before rePlay starts whatever is now current; the icon
		// and UI updates change only if rePlay succeeds.
		Static.sM.currentPlayList.previous();
		if (PlayService.get(mController).rePlay(mContext)) {
			btnPlay.setImageResource(R.drawable.btn_pause);
			mController.startUpdateUI();
		}
	}

	public void onBackward(View v) {
		PlayService.get(mController).backward();
	}

	public void onForward(View v) {
		PlayService.get(mController).forward();
	}

	public void onNext(View v) {
		if (Static.sM.currentPlayList == null
				|| Static.sM.currentPlayList.size() == 0) {
			Static.sM.setDefaultPlaylist();
		}

		// Same order as onPrevious, but the playlist moves forward one entry before rePlay.
		Static.sM.currentPlayList.next();
		if (PlayService.get(mController).rePlay(mContext)) {
			btnPlay.setImageResource(R.drawable.btn_pause);
			mController.startUpdateUI();
		}
	}
}
