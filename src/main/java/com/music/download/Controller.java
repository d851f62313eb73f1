/*
 * Runs the main screen. Unless the usage window has lapsed, it loads songs and search history from
 * the database, wires the player footer, search box and result list, and switches between the
 * download and playlist panels. Playback goes through the shared Static.mMediaPlayer, and a
 * Handler loop copies its position into the title and seek bar while a song plays. A search stores
 * a new keyword and adds it to Static.keywords for autocomplete. A callback then fills
 * Static.sM.searchOtherSong and rebinds mLstOtherAdapter. onStart makes sure PlayService is
 * running, and finish either closes at once during playback or asks first.
 */
package com.music.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.music.download.model.History;
import com.music.download.model.PlayList;
import com.music.download.model.Song;
import com.music.download.view.MediaControl;
import com.music.download.view.PlayListManager;
import com.music.download.view.SongView;

import java.sql.SQLException;
import java.util.List;

public class Controller extends Activity {
	private LinearLayout mLinearDownload, mLinearPlaylist;
	private MediaControl mMediaControl;
	private TextView mTvSongTitle;
	private SeekBar mSeekBar;
	private Handler mHandler;
	private AutoCompleteTextView mTvSearch;
	private ListView mLstOtherSong;
	private ArrayAdapter<Song> mLstOtherAdapter;
	public PlayListManager mPlaylistManager;
	/**
	 * Length of the usage window in milliseconds, about 64.7 days, measured from current; only
	 * onCreate checks it.
	 */
	private long exprire = 5592000000L;
	/**
	 * Start of the usage window in epoch milliseconds.
	 */
	private long current = 1368959603245L;

	/**
	 * Only the superclass runs, so a new intent sent to the running activity is neither stored nor
	 * acted on.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long now = System.currentTimeMillis();
		// Once more than exprire ms have passed since current, a full-screen text view replaces
		// the whole layout and none of the setup below runs, so every view field and mHandler stay
		// null.
		if ((now - current) > exprire) {
			TextView view = new TextView(this);
			view.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT));
			view.setText(getText(R.string.exprired));
			setContentView(view);
		} else {
			mHandler = new Handler();
			Static.initConfig();
			Static.initScreenInfo(this);
			// The database helper is created once and kept in Static, so a recreated activity
			// reuses it.
			if (Static.dbHelper == null) {
				Static.dbHelper = new DatabaseHelper(this, "songdl");
			}
			Static.sM.loadFromDB();
			// the local playlist shows the songs once they are found
			ICallBackHandler showLocalSongs = new ICallBackHandler() {
				@Override
				public boolean run(Object receivedData) {
					mPlaylistManager.showPlayList();
					return true;
				}
			};
			// A scan runs when no local songs are stored. Otherwise the local list is refreshed
			// only when no music paths are known. Both calls receive showLocalSongs so the
			// playlist can be redrawn.
			if (Static.sM.localSongs.size() == 0) {
				Static.sM.scanList(this, true, showLocalSongs);
			} else {
				if (Static.sM.musicPaths == null || Static.sM.musicPaths.size() == 0) {
					Static.sM.refreshLocal(this, Static.sM.getSelectedPaths(),
							showLocalSongs);
				}
			}

			// Builds the autocomplete source from every stored History keyword, in query order. On
			// an empty table or an SQLException, Static.keywords keeps its previous value, which
			// may be null.
			try {
				List<History> values = Static.dbHelper.getHistoryDao()
						.queryForAll();
				if (values != null && values.size() > 0) {
					Static.keywords = new String[values.size()];
					int i = 0;
					for (History obj : values) {
						Static.keywords[i++] = obj.keyword;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// requestWindowFeature must come before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.controller);

			// Pins the window to the top at full width. The two flags pass touches outside it to
			// windows behind, while this window is still told about them.
			WindowManager.LayoutParams attributes = getWindow()
					.getAttributes();
			attributes.gravity = Gravity.TOP;
			attributes.width = WindowManager.LayoutParams.FILL_PARENT;
			attributes.horizontalWeight = 1;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

			mLinearDownload = (LinearLayout) findViewById(R.id.linearDownload);
			mLinearPlaylist = (LinearLayout) findViewById(R.id.linearPlaylist);

			mMediaControl = (MediaControl) findViewById(R.id.mediaControl);
			mTvSongTitle = (TextView) findViewById(R.id.tvSongTitle);
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
			mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The bar's max is the track duration in ms, set by mUpdateTask, so its
					// progress is a position seekTo takes directly. A drag does nothing when no
					// song is playing.
					if (Static.mMediaPlayer.isPlaying()) {
						Static.mMediaPlayer.seekTo(seekBar.getProgress());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
			mTvSearch = (AutoCompleteTextView) findViewById(R.id.tvSearch);
			mTvSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, Define.sBtnTextSize);
			// Suggestions appear after one typed character, and only when stored keywords exist;
			// otherwise onSearch installs the adapter later.
			if(Static.keywords!=null && Static.keywords.length>0){
				mTvSearch.setThreshold(1);
				mTvSearch.setAdapter(new ArrayAdapter<String>(this,
						android.R.layout.simple_dropdown_item_1line,
						Static.keywords));
			}
			// Each row is a new SongView built from searchOtherSong at that position; convertView
			// is ignored, so no row view is reused.
			mLstOtherAdapter = new ArrayAdapter<Song>(this,
					R.layout.song_view, Static.sM.searchOtherSong) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					return new SongView(Controller.this,
							Static.sM.searchOtherSong.get(position));
				}
			};
			mLstOtherSong = (ListView) findViewById(R.id.lvOtherSong);
			loadResultList();
			// The playlist panel is the same view as mLinearPlaylist, accessed as a
			// PlayListManager.
			mPlaylistManager = (PlayListManager) findViewById(R.id.linearPlaylist);

			Button btnClear=(Button)findViewById(R.id.btnSearchClear);
			btnClear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mTvSearch.setText("");
					mTvSearch.setFocusable(true);
				}
			});
			
			LinearLayout footerBg=(LinearLayout)findViewById(R.id.player_footer_bg);
			// The footer is a sixth of Static.screenInfo.y tall, and each of the three buttons is
			// a square of 2.5 times the button text size. With a text size of 22 px, each side is
			// 22*5/2 = 55 px after integer division.
			footerBg.getLayoutParams().height=Static.screenInfo.y/6;
			btnClear.getLayoutParams().height=Define.sBtnTextSize*5/2;
			btnClear.getLayoutParams().width=Define.sBtnTextSize*5/2;
			ImageButton btnSearchBox=(ImageButton)findViewById(R.id.btnDownloadDlg);
			btnSearchBox.getLayoutParams().height=Define.sBtnTextSize*5/2;
			btnSearchBox.getLayoutParams().width=Define.sBtnTextSize*5/2;
			ImageButton btnMainMenu=(ImageButton)findViewById(R.id.btnMainMenu);
			btnMainMenu.getLayoutParams().height=Define.sBtnTextSize*5/2;
			btnMainMenu.getLayoutParams().width=Define.sBtnTextSize*5/2;
			
		}
	}

	/**
	 * Reschedules itself every 500 ms only while playing. Once playback stops the loop ends, and
	 * startUpdateUI must be called again to restart it. onDestroy ends it too.
	 */
	private Runnable mUpdateTask = new Runnable() {
		public void run() {
			if (Static.mMediaPlayer != null && Static.mMediaPlayer.isPlaying()) {
				Song song = Static.sM.currentPlayList.current();
				mTvSongTitle.setVisibility(View.VISIBLE);
				mTvSongTitle.setText(song.title);
				mSeekBar.setVisibility(View.VISIBLE);
				mSeekBar.setMax(Static.mMediaPlayer.getDuration());
				mSeekBar.setProgress(Static.mMediaPlayer.getCurrentPosition());
				mHandler.postDelayed(mUpdateTask, 500);
			}
		}
	};

