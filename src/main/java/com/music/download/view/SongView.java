/*
 * Shows one song as a row with its title and play, lyric, download and queue buttons, each handing
 * work to the Controller or to the Song's own network calls. Play, lyric and download follow one
 * pattern: if the Song already holds the needed URL or text they act at once, otherwise they chain
 * asynchronous Song calls. Each callback hands back a Song that replaces mSong before the next
 * step. Download first asks for a folder, then resolves the URL as play does. When it finishes it
 * records the song and switches the row to its saved state.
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

public class SongView extends BaseLinearLayout {
  /**
   * Replaced by the Song each asynchronous callback returns, so later clicks use the URLs and
   * lyric already resolved.
   */
  private Song mSong;
  private ImageButton mLyric;
  private ToggleButton mPlay;
  private ImageButton mSave;
  private ImageButton mQueue;

  /**
   * mWait is handed to processUrl and loadRealMp3Url as their busy indicator; mProgress is bound
   * to the song and handed to downloadFile for progress.
   */
  public ProgressBar mWait;
  public MyProgressBar mProgress;


  public SongView(Controller context, Song newSong) {
    super(context, R.layout.song_view);

    mSong = newSong;

    TextView tvTitle = (TextView) findViewById(R.id.tvFirstSongTitle);
    tvTitle.setText(newSong.title);

    mSave = (ImageButton) findViewById(R.id.btnDownload);
    mSave.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        runDownload(context);
      }
    });
    
    // A non-blank path marks the song as already stored; a path of only spaces counts as no path
    // and leaves download enabled.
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
        runLyric(context);
      }

    });

    mPlay = (ToggleButton) findViewById(R.id.btnPlay);
    mPlay.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        runPlay(context);
      }

    });

    mQueue = (ImageButton) findViewById(R.id.btnPlayList);
    mQueue.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // once queued, hide this view instead of removing it
        if (v.getParent() == null || v.getParent().getParent() == null || v.getParent().getParent().getParent() == null) {
          return;
        }
        setVisibility(View.GONE);
        context.queue(mSong);
      }

    });


    mProgress = (MyProgressBar) findViewById(R.id.progressDownloadLinear);
    mProgress.setSong(mSong);
    mWait = (ProgressBar) findViewById(R.id.progressWait);
    
    // Only null disables the button; an empty or blank lyric leaves it enabled, so runLyric will
    // try to fetch one.
    if (mSong.lyric == null)
      mLyric.setEnabled(false);
    
    
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Define.sTextSize);
    // Square buttons sized from the text size, using integer division: sTextSize 21 gives 105 / 2
    // = 52 px.
    mPlay.getLayoutParams().width = mPlay.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mQueue.getLayoutParams().width = mQueue.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mLyric.getLayoutParams().width = mLyric.getLayoutParams().height = (Define.sTextSize * 5) / 2;
    mSave.getLayoutParams().width = mSave.getLayoutParams().height = (Define.sTextSize * 5) / 2;

  }

  /**
   * A non-blank lyric is shown at once. Otherwise processUrl fetches song data, and its callback
   * either shows the new lyric or, if it is still blank, sets it to null, shows a toast and
   * disables the button.
   */
  private void runLyric(final Controller context) {
    if (mSong.lyric != null && mSong.lyric.trim().length() > 0) {
      context.showLyric(mSong);
    } else {
      ICallBackHandler processUrlCallBack = new ICallBackHandler() {
        @Override
        public boolean run(Object obj) {
          mSong = (Song) obj;
          if (mSong.lyric != null && mSong.lyric.trim().length() > 0) {
            context.showLyric(mSong);
          } else {
            mSong.lyric = null;
            Toast.makeText(mContext, "No lyric.", Toast.LENGTH_LONG).show();
            mLyric.setEnabled(false);
          }

          return super.run(obj);
        }
      };

      // get lyric
      mSong.processUrl(mContext, processUrlCallBack, mWait);
    }
  }

  /**
   * Needs up to two resolution steps before playing. A non-blank songUrl plays at once; a
   * non-blank xmlUrl needs only loadRealMp3Url; with neither, processUrl runs first and its
   * callback calls loadRealMp3Url.
   */
  private void runPlay(final Controller context) {
    
    if (mSong.songUrl != null && mSong.songUrl.trim().length() > 0) {
      // play song
      Static.sM.switchNowPlayList(mSong);
      if (PlayService.get(context).playSong(context)) {
        context.updateControls();
      }
    } else {
      
      // play song once the real mp3 url is known
      final ICallBackHandler loadMp3UrlCallback = new ICallBackHandler() {
        @Override
        public boolean run(Object obj) {
          mSong = (Song) obj;
          Static.sM.switchNowPlayList(mSong);

          if (PlayService.get(context).playSong(context)) {
            context.updateControls();
          }

          return super.run(obj);
        }
      };

      if (mSong.xmlUrl != null && mSong.xmlUrl.trim().length() > 0) {
        mSong.loadRealMp3Url(mContext, loadMp3UrlCallback, mWait);
      } else {
      
        final ICallBackHandler processUrlCallBack = new ICallBackHandler() {
          @Override
          public boolean run(Object obj) {
            mSong = (Song) obj;
            mSong.loadRealMp3Url(mContext, loadMp3UrlCallback, mWait);

            return super.run(obj);
          }
        };

        // get real mp3 url
        mSong.processUrl(mContext, processUrlCallBack, mWait);
      }
    }
  }

  /**
   * Only opens a folder chooser; all the work happens in its callback, which receives the chosen
   * folder name as obj.
   */
  private void runDownload(final Controller controller) {
    final ICallBackHandler callback = new ICallBackHandler() {
      @Override
      public boolean run(Object obj) {
        mSong.folderName = obj.toString();
        // Maps the "SdCard" prefix to the external storage path, e.g. "SdCard/Music" becomes that
        // absolute path followed by "/Music".
        mSong.folderPath = mSong.folderName.replace("SdCard", Environment.getExternalStorageDirectory().getAbsolutePath());
        
        File folder = new File (mSong.folderPath);
        // mkdir creates only the last directory level, and its result is not checked.
        if (!folder.exists())
          folder.mkdir();
        
        final ICallBackHandler downloadMp3CallBack = new ICallBackHandler() {
          @Override
          public boolean run(Object obj) {
            if (mSong.isInterrupted) {
              // stopped by user: not fully downloaded, so not added to the downloaded list
              mSong.isInterrupted = false;
              // Clearing the flag lets the next download run normally, and the bar goes back to
              // zero.
              mProgress.setProgress(0);
              
              return true;
            }
            
            // A completed download is added to the downloaded list and both are saved. The row
            // then shows the same saved state the constructor uses for a song with a path.
            Static.sM.downloadedSong.add(mSong);
            mSong.save();
            Static.sM.downloadedSong.save();
            
            mSave.setEnabled(false);
            mSave.setBackgroundResource(R.drawable.saved_in_sel);
            findViewById(R.id.tvDownloaded).setVisibility(View.VISIBLE);

            controller.dl(mSong);
            return super.run(obj);
          }
        };

        // Same three-way URL resolution as runPlay, but it ends in downloadFile with mProgress
        // instead of playback, and passes null as the context.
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

            mSong.processUrl(null, processUrlCallBack, mWait);
          }
        }

        return super.run(obj);
      }
    };

    // Nothing is downloaded until the user picks a folder in this dialog.
    final ChooseFolderDlg confirmDlg = new ChooseFolderDlg(mContext, callback, -1, 300);
    confirmDlg.show(); 
  }
}
