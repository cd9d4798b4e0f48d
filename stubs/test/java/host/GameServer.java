// Stand-in for the game's server at www.studio.example: coupon codes (christmascrush/get.php) and error reports (solitaire/logs/log.php).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves on 127.0.0.1 as the http proxy of this JVM (http.proxyHost/http.proxyPort), so the game's
 * requests to http://www.studio.example/ reach it without any address in the code changing.
 */
public class GameServer
{
	/** The coupon codes it knows, each with the grant it answers. */
	public static final Map<String, String> COUPONS = new HashMap<>();
	static
	{
		COUPONS.put("SNOW2", "hammers=2&bombs=3&crossbombs=4&presents=5&hourglasses=6&level=2&wasAnyPurchase=0&ornament=0");
	}

	/** The error reports posted to log.php, as their text. */
	public static final List<String> reports = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	/** Starts the server once and points the JVM's http proxy at it. */
	public static synchronized void start()
	{
		if(server == null)
		{
			try
			{
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			catch(IOException e)
			{
				throw new IllegalStateException(e);
			}
			server.createContext("/", GameServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String reply;
		if(path.equals("/christmascrush/get.php"))
		{
			String code = form(exchange.getRequestURI().getRawQuery()).get("code");
			String grant = code == null ? null : COUPONS.get(code);
			reply = grant == null ? "ERROR" : encode(grant + "&md5=" + md5(grant), code);
		}
		else if(path.equals("/solitaire/logs/log.php"))
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String log = form(body).get("log");
			reports.add(log == null ? "" : new String(Base64.getDecoder().decode(log), StandardCharsets.UTF_8));
			reply = "OK";
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, bytes.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String text)
	{
		Map<String, String> fields = new HashMap<>();
		if(text == null) return fields;
		for(String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for(byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The inverse of cMenu.decrypt: adds the key character preceding each position (the last one at 0), then Base64. */
	private static String encode(String text, String key)
	{
		byte[] raw = new byte[text.length()];
		for(int i = 0; i < raw.length; i++)
		{
			int ind = (i % key.length()) - 1;
			if(ind < 0) ind = key.length() - 1;
			raw[i] = (byte)(text.charAt(i) + key.charAt(ind));
		}
		return Base64.getEncoder().encodeToString(raw);
	}
}
