// Stand-in for the In.de runtime's CmdHandler: the application's menu commands. The OO component
// defines no commands, so the lists stay empty and there are no roles to reset.
package com.progamma.is;

public class CmdHandler implements java.io.Serializable {
	public static int[] FilledTo = new int[2];
	public ACommand[] CmdSets = new ACommand[0];
	public ACommand[] CmdLin = new ACommand[0];
	protected WebEntryPoint MainFrm;

	public CmdHandler(WebEntryPoint p) {
		MainFrm = p;
	}

	public void ResetRoles(WebEntryPoint p) {
	}
}
