/*
 * Drives HttpsClient against HttpsStubServer, a local HTTPS server with Basic auth that keeps
 * POSTed JSON bodies in records, keeps the fields of the last multipart POST in form, and answers
 * a GET with the stored records one per line. Each test gets a new server, whose key file lives in
 * the temporary folder. The tests cover an upload and query round trip, a binary multipart upload,
 * a wrong password and an untrusted certificate.
 */
package lu.symeno.cralib3.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import lu.symeno.cralib3.CralibTestRunner;
import lu.symeno.cralib3.stubs.HttpsStubServer;

@RunWith(CralibTestRunner.class)
public class HttpsClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpsStubServer server;

	@Before
	public void startServer() throws Exception {
		// The constructor runs keytool, so every test gets a freshly made self-signed key in its
		// own folder.
		server = new HttpsStubServer("app", "secret", folder.getRoot());
		// The platform trusts the stand-in's self-signed key, as it would a server's certificate
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getTrustingSocketFactory());
	}

	@After
	public void stopServer() {
		// stop(0) closes the server with no delay, so its port and threads are released before the
		// next test.
		server.stop();
	}

	@Test
	public void uploadedRecordsComeBackFromAQuery() throws Exception {
		HttpsClient client = new HttpsClient(server.getUrl(), 5000, "app", "secret");
		client.uploadData("{\"id\":1,\"name\":\"Bob\"}");
		client.uploadData("{\"id\":2,\"name\":\"Zoé\"}");
		// The query answer is read line by line; the accented record checks that UTF-8 survives
		// both the upload and the reply.
		client.executeQuery("table=customers");
		assertEquals("{\"id\":1,\"name\":\"Bob\"}", client.readLine());
		assertEquals("{\"id\":2,\"name\":\"Zoé\"}", client.readLine());
		// Null after the last stored record marks the end of the answer.
		assertNull(client.readLine());
		client.disconnect();
		try {
			client.getInputStream().read();
			fail();
		} catch (IOException e) {
			// After disconnect the client's stream is closed, so any read fails with this message.
			assertEquals("Stream closed", e.getMessage());
		}
	}

	@Test
	public void binaryUploadArrivesWhole() throws Exception {
		// Casting i to byte wraps every 256, so the 3000 bytes include every byte value, line
		// breaks among them; the server decodes Latin-1, which keeps each byte unchanged.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File file = folder.newFile("report.bin");
		Files.write(file.toPath(), data);
		HttpsClient client = new HttpsClient(server.getUrl(), 5000, "app", "secret");
		client.uploadBinary("00000042", file, "report");
		client.disconnect();
		// The keys show the part names uploadBinary gives the customer id, the file type and the
		// file itself.
		assertEquals("00000042", new String(server.form.get("uploadform[customer_id]")));
		assertEquals("report", new String(server.form.get("uploadform[filetype]")));
		assertArrayEquals(data, server.form.get("uploadform[datafile]"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		HttpsClient client = new HttpsClient(server.getUrl(), 5000, "app", "wrong");
		try {
			// Wrong credentials get a 403, which the query and the upload report with different
			// messages.
			client.executeQuery("table=customers");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid user or password"));
		}
		try {
			client.uploadData("{\"id\":3}");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Got response-error 403"));
		}
		client.disconnect();
		// No refused upload may reach the stored records.
		assertTrue(server.records.isEmpty());
	}

	@Test
	public void untrustedCertificateIsRefused() throws Exception {
		// The default factory is static state that startServer sets for each test; here it goes
		// back to the JDK default, which does not trust the self-signed key, so the handshake must
		// fail.
		HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		HttpsClient client = new HttpsClient(server.getUrl(), 5000, "app", "secret");
		try {
			client.uploadData("{\"id\":4}");
			fail();
		} catch (SSLHandshakeException e) {
		}
		client.disconnect();
		assertTrue(server.records.isEmpty());
	}
}
