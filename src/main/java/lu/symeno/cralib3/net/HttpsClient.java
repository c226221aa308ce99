package lu.symeno.cralib3.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import lu.symeno.cralib3.tools.Formats;

/**
 * Create a connection for a web-server. With this class one 
 * can perform http get and send some textual or binary data for web queries
 * 
 *
 */
public class HttpsClient {
	public static final int CONNECT_DOWNLOAD=0;
	public static final int CONNECT_UPLOAD_DATA=1;
	public static final int CONNECT_UPLOAD_BINARY=2;

	private static final String charsetName="UTF-8";
	private static final String TAG = "HttpsServer";
	String jserver;
	int jservertimeout;
	String username;
	String password;
	private HttpsURLConnection urlConnection;
	private InputStreamReader inputStreamReader;
	private BufferedReader bufferedReader;
	private String boundary;
	String lineEnd = "\r\n";
	String twoHyphens = "--";

	int maxbufferSize = 1*1024*1024;


	public HttpsClient(String server, int timeout, String usr, String passwd) {
		super();
		this.jserver=server;
		this.jservertimeout=timeout;
		this.username=usr;
		this.password=passwd;
		boundary = "---------------------------" + Formats.randomString() + Formats.randomString() + Formats.randomString();
	}

	/**
	 * Set up a https connection with a query Type. 
	 * You might later fetch the data with getInputStream or readLine
	 * @param query
	 * @throws Exception
	 */
	public void executeQuery(String query) throws Exception {
		urlConnection = getUrlConnection(query, CONNECT_DOWNLOAD);
		inputStreamReader = new InputStreamReader(urlConnection.getInputStream(), charsetName);
	}


	/**
	 * Get the input stream after executing a query
	 * @return
	 */
	public InputStreamReader getInputStream() {
		return inputStreamReader;
	}

	public String readLine() throws Exception {

		if(inputStreamReader==null) return null;
		if(bufferedReader==null) {
			bufferedReader = new BufferedReader(inputStreamReader);
		}
		return bufferedReader.readLine();
	}
	
	/**
	 * Upload some textual data to a webserver. Set up a conection and 
	 * send a string to the server. 
	 * @param post The string to upload
	 * @throws Exception In case of uploading problems
	 */
	public void uploadData(String post) throws Exception {
		urlConnection = getUrlConnection(null, CONNECT_UPLOAD_DATA);
		OutputStream out = urlConnection.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(out);
		writer.write(post);
		writer.flush();
		writer.close();
		int resp = urlConnection.getResponseCode();
		if(resp != 200) {
			throw new Exception("Got response-error " + resp + " from server: " + urlConnection.getResponseMessage());
		}
	}
	
	/**
	 * Upload a binary file to the server. Does the "multipart" sending.
	 * @param key_id Must be given as the first field of the multipart
	 * @param binfile The file to upload
	 * @param filetype Sent as the filetype field of the multipart
	 * @throws Exception If there is some problems.
	 */
	public void uploadBinary(String key_id, File binfile, String filetype) throws Exception {

		DataOutputStream outputstream = null;
		FileInputStream fileInputStream = null;
		String errmessage = null;
		
		Log.i(TAG, "Uploading " + binfile.getAbsolutePath());
		try {
			urlConnection = getUrlConnection(null, CONNECT_UPLOAD_BINARY);
			outputstream = new DataOutputStream(urlConnection.getOutputStream());

			// First field in the multipart message
			outputstream.writeBytes(twoHyphens + boundary + lineEnd);
			outputstream.writeBytes("Content-Disposition: form-data; name=\"uploadform[customer_id]\"" 	+ lineEnd + lineEnd);
			outputstream.writeBytes(key_id + lineEnd);

			// file type
			outputstream.writeBytes(twoHyphens + boundary + lineEnd);
			outputstream.writeBytes("Content-Disposition: form-data; name=\"uploadform[filetype]\"" + lineEnd + lineEnd);
			outputstream.writeBytes(filetype + lineEnd);

			// Last field: Binary data
			outputstream.writeBytes(twoHyphens + boundary + lineEnd);
			outputstream.writeBytes("Content-Disposition: form-data; name=\"uploadform[datafile]\"; filename=\"" + binfile.getName() +"\"" + lineEnd);
			outputstream.writeBytes("Content-Type: application/octet-stream"+ lineEnd + lineEnd);

			fileInputStream = new FileInputStream(binfile);
			int bytesavailable = fileInputStream.available();
			int buffersize = Math.min(bytesavailable, maxbufferSize);
			byte[] buffer = new byte[buffersize];

			int bytesRead = fileInputStream.read(buffer, 0, buffersize);

			while (bytesRead > 0) {
				outputstream.write(buffer, 0, buffersize);
				bytesavailable = fileInputStream.available();
				buffersize = Math.min(bytesavailable, maxbufferSize);
				bytesRead = fileInputStream.read(buffer, 0, buffersize);
			}

			fileInputStream.close();

			//First write an end-of-field plus the last boundary (two extra hyphens)
			outputstream.writeBytes(lineEnd);
			outputstream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			
			outputstream.flush();

			int resp = urlConnection.getResponseCode();

			if(resp != 200) {
				errmessage = "Got reponse-error " + resp + " from server: " + urlConnection.getResponseMessage();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			errmessage = e.getMessage();
		} finally {
			if(outputstream != null) {
				try {
					outputstream.close();
				} catch (IOException e) {
				}
			}
			if(fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		if(errmessage!=null) {
			throw new Exception(errmessage);
		}
}

	/**
	 * Disconnect open connections. Call this in any case. Even if the connection with the server 
	 * was not opened.
	 */
	public void disconnect() {
		if(bufferedReader!=null) {
			try {bufferedReader.close();} catch(Exception e) {}
		}
		if(urlConnection!=null) urlConnection.disconnect();
	}

	/**
	 * Create an HttpsURLConnection and set its properties according to the connection type.
	 * The connection applies timeout restrictions
	 * @param query the query appended to the server url for downloads
	 * @param connectionType one of the CONNECT_ constants
	 * @return URLConnection
	 * @throws Exception
	 */
	private HttpsURLConnection getUrlConnection(String query, int connectionType) throws Exception {
		URL url=null;
		if(connectionType==CONNECT_DOWNLOAD) {
			url = new URL(jserver + "?" + query);
		} else {
			url = new URL(jserver);
		}
		Log.i(TAG, "Connecting " + url);

		Authenticator.setDefault(new Authenticator() {

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password.toCharArray());
			}
		});

		HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
		this.urlConnection = urlConnection;
		// Set both the response timeout and the connection timeout
		urlConnection.setReadTimeout(jservertimeout * 10);
		urlConnection.setConnectTimeout(jservertimeout);
		
		switch(connectionType) {
		case CONNECT_DOWNLOAD:
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Accept-Charset", charsetName);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("Accept", "application/json");

			urlConnection.connect();

			int resp = urlConnection.getResponseCode();
			Log.i(TAG,"Response=" + resp);
			if( resp == 403 ) {
				throw new Exception("Invalid user or password\n" + resp + " - " + urlConnection.getResponseMessage());
			}
			break;
		case CONNECT_UPLOAD_DATA:
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true); 
			urlConnection.setRequestProperty("Accept-Charset", charsetName);
			urlConnection.setRequestProperty("Content-Type","application/json;charset=" + charsetName);
			urlConnection.setRequestProperty("Accept","text/html");
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			break;
		case CONNECT_UPLOAD_BINARY:
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Accept-Charset", charsetName);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true); 
			break;
		}
		return urlConnection;
	}

	
	public String getBoundary() {
		return boundary;
	}
}
