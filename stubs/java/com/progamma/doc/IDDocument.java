// Stand-in for the In.de runtime's IDDocument, the base of the generated documents: properties live in
// aVars (property 1 is aVars[0]), events (OnInit, OnShow, OnSQLQuery, OnWebAPI) are overridable no-ops.
// The OO documents are never loaded from or saved to a database.
package com.progamma.doc;

import com.progamma.IDConnection;
import com.progamma.IDVariant;

import java.util.LinkedList;

public abstract class IDDocument implements java.io.Serializable {
	protected IDVariant[] aVars;
	private Object mainFrm;
	private Object imdb;

	public void SetMainFrm(Object mainfrm, Object imdb) {
		this.mainFrm = mainfrm;
		this.imdb = imdb;
	}

	public Object GetMainFrm() {
		return mainFrm;
	}

	public Object GetIMDB() {
		return imdb;
	}

	public abstract DOMDObj GetMD();

	protected IDVariant GetPropDirect(int idx) {
		return aVars[idx - 1];
	}

	protected void ChangePropDirect(int idx, IDVariant value, boolean fromDB) {
		aVars[idx - 1] = new IDVariant(value);
	}

	public void InitDefaults() {
		MDOInit.Initialize(this);
	}

	public void Init() throws Exception {
		InitDefaults();
		MDOInit.Init(this);
	}

	public void SetPropByIndex(int idx, IDVariant value) {
		ChangePropDirect(idx, value, false);
	}

	public Object GetOtherPropByIndex(int idx) {
		return null;
	}

	public void SetOtherPropByIndex(int idx, Object value) {
	}

	public IDCollection GetCollByIndex(int idx) {
		return null;
	}

	public IDConnection GetDBObj(boolean open) {
		return null;
	}

	public void GetMasterQuery(String[] sqlText, IDVariant masterTableAlias, LinkedList colAssignment) {
	}

	public void GetValueSource(IDVariant sqlStmt, LinkedList colAssignment, IDCollection coll, IDDocument dummyDoc) {
	}

	public String GetDBExpr(int propIdx) {
		return "";
	}

	// Events
	public void OnInit() {
	}

	public void OnShow(IDVariant formName) {
	}

	public void OnSQLQuery(IDVariant sql, IDVariant part, IDVariant addWhere) {
	}

	public void OnWebAPI(IDVariant cancel) {
	}
}
