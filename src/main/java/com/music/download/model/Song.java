/*
 * Song is a database-persisted track record that works out its playable audio address in stages
 * and can then download the file. processUrl fetches the page at url and takes xmlUrl from the
 * player script, plus the lyric text. loadRealMp3Url then posts to xmlUrl and takes songUrl from
 * the reply's source line. downloadFile streams songUrl into folderPath and records path and type.
 * Each stage runs as an AsyncTask with optional progress UI; a failure shows a toast when a
 * context is given, and a success saves the row and passes this Song to the callback. getReady
 * chains the first two stages.
 */
package com.music.download.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.music.download.Define;
import com.music.download.ICallBackHandler;
import com.music.download.R;
import com.music.download.Static;
import com.music.download.view.MyProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Song {
	/**
	 * Null until the first save; save relies on it to decide between inserting a new row and
	 * updating an existing one.
	 */
	@DatabaseField(generatedId = true)
	public Integer id;
	@DatabaseField
	public String title = "", artist = "", album = "";
	@DatabaseField
	public String url = "", xmlUrl = "", songUrl = "", path = "", duration,
			size, folderName = "", type, folderPath = "", lyric = "";
	@DatabaseField
	public String lyricPath = "";
	@DatabaseField
	public String name = "";
	/**
	 * Not a database column. It is checked before each task starts and after every buffer written
	 * by downloadFile.
	 */
	public boolean isInterrupted = false;

	/**
	 * Stage one: it fills xmlUrl and lyric from the song page. With a null context no dialog or
	 * toast is shown, which is how getReady calls it.
	 */
	public void processUrl(Context context, ICallBackHandler processUrlCallback,
			ProgressBar waitView) {
		if (!isInterrupted) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				private Exception mex = null;
				private ProgressDialog mProgress;

				@Override
				protected void onPreExecute() {
					if (context != null)
						mProgress = ProgressDialog.show(context, "Loading...",
								"Wait please...");
					if (waitView != null)
						waitView.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					Document doc;
					try {
						doc = Jsoup
								.connect(url)
								.timeout(Define.REQUEST_TIMEOUT)
								.userAgent(Define.USER_AGENT)
								.get();
						if (doc != null) {
							// The first script inside div.player is handed to findXmlUrl. The
							// lyric is only looked up when that script exists.
							Element elm = doc.select("div.player").first();
							if (elm != null) {
								elm = elm.select("script").first();
								if (elm != null) {
									xmlUrl = findXmlUrl(elm
											.toString());
									elm = doc.select("p._lyricContent").first();
									if (elm != null) {
										// Span children are removed so that only the lyric markup
										// remains in the paragraph's html.
										Elements spans = elm.select("span");
										spans.remove();
										lyric = new String(elm.html().getBytes(), "UTF-8");
									}
								}
							}
						}
					} catch (Exception ex) {
						// The exception is kept so onPostExecute, on the UI thread, can pick the
						// toast: an unknown host or service gets the connection message, and
						// anything else gets "try again".
						this.mex = ex;
						ex.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					if (waitView != null)
						waitView.setVisibility(View.GONE);
					// On failure nothing is saved and the callback is not run.
					if (mex != null) {
						if (context != null) {
							if (mex instanceof UnknownHostException || mex instanceof UnknownServiceException) {
								Toast.makeText(context, context.getString(R.string.notConnectError), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getString(R.string.tryAgain),
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						save();
						if (processUrlCallback != null)
							processUrlCallback.run(Song.this);
					}
				}
			};
			task.execute();
		}
	}

	public void save() {
		try {
			Dao<Song, Integer> songDao = Static.dbHelper.getSongDao();
			songDao.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * It does nothing, and never calls back, when path or songUrl already holds text. Otherwise it
	 * runs processUrl first only if xmlUrl is still blank, then loadRealMp3Url.
	 */
	public void getReady(final ICallBackHandler callback) {
		if ((path == null || path.trim().length() <= 0)
				&& (songUrl == null || songUrl.trim().length() <= 0)) {
			if (xmlUrl == null || xmlUrl.trim().length() <= 0) {
				this.processUrl(null, new ICallBackHandler() {
					@Override
					public boolean run(Object data) {
						loadRealMp3Url(null, callback, null);
						return true;
					}
				}, null);
			} else {
				loadRealMp3Url(null, callback, null);
			}
		}
	}

	/**
	 * Stage two: it needs xmlUrl from processUrl and fills songUrl.
	 */
	public void loadRealMp3Url(Context context,
			ICallBackHandler loadMp3UrlCallback, ProgressBar waitView) {
		if (!isInterrupted) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				private Exception mex = null;
				private ProgressDialog mProgress;
				private List<String> links = new ArrayList<String>();

				@Override
				protected void onPreExecute() {
					if (context != null) {
						mProgress = ProgressDialog.show(context, "Loading...",
								"Wait please...");
					}
					if (waitView != null) {
						waitView.setVisibility(View.VISIBLE);
					}
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						InputStream in = Song.getResponse(xmlUrl).getEntity()
								.getContent();
						links = readLinkLines(in);
						for (String link : links) {
							if(link.contains("<source>")){
								link = link.replace("<source>", "").replace("</source>","").replace("<", "").replace(">", "").trim();
								songUrl = link;
								break;
							}
						}
					} catch (Exception ex) {
						this.mex = ex;
						ex.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					if (waitView != null)
						waitView.setVisibility(View.GONE);
					if (mex != null) {
						if (context != null) {
							if (mex instanceof UnknownHostException || mex instanceof UnknownServiceException) {
								Toast.makeText(context, context.getString(R.string.notConnectError), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, context.getString(R.string.tryAgain),
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// If no line held a source tag, songUrl keeps its old value but the song
						// is still saved and the callback still runs.
						save();
						if (loadMp3UrlCallback != null)
							loadMp3UrlCallback.run(Song.this);
						super.onPostExecute(result);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Stage three: it needs songUrl and folderPath, and sets path and type once the whole file is
	 * written.
	 */
	public void downloadFile(Context context, MyProgressBar mDownloading,
			ICallBackHandler downloadMp3Callback) {
		if (!isInterrupted) {
			AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
				private Exception mex = null;
				private ProgressDialog mProgress;
				private int mFileSize = 0, mIProgress = 0;

				@Override
				protected void onPreExecute() {
					if (context != null) {
						mProgress = ProgressDialog.show(context, "Loading...",
								"Wait please...");
					}
					if (mDownloading != null) {
						mDownloading.setVisibility(View.VISIBLE);
					}
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						HttpResponse response = Song.getResponse(songUrl);
						if(mDownloading != null){								
							// The Content-Length header, if present, sets the bar's maximum so the
							// running byte count can serve as progress. Without it the maximum is
							// left unchanged.
							for (Header hd : response.getAllHeaders()) {
								if("Content-Length".equals(hd.getName())){
									mFileSize = Integer.parseInt(hd.getValue());
									mDownloading.setMax(mFileSize);
									break;
								}
							}
							// Publishes 0 so the bar starts empty before any bytes arrive.
							publishProgress(mIProgress);
						}
						InputStream in = response.getEntity().getContent();
						// The extension, dot included, from the address without its query string.
						String fileExtent = songUrl.replaceFirst("[?#].*", "");
						fileExtent = fileExtent.substring(fileExtent.lastIndexOf('.'));
						// The title plus extension becomes the file name, so a song with the same
						// title overwrites an earlier file.
						File file = new File(folderPath + "/" + toFileName(title + fileExtent));
						FileOutputStream fo = new FileOutputStream(file);
						byte[] buffer = new byte[4 * 1024];
						while (true) {
							// read returns -1 at end of stream, which stops the loop.
							int len = in.read(buffer);
							if (len <= 0) {
								break;
							}
							fo.write(buffer, 0, len);
							mIProgress += len;
							this.publishProgress(mIProgress);
							
							// An interrupted download leaves no partial file behind
							if(isInterrupted){
								fo.close();
								in.close();
								if(file.exists()){
									file.delete();
								}
								// Returning here leaves mex null, so onPostExecute still saves and
								// calls back, but path and type keep their old values.
								return null;
							}
						}
						fo.close();
						in.close();
						// These are set only after the full copy, so a failed download never
						// records a path.
						path = file.getAbsolutePath();
						type = fileExtent;
					} catch (Exception ex) {
						this.mex = ex;
						ex.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
					// Only a single cumulative byte count is applied to the bar.
					if (mDownloading != null && values != null && values.length == 1) {
						mDownloading.setProgress(values[0]);
					}
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();
					if (mDownloading != null)
						mDownloading.setVisibility(View.GONE);
					// Same failure handling as the other stages, but with literal English messages
					// instead of string resources.
					if (mex != null) {
						if (context != null) {
							if (mex instanceof UnknownHostException || mex instanceof UnknownServiceException) {
								Toast.makeText(context, "Can not connect to server. Please re-check your internet connection!", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "Please try again!",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						save();
						if (downloadMp3Callback != null)
							downloadMp3Callback.run(Song.this);
						super.onPostExecute(result);
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * It replaces path separators and NUL with underscores, so "AC/DC.mp3" becomes "AC_DC.mp3".
	 */
	private static String toFileName(String name) {
		return name.replace('/', '_').replace('\\', '_')
				.replace(File.separatorChar, '_').replace('\0', '_');
	}

	/**
	 * A new client is built per call, and the request is a POST with no body. The user agent and
	 * both timeouts come from Define. The address is logged before the request.
	 */
	public static HttpResponse getResponse(String url) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient
				.getParams()
				.setParameter("http.useragent", Define.USER_AGENT);
		Log.e("url", url);
		HttpPost httppost = new HttpPost(url);
		HttpParams httpParamsObj = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParamsObj, Define.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParamsObj, Define.SOCKET_TIMEOUT);
		return httpclient.execute(httppost);
	}

	public static List<String> readLinkLines(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		List<String> links = new ArrayList<String>();
		String line = null;
		while ((line = reader.readLine()) != null){
			if(line.contains("http://")){
				links.add(line.replace("![CDATA[", "").replace("]]", ""));
			}
		}
		is.close();
		return links;
	}

	/** Extracts the xmlURL parameter from the player script, or "" if none is found. */
	public static String findXmlUrl(String script) throws Exception {
		String link = "";
		String[] lines = script.split("\n");
		for(String line :lines){
			// Only a line carrying an http xmlURL parameter is considered. The first such part
			// holding the fixed xml path is returned.
			if(line.contains("xmlURL=http:")){
				// In the page's script the parameters are separated by "&amp;". The first part
				// with the fixed xml path is returned with "xmlURL=" removed.
				String[] parts = line.split("&amp;");
				if(parts != null && parts.length != 0){
					for(String part : parts){
						if(part.contains("http://mp3.zing.vn/xml/")){
							link = part.replace("xmlURL=", "");
							return link;
						}
					}
				}
			}
		}
		// Reached when no line or part matched, so the result is "".
		return link;
	}
}
