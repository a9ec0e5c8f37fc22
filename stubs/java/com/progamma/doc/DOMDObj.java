// Stand-in for the In.de runtime's document metadata object (DOMDObj).
package com.progamma.doc;

public class DOMDObj implements java.io.Serializable {
	public static final int SERVICE_WEBAPI = 1024;

	public String ObjTag;
	public String ObjGUID;
	public String UIName;
	public String FormName = "";
	public String WebApiMethods = "";
	public int Services;
	public int BaseProps;
	public int BaseOtherProps;
	public int BaseColls;
	public DOMDObj BaseMD;
	private DOMDProp[] props = new DOMDProp[0];
	private DOMDProp[] otherProps = new DOMDProp[0];
	private DOMDColl[] colls = new DOMDColl[0];

	public void SetNumProp(int n) {
		props = new DOMDProp[n];
	}

	public void SetNumOtherProp(int n) {
		otherProps = new DOMDProp[n];
	}

	public void SetNumColl(int n) {
		colls = new DOMDColl[n];
	}

	public int GetNumColl() {
		return colls.length;
	}

	public void SetProp(int idx, DOMDProp p) {
		props[idx - 1] = p;
	}

	public DOMDProp GetProp(int idx) {
		return props[idx - 1];
	}

	public void SetOtherProp(int idx, DOMDProp p) {
		otherProps[idx - 1] = p;
	}

	public void SetColl(int idx, DOMDColl c) {
		colls[idx - 1] = c;
	}
}
