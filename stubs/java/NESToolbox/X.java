// Stand-in for the NES toolbox's X helper.
package NESToolbox;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.is.WebEntryPoint;

public final class X {
	private X() {
	}

	// the URL of the application that serves the current request, ending with "/"
	public static IDVariant GetApplicationUrl(IDVariant a, IDVariant b, IDVariant c, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		return new IDVariant(((WebEntryPoint) MainFrm.GetApplication()).ApplicationUrl);
	}
}
