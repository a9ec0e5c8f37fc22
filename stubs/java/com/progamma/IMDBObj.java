// Stand-in for the In.de runtime's in-memory database object. The OO component keeps no tables in it:
// the stand-in only holds its size, which the generated code reads back.
package com.progamma;

public class IMDBObj implements java.io.Serializable {
	public static int FilledTo = 0;
	private int dbSize;

	public int DBSize() {
		return dbSize;
	}

	public void set_DBSize(int size) {
		dbSize = size;
	}

	public void set_TblNumField(int table, int n) {
	}

	public void set_Version(int v) {
	}

	public void ResetAllModified(int flag) {
	}

	public void AppendTables(IMDBObj src, int offset) {
		set_DBSize(Math.max(dbSize, offset + src.dbSize));
	}
}
