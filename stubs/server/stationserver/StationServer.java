/*
 * Stand-in for the station-list server behind http://world-fm.example/v1?id=<sig>, which cannot
 * be reached from here. It reads a station data file (one "name|address|stream URL|website" a
 * line, # for comments) and answers every GET with the five parallel JSON arrays that
 * DroidHttpHelper.parseFM reads: id, streamURL, website, address and stationName.
 * Run it alone: java stubs/server/stationserver/StationServer.java <port> stubs/stations.txt
 */
package stationserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StationServer {

	/** Starts serving the file's stations on the loopback port (0 picks a free one). */
	public static HttpServer start(int port, Path stationFile) throws IOException {
		final byte[] body = toJson(Files.readAllLines(stationFile, StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String toJson(List<String> lines) {
		List<List<String>> columns = new ArrayList<>();
		for (int c = 0; c < 5; c++)
			columns.add(new ArrayList<>());
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f.length != 4)
				throw new IllegalArgumentException("not name|address|stream URL|website: " + line);
			columns.get(0).add(String.valueOf(columns.get(0).size() + 1));
			columns.get(1).add(f[2].trim());
			columns.get(2).add(f[3].trim());
			columns.get(3).add(f[1].trim());
			columns.get(4).add(f[0].trim());
		}
		String[] keys = { "id", "streamURL", "website", "address", "stationName" };
		StringBuilder json = new StringBuilder("{");
		for (int c = 0; c < keys.length; c++) {
			json.append(c == 0 ? "" : ",").append('"').append(keys[c]).append("\":[");
			for (int i = 0; i < columns.get(c).size(); i++)
				json.append(i == 0 ? "" : ",").append('"')
						.append(columns.get(c).get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			json.append(']');
		}
		return json.append('}').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/stations.txt");
		start(port, file);
		System.out.println("station-list server on http://127.0.0.1:" + port + "/v1");
	}
}
