/*
 * Serves pages built from a tab-separated catalogue whose columns are read as id, title, artist,
 * an HQ flag of "1", size in KiB and lyric. Any request with a q parameter gets search results,
 * matched case-insensitively on title and artist, whatever its path; otherwise the number in a
 * song, xml/song or audio path picks a row by 1-based position, and a larger number gets 404.
 * start swallows BindException, so later calls keep whatever server already holds port 80.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the music website, which can't be reached from here. It listens on 127.0.0.1:80
 * and computes, from catalogue.tsv beside this file, the pages and files that the app reads: the
 * search results (any path with the parameter q), a song's page with its player script and lyric,
 * the XML with the audio link, and the audio file.
 */
public class MusicSite implements HttpHandler {
	private static final Pattern SONG = Pattern.compile("/(song|xml/song|audio)/(\\d+)(\\.html|\\.mp3)?");

	private final List<String[]> songs = new ArrayList<String[]>();

	public MusicSite(String catalogue) throws IOException {
		for (String line : Files.readAllLines(Paths.get(catalogue), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				songs.add(line.split("\t", -1));
			}
		}
	}

	/** Starts the site, unless one already listens on port 80 of this machine. */
	public static void start() throws IOException {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new MusicSite("stubs/site/catalogue.tsv"));
			server.start();
		} catch (BindException alreadyRunning) {
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String query = exchange.getRequestURI().getRawQuery();
		Matcher m = SONG.matcher(exchange.getRequestURI().getPath());
		String keyword = query == null ? null : parameter(query, "q");
		if (keyword != null) {
			reply(exchange, "text/html; charset=utf-8", results(keyword).getBytes(StandardCharsets.UTF_8));
		} else if (m.matches() && Integer.parseInt(m.group(2)) <= songs.size()) {
			String[] song = songs.get(Integer.parseInt(m.group(2)) - 1);
			if (m.group(1).equals("song")) {
				reply(exchange, "text/html; charset=utf-8", page(song, host).getBytes(StandardCharsets.UTF_8));
			} else if (m.group(1).equals("xml/song")) {
				reply(exchange, "text/xml", xml(song, host).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, "audio/mpeg", audio(song));
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name)) {
				return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** The best match comes first; the others follow, marked when high quality. */
	private String results(String keyword) {
		StringBuilder html = new StringBuilder("<html><body><div id=\"_content\">\n");
		String wanted = keyword.toLowerCase();
		boolean first = true;
		for (String[] song : songs) {
			if (!(song[1] + " " + song[2]).toLowerCase().contains(wanted)) {
				continue;
			}
			String link = "<a class=\"_trackLink\" href=\"/song/" + song[0] + ".html\" title=\""
					+ escape(song[1]) + "\">" + escape(song[1] + " - " + song[2]) + "</a>";
			if (first) {
				html.append("<div class=\"first-search-song\">").append(link).append("</div>\n");
				first = false;
			} else {
				html.append("<div class=\"content-item\">")
						.append(song[3].equals("1") ? "<span class=\"hq\">HQ</span>" : "")
						.append(link).append("</div>\n");
			}
		}
		return html.append("</div></body></html>\n").toString();
	}

	private static String page(String[] song, String host) {
		return "<html><body><h1>" + escape(song[1]) + "</h1>\n<div class=\"player\"><script type=\"text/javascript\">\n"
				+ "var flashvars = \"skin=plain&amp;xmlURL=http://" + host + "/xml/song/" + song[0]
				+ "&amp;autostart=true\";\n</script></div>\n<p class=\"_lyricContent\">" + song[5]
				+ "</p>\n</body></html>\n";
	}

	private static String xml(String[] song, String host) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n<item type=\"mp3\">\n"
				+ "<title><![CDATA[" + song[1] + "]]></title>\n"
				+ "<performer><![CDATA[" + song[2] + "]]></performer>\n"
				+ "<link><![CDATA[http://" + host + "/song/" + song[0] + ".html]]></link>\n"
				+ "<source><![CDATA[http://" + host + "/audio/" + song[0] + ".mp3]]></source>\n"
				+ "</item>\n</data>\n";
	}

	/** The song's size in bytes, filled with its title and artist over and over. */
	private static byte[] audio(String[] song) {
		byte[] text = (song[1] + " - " + song[2] + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[Integer.parseInt(song[4]) * 1024];
		for (int i = 0; i < data.length; i++) {
			data[i] = text[i % text.length];
		}
		return data;
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
