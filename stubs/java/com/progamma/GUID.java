// Stand-in for the In.de runtime's GUID helper.
package com.progamma;

public final class GUID {
	private GUID() {
	}

	// a document id (32 hex digits) written as a GUID: 8-4-4-4-12, upper case
	public static String DocID2GUID(String docId) {
		String h = docId.toUpperCase();
		return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20, 32);
	}
}
