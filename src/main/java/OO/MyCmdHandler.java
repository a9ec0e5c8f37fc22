/*
 * Merges this handler's command sets and command lines into a destination handler, placing them
 * after the slots already in use and keeping the resulting offset in static fields. On the first
 * merge the offset comes from where the commands land, and the public CMDS_ and CMD_ constants of
 * MyGlb in the main form's package are then shifted by reflection. FilledTo holds the high-water
 * mark for each array. The static readObject and writeObject pair saves and restores the offsets
 * and marks, and removes any shift already applied before applying the stored one.
 */
package OO;

import com.progamma.is.ACommand;
import com.progamma.is.CmdHandler;
import com.progamma.is.Glb;
import com.progamma.is.WebEntryPoint;

import java.lang.reflect.Field;

public final class MyCmdHandler extends CmdHandler implements java.io.Serializable {

	public MyCmdHandler(WebEntryPoint p) {
		super(p);
		p.MenuType = 1;		
		ResetRoles(p);
	}
	/**
	* AppendTo
	* add the commands [in the case add new actions]
	* PLEASE DO NOT UPDATE
	**/
	public void AppendTo(CmdHandler Dst) {
		if (CmdSets.length>0) {
			if (CMDS_OFFSET==-1) {
				// Slot 0 is never filled, so placement starts at 1 at the earliest; e.g. Dst
				// length 5, FilledTo[0] 3 and 4 own entries give idx 5, a new array of 8, and the
				// three commands at 5, 6 and 7.
				int idx = java.lang.Math.max(Dst.CmdSets.length,FilledTo[0]);
				if (idx==0) idx++;
				ACommand[] oldCmdSets = Dst.CmdSets;
				Dst.CmdSets = new ACommand[idx+CmdSets.length-1];
				System.arraycopy(oldCmdSets,0,Dst.CmdSets,0,oldCmdSets.length);
				for (int i=1;i<CmdSets.length;i++) {
					ACommand c = CmdSets[i];
					if (c!=null) {
						// Form indexes above 0 move by Glb.FilledTo, the same amount
						// MyGlb.ShiftFrmConst adds to the FRM_ constants.
						if (c.IdxForm>0) c.IdxForm+=Glb.FilledTo;
						c.Index=idx;
						Dst.CmdSets[idx++]=c;
					}
				}
			} else {
				ACommand[] oldCmdSets = Dst.CmdSets;
				Dst.CmdSets = new ACommand[java.lang.Math.max(CmdSets.length,oldCmdSets.length)];
				System.arraycopy(oldCmdSets,0,Dst.CmdSets,0,oldCmdSets.length);
				// Later merges reuse the known offset: own entries from CMDS_OFFSET+1 onward are
				// copied to the same indexes, so they must already sit at their shifted positions.
				System.arraycopy(CmdSets,CMDS_OFFSET+1,Dst.CmdSets,CMDS_OFFSET+1,CmdSets.length-(CMDS_OFFSET+1));
			}
			// Raising the mark makes the next handler appended start after these slots.
			FilledTo[0]=java.lang.Math.max(Dst.CmdSets.length,FilledTo[0]);
			if (CMDS_OFFSET==-1) {
				// The first command's new Index minus one is the offset; in the example above it
				// is 4, which is added once to each CMDS_ constant and to MAX_COMMAND_SETS.
				CMDS_OFFSET = CmdSets[1].Index-1;
				ShiftStaticConstCmdSet(MainFrm);				
			} 
		}
		if (CmdLin.length>0) {
			if (CMD_OFFSET==-1) {
				int idx = java.lang.Math.max(Dst.CmdLin.length,FilledTo[1]);
				if (idx==0) idx++;
				ACommand[] oldCmdLin = Dst.CmdLin;
				Dst.CmdLin = new ACommand[idx+CmdLin.length-1];
				System.arraycopy(oldCmdLin,0,Dst.CmdLin,0,oldCmdLin.length);
				for (int i=1;i<CmdLin.length;i++) {
					ACommand c = CmdLin[i];
					if (c!=null) {
						if (c.IdxForm>0) c.IdxForm+=Glb.FilledTo;
						c.Index=idx;
						Dst.CmdLin[idx++]=c;
					}
				}
			} else {
				ACommand[] oldCmdLin = Dst.CmdLin;
				Dst.CmdLin = new ACommand[java.lang.Math.max(CmdLin.length,oldCmdLin.length)];
				System.arraycopy(oldCmdLin,0,Dst.CmdLin,0,oldCmdLin.length);
				System.arraycopy(CmdLin,CMD_OFFSET+1,Dst.CmdLin,CMD_OFFSET+1,CmdLin.length-(CMD_OFFSET+1));
			}
			FilledTo[1]=java.lang.Math.max(Dst.CmdLin.length,FilledTo[1]);
			if (CMD_OFFSET==-1) {
				CMD_OFFSET = CmdLin[1].Index-1;
				ShiftStaticConstCmdLin(MainFrm);
			} 
		}
	}
	//<------ shifted Index
	static int CMDS_OFFSET = -1;
	static public void ShiftStaticConstCmdSet(WebEntryPoint MainFrm) {
		if (CMDS_OFFSET!=-1) {
			try {
				String tn = (com.progamma.is.Glb.ClassWithPackage((MainFrm).getClass()) ? (MainFrm).getClass().getPackage().getName() + "." : "");
				Field[] props = Class.forName(tn + "MyGlb").getFields();
				for (int j = 0; props != null && j < props.length; j++) {
					Field p = props[j];
					if (p.getName().startsWith("CMDS_") || p.getName().equals("MAX_COMMAND_SETS")) {
						p.setInt(null, p.getInt(null) + CMDS_OFFSET);
					}
				}
			} catch (Exception e) {
				// Failures are printed, not thrown, and any fields already shifted stay shifted.
				e.printStackTrace(System.err);
			}
		}
	}
	static int CMD_OFFSET = -1;
	static public void ShiftStaticConstCmdLin(WebEntryPoint MainFrm) {
		if (CMD_OFFSET!=-1) {
			try {
				String tn = (MainFrm.getClass().getPackage()!=null ? MainFrm.getClass().getPackage().getName() + "." : "");
				Field[] props = Class.forName(tn + "MyGlb").getFields();
				for (int j = 0; props != null && j < props.length; j++) {
					Field p = props[j];
					if (p.getName().startsWith("CMD_") || p.getName().equals("MAX_COMMANDS")) {
						p.setInt(null, p.getInt(null) + CMD_OFFSET);
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}
	/**
		* read serializable
		* PLEASE DO NOT UPDATE
		**/
	static public void readObject(WebEntryPoint MainFrm, java.io.ObjectInputStream in) throws Exception {
		//prima annullo il precedente offset
		if (CMDS_OFFSET!=-1) {
			// Shifting by the negated offset subtracts what was added before, so the constants are
			// back at their base values before the stored offset is applied.
			CMDS_OFFSET=-CMDS_OFFSET;
			ShiftStaticConstCmdSet(MainFrm);
		}
		if (CMD_OFFSET!=-1) {
			CMD_OFFSET=-CMD_OFFSET;
			ShiftStaticConstCmdLin(MainFrm);
		}
		// These are read in the same order writeObject writes them; an offset of -1 read here
		// leaves its constants unshifted.
		CMDS_OFFSET=in.readInt();
		CMD_OFFSET=in.readInt();
		FilledTo[0] = in.readInt();
		FilledTo[1] = in.readInt();
		ShiftStaticConstCmdSet(MainFrm);
		ShiftStaticConstCmdLin(MainFrm);
	}
	/**
		* write serializable
		* PLEASE DO NOT UPDATE
		**/
	static public void writeObject(WebEntryPoint MainFrm,  java.io.ObjectOutputStream out)  throws Exception {
		out.writeInt(CMDS_OFFSET);	
		out.writeInt(CMD_OFFSET);	
		out.writeInt(FilledTo[0]);
		out.writeInt(FilledTo[1]);
	}
	
}
