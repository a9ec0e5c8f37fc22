// Stand-in for the In.de runtime's error object (ErrObj): reports the errors that procedures trap.
package com.progamma.is;

public class ErrorHandler implements java.io.Serializable {
	public void ProcError(String className, String method, Exception e) {
		System.err.println("[" + className + "." + method + "] " + e);
		e.printStackTrace(System.err);
	}
}
