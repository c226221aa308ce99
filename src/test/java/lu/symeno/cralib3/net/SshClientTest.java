package lu.symeno.cralib3.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import lu.symeno.cralib3.CralibTestRunner;
import lu.symeno.cralib3.stubs.SshStubServer;

@RunWith(CralibTestRunner.class)
public class SshClientTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SshStubServer server;
	private File root;
	private File phone;

	@Before
	public void startServer() throws Exception {
		// The server folder is the SFTP root, so remote /in means root/in, which must exist before
		// any upload.
		root = folder.newFolder("server");
		phone = folder.newFolder("phone");
		new File(root, "in").mkdir();
		// Port 0 lets the system pick a free port, read back with getPort; the host key is kept in
		// the temporary folder.
		server = new SshStubServer("app", "secret", root, new File(folder.getRoot(), "hostkey"));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private File phoneFile(String name, String text) throws Exception {
		File file = new File(phone, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void filesTravelBothWays() throws Exception {
		// User, host, port and target folder travel in the URI; the password is passed apart.
		URI uri = new URI("sftp://app@127.0.0.1:" + server.getPort() + "/in");
		// A missing local file sits between two real ones: putFiles still returns true and copies
		// the others, so a missing file is skipped rather than failing the batch.
		String[] files = { phoneFile("a.txt", "first").getPath(), new File(phone, "missing.txt").getPath(),
				phoneFile("b.txt", "second").getPath() };
		assertTrue(SshClient.putFiles(uri, "secret", files));
		assertEquals("first", new String(Files.readAllBytes(new File(root, "in/a.txt").toPath()), "UTF-8"));
		assertEquals("second", new String(Files.readAllBytes(new File(root, "in/b.txt").toPath()), "UTF-8"));
		assertFalse(new File(root, "in/missing.txt").exists());

		// i * 7 cast to byte wraps, giving binary content that is not text.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(new File(root, "in/data.bin").toPath(), data);
		File back = folder.newFolder("back");
		// The local target is a prefix to which each remote file name is appended: back/ plus
		// data.bin; in wrongPasswordFails, phone/x plus a.txt would give xa.txt.
		assertTrue(SshClient.getFiles(uri, "secret", new String[] { "/in/data.bin" }, back.getPath() + "/"));
		assertArrayEquals(data, Files.readAllBytes(new File(back, "data.bin").toPath()));
	}

	@Test
	public void propertiesAndCommands() throws Exception {
		Properties props = new Properties();
		props.setProperty("server", "main");
		try (OutputStream out = new FileOutputStream(new File(root, "in/app.xml"))) {
			// getPropertyFile reads the XML form that storeToXML writes; plain key=value text
			// fails to load and gives null.
			props.storeToXML(out, null);
		}
		// A missing remote file gives null rather than an exception.
		assertEquals(props, SshClient.getPropertyFile("127.0.0.1", server.getPort(), "app", "secret", "/in/app.xml"));
		assertNull(SshClient.getPropertyFile("127.0.0.1", server.getPort(), "app", "secret", "/in/none.xml"));

		File touched = new File(folder.getRoot(), "touched");
		// The command factory runs commands on this machine, so the touched file existing proves
		// the command ran.
		assertTrue(SshClient.execCmd("127.0.0.1", server.getPort(), "app", "secret", "touch " + touched.getPath()));
		assertTrue(touched.exists());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		int port = server.getPort();
		String[] files = { phoneFile("a.txt", "first").getPath() };
		assertFalse(SshClient.putFiles("127.0.0.1", port, "app", "wrong", files, "/in"));
		assertFalse(new File(root, "in/a.txt").exists());
		// The file is written after the failed upload, so the refused download has a real file it
		// could have fetched.
		Files.write(new File(root, "in/a.txt").toPath(), new byte[] { 1 });
		assertFalse(SshClient.getFiles("127.0.0.1", port, "app", "wrong", new String[] { "/in/a.txt" }, phone.getPath() + "/x"));
		assertFalse(new File(phone, "xa.txt").exists());
		assertNull(SshClient.getPropertyFile("127.0.0.1", port, "app", "wrong", "/in/a.txt"));
		File touched = new File(folder.getRoot(), "touched");
		assertFalse(SshClient.execCmd("127.0.0.1", port, "app", "wrong", "touch " + touched.getPath()));
		assertFalse(touched.exists());
	}

	@Test
	public void failedTransfersCloseTheSession() throws Exception {
		int port = server.getPort();
		String[] files = { phoneFile("a.txt", "first").getPath() };
		// Each call fails for a different reason: a remote folder that does not exist, a missing
		// remote file, and a file that is not XML.
		assertFalse(SshClient.putFiles("127.0.0.1", port, "app", "secret", files, "/none"));
		assertFalse(SshClient.getFiles("127.0.0.1", port, "app", "secret", new String[] { "/in/none.bin" }, phone.getPath() + "/"));
		Files.write(new File(root, "in/bad.xml").toPath(), "server=main".getBytes("UTF-8"));
		assertNull(SshClient.getPropertyFile("127.0.0.1", port, "app", "secret", "/in/bad.xml"));
		// The server may see a session close a little after the client call returns, so this polls
		// up to 50 times 100 ms, five seconds in all.
		for (int i = 0; i < 50 && server.getSessionCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, server.getSessionCount());
	}
}
