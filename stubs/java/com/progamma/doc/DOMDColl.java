// Stand-in for the In.de runtime's collection metadata (DOMDColl).
package com.progamma.doc;

public class DOMDColl implements java.io.Serializable {
	public int Index;
	public String Name;
	public String ChildrenName;
	public boolean Transient;
	public boolean Visible;
}
