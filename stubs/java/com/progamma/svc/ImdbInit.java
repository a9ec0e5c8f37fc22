// Stand-in for the In.de runtime's ImdbInit of server sessions; MyImdbInit.AppendTo only reads its IMDB.
package com.progamma.svc;

public class ImdbInit {
	public com.progamma.IMDBObj IMDB;
}
