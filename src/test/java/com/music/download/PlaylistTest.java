/*
 * Covers the playlist panel: the local playlist built from songs in two SD folders, the folder
 * setting dialog that rescans and filters them, the five tabs and the lyric panel. Folders show as
 * "SdCard/" plus their path and are stored, so they come back after a restart. Each test opens the
 * playlist panel with btnMainMenu before reading its list.
 */
package com.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.model.Song;
import com.music.download.view.DownloadedList;
import com.music.download.view.LyricView;
import com.music.download.view.NowPlayingList;
import com.music.download.view.PlayListSetting;
import com.music.download.view.PlayListView;
import com.music.download.view.QueueView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistTest extends InTrial {
	/**
	 * Tab ids in the same order as the panel classes checked in
	 * eachTabShowsItsPanelAndChecksOnlyItsButton.
	 */
	private static final int[] TABS = {R.id.btnNowPlaying, R.id.btnPlaylist_PlayList, R.id.btnLyric,
			R.id.btnQueue, R.id.btnDownloaded};

	/**
	 * Two songs in Music and one in Podcasts give two folders and three local songs.
	 */
	private void launchWithSongsInTwoFolders() throws Exception {
		sdSong("Music/Blue Moon.mp3");
		sdSong("Music/Green Field.mp3");
		sdSong("Podcasts/Red Sky.mp3");
		launch();
		click(R.id.btnMainMenu);
	}

	private View panel() {
		return ((ViewGroup) controller.findViewById(R.id.linearContainer)).getChildAt(0);
	}

	private List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Folder rows use tv_folder both for the name and, as a CheckBox, for whether the
			// folder is chosen.
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_folder)).getText().toString());
		}
		return texts;
	}

	/** Taps the row at the given position of the list in the panel that shows. */
	private void tapRow(int position) throws Exception {
		panelList().performItemClick(null, position, 0);
		settle();
	}

	@Test
	public void localPlaylistPlaysATappedSongAndKeepsTheChosenFolders() throws Exception {
		launchWithSongsInTwoFolders();
		assertEquals(3, panelList().getCount());
		// Row 2 is Red Sky, the song under Podcasts.
		tapRow(2);
		assertTrue(Static.mMediaPlayer.isPlaying());
		assertEquals("Red Sky", Static.sM.currentPlayList.current().title);

		click(R.id.btnSetting);
		PlayListSetting setting = (PlayListSetting) ShadowDialog.getLatestDialog();
		ListView folders = setting.findViewById(R.id.lvFolders);
		assertEquals(List.of("SdCard/Music", "SdCard/Podcasts"), rows(folders));
		// A rescan keeps the same two folders and the three local songs.
		setting.findViewById(R.id.btnReScan).performClick();
		settle();
		assertEquals(List.of("SdCard/Music", "SdCard/Podcasts"), rows(folders));
		assertEquals(3, Static.sM.localSongs.size());
		((CheckBox) folders.getChildAt(1).findViewById(R.id.tv_folder)).setChecked(false);
		setting.findViewById(R.id.btnClose).performClick();
		settle();

		assertFalse(setting.isShowing());
		ListView local = panelList();
		assertEquals(2, local.getCount());
		assertEquals("Green Field", ((Song) local.getItemAtPosition(1)).title);
	}

	@Test
	public void aRefreshWithoutAScreenStillEnds() throws Exception {
		launchWithSongsInTwoFolders();
		boolean[] ended = {false};
		// A null is passed where a screen would go; the callback must still run once the
		// background work settles.
		Static.sM.refreshLocal(null, Static.sM.getSelectedPaths(), new ICallBackHandler() {
			@Override
			public boolean run(Object data) {
				ended[0] = true;
				return true;
			}
		});
		settle();
		assertTrue(ended[0]);
	}

	@Test
	public void afterARestartTheStoredFoldersAreRefreshedAndSettingsScansFirst() throws Exception {
		launchWithSongsInTwoFolders();
		restart();
		// After a restart musicPaths starts empty, yet the local list shows all three songs from
		// the stored folders, and opening the settings scans so both folders are listed again.
		assertTrue(Static.sM.musicPaths.isEmpty());
		click(R.id.btnMainMenu);
		assertEquals(3, panelList().getChildCount());

		click(R.id.btnSetting);
		ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.lvFolders);
		assertEquals(List.of("SdCard/Music", "SdCard/Podcasts"), rows(folders));
	}

	@Test
	public void eachTabShowsItsPanelAndChecksOnlyItsButton() throws Exception {
		launchWithSongsInTwoFolders();
		Class<?>[] panels = {NowPlayingList.class, PlayListView.class, LyricView.class, QueueView.class,
				DownloadedList.class};
		for (int i = 0; i < TABS.length; i++) {
			tapTab(TABS[i]);
			assertEquals(panels[i], panel().getClass());
			for (int tab : TABS) {
				// Only the tapped tab's button is checked.
				assertEquals(tab == TABS[i], tabChecked(tab));
			}
		}
	}

	@Test
	public void lyricPanelShowsTheLyricOrTheNoLyricMessage() throws Exception {
		launchWithSongsInTwoFolders();
		// The lyric is HTML; the panel shows it as text, with tags dropped and <br/> turned into a
		// line break.
		Static.sM.localSongs.get(0).lyric = "<b>Blue</b> moon<br/>you saw me";
		// Tapping a local song plays it and switches to the lyric tab.
		tapRow(0);
		assertTrue(tabChecked(R.id.btnLyric));
		TextView lyric = controller.findViewById(R.id.tvLyric);
		assertEquals("Blue moon\nyou saw me", lyric.getText().toString());

		tapTab(R.id.btnPlaylist_PlayList);
		tapRow(1);
		tapTab(R.id.btnLyric);
		// Green Field has no lyric, so the panel shows the no-lyric message.
		assertEquals(controller.getString(R.string.errorMessage_No_lyric), lyric.getText().toString());
	}
}
