package lu.symeno.cralib3.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for handling some network specifics - The whole class is static
 * 
 *
 */
public class NetUtils {

	private final static String TAG = "NetUtils";

	public static boolean isOnNetwork(Context ctx) {
		return isOnNetwork(ctx, false);
	}


	/**
	 * Check if we are on network, specifying the network type
	 * 
	 * @param ctx
	 * @param wifionly
	 *            true if only wifi connections count
	 * @return true if internet is reached on the given type of connection
	 */
	public static boolean isOnNetwork(Context ctx, boolean wifionly) {
		boolean rt = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Attention WIFI must be checked explicitly
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			if (!wifionly) {
				rt = true;
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				rt = true;
			}
		}
		return rt;
	}

	/**
	 * Check if one can reach an url address, with a timeout of 2000 ms
	 * 
	 * @param url
	 *            the url to check
	 * @return true if the given url is reachable.
	 */
	public static boolean isUrlReachable(String url) {
		return isUrlReachable(url, 2000);
	}


	/**
	 * Check if one can reach an url address
	 * 
	 * @param url
	 *            the url to check
	 * @param connectiontimeout
	 *            a connect timeout in ms
	 * @return true if the given url is reachable.
	 */
	public static boolean isUrlReachable(String url, int connectiontimeout) {
		boolean reachable = false;
		String host = getHostName(url);
		try {
			reachable = InetAddress.getByName(host).isReachable(connectiontimeout);
		} catch (UnknownHostException e) {
			Log.d(TAG, "Host " + host + " is not reachable: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Host " + host + " is not reachable: " + e.getMessage());
		} catch (Exception e) {
			Log.d(TAG, "Host " + host + " unknown error: " + e.getMessage());
		}
		return reachable;
	}


	/**
	 * Gets the name of the host including subdomains 
	 * 
	 * @param url
	 * @return the name of the host including subdomains 
	 */
	public static String getHostName(String url) {
		
		if( url == null || url.length() == 0 ) return "";
		
		int doubleslash = url.indexOf("//");
		if ( doubleslash == -1 ) {
			doubleslash = 0;
		} else {
			doubleslash += 2;
		}
		int end = url.indexOf(':', doubleslash);
		int slash = url.indexOf('/', doubleslash);
		if( end == -1 || (slash >= 0 && slash < end) ) {
			end = slash;
		}
		end = end >= 0 ? end : url.length();
		return url.substring(doubleslash, end);
	}


	/**
	 * Gets domain name from an url. E.g. for http://www.mail.com the domain 
	 * would be mail.com
	 * 
	 * 
	 * @param url
	 * @return the base domain
	 */
	public static String getBaseDomain(String url) {
		String host = getHostName(url);
		int startIndex = 0;
		int nextIndex = host.indexOf('.');
		int lastIndex = host.lastIndexOf('.');
		
		while (nextIndex < lastIndex) {
			startIndex = nextIndex + 1;
			nextIndex = host.indexOf('.', startIndex);
		}
		if (startIndex > 0) {
			return host.substring(startIndex);
		} else {
			return host;
		}
	}
}
