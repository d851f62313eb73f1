/*
 * Shows the downloaded songs as a list, highlights the one the list marks as current, and starts
 * playback when a row is tapped. A tap points the shared current playlist at the downloaded songs,
 * asks the play service to play, and then refreshes the host Controller's controls. The owner
 * calls loadList again whenever this view is reshown.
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
import com.music.download.PlayService;
import com.music.download.R;
import com.music.download.Static;
import com.music.download.model.Song;

public class DownloadedList extends BaseLinearLayout {

	/**
	 * Field initializers run after the super constructor has inflated the layout, so the list
	 * already exists to be found here.
	 */
	private ListView mListView = (ListView) findViewById(R.id.list);

	public DownloadedList(final Controller context) {
		super(context, R.layout.downloaed_list);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clears the blue highlight from the selected row before another song
						// starts.
						if (parent != null && parent.getSelectedView() != null) {
							parent.getSelectedView()
									.setBackgroundColor(Color.TRANSPARENT);
						}

						Static.sM.downloadedSong.reset(position);
						Static.sM.currentPlayList = Static.sM.downloadedSong;

						// When playSong reports false, the method returns early and the controls
						// are not refreshed.
						if (!PlayService.get(context).playSong(null))
							return;
						context.updateControls();
					}
				});

		loadList();
	}

	// function to load the downloaded songs
	public void loadList() {
		TextView tv = (TextView) findViewById(R.id.tvErrorMsg);
		if (Static.sM.downloadedSong == null
				|| Static.sM.downloadedSong.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);

			mListView.setAdapter(new ArrayAdapter<Song>(mContext,
					R.layout.song_item, Static.sM.downloadedSong) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					// Reuses a recycled row when the list offers one and inflates a new row only
					// when it does not.
					LinearLayout songItemLinear = (LinearLayout) convertView;

					if (songItemLinear == null) {
						songItemLinear = (LinearLayout) View.inflate(mContext,
								R.layout.song_item, null);
					}

					// Guards against a position past the end in case the shared list has shrunk
					// since the adapter was built.
					if (Static.sM.downloadedSong != null
							&& Static.sM.downloadedSong.size() > position) {
						TextView tv = (TextView) songItemLinear
								.findViewById(R.id.tv_song_title);

						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								Define.sTextSize);
						tv.setPadding(Define.sSmallPadding,
								Define.sSmallPadding, Define.sSmallPadding,
								Define.sSmallPadding);

						Song song = Static.sM.downloadedSong.get(position);
						tv.setText(song.title);

						// The songs are compared by reference, so only the exact object the list
						// reports as current is painted blue.
						if (Static.sM.downloadedSong.current() == song) {
							songItemLinear.setBackgroundColor(Color.BLUE);
						} else {
							songItemLinear
									.setBackgroundColor(Color.TRANSPARENT);
						}
					}
					return songItemLinear;
				}
			});
		}
	}
}
