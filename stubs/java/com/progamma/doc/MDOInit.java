// Stand-in for the In.de runtime's MDOInit: document initialisation and new document ids.
package com.progamma.doc;

import com.progamma.IDVariant;

import java.util.UUID;

public class MDOInit implements java.io.Serializable {
	// every property starts as null
	public static void Initialize(IDDocument doc) {
		for (int i = 0; i < doc.aVars.length; i++)
			doc.aVars[i] = new IDVariant();
	}

	// fires the document's OnInit event
	public static void Init(IDDocument doc) {
		doc.OnInit();
	}

	public static void InternalValidate(IDDocument doc, int reason, IDVariant bError) {
	}

	// a new document id, unique at each call: 32 hex digits
	public static IDVariant GetNewDocID() {
		return new IDVariant(UUID.randomUUID().toString().replace("-", "").toUpperCase());
	}
}
