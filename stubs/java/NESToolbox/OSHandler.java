// Stand-in for the NES toolbox's operating system helper (OSHandler).
package NESToolbox;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;

public final class OSHandler {
	private OSHandler() {
	}

	// "windows", "linux", "mac" or the system's own name, in lower case
	public static IDVariant getOS(MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		String os = System.getProperty("os.name").toLowerCase();
		return new IDVariant(os.startsWith("windows") ? "windows" : os.startsWith("mac") ? "mac" : os);
	}
}
