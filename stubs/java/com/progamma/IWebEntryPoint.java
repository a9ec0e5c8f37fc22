// Stand-in for the In.de runtime's IWebEntryPoint: what a document asks of the application it runs in.
package com.progamma;

import com.progamma.doc.IDDocument;
import com.progamma.is.DTT;
import com.progamma.is.WebEntryPoint;

public interface IWebEntryPoint {
	IWebEntryPoint GetApplication();

	IDDocument CreateDocument(String className);

	WebEntryPoint GetCompFromNameSpace(String nameSpace);

	DTT getDTTObj();
}
