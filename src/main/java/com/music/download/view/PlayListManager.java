/*
 * Tabbed host that swaps one content view into its container: the local playlist, a lyric, the
 * download queue, the downloaded songs or the now-playing list. Each show method builds its view
 * on first use and reloads the existing view on later calls. It then replaces the container's
 * children with that view and checks the matching tab: 0 now playing, 1 playlist, 2 lyric, 3
 * queue, 4 downloaded.
 */
package com.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.music.download.Controller;
import com.music.download.R;
import com.music.download.model.Song;

public class PlayListManager extends BaseLinearLayout {
	private LinearLayout mContainer;
	private PlayListView mPlayList = null;
	private LyricView mLyric = null;
	private QueueView mQueue = null;
	private DownloadedList mDownloaded = null;
	private NowPlayingList mNowplaying = null;
	private TabeMenu mTabMenu = null;

	public PlayListManager(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(mContext, R.layout.playlist_manager, this);
		mTabMenu = (TabeMenu) findViewById(R.id.tabMenu);
		mTabMenu.setParent(this);
		mContainer = (LinearLayout) findViewById(R.id.linearContainer);
		// The playlist tab appears by default only when the inflated layout left the container
		// empty.
		if (mContainer.getChildCount() == 0) {
			showPlayList();
		}
	}

	/** Show local playlist */
	public void showPlayList() {
		mContainer.removeAllViews();
		if (mPlayList == null) {
			// The host context must be a Controller, because the child list views are built from
			// one.
			mPlayList = new PlayListView((Controller) mContext);
		} else {
			mPlayList.loadList();
		}
		mContainer.addView(mPlayList);
		mTabMenu.setCheck(1);
	}

	/** Show lyric of the given song, or of the current one if null */
	public void showLyric(Song song) {
		if (mLyric == null) {
			// Whether the lyric view is new or reused, the song passes through the same null
			// fallback, so the view is built once and only its text changes later.
			mLyric = new LyricView(mContext, song);
		} else {
			mLyric.setSong(song);
		}
		mContainer.removeAllViews();
		mContainer.addView(mLyric);
		mTabMenu.setCheck(2);
	}

	/** Show download queue */
	public void showQueue() {
		if (mQueue == null) {
			mQueue = new QueueView((Controller) mContext);
		} else {
			mQueue.loadResultList((Controller) mContext);
		}
		mContainer.removeAllViews();
		mContainer.addView(mQueue);
		mTabMenu.setCheck(3);
	}

	/** Show downloaded songs */
	public void showDownloaded() {
		if (mDownloaded == null) {
			mDownloaded = new DownloadedList((Controller) mContext);
		} else {
			mDownloaded.loadList();
		}
		mContainer.removeAllViews();
		mContainer.addView(mDownloaded);
		mTabMenu.setCheck(4);
	}

	/** Show now playing list */
	public void showNowPlaying() {
		if (mNowplaying == null) {
			mNowplaying = new NowPlayingList((Controller) mContext);
		} else {
			mNowplaying.loadList();
		}
		mContainer.removeAllViews();
		mContainer.addView(mNowplaying);
		mTabMenu.setCheck(0);
	}
}
