// Stand-in for the In.de runtime's IDDocHelper, which the application hands to its documents.
package com.progamma.doc;

public class IDDocHelper implements java.io.Serializable {
}
