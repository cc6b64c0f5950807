// Stand-in for the maker's update server: answers every request with the latest version text, on localhost only.
package update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	/** Serves the version text at http://localhost:port/ (any path); port 0 picks a free one. */
	public static HttpServer start(int port, String version) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** java -cp ... update.UpdateServer PORT VERSION */
	public static void main(String[] args) throws IOException {
		HttpServer s = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Update server on http://localhost:" + s.getAddress().getPort() + "/latest.txt answering " + args[1]);
	}
}
