// Stand-in for the game's own server, which can't be had here: it is not part of this project.
// A small local HTTP server: /checkpoint confirms the funcid it is sent, and any other path
// answers a Lua table of the parameters it received (query first, then a POSTed form), which is
// the form the app's server login reads. Every request is printed and kept in requests.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class GameServer
{
	/** Every request URI as received (path, then "?" and the raw query if any), oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public GameServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		String uri = query == null ? path : path + "?" + query;
		System.out.println("[GameServer] " + ex.getRequestMethod() + " " + uri);
		requests.add(uri);
		List<String[]> params = new ArrayList<>();
		parse(query, params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
		{
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		String body = "/checkpoint".equals(path)
			? params.stream().filter(p -> p[0].equals("funcid")).map(p -> p[1]).findFirst().orElse("")
			: params.stream().map(p -> p[0] + " = \"" + p[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
				.collect(Collectors.joining(", ", "{ ", " }"));
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	/** Adds each "key=value" pair of an urlencoded string, in order, decoded. */
	private static void parse(String raw, List<String[]> into)
	{
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (!pair.isEmpty())
			{
				into.add(new String[] { decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "" });
			}
		}
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException malformed)
		{
			return s;
		}
	}
}