	/**
	 * Removes any pending run before posting, so repeated calls keep a single loop; the first
	 * refresh comes after 100 ms.
	 */
	public void startUpdateUI() {
		mHandler.removeCallbacks(mUpdateTask);
		mHandler.postDelayed(mUpdateTask, 100);
	}

	public void stopUpdateUI() {
		mHandler.removeCallbacks(mUpdateTask);
	}

	/**
	 * Toggles the playlist panel and hides the download panel when opening it. The height is reset
	 * each time to three quarters of the screen, e.g. 600 px on an 800 px tall screen.
	 */
	public void onPlayList(View view) {
		if (mLinearPlaylist.getVisibility() == View.VISIBLE) {
			mLinearPlaylist.setVisibility(View.GONE);
		} else {
			mLinearPlaylist.setVisibility(View.VISIBLE);
			if (mLinearDownload.getVisibility() == View.VISIBLE) {
				mLinearDownload.setVisibility(View.GONE);
			}
		}
		mLinearPlaylist.getLayoutParams().height = Static.screenInfo.y * 3 / 4;
	}

	/**
	 * Like the toggle, but always opens the playlist; showLyric relies on this so the lyric
	 * becomes visible.
	 */
	public void onPlayList() {
		mLinearPlaylist.setVisibility(View.VISIBLE);
		if (mLinearDownload.getVisibility() == View.VISIBLE) {
			mLinearDownload.setVisibility(View.GONE);
		}
		mLinearPlaylist.getLayoutParams().height = Static.screenInfo.y * 3 / 4;
	}

