/*
 * Shows the download queue with one row view per queued song, and rebuilds the list after a song
 * is removed from the queue.
 */
package com.music.download.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.Controller;
import com.music.download.R;
import com.music.download.Static;
import com.music.download.model.Song;

public class QueueView extends BaseLinearLayout {
	private ListView mListView = (ListView) findViewById(R.id.list);

	public QueueView(Controller context) {
		super(context, R.layout.queue);

		loadResultList(context);
	}

	/*
	 * Method to load the queued songs to list view
	 */
	public void loadResultList(final Controller context) {
		TextView tv = (TextView) findViewById(R.id.tvErrorMsg);
		// An empty or missing queue shows the error text and drops the old adapter and its rows.
		if (Static.sM.urlPlaylist == null || Static.sM.urlPlaylist.size() == 0) {
			tv.setVisibility(View.VISIBLE);
			mListView.setAdapter(null);
		} else {
			tv.setVisibility(View.GONE);

			mListView.setAdapter(new ArrayAdapter<Song>(context,
					R.layout.song_view_queue, Static.sM.urlPlaylist) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// A new SongViewQueue is built on every call and convertView is ignored; each
					// row receives this QueueView as well as its own song.
					return new SongViewQueue(context,
							QueueView.this, Static.sM.urlPlaylist.get(position));
				}
			});
		}
	}

	public void onRemoveItem(SongViewQueue item) {
		// The song is taken out of the shared queue and save is called before the adapter is
		// rebuilt, so the list matches the changed queue.
		Static.sM.urlPlaylist.remove(item.mSong);
		Static.sM.urlPlaylist.save();

		loadResultList((Controller) mContext);
	}
}
