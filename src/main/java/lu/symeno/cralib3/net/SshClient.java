package lu.symeno.cralib3.net;

import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Simple tools for managing sftp connections. It is mainly possible 
 * to send and receive files via sftp and execute ssh commands, but
 * the functionality is rather limited. NO SCP is supported here ...
 *
 */
public class SshClient {

	private static final String TAG = "SshClient";

	/**
	 * Sends files to the path given in the uri
	 * 
	 * @param uri
	 * @param pass
	 * @param filesToSend
	 * @return
	 */
	public static boolean putFiles(URI uri, String pass, String[] filesToSend) {
		String sshServer = uri.getHost();
		int port = uri.getPort();
		if( port < 0 ) port=22;
		String user = uri.getUserInfo();
		String toPath = uri.getPath();
		return putFiles(sshServer, port, user, pass, filesToSend, toPath);
	}


	/**
	 * Send an array of files via sftp to a specified server
	 * 
	 * @param sshServer
	 * @param user
	 * @param pass
	 * @param filesToSend
	 * @param toPath
	 * @return
	 */
	public static boolean putFiles(String sshServer, int sshPort, String user, String pass, String[] filesToSend, String toPath) {
		JSch jsch = new JSch();
		Session sshSession = null;
		try {
			sshSession = getSshSession(jsch, sshServer, sshPort, user, pass);
			ChannelSftp sftpChannel = (ChannelSftp) sshSession.openChannel("sftp");
			sftpChannel.connect();
			if (sftpChannel.isConnected()) {
				sftpChannel.cd(toPath);
				for (String filename : filesToSend) {
					File file = new File(filename);
					if (!file.exists()) {
						Log.w(TAG,"File " + file.getAbsolutePath() + " not exists, so not send");
					} else {
						Log.w(TAG, "Sending " + file.getAbsolutePath() + " to " + sshServer + ":" + toPath);
						try (FileInputStream in = new FileInputStream(file)) {
							sftpChannel.put(in, file.getName());
						}
					}
				}
			}
			sftpChannel.disconnect();
			sshSession.disconnect();
			return true;
		} catch (Exception err) {
			Log.w(TAG, "Error while sending files to sftp server", err);
			return false;
		} finally {
			if (sshSession != null) sshSession.disconnect();
		}
	}

	public static boolean getFiles(URI uri, String pass, String[] fromFilenames, String toPath) {
		String sshServer = uri.getHost();
		int port = uri.getPort();
		if( port < 0 ) port=22;
		String user = uri.getUserInfo();
		return getFiles(sshServer, port, user, pass, fromFilenames, toPath);
	}

	/**
	 * get a list of files from sftp server downloading them
	 * 
	 * @param fromFilenames
	 *            array of names to download
	 * @param topath
	 *            Path on the phone/tablet to put the file
	 * @return
	 */
	public static boolean getFiles(String sshServer, int sshPort, String user, String pass, String[] fromFilenames, String topath) {
		JSch jsch = new JSch();
		Session sshSession = null;
		OutputStream out = null;
		int bytes = 0;
		String lastFileName = null;

		try {
			sshSession = getSshSession(jsch, sshServer, sshPort, user, pass);
			ChannelSftp sftpChannel = (ChannelSftp) sshSession.openChannel("sftp");
			sftpChannel.connect();
			if (sftpChannel.isConnected()) {
				for (String fromfilename : fromFilenames) {
					lastFileName = fromfilename;
					InputStream fileStream = sftpChannel.get(fromfilename);
					File fromPath = new File(fromfilename);
					File toFile = new File(topath + fromPath.getName());
					out = new FileOutputStream(toFile);
					byte buf[] = new byte[1024];
					int len;
					while ((len = fileStream.read(buf)) > 0) {
						out.write(buf, 0, len);
						bytes += len;
					}
					out.close();
					fileStream.close();
					Log.d(TAG, bytes + " bits received for " + fromfilename);
				}
			}
			sftpChannel.disconnect();
			sshSession.disconnect();
			return true;
		} catch (Exception err) {
			Log.w(TAG, "Error while getting file + " + lastFileName + " from sftp server", err);
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) { }
			if (sshSession != null) sshSession.disconnect();
		}
	}


	/**
	 * Get a Java properties file from the ssh-server, in case of problem return null
	 * 
	 * @param sshServer
	 * @param user
	 * @param pass
	 * @param fromFilename
	 * @return
	 */
	public static Properties getPropertyFile(String sshServer, int sshPort, String user, String pass, String fromFilename) {
		Properties props = new Properties();
		JSch jsch = new JSch();
		Session sshSession = null;

		try {
			sshSession = getSshSession(jsch, sshServer, sshPort, user, pass);
			ChannelSftp sftpChannel = (ChannelSftp) sshSession.openChannel("sftp");
			sftpChannel.connect();
			if (sftpChannel.isConnected()) {
				InputStream fileStream = sftpChannel.get(fromFilename);
				props.loadFromXML(fileStream);
				fileStream.close();
				Log.d(TAG, fromFilename + " downloaded into properties");
			}

			sftpChannel.disconnect();
			sshSession.disconnect();
		} catch (Exception err) {
			Log.w(TAG, "Error while getting file " + fromFilename + " from sftp server", err);
			props = null;
		} finally {
			if (sshSession != null) sshSession.disconnect();
		}
		return props;
	}

	/**
	 * Executes a command on a remote ssh-server
	 * 
	 * @param sshServer
	 * @param user
	 *            user name
	 * @param pass
	 *            password
	 * @param command
	 *            the command to execute on the remote server
	 * @return
	 */
	public static boolean execCmd(String sshServer, int sshPort, String user, String pass, String command) {
		JSch jsch = new JSch();
		Session sshSession = null;
		try {
			// The session returned is already configured and connected
			sshSession = getSshSession(jsch, sshServer, sshPort, user, pass);

			Log.i(TAG,"Executing " + command + " on " + sshServer);
			ChannelExec sshChannel = (ChannelExec) sshSession.openChannel("exec");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					sshChannel.getInputStream()));
			sshChannel.setCommand(command);
			sshChannel.connect();

			String msg = null;
			while ((msg = in.readLine()) != null) {
				Log.i(TAG, msg);
			}
			sshChannel.disconnect();
			sshSession.disconnect();
			return true;
		} catch (Exception err) {
			Log.w(TAG, "Error while executing command on ssh server", err);
			return false;
		} finally {
			if (sshSession != null) sshSession.disconnect();
		}
	}

	private static Session getSshSession(JSch jsch, String sshServer, int sshPort, String user, String pass) throws JSchException {
		Session sshSession = null;
		Hashtable<String, String> config = new Hashtable<String, String>();
		config.put("StrictHostKeyChecking", "no");
		
		Log.i(TAG, "Connecting to " + user + "@" + sshServer + ":" + sshPort );

		// First try port given in config if not try standard port
		try {
			sshSession = jsch.getSession(user, sshServer, sshPort);
			sshSession.setConfig(config);
			sshSession.setPassword(pass);
			sshSession.connect();
		} catch (JSchException e) {
			if( sshPort == 22 ) {
				sshSession = null;
				Log.d(TAG, e.getMessage(), e);
			} else {
				Log.i(TAG, "No connection on port " + sshPort + " trying standard port");
				sshSession = jsch.getSession(user, sshServer, 22);
				sshSession.setConfig(config);
				sshSession.setPassword(pass);
				sshSession.connect();
			}
		}
		if (sshSession == null) {
			throw new JSchException("No connection to sftp server");
		}
		return sshSession;

	}
}
