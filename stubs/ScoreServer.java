// Stand-in for the game's online score server (the real one is not part of this project): it keeps the submitted
// scores in memory while it runs. Start: java stubs/ScoreServer.java [port]   (port 8090 unless given)
//   GET /submit?mode=M&score=S&name=N  answers YES when the score is taken into the table of mode M, else NO
//   GET /scores?mode=M                 answers the table of mode M, best first, one "name<TAB>score" a line

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
	static final int ROWS = 8;
	static final List<List<Object[]>> TABLES = List.of(new ArrayList<>(), new ArrayList<>());

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/submit", exchange -> answer(exchange, submit(query(exchange))));
		server.createContext("/scores", exchange -> answer(exchange, table(query(exchange))));
		server.start();
		System.out.println("score server listening on http://127.0.0.1:" + port);
	}

	static synchronized String submit(Map<String, String> query) {
		try {
			List<Object[]> table = TABLES.get(Integer.parseInt(query.get("mode")));
			int score = Integer.parseInt(query.get("score"));
			String name = query.get("name");
			if (name == null || name.isEmpty() || name.length() > 16 || score <= 0) {
				return "NO";
			}
			int row = 0;
			while (row < table.size() && (int) table.get(row)[1] >= score) {
				row++;
			}
			if (row >= ROWS) {
				return "NO";
			}
			table.add(row, new Object[] { name.replace('\t', ' ').replace('\n', ' '), score });
			if (table.size() > ROWS) {
				table.remove(ROWS);
			}
			return "YES";
		} catch (RuntimeException e) {
			return "NO";
		}
	}

	static synchronized String table(Map<String, String> query) {
		StringBuilder out = new StringBuilder();
		try {
			for (Object[] row : TABLES.get(Integer.parseInt(query.get("mode")))) {
				out.append(row[0]).append('\t').append(row[1]).append('\n');
			}
		} catch (RuntimeException e) {
			// an unknown mode has an empty table
		}
		return out.toString();
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
