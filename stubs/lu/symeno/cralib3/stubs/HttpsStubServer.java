/*
 * Stand-in for the app's web server, which can't be had here: a small HTTPS server on the JDK's
 * HttpsServer, on 127.0.0.1 with a self-signed key made by the JDK's keytool, and Basic auth for
 * one user (no credentials: 401 with a challenge; wrong ones: 403). A POST with a JSON body is
 * stored, a GET answers the stored records one a line, and a multipart POST keeps its fields.
 * A client trusts the key through getTrustingSocketFactory.
 */
package lu.symeno.cralib3.stubs;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class HttpsStubServer {

	/** The JSON bodies POSTed so far */
	public final List<String> records = new CopyOnWriteArrayList<String>();
	/** The fields of the last multipart POST, by name, as bytes */
	public final Map<String, byte[]> form = new ConcurrentHashMap<String, byte[]>();

	private static final String STORE_PASSWORD = "stubkey";
	private final HttpsServer server;
	private final SSLContext trusting;

	public HttpsStubServer(final String user, final String password, File keyDir) throws Exception {
		File keystore = new File(keyDir, "stub.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keyalg", "RSA", "-alias", "stub", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", STORE_PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool could not make the key");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		trusting = SSLContext.getInstance("TLS");
		trusting.init(null, tmf.getTrustManagers(), null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("cralib3") {
			@Override
			public Result authenticate(HttpExchange exchange) {
				// Without credentials the answer is a 401 challenge, with wrong ones a 403
				Result result = super.authenticate(exchange);
				return result instanceof Failure ? new Failure(403) : result;
			}

			@Override
			public boolean checkCredentials(String u, String p) {
				return user.equals(u) && password.equals(p);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** A socket factory that trusts this server's key, and no other */
	public SSLSocketFactory getTrustingSocketFactory() {
		return trusting.getSocketFactory();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] answer = new byte[0];
		if (exchange.getRequestMethod().equals("GET")) {
			answer = String.join("\n", records).getBytes(StandardCharsets.UTF_8);
		} else if (type.startsWith("multipart/form-data")) {
			// Latin-1 keeps each byte as one char, so the file's bytes come back unchanged
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			form.clear();
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"") + 6;
				if (head < 0 || name < 6)
					continue;
				form.put(part.substring(name, part.indexOf('"', name)),
						part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		} else {
			records.add(new String(body, StandardCharsets.UTF_8));
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
