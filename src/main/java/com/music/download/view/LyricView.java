/*
 * Shows one song's lyric as HTML text, or a no-lyric message when the song has none.
 */
package com.music.download.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.music.download.R;
import com.music.download.Static;
import com.music.download.model.Song;

public class LyricView extends BaseLinearLayout {
	private Song mSong = null;

	public LyricView(Context context, Song song) {
		super(context, R.layout.lyric);
		setSong(song);
	}

	public void setSong(Song song) {
		this.mSong = song;

		TextView tvLyric = (TextView) findViewById(R.id.tvLyric);
		// A null song falls back to the current song of the shared current playlist, and mSong
		// keeps that fallback song.
		if (mSong == null)
			mSong = Static.sM.currentPlayList.current();
		// A lyric made only of whitespace counts as missing.
		if (mSong == null || mSong.lyric == null
				|| mSong.lyric.trim().length() == 0) {
			tvLyric.setText(mContext.getString(R.string.errorMessage_No_lyric));
		} else {
			tvLyric.setText(Html.fromHtml(mSong.lyric));
		}
	}
}
