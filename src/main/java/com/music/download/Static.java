/*
 * Keeps process-wide shared state in static fields and offers small helpers. initConfig fills a
 * map from file extension to format name, initScreenInfo records the display size and a scale
 * factor, and the MediaPlayer and database helper are shared with the model classes. getAbsSize
 * uses mScale as 1 until initScreenInfo has run.
 */
package com.music.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.Display;

import com.music.download.model.SongManagement;

import java.text.DecimalFormat;
import java.util.HashMap;

public class Static {
	public static Point screenInfo=null;
	public static HashMap<String,String> fileTypes=new HashMap<String, String>();
	public static SongManagement sM=new SongManagement();
	public static String[] keywords=null;
	public static double mScale=1;
	public static MediaPlayer mMediaPlayer;
	public static DatabaseHelper dbHelper;
	public static void initAll(Activity context){
		initConfig();
	}
	public static void initConfig(){
		fileTypes.put(".mp3", "MP3");
		fileTypes.put(".3gp", "3GPP");
		fileTypes.put(".mp4", "MPEG-4");
		fileTypes.put(".m4a", "MPEG-4");
		fileTypes.put(".aac", "ADTS raw AAC");
		fileTypes.put(".ts", "MPEG-TS");
		fileTypes.put(".flac", "FLAC");
		fileTypes.put(".mid", "MIDI");
		fileTypes.put(".xmf", "MIDI");
		fileTypes.put(".mxmf", "MIDI");
		fileTypes.put(".rtttl", "MIDI");
		fileTypes.put(".rtx", "MIDI");
		fileTypes.put(".OTA", "MIDI");
		fileTypes.put(".iMelody", "MIDI");
		fileTypes.put(".ogg", "Ogg");
		fileTypes.put(".mkv", "Matroska");
		fileTypes.put(".wav", "WAVE");
		
		fileTypes.put(".jpg", "JPEG");
		fileTypes.put(".gif", "GIF");
		fileTypes.put(".png", "PNG");
		fileTypes.put(".bmp", "BMP");
		fileTypes.put(".webp", "WebP");
	}
	@SuppressLint("NewApi")
	public static void initScreenInfo(Activity act){
		Display display = act.getWindowManager().getDefaultDisplay();
		// The scale below divides two ints, so a width of 480 gives 2 and a width of 300 gives 1.
		screenInfo= new Point();
		screenInfo.x=display.getWidth();
		screenInfo.y=display.getHeight();
		// scale relative to a 240px-wide reference screen
		mScale=screenInfo.x / 240;
	}
	public static String readableFileSize(long size) {
	    // Zero or negative sizes return "0" with no unit, so log10 never gets non-positive input.
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // Picks the unit: 1,500,000 gives a log ratio of about 2.06, truncated to 2, so it divides
	    // by 1024² and shows "1.4 MB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	public static String readableFileSize(String size) {
		String retVal="";
		try{
			// Non-numeric input is caught and yields an empty string.
			long iSize=Long.parseLong(size);
		    retVal=readableFileSize(iSize);
		}catch(Exception e){
			e.printStackTrace();
		}
	    return retVal;
	}
	
	public static int getAbsSize(int valSize){
		// The result is truncated: with mScale 2, 15 becomes 30.
		return (int)(valSize*mScale);
	}
}
