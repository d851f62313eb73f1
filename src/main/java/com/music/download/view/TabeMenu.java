/*
 * Acts as a row of five toggle buttons used as tabs. A click leaves only that button checked and
 * asks the PlayListManager given through setParent to show the matching page. setCheck marks a tab
 * by index without showing anything. The buttons are inflated and sized once, in onFinishInflate.
 */
package com.music.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.music.download.Define;
import com.music.download.R;

public class TabeMenu extends BaseLinearLayout implements View.OnClickListener{
  /**
   * Indexes accepted by setCheck; any other value leaves every tab unchecked.
   */
  public static final int TAB_NOW_PLAYLIST = 0;
  public static final int TAB_PLAYLIST = 1;
  public static final int TAB_LYRIC = 2;
  public static final int TAB_QUEUE = 3;
  public static final int TAB_DOWNLOADED = 4;
  private PlayListManager mPLManager;
  
  private ToggleButton mBtnPlaylist;
  private ToggleButton mBtnLyric;
  private ToggleButton mBtnQueue;
  private ToggleButton mBtnSaved;
  private ToggleButton mBtnNowPlaying;
  
  public TabeMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setParent(PlayListManager plm) {
    mPLManager = plm;
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The tab layout is inflated into this view here, and the buttons are looked up only after
    // this.
    inflate(mContext, R.layout.tab_menu, this);
    
    mBtnPlaylist = (ToggleButton) findViewById(R.id.btnPlaylist_PlayList);
    mBtnPlaylist.setOnClickListener(this);
    mBtnLyric = (ToggleButton) findViewById(R.id.btnLyric);
    mBtnLyric.setOnClickListener(this);
    mBtnQueue = (ToggleButton) findViewById(R.id.btnQueue);
    mBtnQueue.setOnClickListener(this);
    mBtnSaved = (ToggleButton) findViewById(R.id.btnDownloaded);
    mBtnSaved.setOnClickListener(this);
    mBtnNowPlaying = (ToggleButton) findViewById(R.id.btnNowPlaying);
    mBtnNowPlaying.setOnClickListener(this);
    
    // Square buttons three times sBtnTextSize, e.g. 16 gives 48 px.
    mBtnPlaylist.getLayoutParams().width = mBtnPlaylist.getLayoutParams().height = Define.sBtnTextSize * 3;
    mBtnLyric.getLayoutParams().width = mBtnLyric.getLayoutParams().height = Define.sBtnTextSize * 3;
    mBtnQueue.getLayoutParams().width = mBtnQueue.getLayoutParams().height = Define.sBtnTextSize * 3;
    mBtnSaved.getLayoutParams().width = mBtnSaved.getLayoutParams().height = Define.sBtnTextSize * 3;
    mBtnNowPlaying.getLayoutParams().width = mBtnNowPlaying.getLayoutParams().height = Define.sBtnTextSize * 3;
  }

  @Override
  public void onClick(View v) {
    // Clicks do nothing until setParent has supplied a manager.
    if (mPLManager != null) {
      // A ToggleButton flips its own state before onClick runs. Clearing all and then checking the
      // clicked one leaves a single tab checked, even when the current tab is tapped again.
      uncheckAll();
      
      ((ToggleButton) v).setChecked(true);
      if (v == mBtnPlaylist ) mPLManager.showPlayList();
      // The lyric tab passes null to showLyric.
      if (v == mBtnLyric ) mPLManager.showLyric(null);
      if (v == mBtnQueue ) mPLManager.showQueue();
      if (v == mBtnSaved ) mPLManager.showDownloaded();
      if (v == mBtnNowPlaying ) mPLManager.showNowPlaying();
    }
    
  }
  
  private void uncheckAll() {
    mBtnPlaylist.setChecked(false);
    mBtnLyric.setChecked(false);
    mBtnQueue.setChecked(false);
    mBtnSaved.setChecked(false);
    mBtnNowPlaying.setChecked(false);
  }

  /**
   * Only updates the checked states; unlike onClick it does not tell the manager to show a page.
   */
  public void setCheck(int tabIndex) {
    uncheckAll();
    
    switch (tabIndex) {
      case TAB_NOW_PLAYLIST: mBtnNowPlaying.setChecked(true); break;
      case TAB_PLAYLIST: mBtnPlaylist.setChecked(true); break;
      case TAB_LYRIC: mBtnLyric.setChecked(true); break;
      case TAB_QUEUE: mBtnQueue.setChecked(true); break;
      case TAB_DOWNLOADED: mBtnSaved.setChecked(true); break;
    }
  }

}
