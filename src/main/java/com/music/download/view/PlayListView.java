/*
 * Lists the songs found on local storage, plays a tapped song, and lets the user pick which
 * folders are scanned. A tap makes the local songs the shared current playlist, asks the play
 * service to play, and refreshes the Controller's controls. The settings button opens the folder
 * dialog and runs a scan first when no music folders are known yet. Closing the dialog refreshes
 * the local songs from the chosen folders and then reloads this list.
 */
package com.music.download.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.Controller;
import com.music.download.Define;
import com.music.download.ICallBackHandler;
import com.music.download.PlayService;
import com.music.download.R;
import com.music.download.Static;
import com.music.download.model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlayListView extends BaseLinearLayout {

	/**
	 * This initializer runs after the super constructor has inflated the playlist layout, so the
	 * ListView exists here.
	 */
	private ListView mListView = (ListView) findViewById(R.id.list);

	public PlayListView(final Controller context) {
		super(context, R.layout.playlist);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (parent != null && parent.getSelectedView() != null) {
							parent.getSelectedView()
									.setBackgroundColor(Color.TRANSPARENT);
						}

						Static.sM.localSongs.reset(position);
						Static.sM.currentPlayList = Static.sM.localSongs;

						// This list passes the Controller to playSong; a false result returns
						// before the controls are refreshed.
						if (!PlayService.get(context).playSong(context))
							return;
						context.updateControls();
					}
				});

		findViewById(R.id.btnSetting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When folders are already known, the dialog opens at once; otherwise a
						// scan runs first and the dialog opens from its callback.
						if (Static.sM.musicPaths != null
								&& Static.sM.musicPaths.size() > 0) {
							showSettingDlg(context);
						} else {
							Static.sM.scanList(context, false,
									new ICallBackHandler() {
										@Override
										public boolean run(Object data) {
											PlayListView.this.showSettingDlg(context);
											return super.run(data);
										}
									});
						}
					}
				});
		// function to load all songs sdcard
		loadList();
	}

	private void showSettingDlg(final Controller context) {
		PlayListSetting setting = new PlayListSetting(context,
				new ICallBackHandler() {
					@Override
					public boolean run(Object obj) {
						// The object is the chosenPaths list that the dialog's Close button passes
						// in.
						List<String> chosenPaths = (ArrayList<String>) obj;

						// The list reloads only when refreshLocal calls back, so the rows show the
						// refreshed local songs.
						Static.sM.refreshLocal(context, chosenPaths,
								new ICallBackHandler() {

									@Override
									public boolean run(Object data) {
										PlayListView.this.loadList();
										return true;
									}
								});
						return true;
					}
				});
		setting.show();
	}

	// function to load all songs sdcard
	public void loadList() {
		TextView tv = (TextView) findViewById(R.id.tvErrorMsg);
		// localSongs is read here without a null check, so it must exist before this runs. An
		// empty list shows the message but still gets an empty adapter.
		if (Static.sM.localSongs.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		mListView.setAdapter(new ArrayAdapter<Song>(mContext,
				R.layout.song_item, Static.sM.localSongs) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LinearLayout songItemLinear = (LinearLayout) convertView;

				if (songItemLinear == null) {
					songItemLinear = (LinearLayout) View.inflate(mContext,
							R.layout.song_item, null);
				}

				if (Static.sM.localSongs != null
						&& Static.sM.localSongs.size() > position) {
					TextView tv = (TextView) songItemLinear
							.findViewById(R.id.tv_song_title);

					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							Define.sTextSize);
					tv.setPadding(Define.sSmallPadding, Define.sSmallPadding,
							Define.sSmallPadding, Define.sSmallPadding);

					Song song = Static.sM.localSongs.get(position);
					tv.setText(song.title);

					// Songs are compared by reference, so only the object the list reports as
					// current gets the blue background.
					if (Static.sM.localSongs.current() == song) {
						songItemLinear.setBackgroundColor(Color.BLUE);
					} else {
						songItemLinear.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				return songItemLinear;
			}
		});
	}
}
