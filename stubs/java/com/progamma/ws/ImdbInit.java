// Stand-in for the In.de runtime's ImdbInit of web services; MyImdbInit.AppendTo only reads its IMDB.
package com.progamma.ws;

public class ImdbInit {
	public com.progamma.IMDBObj IMDB;
}
