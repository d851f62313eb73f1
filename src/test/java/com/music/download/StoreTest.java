/*
 * Checks what SongManagement stores in the database and reads back with loadFromDB: the
 * now-playing list with its current index, the queue, the downloaded list and the search history.
 * The first two tests build DatabaseHelper on the songdl file themselves and never launch the
 * screen; the last goes through launch and restart.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.music.download.model.PlayList;
import com.music.download.model.Song;
import com.music.download.model.SongManagement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StoreTest extends InTrial {
	private static Song song(String title) {
		Song song = new Song();
		song.title = title;
		return song;
	}

	private static Song saved(String title) {
		Song song = song(title);
		// Songs are saved before they join a playlist, since stored playlists keep song ids.
		song.save();
		return song;
	}

	private static List<String> titles(PlayList list) {
		List<String> titles = new ArrayList<String>();
		for (Song song : list) {
			titles.add(song.title);
		}
		return titles;
	}

	@Test
	public void playlistsComeBackInOrderWithTheirCurrentSong() {
		Static.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "songdl");
		// switchNowPlayList puts each new song first, so the list reads Second, First, and index 1
		// makes First current.
		Static.sM.switchNowPlayList(saved("First"));
		Static.sM.switchNowPlayList(saved("Second"));
		Static.sM.nowPlaylist.currentIndex = 1;
		Static.sM.nowPlaylist.save();
		Static.sM.urlPlaylist.add(song("Queued"));
		Static.sM.urlPlaylist.save();

		SongManagement restarted = new SongManagement();
		// A fresh SongManagement reads the lists back and has no local songs.
		restarted.loadFromDB();

		assertEquals(List.of("Second", "First"), titles(restarted.nowPlaylist));
		assertEquals("First", restarted.nowPlaylist.current().title);
		assertEquals(List.of("Queued"), titles(restarted.urlPlaylist));
		assertEquals(0, restarted.localSongs.size());
	}

	@Test
	public void blankIdsInAStoredListAreSkipped() throws Exception {
		Static.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "songdl");
		Song a = song("A"), b = song("B");
		Static.dbHelper.getSongDao().create(a);
		Static.dbHelper.getSongDao().create(b);
		PlayList stored = new PlayList(2);
		// songList holds comma-separated ids; the empty and blank entries between and after them
		// are skipped on load, leaving A then B.
		stored.songList = a.id + ",, ," + b.id + ",";
		Static.dbHelper.getPlaylistDao().create(stored);

		Static.sM.loadFromDB();

		assertEquals(List.of("A", "B"), titles(Static.sM.downloadedSong));
	}

	@Test
	public void aKeywordIsStoredOnceAndSuggestedAfterARestart() throws Exception {
		launch();
		search("summer");
		// Searching the same keyword twice stores one history row, which after the restart is the
		// only suggestion in the search field.
		search("summer");
		assertEquals(1, Static.dbHelper.getHistoryDao().queryForAll().size());

		restart();

		ListAdapter suggestions = ((AutoCompleteTextView) controller.findViewById(R.id.tvSearch)).getAdapter();
		assertEquals(1, suggestions.getCount());
		assertEquals("summer", suggestions.getItem(0));
	}
}
