// Stand-in for the In.de runtime's IDCollection: the documents of a collection, in order.
package com.progamma.doc;

import java.util.ArrayList;

public class IDCollection implements java.io.Serializable {
	private final ArrayList<IDDocument> docs = new ArrayList<>();
	private Object mainFrm;
	private Object imdb;

	public void set_MainFrm(Object mainfrm) {
		mainFrm = mainfrm;
	}

	public void set_imdb(Object imdb) {
		this.imdb = imdb;
	}

	public void Add(IDDocument doc) {
		docs.add(doc);
	}

	public int Count() {
		return docs.size();
	}

	// the document at a 1-based position
	public IDDocument Get(int idx) {
		return docs.get(idx - 1);
	}

	public void Remove(IDDocument doc) {
		docs.remove(doc);
	}
}
