/*
 * Shows the now-playing songs as a list, highlights the current one, and plays a tapped song. A
 * tap makes the now-playing list the shared current playlist, asks the play service to play, and
 * then refreshes the Controller's controls. The owner calls loadList again to rebuild the adapter
 * from the shared list.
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

public class NowPlayingList extends BaseLinearLayout {

	/**
	 * This initializer runs after the super constructor has inflated now_playing_list, so the
	 * ListView can be found.
	 */
	private ListView mListView = (ListView) findViewById(R.id.list);

	public NowPlayingList(final Controller context) {
		super(context, R.layout.now_playing_list);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clears the highlight of the previously selected row before the tapped
						// song plays.
						if (parent != null && parent.getSelectedView() != null) {
							parent.getSelectedView()
									.setBackgroundColor(Color.TRANSPARENT);
						}

						Static.sM.nowPlaylist.reset(position);
						Static.sM.currentPlayList = Static.sM.nowPlaylist;

						// When playSong reports false, the method stops here and the controls keep
						// their old state.
						if (!PlayService.get(context).playSong(null))
							return;
						context.updateControls();
					}
				});

		loadList();
	}

	// function to load the now playing songs
	public void loadList() {
		final TextView tv = (TextView) findViewById(R.id.tvErrorMsg);
		// An empty or missing list shows the error text and drops the adapter set before.
		if (Static.sM.nowPlaylist == null || Static.sM.nowPlaylist.size() == 0) {
			tv.setVisibility(View.VISIBLE);
			mListView.setAdapter(null);
		} else {
			tv.setVisibility(View.GONE);

			mListView.setAdapter(new ArrayAdapter<Song>(mContext,
					R.layout.song_item, Static.sM.nowPlaylist) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					// Reuses the recycled row when one is passed in; a new song_item row is
					// inflated only when it is null.
					LinearLayout songItemLinear = (LinearLayout) convertView;

					if (songItemLinear == null) {
						songItemLinear = (LinearLayout) View.inflate(mContext,
								R.layout.song_item, null);
					}

					// Skips filling the row if the shared list no longer reaches this position, so
					// get cannot run past its end.
					if (Static.sM.nowPlaylist != null
							&& Static.sM.nowPlaylist.size() > position) {
						TextView tv = (TextView) songItemLinear
								.findViewById(R.id.tv_song_title);

						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								Define.sTextSize);
						tv.setPadding(Define.sSmallPadding,
								Define.sSmallPadding, Define.sSmallPadding,
								Define.sSmallPadding);

						Song song = Static.sM.nowPlaylist.get(position);
						tv.setText(song.title);

						// The comparison is by reference, so exactly the song object the list
						// reports as current is painted blue and every other row is transparent.
						if (Static.sM.nowPlaylist.current() == song) {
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
