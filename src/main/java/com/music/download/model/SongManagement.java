/*
 * Keeps the app's song lists in memory and fills them from three sources: MediaStore audio rows,
 * .mp3 files in a fixed folder on external storage, and an HTML search page parsed with Jsoup.
 * Each scan or search runs in an AsyncTask: onPreExecute shows a progress dialog (and for
 * searchWeb and refreshLocal empties the target lists), doInBackground fills the lists, and
 * onPostExecute dismisses the dialog, saves the lists and calls the optional callback. musicPaths,
 * filled by scanList, decides whether loadLocalFileFromDefaultFolder reads the fixed folder.
 * loadFromDB replaces the list fields with stored playlists chosen by type code, and
 * setDefaultPlaylist points currentPlayList at the first non-empty list.
 */
package com.music.download.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.music.download.ICallBackHandler;
import com.music.download.Static;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SongManagement {
	
	/**
	 * Each array is turned into a String with new String(...) and the two are joined to form the
	 * search page address; mainpart alone is also prefixed to every relative track href.
	 */
	private final byte[] mainpart = new byte[]{104,116,116,112,58,47,47,109,112,51,46,122,105,110,103,46,118,110};
	private final byte[] otherpart = new byte[]{47,116,105,109,45,107,105,101,109,47,98,97,105,45,104,97,116,46,104,116,109,108};
	
	public String defaultFolder = "downloadmusic";
	
	/**
	 * The numbers passed here match the type codes that loadFromDB switches on to put a stored
	 * playlist back into the same field.
	 */
	public PlayList searchNhacLom = new PlayList(5); 
	public PlayList searchOtherSong = new PlayList(4); 
	public PlayList urlPlaylist = new PlayList(3);
	public PlayList nowPlaylist = new PlayList(0); 
	public PlayList localSongs = new PlayList(1); 
	public PlayList downloadedSong = new PlayList(2);
	
	/**
	 * Folder paths recorded by scanList, each added once; loadLocalFileFromDefaultFolder reads the
	 * fixed folder only when its absolute path is in this list.
	 */
	public List<String> musicPaths = new ArrayList<String>();

	/**
	 * Starts as its own empty list; setDefaultPlaylist and switchNowPlayList later point it at one
	 * of the fields above.
	 */
	public PlayList currentPlayList = new PlayList(0);
	
	/**
	 * Adds .mp3 files from defaultFolder to localSongs, skipping any whose trimmed path already
	 * appears in downloadedSong or localSongs. Nothing happens unless that folder's path is
	 * already in musicPaths, so scanList must have recorded it first.
	 */
	public void loadLocalFileFromDefaultFolder()
	{
		boolean loadDefaultSong = false;
		File downloadmusicfolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + defaultFolder);
		
		for(String path : musicPaths)
		{
			if(path.trim().equals(downloadmusicfolder.getAbsolutePath().trim()))
			{
				loadDefaultSong = true;
				break;
			}
		}			
		
		if(!loadDefaultSong)
			return;
		
		if(downloadmusicfolder == null)
			return;
		
		// listFiles returns null when the folder is missing or unreadable, which the check below
		// handles like an empty folder.
		File[] downloadedSongs = downloadmusicfolder.listFiles();
		if(downloadedSongs != null && downloadedSongs.length != 0)
		{
			for (File f : downloadedSongs) {
				if (isSongFile(f.getName())) {
					Song song = new Song();
					// isSongFile guarantees a four-character extension, so "song.mp3" gives the
					// title "song".
					song.title = f.getName().substring(0,f.getName().length() - 4);
					song.path = f.getAbsolutePath();
					song.folderPath = downloadmusicfolder.getAbsolutePath();
					boolean exist = false;
					for(Song existedsong : downloadedSong) 
					{
						if(existedsong.path.trim().equals(song.path.trim())){
							exist = true;
							break;
						}
					}
					//not exist in download playlist
					if(!exist)
					{
						for(Song existedsong : localSongs) 
						{
							if(existedsong.path.trim().equals(song.path.trim())){
								exist = true;
								break;
							}
						}
						
						//not exist in local playlist
						if(!exist)
						{
							song.save();
							localSongs.add(song);
						}
					}
				}
			}
			// Saved once after the loop, even when no song was added.
			localSongs.save();
		}
	}

	private boolean isSongFile(String name) {
		// Only these two casings match, so a name ending in ".Mp3" is skipped.
		return name.endsWith(".mp3") || name.endsWith(".MP3");
	}
	
	/**
	 * Lists are tried in a fixed order: now, local, downloaded, url, then searchOtherSong;
	 * searchNhacLom is never chosen. If all are empty, currentPlayList keeps its previous value.
	 */
	public void setDefaultPlaylist()
	{
		if(nowPlaylist != null && nowPlaylist.size() > 0)
			currentPlayList = nowPlaylist;
		else if(localSongs != null && localSongs.size() > 0)
			currentPlayList = localSongs;
		else if(downloadedSong != null && downloadedSong.size() > 0)
			currentPlayList = downloadedSong;
		else if(urlPlaylist != null && urlPlaylist.size() > 0)
			currentPlayList = urlPlaylist;
		else if(searchOtherSong != null && searchOtherSong.size() > 0)
			currentPlayList = searchOtherSong;
	}

	/**
	 * Both search lists are emptied in memory and through clearDb before the request, so a failed
	 * request leaves them empty. The top hit and items with an hq span go to searchOtherSong;
	 * every other item goes to searchNhacLom.
	 */
	public void searchWeb(final Context context, final String keyValue , final ICallBackHandler callback) {
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private ProgressDialog mProgress;

			@Override
			protected void onPreExecute() {
				mProgress = ProgressDialog.show(context, "Loading...", "");
				searchOtherSong.clear();
				searchOtherSong.clearDb();
				
				searchNhacLom.clear();
				searchNhacLom.clearDb();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Document doc;
				try {
					// keyValue is sent as query parameter q. Any exception here or below,
					// including result being null when the page has no "_content" element, is
					// printed and ends parsing with whatever songs were added so far.
					doc = Jsoup.connect(new String(mainpart) + new String(otherpart)).data("q", keyValue).get();
					Element result = doc.getElementById("_content");
					
					//preprocess firstsong
					Element tops = result.select("div.first-search-song").first();
					
					if(tops != null)
					{
						Element top = tops.select("a._trackLink").first();
						if(top != null)
						{
								Song song = new Song();
								song.url = new String(mainpart) + top.attr("href");
								song.name = new String(top.html().getBytes(),"UTF-8");
								song.title = new String(top.attr("title").getBytes(),"UTF-8");
								searchOtherSong.add(song);
						}
					}
					
					// Each content-item adds at most one song, taken from its first _trackLink; an
					// item without such a link adds nothing.
					Elements songs = result.select("div.content-item");
					if (songs != null ) {
		
							for (Element b : songs) {
								
								Elements hqcover = b.select("span.hq");
								if(hqcover != null && hqcover.size() != 0)
								{
									Element es = b.select("a._trackLink").first();
									if(es != null)
									{
											Song song = new Song();
											song.url = new String(mainpart) + es.attr("href");
											song.name = new String(es.html().getBytes(),"UTF-8");
											song.title = new String(es.attr("title").getBytes(),"UTF-8");
											searchOtherSong.add(song);
									}
								}
								else
								{
									Element es = b.select("a._trackLink").first();
									if(es != null)
									{
											Song song = new Song();
											song.url = new String(mainpart) + es.attr("href");
											song.name = new String(es.html().getBytes(),"UTF-8");
											song.title = new String(es.attr("title").getBytes(),"UTF-8");
											searchNhacLom.add(song);
									}
								}
							}
					}
				} catch (Exception er) {
					er.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread once doInBackground returns, so the lists are saved
				// whether parsing finished or stopped on an exception.
				mProgress.dismiss();
				searchNhacLom.save();
				searchOtherSong.save();
				if(callback != null)
					callback.run(null);
				super.onPostExecute(result);
			}

		};

		task.execute();
	}
	
	/**
	 * Returns the distinct folderPath values of localSongs in first-seen order, a list that
	 * refreshLocal accepts as selectedPath.
	 */
	public List<String> getSelectedPaths()
	{
		List<String> selectedPath = new ArrayList<String>();
		
		for(Song song: localSongs)
		{
			if(!selectedPath.contains(song.folderPath))
			{
				selectedPath.add(song.folderPath);
			}
		}
		
		return selectedPath;
	}
	
	/**
	 * Replaces localSongs with MediaStore music rows whose folder is in selectedPath, then merges
	 * files from the default folder. With a null act no query is made, so localSongs ends empty
	 * but is still saved and the callback still runs.
	 */
	public void refreshLocal(final Activity act,final List<String> selectedPath , final ICallBackHandler callback)
	{
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private ProgressDialog mProgress;

			@Override
			protected void onPreExecute() {
				localSongs.clearDb();
				localSongs.clear();
				if (act != null) {
					mProgress = new ProgressDialog(act);
					mProgress.setTitle("Scan sdcard for song files");
					mProgress.setCanceledOnTouchOutside(false);
					mProgress.show();
				}
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				// Limits the query to rows flagged as music.
				String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
				final String[] columns = new String[] { 
						  MediaStore.Audio.Media._ID,
				          MediaStore.Audio.Media.ARTIST,
				          MediaStore.Audio.Media.TITLE,
				          MediaStore.Audio.Media.DATA,
				          MediaStore.Audio.Media.DISPLAY_NAME,
				          MediaStore.Audio.Media.DURATION,
				          MediaStore.Audio.Media.SIZE,
				          MediaStore.Audio.Media.ALBUM,
				          MediaStore.Audio.Media.MIME_TYPE};
				          
				
				// Without an activity there is nothing to query the media index through.
				Cursor c = act == null ? null : act.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						columns, where, null, null);

				if(c != null)
				{
					while(c.moveToNext())
					{
						Song s = new Song();
						 // Indexes follow the columns array: 1 artist through 8 mime type; column
						 // 0, the id, is not read.
						 s.artist = c.getString(1);
				         s.title = c.getString(2);
				         s.path = c.getString(3);
				         s.name = c.getString(4);
				         s.duration = c.getString(5);
				         s.size = c.getString(6);
				         s.album = c.getString(7);
				         s.type = c.getString(8);
				         if(s.path != null)
				         {
					        // Removes "/" plus the display name from the data path, so
					        // "/sdcard/Music/a.mp3" with name "a.mp3" gives "/sdcard/Music";
					        // replace removes every occurrence of that text.
					        String folder =  s.path.replace("/" + s.name, "");
					        s.folderPath = folder;
					        if(selectedPath.contains(folder))
					        	localSongs.add(s);
				         }
					}
					
					// Reached only when the query returned a cursor.
					loadLocalFileFromDefaultFolder();
				} 
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (act != null && mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				localSongs.save();
				
				if(callback != null)
					callback.run(null);
			}
		};

		task.execute();
	}

	/**
	 * Unlike refreshLocal, it keeps localSongs and adds only rows whose path is not yet listed,
	 * recording each row's folder in musicPaths. With checkFolderInList false, the first row seen
	 * from a folder new to musicPaths is skipped, but later rows from that folder are added
	 * because the folder is then listed.
	 */
	public void scanList(final Activity act,final boolean checkFolderInList,final ICallBackHandler handler) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private ProgressDialog mProgress;

			@Override
			protected void onPreExecute() {
				if (act != null) {
					mProgress = new ProgressDialog(act);
					mProgress.setTitle("Scan sdcard for song files");
					mProgress.setCanceledOnTouchOutside(false);
					mProgress.show();
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
				final String[] columns = new String[] { 
						  MediaStore.Audio.Media._ID,
				          MediaStore.Audio.Media.ARTIST,
				          MediaStore.Audio.Media.TITLE,
				          MediaStore.Audio.Media.DATA,
				          MediaStore.Audio.Media.DISPLAY_NAME,
				          MediaStore.Audio.Media.DURATION,
				          MediaStore.Audio.Media.SIZE,
				          MediaStore.Audio.Media.ALBUM,
				          MediaStore.Audio.Media.MIME_TYPE};
				          
				
				Cursor cursor = act == null ? null : act.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				          columns, where, null, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Rows reporting fewer than 8 columns are skipped before any column is
						// read.
						if(cursor.getColumnCount() < 8)
							continue;
						
						String path = cursor.getString(3);
						String fileName = cursor.getString(4);
						// Same folder derivation as in refreshLocal.
						String folderPath =  path.replace("/" + fileName, "");
						if(!musicPaths.contains(folderPath))
						{
							musicPaths.add(folderPath);
							// songs of a newly found folder are only added when requested
							if(!checkFolderInList)
							{
								continue;
							}
						}
						
						// Rows from folders already in musicPaths always reach this point,
						// whatever checkFolderInList is. A song already listed is not added again.
						boolean listed = false;
						// Linear scan over localSongs for each row, comparing exact, untrimmed
						// path strings.
						for (Song song : localSongs)
							listed |= path.equals(song.path);
						if (listed)
							continue;
						Song s = new Song();
						 s.artist = cursor.getString(1);
				         s.title = cursor.getString(2);
				         s.path = path;
				         s.name = fileName;
				         s.duration = cursor.getString(5);
				         s.size = cursor.getString(6);
				         s.album = cursor.getString(7);
				         s.type = cursor.getString(8);
				         s.folderPath = folderPath;

						localSongs.add(s);
					}
					// The default folder is merged only when checkFolderInList is true.
					if(checkFolderInList)
					{
						loadLocalFileFromDefaultFolder();
					}
				}
				
				return null;
			}


			@Override
			protected void onPostExecute(Void result) {
				if (act != null && mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				localSongs.save();
				if(handler != null)
					handler.run(null);
				
				super.onPostExecute(result);
			}

		};
		task.execute();
	}
	
	/**
	 * The song is inserted at the front only if it is absent. Its index is selected either way.
	 */
	public PlayList switchNowPlayList(Song song) {
		
		if(!nowPlaylist.contains(song))
			nowPlaylist.add(0,song);
		
		// indexOf returns the first match, which is 0 for a newly inserted song; a song already
		// present keeps its old position.
		nowPlaylist.currentIndex = nowPlaylist.indexOf(song);
		currentPlayList = nowPlaylist;
		return currentPlayList;
	}
	
	/**
	 * Reads every stored playlist, rebuilds its songs from the comma-separated ids in songList,
	 * and assigns it to the field for its type. A playlist with an empty songList, or whose ids
	 * fail to parse or query, is skipped and that field keeps its current list. A type outside 0
	 * to 5 is loaded but not kept, and a later playlist of the same type replaces an earlier one.
	 */
	public void loadFromDB()
	{
		try {
			Dao<PlayList,Integer> playListDao = Static.dbHelper.getPlaylistDao();
			Dao<Song,Integer> songDao = Static.dbHelper.getSongDao();
			
			List<PlayList> AllPlayList = playListDao.queryForAll();
			for(PlayList playList : AllPlayList)
			{
				if(playList.songList == null || playList.songList.trim().length() == 0) 
					continue;
				
				// "3,1,,7" gives ids 3, 1, 7 with the empty piece skipped. Pieces are parsed
				// untrimmed, so "3, 1" throws on " 1" and the whole playlist is skipped.
				String[] songsID = playList.songList.split(",");
				List<Integer> songIDs = new ArrayList<Integer>();
				try
				{
					for(String id :songsID )
					{
						if(id == null || id.trim().length() == 0)
							continue;
						
						songIDs.add(Integer.parseInt(id));
					}
					
					PreparedQuery<Song> preparedQuery = songDao.queryBuilder().where().in("id", songIDs).prepare();
					// An id with no matching row adds nothing, and an id listed twice adds its
					// song twice in the loop below.
					List<Song> songs = songDao.query(preparedQuery);
					// in the stored order, which the query does not keep
					for (Integer songID : songIDs)
						for (Song song : songs)
							if (song.id.equals(songID))
								playList.add(song);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					continue;
				}
	
				switch (playList.type) {
				case 2:
					downloadedSong = playList;
					break;
				case 1:
					localSongs = playList;
					break;
				case 0:
					nowPlaylist = playList;
					break;
				case 3:
					urlPlaylist = playList;
					break;
				case 4:
					searchOtherSong = playList;
					break;
				case 5:
					searchNhacLom = playList;
					break;
				default:
					break;
				}
			}
			
		} catch (Exception e) {
			// Failures getting the DAOs or reading playlists are printed; fields assigned before
			// the failure stay assigned.
			e.printStackTrace();
		}
	}
}
