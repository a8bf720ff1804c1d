package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import puzzleserver.PuzzleServer;

/**
 * Stand-in for the LanvaZa ad server, over HTTPS on this machine under the host name the SDK
 * fixes (a run maps that name to this machine with -Djdk.net.hosts.file). It fills ad requests
 * from an inventory of ad kinds that a caller offers (interstitial, native_html, vast_ad,
 * click_to_video), checks each request's hash against the publisher's secret, serves the image
 * and video files its ads name, and keeps the impression, click and tracking beacons it is sent.
 */
public class AdServer {
	public static final String HOST = "ads03.lanvaza.com";
	public static final int PORT = 443;
	private static final String BASE = "https://" + HOST;

	/** The paths of the beacons received, such as /imp/interstitial or /track/start. */
	public final List<String> beacons = Collections.synchronizedList(new ArrayList<String>());
	/** The query of each ad request, parameter by parameter. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Deque<String> inventory = new ArrayDeque<String>();
	private final String publisherId, applicationId, secretKey;
	private final HttpsServer server;

	public AdServer(String keyStore, String publisherId, String applicationId, String secretKey) throws Exception {
		this.publisherId = publisherId;
		this.applicationId = applicationId;
		this.secretKey = secretKey;
		server = PuzzleServer.https(PORT, keyStore);
		server.createContext("/ads/tapsensead", exchange -> PuzzleServer.send(exchange, "application/json", adReply(PuzzleServer.query(exchange)).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/media/", exchange -> PuzzleServer.send(exchange, "application/octet-stream", media(exchange.getRequestURI().getPath())));
		server.createContext("/imp/", this::beacon);
		server.createContext("/click/", this::beacon);
		server.createContext("/track/", this::beacon);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds an ad of this kind to the inventory; each request takes the oldest one. */
	public synchronized void offer(String kind) {
		inventory.add(kind);
	}

	synchronized String adReply(Map<String, String> q) {
		requests.add(q);
		String expected = PuzzleServer.digest("SHA-1", (applicationId + publisherId + q.get("user") + q.get("timestamp") + secretKey).getBytes(StandardCharsets.ISO_8859_1));
		if (!publisherId.equals(q.get("pub")) || !applicationId.equals(q.get("app")) || !expected.equals(q.get("hash")))
			return "{\"status\":{\"value\":\"invalid_hash\"}}";
		String kind = inventory.poll();
		if (kind == null)
			return "{\"status\":{\"value\":\"no_fill\"}}";
		StringBuilder ad = new StringBuilder("{\"status\":{\"value\":\"ok\"},\"adv_app\":\"com.example.advertiser\",")
				.append("\"final_url\":\"").append(BASE).append("/landing\",\"width\":320,\"height\":480,")
				.append("\"close_button\":{\"width\":40,\"height\":40,\"wait_time\":0},");
		if (!kind.equals("interstitial"))
			ad.append("\"ts_ad_type\":\"").append(kind).append("\",");
		if (kind.equals("vast_ad") || kind.equals("click_to_video"))
			ad.append("\"vast\":").append(json(vast(kind))).append(',');
		ad.append("\"ad_units\":[{\"imp_url\":\"").append(BASE).append("/imp/").append(kind)
				.append("\",\"click_url\":\"").append(BASE).append("/click/").append(kind)
				.append("\",\"html_vertical\":").append(json(html(kind, "vertical")))
				.append(",\"html_horizontal\":").append(json(html(kind, "horizontal"))).append("}]}");
		return ad.toString();
	}

	private static String html(String kind, String side) {
		if (kind.equals("native_html"))
			return "<html><body><a href=\"" + BASE + "/landing\">Play now</a></body></html>";
		String links = kind.equals("click_to_video")
				? "<a href=\"ts_open_video\">Watch</a> <a href=\"ts_in_app_download\">Get it</a>\n" : "";
		return "<html><body>" + links + "<img src=\"" + BASE + "/media/" + kind + "-" + side + ".png\"\n></body></html>";
	}

	private static String vast(String kind) {
		return "<VAST version=\"2.0\"><Ad><InLine><Impression>" + BASE + "/track/impression</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
				+ track("start") + track("firstQuartile") + track("midpoint") + track("thirdQuartile")
				+ track("complete") + track("mute") + track("unmute") + track("close")
				+ "</TrackingEvents><VideoClicks><ClickThrough>" + BASE + "/landing</ClickThrough>"
				+ "<ClickTracking>" + BASE + "/track/click</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile>" + BASE + "/media/" + kind + "-video.mp4</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
	}

	private static String track(String event) {
		return "<Tracking event=\"" + event + "\">" + BASE + "/track/" + event + "</Tracking>";
	}

	/** A small picture for .png names; the bytes of a short placeholder otherwise. */
	private static byte[] media(String path) throws IOException {
		if (!path.endsWith(".png"))
			return ("placeholder video " + path).getBytes(StandardCharsets.UTF_8);
		BufferedImage image = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, 0x2E86C1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private void beacon(HttpExchange exchange) throws IOException {
		beacons.add(exchange.getRequestURI().getPath());
		PuzzleServer.send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') out.append('\\').append(c);
			else if (c == '\n') out.append("\\n");
			else out.append(c);
		}
		return out.append('"').toString();
	}
}
