// Stand-in for the In.de runtime's property metadata (DOMDProp).
package com.progamma.doc;

public class DOMDProp implements java.io.Serializable {
	public int Index;
	public String ObjTag;
	public String Name;
	public String UIName;
	public String GUID;
	public String Description;
	public String Domain;
	public String Concept;
	public String DataTypeName;
	public String ChildrenName;
	public int DataType;
	public int MaxLength;
	public int vScale;
	public boolean Nullable = true;
	public boolean Private;
	public boolean Transient;
	public boolean Visible;
}
