/*
 * Download progress row with a cancel button; a confirmation dialog decides whether the song being
 * downloaded is marked as interrupted.
 */
package com.music.download.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.music.download.R;
import com.music.download.model.Song;

public class MyProgressBar extends BaseLinearLayout implements
		View.OnClickListener {

	private ProgressBar mProgress;
	private Song mSong;

	public MyProgressBar(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		// Inflation happens in onFinishInflate, so setMax and setProgress work only after it has
		// set mProgress.
		inflate(mContext, R.layout.progress_bar_view, this);

		mProgress = (ProgressBar) findViewById(R.id.progressDownload);

		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public void setSong(Song song) {
		this.mSong = song;
	}

	public void setMax(int iMax) {
		mProgress.setMax(iMax);
	}

	public void setProgress(int iProgress) {
		mProgress.setProgress(iProgress);
	}

	@Override
	public void onClick(View v) {
		// The first listener belongs to the dialog's Cancel button and the second to its OK
		// button; both write to mSong, so setSong must be called before the button is pressed.
		showConfirmMessage(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSong.isInterrupted = false;
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSong.isInterrupted = true;
			}
		}, R.string.quitAppConfirmTitle, R.string.cancelDownloadConfirmMessage);
	}
}
