/*
 * Stand-in for the SSH/SFTP server that SshClient talks to: Apache MINA SSHD on 127.0.0.1, with
 * password auth for one user, the SFTP subsystem rooted at a folder, and exec commands run on this
 * machine. MINA does all the SSH work.
 */
package lu.symeno.cralib3.stubs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SshStubServer {

	private final SshServer sshd = SshServer.setUpDefaultServer();

	public SshStubServer(final String user, final String password, File root, File hostKey) throws IOException {
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey.toPath()));
		sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		sshd.start();
	}

	public int getPort() {
		return sshd.getPort();
	}

	/** The SSH sessions that clients hold open */
	public int getSessionCount() {
		return sshd.getActiveSessions().size();
	}

	public void stop() throws IOException {
		sshd.stop();
	}
}
