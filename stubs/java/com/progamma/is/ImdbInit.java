// Stand-in for the In.de runtime's ImdbInit: creates the application's in-memory database object.
package com.progamma.is;

import com.progamma.IMDBObj;

public class ImdbInit implements java.io.Serializable {
	public IMDBObj IMDB = new IMDBObj();
	public WebEntryPoint MainFrm;

	public ImdbInit(WebEntryPoint p) {
		MainFrm = p;
	}
}
