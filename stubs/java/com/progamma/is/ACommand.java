// Stand-in for the In.de runtime's ACommand: a command (or command set) of the application's menu.
package com.progamma.is;

public class ACommand implements java.io.Serializable {
	public int Index;
	public int IdxForm;
}
