/*
 * Holds an ordered list of songs, saved through ORMLite, with a current position that drives the
 * shared MediaPlayer. save inserts songs that have no id yet and stores their ids as a
 * comma-separated songList on the playlist row. next, previous and play all save as they go. play
 * uses a local path or a URL, or waits for Song.getReady when the song has neither.
 */
package com.music.download.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.music.download.ICallBackHandler;
import com.music.download.Static;

import java.sql.SQLException;
import java.util.ArrayList;

public class PlayList extends ArrayList<Song>{
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public int type;
	@DatabaseField
	public String songList;
	@DatabaseField
	public int currentIndex=0;
	public PlayList(){
		
	}
	public PlayList(int type){
		this.type=type;
	}
	/**
	 * An index past the end, as on an empty list, returns a new empty Song instead of throwing.
	 */
	public Song current(){
		if(currentIndex>=super.size()){
			return new Song();
		}
		return super.get(currentIndex);
	}
	/**
	 * At the last song the index wraps to 0 without saving and returns false: with 3 songs, index
	 * 2 becomes 0.
	 */
	public boolean next(){
		boolean retVal=false;
		if(size()!=0 && currentIndex+1 < size()){
			currentIndex++;
			save();
			retVal=true;
		}else{
			currentIndex=0;
		}
		
		return retVal;
	}
	/**
	 * At index 0 it wraps to the last song without saving; an empty list leaves the index at -1.
	 */
	public boolean previous(){
		boolean retVal=false;
		if(size()!=0 && currentIndex!=0){
			currentIndex--;
			save();
			retVal=true;
		}else{
			currentIndex=size()-1;
		}
		
		return retVal;
	}
	public void reset(int current){
		if(current < size()){
			currentIndex=current;
		}
		save();
	}
	
	private Context mContext;
	public PlayList setContext(Context context){
		mContext=context;
		return this;
	}
	/**
	 * Also returns true when playback waits on getReady, since errors there are only logged.
	 */
	public boolean play(final ICallBackHandler callback){
		boolean retVal=true;
		try{
			Static.mMediaPlayer.reset();
			final Song currentSong=current();
			if(currentSong.path!=null && currentSong.path.trim().length() > 0){
				Static.mMediaPlayer.setDataSource(currentSong.path);
			}else if(currentSong.songUrl!=null && currentSong.songUrl.trim().length() > 0){
				Static.mMediaPlayer.setDataSource(currentSong.songUrl);
			}else{
				// no local path or URL yet: let the song resolve its source first
				currentSong.getReady(new ICallBackHandler() {
					@Override
					public boolean run(Object data) {
						try{
							Song songtoPlay=(Song)data;
							if(songtoPlay.path!=null && songtoPlay.path.trim().length() > 0){
								Static.mMediaPlayer.setDataSource(songtoPlay.path);
							}else if(songtoPlay.songUrl!=null && songtoPlay.songUrl.trim().length() > 0){
								Static.mMediaPlayer.setDataSource(songtoPlay.songUrl);
							}
							save();
							Static.mMediaPlayer.prepare();
							Static.mMediaPlayer.start();
							if(callback!=null)callback.run(songtoPlay);
						}catch(Exception e){
							e.printStackTrace();
						}
						return true;
					}
				});
				return retVal;
			}
			
			save();
			Static.mMediaPlayer.prepare();
			Static.mMediaPlayer.start();
			if(callback!=null)callback.run(currentSong);
		}catch(Exception ex){
			ex.printStackTrace();
			retVal=false;
		}
		return retVal;
	}
	public void save(){
		songList="";
		try {
			Dao<Song, Integer> songDao=Static.dbHelper.getSongDao();
			// store the song ids as a comma-separated list
			for(Song item:this){
				// Unsaved songs are inserted so they get an id; songs still without one are left
				// out of songList.
				if(item.id==null){
					songDao.createIfNotExists(item);
				}
				if(item.id!=null){
					if(songList!="")songList+=",";
					songList+=item.id;
				}
				
			}
			
			Dao<PlayList, Integer> playListDao=Static.dbHelper.getPlaylistDao();
			playListDao.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void clearDb(){
		try {
			Dao<Song, Integer> songDao=Static.dbHelper.getSongDao();
			// Removes these songs from the song table and empties the list, but keeps the playlist
			// row.
			songDao.delete(this);
			this.songList="";
			this.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
