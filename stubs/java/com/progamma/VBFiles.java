// Stand-in for the In.de runtime's VBFiles file functions.
package com.progamma;

public final class VBFiles {
	private VBFiles() {
	}

	public static boolean FileExists(IDVariant path) {
		return !IDL.IsNull(path) && new java.io.File(path.stringValue()).isFile();
	}
}
