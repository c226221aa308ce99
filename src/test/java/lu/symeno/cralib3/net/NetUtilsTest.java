/*
 * Checks NetUtils' connectivity tests against the active network that Robolectric's
 * ConnectivityManager shadow reports, and its helpers that take a host name or base domain from a
 * URL.
 */
package lu.symeno.cralib3.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import lu.symeno.cralib3.CralibTestRunner;

@RunWith(CralibTestRunner.class)
public class NetUtilsTest {

	/**
	 * Replaces the active network the system service reports; passing null leaves no active
	 * network at all.
	 */
	private void connect(Context context, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * State is CONNECTED only when the detailed state is CONNECTED, otherwise DISCONNECTED;
	 * subtype 0 and availability true are fixed.
	 */
	private NetworkInfo network(int type, NetworkInfo.DetailedState state) {
		return ShadowNetworkInfo.newInstance(state, type, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
						: NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void networkStateFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		connect(context, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED));
		assertTrue(NetUtils.isOnNetwork(context));
		// With the second argument true only Wi-Fi counts: a connected mobile network passes the
		// plain check but fails this one.
		assertTrue(NetUtils.isOnNetwork(context, true));
		connect(context, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED));
		assertTrue(NetUtils.isOnNetwork(context));
		assertFalse(NetUtils.isOnNetwork(context, true));
		// A Wi-Fi network that is not connected counts as offline, as does no active network.
		connect(context, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED));
		assertFalse(NetUtils.isOnNetwork(context));
		connect(context, null);
		assertFalse(NetUtils.isOnNetwork(context));
	}

	@Test
	public void urlsGiveHostAndDomain() {
		// Scheme, port and path are dropped, a bare host comes back unchanged, and null gives an
		// empty string rather than throwing.
		assertEquals("www.mail.com", NetUtils.getHostName("https://www.mail.com:8443/path"));
		assertEquals("host", NetUtils.getHostName("http://host/path"));
		assertEquals("host", NetUtils.getHostName("host"));
		assertEquals("", NetUtils.getHostName(null));
		// Only the last two labels are kept: a.b.mail.com gives mail.com, and a single label stays
		// whole.
		assertEquals("mail.com", NetUtils.getBaseDomain("http://www.mail.com"));
		assertEquals("mail.com", NetUtils.getBaseDomain("https://a.b.mail.com/x"));
		assertEquals("localhost", NetUtils.getBaseDomain("localhost"));
		assertTrue(NetUtils.isUrlReachable("http://localhost:8080/"));
	}
}
