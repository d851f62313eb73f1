/*
 * Shows one queued song as a row with play, lyric, download and remove buttons, and behaves like
 * the search-result row except in three places. Remove hands the row to its QueueView. Play always
 * selects the URL playlist and moves it to this song. A finished download is reported through
 * dlQueue. Missing URLs or lyric are resolved through chained asynchronous Song calls, and each
 * callback's Song replaces mSong before the next step.
 */
package com.music.download.view;

import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.music.download.Controller;
import com.music.download.Define;
import com.music.download.ICallBackHandler;
import com.music.download.PlayService;
import com.music.download.R;
import com.music.download.Static;
import com.music.download.model.Song;

import java.io.File;

public class SongViewQueue extends BaseLinearLayout {
  /**
   * Public, and replaced by the Song each callback returns; runPlay finds its position in
   * urlPlaylist through indexOf.
   */
  public Song mSong;
  private ImageButton mBtnRemove;
  private ImageButton mLyric;
  private ToggleButton mPlay;
  private ImageButton mSave;

  public ProgressBar mWait;
  public MyProgressBar mProgress;


  public SongViewQueue(final Controller controller, final QueueView parent , Song song) {
    super(controller, R.layout.song_view_queue);

    mSong = song;

    TextView tvTitle = (TextView) findViewById(R.id.tvFirstSongTitle);
    tvTitle.setText(song.title);
    mSave = (ImageButton) findViewById(R.id.btnDownload);
    mSave.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        runDownload(controller);
      }
    });
    // A non-blank path means the file is already saved, so the download button starts disabled
    // with the saved marker shown.
    if (mSong.path != null && mSong.path.trim().length() > 0) {
      // if file exist --> don't allow to download anymore
      mSave.setEnabled(false);
      mSave.setBackgroundResource(R.drawable.saved_in_sel);
      findViewById(R.id.tvDownloaded).setVisibility(View.VISIBLE);
    } else {
      mSave.setEnabled(true);
      findViewById(R.id.tvDownloaded).setVisibility(View.GONE);
      mSave.setBackgroundResource(R.drawable.saved_sel);
    }

    mLyric = (ImageButton) findViewById(R.id.btnLyric);
    mLyric.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        runLyric(controller);
      }

    });

    mPlay = (ToggleButton) findViewById(R.id.btnPlay);
    mPlay.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        runPlay(controller);
      }
    });

    mBtnRemove = (ImageButton) findViewById(R.id.btnRemove);
    mBtnRemove.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removal is left to the owning QueueView, which receives this row itself.
        parent.onRemoveItem(SongViewQueue.this);
      }
    });

    mProgress = (MyProgressBar) findViewById(R.id.progressDownloadLinear);
    mProgress.setSong(mSong);
    mWait = (ProgressBar) findViewById(R.id.progressWait);
    
    // Only null disables lyric; a blank lyric keeps the button enabled so a click can fetch it.
    if (mSong.lyric == null)
      mLyric.setEnabled(false);
    
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Define.sTextSize);
    // Each button is made square at (sTextSize * 5) / 2 px, e.g. 20 gives 50.
    mPlay.getLayoutParams().width = mPlay.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mBtnRemove.getLayoutParams().width = mBtnRemove.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mLyric.getLayoutParams().width = mLyric.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mSave.getLayoutParams().width = mSave.getLayoutParams().height = (Define.sTextSize * 5) / 2;

  }

  /**
   * Shows a non-blank lyric at once; otherwise it fetches song data, then either shows the lyric
   * or nulls it, shows a toast and disables the button.
   */
  private void runLyric(final Controller controller) {
    if (mSong.lyric != null && mSong.lyric.trim().length() > 0) {
      controller.showLyric(mSong);
    } else {
      // get lyric
      final ICallBackHandler processUrlCallBack = new ICallBackHandler() {
        @Override
        public boolean run(Object obj) {
          mSong = (Song) obj;
          if (mSong.lyric != null && mSong.lyric.trim().length() > 0) {
            controller.showLyric(mSong);
          } else {
            mSong.lyric = null;
            Toast.makeText(mContext, "No lyric.", Toast.LENGTH_LONG).show();
            mLyric.setEnabled(false);
          }
          return super.run(obj);
        }
      };

      mSong.processUrl(mContext, processUrlCallBack, mWait);
    }
  }

  private void runPlay(final Controller controller) {
    if (mSong.songUrl != null && mSong.songUrl.trim().length() > 0) {
      // play song
      Static.sM.currentPlayList = Static.sM.urlPlaylist;
      Static.sM.urlPlaylist.reset(Static.sM.urlPlaylist.indexOf(mSong));
      if (PlayService.get(controller).playSong(controller)) {
        controller.updateControls();
      }
    } else {
      // play song once the real mp3 url is known
      final ICallBackHandler loadMp3UrlCallback = new ICallBackHandler() {
        @Override
        public boolean run(Object obj) {
          mSong = (Song) obj;
          Static.sM.currentPlayList = Static.sM.urlPlaylist;
          // Looked up after mSong is replaced, so indexOf searches for the resolved Song object.
          Static.sM.urlPlaylist.reset(Static.sM.urlPlaylist.indexOf(mSong));
          if (PlayService.get(controller).playSong(controller)) {
            controller.updateControls();
          }

          return super.run(obj);
        }
      };

      // With a non-blank xmlUrl only the real mp3 URL is loaded. Otherwise processUrl runs first,
      // and its callback then loads the URL.
      if (mSong.xmlUrl != null && mSong.xmlUrl.trim().length() > 0) {
        mSong.loadRealMp3Url(mContext, loadMp3UrlCallback, mWait);
      } else {
        // get real mp3 url
        final ICallBackHandler processUrlCallBack = new ICallBackHandler() {

          @Override
          public boolean run(Object obj) {
            mSong = (Song) obj;
            mSong.loadRealMp3Url(mContext, loadMp3UrlCallback, mWait);

            return super.run(obj);
          }
        };

        mSong.processUrl(mContext, processUrlCallBack, mWait);
      }
    }
  }

  /**
   * Opens the folder chooser; its callback receives the folder name and drives the rest of the
   * download.
   */
  private void runDownload(final Controller controller) {
    final ICallBackHandler callback = new ICallBackHandler() {
      @Override
      public boolean run(Object obj) {
        mSong.folderName = obj.toString();
        // "SdCard" in the chosen name becomes the external storage absolute path, and only the
        // last level is created if the folder is missing.
        mSong.folderPath = mSong.folderName.replace("SdCard", Environment.getExternalStorageDirectory().getAbsolutePath());
        
        File folder = new File (mSong.folderPath);
        if (!folder.exists())
          folder.mkdir();
        
        final ICallBackHandler downloadMp3CallBack = new ICallBackHandler() {
          @Override
          public boolean run(Object obj) {
            // A stopped download is not recorded: the flag is cleared for the next attempt and the
            // bar reset to zero.
            if (mSong.isInterrupted) {
              mSong.isInterrupted = false;
              mProgress.setProgress(0);
              
              return true;
            }
            // Saves the song and the downloaded list, then locks the download button in its saved
            // state.
            Static.sM.downloadedSong.add(mSong);
            mSong.save();
            Static.sM.downloadedSong.save();
            mSave.setEnabled(false);
            mSave.setBackgroundResource(R.drawable.saved_in_sel);
            findViewById(R.id.tvDownloaded).setVisibility(View.VISIBLE);
            
            // Completion goes to dlQueue rather than dl.
            controller.dlQueue(mSong);
            return super.run(obj);
          }
        };

        // Resolves the URL as runPlay does before downloadFile. loadRealMp3Url gets null as its
        // context here, while processUrl gets mContext.
        if (mSong.songUrl != null && mSong.songUrl.trim().length() > 0) {
          // download file
          mSong.downloadFile(null, mProgress, downloadMp3CallBack);
          return true;
        } else {
          if (mSong.xmlUrl != null && mSong.xmlUrl.trim().length() > 0) {
            // get real mp3 url, then download file
            final ICallBackHandler loadMp3UrlCallback = new ICallBackHandler() {
              @Override
              public boolean run(Object obj) {
                mSong = (Song) obj;
                // download file
                mSong.downloadFile(null, mProgress, downloadMp3CallBack);

                return super.run(obj);
              }
            };
            mSong.loadRealMp3Url(null, loadMp3UrlCallback, mWait);
          } else {
            final ICallBackHandler processUrlCallBack = new ICallBackHandler() {
              @Override
              public boolean run(Object obj) {
                mSong = (Song) obj;
                final ICallBackHandler loadMp3UrlCallback = new ICallBackHandler() {
                  @Override
                  public boolean run(Object obj) {
                    mSong = (Song) obj;
                    // download file
                    mSong.downloadFile(null, mProgress, downloadMp3CallBack);

                    return super.run(obj);
                  }
                };
                mSong.loadRealMp3Url(null, loadMp3UrlCallback, mWait);

                return super.run(obj);
              }
            };

            mSong.processUrl(mContext, processUrlCallBack, mWait);
          }
        }

        return super.run(obj);
      }
    };

    final ChooseFolderDlg confirmDlg = new ChooseFolderDlg(mContext, callback, -1, 300);
    confirmDlg.show(); 
  }
}
