/*
 * Searches through the search field, checks the result rows and taps their play, lyric and queue
 * buttons. Results come best match first, and matching ignores case. A blank keyword or a search
 * with no match only shows a toast. Play resolves a row's xml and audio links before playing;
 * queue moves the song from the results to urlPlaylist and stores it.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.model.PlayList;
import com.music.download.model.Song;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends InTrial {
	private List<String> shownTitles() {
		ListView list = controller.findViewById(R.id.lvOtherSong);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Titles are read from the list's child views, so only rows that were laid out count.
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvFirstSongTitle)).getText().toString());
		}
		return titles;
	}

	/** Taps a button of the result row at the given position. */
	private void tapRow(int position, int button) throws Exception {
		ListView list = controller.findViewById(R.id.lvOtherSong);
		list.getChildAt(position).findViewById(button).performClick();
		settle();
	}

	private String lyricShown() {
		return ((TextView) controller.findViewById(R.id.tvLyric)).getText().toString();
	}

	@Test
	public void searchListsTheMatchesBestFirst() throws Exception {
		launch();
		search("SUMMER");
		assertEquals(List.of("Summer Rain", "Summer Nights"), shownTitles());
		// The second result keeps the url of its page, ending in /song/2.html.
		assertTrue(Static.sM.searchOtherSong.get(1).url.endsWith("/song/2.html"));

		// A blank keyword shows a toast and keeps the previous two results.
		search("  ");
		assertEquals("Please input your keyword", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Static.sM.searchOtherSong.size());

		search("lan anh");
		// lan anh matches Summer Rain and Rainy Day but not Summer Nights.
		assertEquals(List.of("Summer Rain", "Rainy Day"), shownTitles());

		search("no such song");
		assertEquals("Could not find any song", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playResolvesTheSongAndPlaysIt() throws Exception {
		launch();
		search("summer");
		tapRow(0, R.id.btnPlay);

		Song song = Static.sM.currentPlayList.current();
		assertEquals("Summer Rain", song.title);
		// Playing fills xmlUrl and songUrl, adds the song to nowPlaylist, opens the playlist panel
		// on the lyric tab and switches the button to the pause icon.
		assertTrue(song.xmlUrl.endsWith("/xml/song/1"));
		assertTrue(song.songUrl.endsWith("/audio/1.mp3"));
		assertTrue(Static.mMediaPlayer.isPlaying());
		assertTrue(Static.sM.nowPlaylist.contains(song));
		ImageButton play = controller.findViewById(R.id.mediaControl).findViewById(R.id.btnPlay);
		assertEquals(R.drawable.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(VISIBLE, visibility(R.id.linearPlaylist));
		assertTrue(tabChecked(R.id.btnLyric));

		tapRow(1, R.id.btnPlay);
		// Playing a song already in nowPlaylist makes it current again.
		tapRow(0, R.id.btnPlay);
		assertEquals("Summer Rain", Static.sM.currentPlayList.current().title);
	}

	@Test
	public void lyricShowsWithoutSpansOrSaysThereIsNone() throws Exception {
		launch();
		search("lan anh");
		tapRow(0, R.id.btnLyric);
		assertTrue(tabChecked(R.id.btnLyric));
		// The lyric is shown as plain text, with its spans dropped.
		assertEquals("Rain on the roof\nsummer comes again", lyricShown());

		tapRow(1, R.id.btnLyric);
		// The second row has no lyric: a toast says so and its lyric button is disabled.
		assertEquals("No lyric.", ShadowToast.getTextOfLatestToast());
		ListView list = controller.findViewById(R.id.lvOtherSong);
		assertFalse(list.getChildAt(1).findViewById(R.id.btnLyric).isEnabled());
	}

	@Test
	public void aPageThatDoesNotLoadAsksToTryAgain() throws Exception {
		launch();
		search("summer");
		// Appending -gone to the url makes the page fail to load, so the lyric tap shows the
		// try-again toast and the playlist panel stays hidden.
		Static.sM.searchOtherSong.get(0).url += "-gone";
		tapRow(0, R.id.btnLyric);
		assertEquals(controller.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
		assertEquals(GONE, visibility(R.id.linearPlaylist));
	}

	@Test
	public void queueMovesTheSongToTheStoredQueueAndFetchesItsLink() throws Exception {
		launch();
		search("summer");
		ListView list = controller.findViewById(R.id.lvOtherSong);
		// The row view is kept before the tap, since queueing hides it.
		android.view.View row = list.getChildAt(1);
		tapRow(1, R.id.btnPlayList);

		assertEquals(GONE, row.getVisibility());
		assertEquals("Summer Nights was added to the queue.", ShadowToast.getTextOfLatestToast());
		Song queued = Static.sM.urlPlaylist.get(0);
		assertEquals("Summer Nights", queued.title);
		assertFalse(Static.sM.searchOtherSong.contains(queued));
		assertTrue(queued.songUrl.endsWith("/audio/2.mp3"));
		// The queue is stored as playlist type 3, with the song's id as its songList.
		PlayList stored = Static.dbHelper.getPlaylistDao().queryForEq("type", 3).get(0);
		assertEquals(String.valueOf(queued.id), stored.songList);
	}

	@Test
	public void aTapInTheNowPlayingListPlaysThatSong() throws Exception {
		launch();
		search("summer");
		tapRow(0, R.id.btnPlay);
		tapRow(1, R.id.btnPlay);
		assertEquals("Summer Nights", Static.sM.currentPlayList.current().title);
		tapTab(R.id.btnNowPlaying);
		// nowPlaylist puts the newest song first, so after Rain then Nights, position 1 is Summer
		// Rain.
		panelList().performItemClick(null, 1, 0);
		settle();

		assertTrue(Static.mMediaPlayer.isPlaying());
		assertEquals("Summer Rain", Static.sM.currentPlayList.current().title);
	}
}
