// Stand-in for the NES toolbox component's entry point (NESToolbox.MyWebEntryPoint): the object whose
// MainFrm and IMDB the OO component passes to the toolbox's procedures. It belongs to the application
// that uses the toolbox (GetApplication).
package NESToolbox;

import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
import com.progamma.is.WebEntryPoint;

public class MyWebEntryPoint extends WebEntryPoint {
	public MyWebEntryPoint MainFrm = this;
	private final WebEntryPoint application;

	public MyWebEntryPoint(WebEntryPoint application) {
		this.application = application;
		IMDB = new IMDBObj();
	}

	public IWebEntryPoint GetApplication() {
		return application;
	}
}
