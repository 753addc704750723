// Stand-in for the servers the app talks to, none of which can be reached here: the app's own
// settings server (get, update, notice) and the weather services (nearest airports, forecast page,
// station RSS feed, weather by coordinates). One HTTP server on port 80 of this machine answers for
// every host name in stubs/hosts, from the rows and stations it holds, and logs each request;
// tests change the rows and readings.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

	/** A weather station: where it is and its current reading. */
	public static class Station {
		public final String code, country;
		public final double latitude, longitude;
		public volatile double celsius, inHg;

		Station(String[] f) {
			code = f[0];
			country = f[1];
			latitude = Double.parseDouble(f[2]);
			longitude = Double.parseDouble(f[3]);
			celsius = Double.parseDouble(f[4]);
			inHg = Double.parseDouble(f[5]);
		}
	}

	/** How far, in degrees, the airport list reaches from the point asked about. */
	private static final double AIRPORT_RADIUS = 2;
	private static final String RSS = "http://rss.wunderground.com/auto/rss_full/global/stations/";

	private final HttpServer server;
	/** Settings rows by id, each field as the app posted it. */
	public final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
	public final List<Station> stations = new ArrayList<>();
	/** Each request received, as host, path and query: "host/path?query". */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public StandInServer() throws IOException {
		Properties first = new Properties();
		try (FileReader in = new FileReader("stubs/data/settings.properties")) {
			first.load(in);
		}
		Map<String, String> row = new LinkedHashMap<>();
		first.stringPropertyNames().forEach(k -> row.put(k, first.getProperty(k)));
		settings.put(row.get("id"), row);
		for (String line : Files.readAllLines(Paths.get("stubs/data/stations.csv"))) {
			if (!line.startsWith("#") && !line.isBlank()) {
				stations.add(new Station(line.split(",")));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public Station station(String code) {
		return stations.stream().filter(s -> s.code.equals(code)).findFirst().orElse(null);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(host + path + "?" + exchange.getRequestURI().getRawQuery());
		String answer;
		int status = 200;
		if (host.equals("settings.stormsite.example") && path.equals("/get_settings_data.php")) {
			Map<String, String> row = settings.get(query.get("id"));
			answer = row == null ? "[]" : "[" + json(row) + "]";
		} else if (host.equals("settings.stormsite.example") && path.equals("/update_settings_data.php")) {
			Map<String, String> posted = form(body);
			settings.computeIfAbsent(posted.get("id"), id -> new LinkedHashMap<>()).putAll(posted);
			answer = "updated";
		} else if (host.equals("settings.stormsite.example") && path.equals("/send_notification.php")) {
			answer = "[]";
		} else if (host.equals("airports.pidgets.com") && path.equals("/v1/airports")) {
			String[] near = query.get("near").split(",");
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<airports>\n");
			double lat = Double.parseDouble(near[0]), lon = Double.parseDouble(near[1]);
			for (Station s : nearest(lat, lon)) {
				if (Math.hypot(s.latitude - lat, s.longitude - lon) > AIRPORT_RADIUS) {
					break;
				}
				xml.append("<airport><code>").append(s.code).append("</code><country>").append(s.country)
						.append("</country></airport>\n");
			}
			answer = xml.append("</airports>\n").toString();
		} else if (host.equals("www.wunderground.com") && path.equals("/cgi-bin/findweather/getForecast")) {
			Station s = station(query.get("query"));
			answer = s == null ? "<html><body><h1>City Not Found</h1></body></html>"
					: "<html><body><h1>" + s.code + "</h1><a href=\"" + RSS + s.code + ".xml\">RSS</a></body></html>";
		} else if (host.equals("rss.wunderground.com") && path.startsWith("/auto/rss_full/global/stations/")) {
			Station s = station(path.substring(path.lastIndexOf('/') + 1).replace(".xml", ""));
			if (s == null) {
				status = 404;
				answer = "";
			} else {
				// A station whose barometer has no reading reports it as N/A.
				String pressure = Double.isNaN(s.inHg) ? "N/A"
						: String.format(Locale.US, "%.2fin / %.0fhPa (Steady)", s.inHg, s.inHg * 33.8637526);
				answer = String.format(Locale.US, "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>%s</title>"
						+ "<item><title>Current Conditions</title><description><![CDATA[Temperature: %.0f&deg;F / %.0f&deg;C"
						+ " | Humidity: 60%% | Pressure: %s | Conditions: Clear"
						+ " | <img src=\"http://icons.example/clear.gif\" />]]></description></item></channel></rss>\n",
						s.code, s.celsius * 9 / 5 + 32, s.celsius, pressure);
			}
		} else if (host.equals("api.openweathermap.org") && path.equals("/data/2.5/weather")) {
			// The query carries no API key check here; the real service answers 401 to a request
			// without one.
			Station s = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))).get(0);
			answer = String.format(Locale.US, "{\"main\": {\"temp\": %.2f, \"pressure\": %.1f}}",
					s.celsius + 273.15, s.inHg * 33.8637526);
		} else {
			status = 404;
			answer = "";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private List<Station> nearest(double lat, double lon) {
		List<Station> sorted = new ArrayList<>(stations);
		sorted.sort(Comparator.comparingDouble(s -> Math.hypot(s.latitude - lat, s.longitude - lon)));
		return sorted;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static String json(Map<String, String> row) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, String> e : row.entrySet()) {
			out.append(out.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
					.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return out.append('}').toString();
	}
}
