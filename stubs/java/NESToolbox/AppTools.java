// Stand-in for the NES toolbox's AppTools.
package NESToolbox;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;

import java.net.InetAddress;

public final class AppTools {
	private AppTools() {
	}

	// the IP address of this machine
	public static IDVariant getIpAddress(MyWebEntryPoint MainFrm, IMDBObj IMDB) throws Exception {
		return new IDVariant(InetAddress.getLocalHost().getHostAddress());
	}
}