	/**
	 * Toggles the download panel and closes the playlist when opening it; this panel's height
	 * keeps its layout value.
	 */
	public void onDownload(View view) {
		if (mLinearDownload.getVisibility() == View.VISIBLE) {
			mLinearDownload.setVisibility(View.GONE);
		} else {
			mLinearDownload.setVisibility(View.VISIBLE);
			if (mLinearPlaylist.getVisibility() == View.VISIBLE) {
				mLinearPlaylist.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks the keyword, stores it in History if new, hides the keyboard, then starts a web
	 * search whose callback fills the result list.
	 */
	public void onSearch(View view) {
		if (mTvSearch.getText() == null)
			return;
		String keyword = mTvSearch.getText().toString();
		// A blank or whitespace-only keyword only shows a toast; nothing is stored or searched.
		if (keyword.trim().length() == 0) {
			Toast.makeText(this, "Please input your keyword", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			History history = new History();
			history.keyword = keyword;
			// An exact, case-sensitive match with a known keyword drops the History record, so the
			// same text is not stored twice from this screen.
			if(Static.keywords!=null && Static.keywords.length>0){
				for(String key:Static.keywords){
					if(keyword.equals(key)){
						history=null;
						break;
					}
				}
			}
			if(history!=null){
				try {
					Dao<History, Integer> historyDao = Static.dbHelper
							.getHistoryDao();
					historyDao.create(history);
					if(Static.keywords==null){
						Static.keywords=new String[0];
					}
					// add key for local
					String[] delta=new String[Static.keywords.length + 1];
					delta[0]=keyword;
					for(int i=1;i<delta.length;i++){
						delta[i]=Static.keywords[i-1];
					}
					Static.keywords=delta;
					mTvSearch.setAdapter(new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							Static.keywords));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTvSearch.getWindowToken(), 0);

			// The callback adds searchNhacLom results when searchOtherSong holds two or fewer
			// songs. It then either warns that nothing was found or rebinds the list.
			Static.sM.searchWeb(this, keyword, new ICallBackHandler() {
				@Override
				public boolean run(Object receivedData) {
					if (Static.sM.searchOtherSong == null) {
						Static.sM.searchOtherSong = new PlayList();
					}
					if (Static.sM.searchOtherSong.size() <= 2) {
						Static.sM.searchOtherSong
								.addAll(Static.sM.searchNhacLom);
					}
					if (Static.sM.searchOtherSong == null
							|| Static.sM.searchOtherSong.size() == 0) {
						Toast.makeText(getApplicationContext(),
								"Could not find any song", Toast.LENGTH_LONG)
								.show();
					} else {
						loadResultList();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Setting the same adapter again makes the ListView re-read its rows. Does nothing while
	 * mLstOtherSong is null, as on the expired screen.
	 */
	public void loadResultList() {
		if (mLstOtherSong != null) {
			mLstOtherSong.setAdapter(mLstOtherAdapter);
		}
	}

	/**
	 * get is called only when an instance already exists, so it returns without starting the
	 * service or waiting.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (PlayService.hasInstance()) {
			onServiceReady();
		} else {
			startService(new Intent(this, PlayService.class));
		}
	}

	/**
	 * Redraws the control buttons and restarts the footer loop from the player's current state.
	 */
	public void updateControls() {
		mMediaControl.updateControl();
		startUpdateUI();
	}

	/**
	 * Moves a search result to urlPlaylist. It leaves the results, the song is saved, the list is
	 * redrawn, the playlist is saved, and getReady starts with no callback before the toast
	 * confirms.
	 */
	public void queue(Song song) {
		Static.sM.searchOtherSong.remove(song);
		song.save();
		loadResultList();
		Static.sM.urlPlaylist.add(song);
		Static.sM.urlPlaylist.save();
		song.getReady(null);
		Toast.makeText(this,
				getString(R.string.addQueueMessage, song.title),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only takes the song out of the search results and saves it; the result list is not redrawn
	 * here.
	 */
	public void dl(Song song) {
		Static.sM.searchOtherSong.remove(song);
		song.save();
	}

	/**
	 * Takes the song out of urlPlaylist and saves the song; unlike queue, it does not save the
	 * playlist.
	 */
	public void dlQueue(Song song) {
		Static.sM.urlPlaylist.remove(song);
		song.save();
	}

	protected void onServiceReady() {
		PlayService.get(this);
	}

	/**
	 * While a song plays, a toast shows and the activity closes with the service left running.
	 * Otherwise a dialog asks before closing.
	 */
	@Override
	public void finish() {
		if (Static.mMediaPlayer != null && Static.mMediaPlayer.isPlaying()) {
			Toast.makeText(this, getString(R.string.appRunningAlert),
					Toast.LENGTH_LONG).show();
			quitApp();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.quitAppConfirmTitle))
					.setMessage(getString(R.string.quitAppConfirmMessage))
					.setCancelable(false)
					.setNegativeButton(getString(R.string.btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// A running service is stopped first. The app closes either way.
									if (PlayService.hasInstance()) {
										PlayService.get(Controller.this)
												.stopServiceNow();
									}
									quitApp();
								}
							});
			alert.create().show();
		}
	}

	/**
	 * Calls the superclass finish directly, so the overridden finish and its dialog are not
	 * triggered again.
	 */
	private void quitApp() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		Log.e("onDestroy", "onDestroy");
		// The footer updates end with the screen; the expired screen has no handler.
		if (mHandler != null)
			stopUpdateUI();
		super.onDestroy();
	}

	/**
	 * Shows the lyric in the playlist panel and opens that panel; PlayService calls this when a
	 * song with a lyric starts.
	 */
	public void showLyric(Song song) {
		mPlaylistManager.showLyric(song);
		onPlayList();
	}
}
