// Stand-in for the In.de runtime's IOTConnector. It completes a document's metadata for the IoT
// synchronisation service, which the OO component does not use: nothing is added.
package com.progamma.doc;

public final class IOTConnector {
	private IOTConnector() {
	}

	public static void InitMetadata(Object mainFrm, DOMDObj md) {
	}
}
