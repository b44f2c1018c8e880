/*
 * Stand-in for the app's backend, which cannot be had: a small in-memory server written from the
 * app's own calls. The app reaches it through the JVM proxy setting (http.proxyHost/proxyPort), so
 * every request arrives with its absolute URL and is dispatched on host, path and query:
 *   site  (www.campusnet.example, www.campus-feed.example) /index.php?app=api&mod=M&act=A -> stubserver.site.M.A(Call)
 *   mall  (mall.campusnet.example, mall.example, shop.example) /api/index.php?app=M&act=A -> stubserver.mall.M.A(Call)
 *         (a mall call without act reaches M.index, as the shop's own server does)
 *   /stub/<table> on any host answers what the store holds, for tests to read.
 *   /data/upload/... serves an uploaded file, /data/files/... a placeholder picture (the shop's images),
 *   as does //data//upload//... (the featured activities' demo picture).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;

import javax.imageio.ImageIO;

public class Server {

	private static HttpServer http;

	public static int port() {
		return Integer.parseInt(System.getProperty("stub.port", "18880"));
	}

	/** Starts the server once per JVM; a port already bound by this run is reused. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		Store.load();
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
		} catch (BindException e) {
			return;
		}
		http.createContext("/", Server::handle);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		http.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:" + port());
	}

	private static void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
			Call c = new Call(host, uri.getRawPath(), uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
			Object reply;
			synchronized (Store.class) {
				reply = route(c);
			}
			byte[] body;
			String type = "text/html; charset=utf-8";
			if (reply instanceof Upload) {
				body = ((Upload) reply).data;
				type = "application/octet-stream";
			} else {
				body = String.valueOf(reply == null ? "" : reply).getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static Object route(Call c) throws Exception {
		if (c.path.startsWith("/stub/")) {
			return Store.table(c.path.substring(6)).toString();
		}
		if (c.path.startsWith("/data/upload/")) {
			return Store.upload(c.path.substring(13));
		}
		if (c.path.startsWith("/data/files/") || c.path.startsWith("//data//upload//")) {
			return new Upload(c.path.substring(12), picture());
		}
		String pkg = c.host.startsWith("mall.") || c.host.startsWith("shop.") ? "mall" : "site";
		String mod = "site".equals(pkg) ? c.p("mod") : c.p("app");
		String act = c.p("act") == null && "mall".equals(pkg) ? "index" : c.p("act");
		Method m;
		try {
			m = Class.forName("stubserver." + pkg + "." + mod).getMethod(act, Call.class);
		} catch (ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
			System.err.println("stub server: no " + pkg + " call " + mod + "/" + act + " (" + c.host + c.path + ")");
			return "";
		}
		return m.invoke(null, c);
	}

	private static byte[] picture;

	/** A small solid-colour PNG standing for any of the shop's pictures. */
	private static byte[] picture() throws Exception {
		if (picture == null) {
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 120; x++) {
				for (int y = 0; y < 120; y++) {
					image.setRGB(x, y, 0xD8DDE3);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			picture = out.toByteArray();
		}
		return picture;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
