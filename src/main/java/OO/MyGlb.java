package OO;

import com.progamma.is.WebEntryPoint;

import java.lang.reflect.Field;

public class MyGlb extends com.progamma.is.Glb {
	/**
		* ShiftFrmConst
		* shift the form constant [WebEntryPoint]
		* PLEASE DO NOT UPDATE
		**/
	static int FRM_OFFSET = -1;
	/**
	 * Sets FRM_OFFSET from Glb.FilledTo and shifts the FRM_ constants on the first call only. It
	 * returns true only on that call.
	 */
	static public boolean ShiftFrmConst(WebEntryPoint w) {
		if (FRM_OFFSET == -1) {
			FRM_OFFSET = com.progamma.is.Glb.FilledTo;
			ShiftStaticConst(w);
			return true;
		}
		return false;
	}
	/**
	 * Adds FRM_OFFSET to every public field named FRM_*. FRM_OFFSET itself is not public, so
	 * getFields skips it. Only 0 is skipped here, so callers must not reach this while the offset
	 * is -1. MAX_FORMS and the MAX_, VIS_ and TIM_ constants are never shifted.
	 */
	static public void ShiftStaticConst(WebEntryPoint MainFrm) {
		if (FRM_OFFSET!=0) {
			try {
				String tn = (com.progamma.is.Glb.ClassWithPackage((MainFrm).getClass()) ? (MainFrm).getClass().getPackage().getName() + "." : "");
				Field[] props = Class.forName(tn + "MyGlb").getFields();
				for (int j = 0; props != null && j < props.length; j++) {
					Field p = props[j];
					if (p.getName().startsWith("FRM_")) {
						p.setInt(null, p.getInt(null) + FRM_OFFSET);
					}
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}
	static public void readObject(WebEntryPoint MainFrm, java.io.ObjectInputStream in) throws Exception {
		//prima annullo il precedente offset (-1: nessuno applicato)
		if (FRM_OFFSET!=0 && FRM_OFFSET!=-1) {
			// This undoes the previous shift. For example, FRM_OFFSET 3 made FRM_EDITOR 4;
			// negating to -3 brings FRM_EDITOR back to 1, and a stored 5 then makes it 6.
			FRM_OFFSET=-FRM_OFFSET;
			ShiftStaticConst(MainFrm);
		}
		// A stored -1 means no shift was applied when the state was written, so nothing is added.
		FRM_OFFSET=in.readInt();
		if (FRM_OFFSET!=-1)
			ShiftStaticConst(MainFrm);
	}
	static public void writeObject(WebEntryPoint MainFrm, java.io.ObjectOutputStream out) throws Exception {
		out.writeInt(FRM_OFFSET);
	}

	public static int	FRM_EDITOR = 1;
	public static int	MAX_FORMS = 1;

	public static int	MAX_COMMAND_SETS = 0;
	public static int	MAX_COMMANDS = 0;
	public static int	MAX_INDICATORS = 0;

	public static int	TIM_CHECKRESULT = 1;
	public static int	MAX_TIMERS = 1;

	public static int	VIS_DEFAPANESTYL = 1; //<- default pane style
	public static int	VIS_PRIMAKEYFIEL = 2; //<- primary key field style
	public static int	VIS_FOREIKEYFIEL = 3; //<- foreign key field style
	public static int	VIS_BLOCKEFIELDS = 4; //<- block edit fields style
	public static int	VIS_LOOKUPFIELDS = 5; //<- lookup fields style
	public static int	VIS_NONNULLAFIEL = 6; //<- non nullable field style
	public static int	VIS_LABELFIELD = 7; //<- label style
	public static int	VIS_HYPERLIFIELD = 8; //<- hypertext label style
	public static int	VIS_IMAGEFIELD = 9; //<- image field style
	public static int	VIS_COMMANBUTTO1 = 10; //<- command field style
	public static int	VIS_CHECKSTYLE = 11; //<- check style
	public static int	VIS_PASSWORSTYLE = 12; //<- password style
	public static int	VIS_RADIOSTYLE = 13; //<- radio style
	public static int	VIS_NORMALFIELDS = 14; //<- normal fields style
	public static int	VIS_HTMLEDITSTYL = 15; //<- html edit style
	public static int	VIS_HTMLDISPSTYL = 16; //<- html display style
	public static int	VIS_DEFAREPOSTYL = 17; //<- default report style
	public static int	VIS_COMMANBUTTON = 18; //<- command button style
	public static int	VIS_HYPERLINK = 19; //<- hyperlink style
	public static int	VIS_DEFAMOBISTYL = 20; //<- default mobile style
	public static int	VIS_PRIKEYFIEMOB = 21; //<- primary key field mobile style
	public static int	VIS_FORKEYFIEMOB = 22; //<- foreign key field mobile style
	public static int	VIS_BLOCKFIELMOB = 23; //<- block edit fields mobile style
	public static int	VIS_LOOKUFIELMOB = 24; //<- lookup fields mobile style
	public static int	VIS_NONNULFIEMOB = 25; //<- not nullable fields mobile style
	public static int	VIS_LABELFIELMOB = 26; //<- label mobile style
	public static int	VIS_HYPERFIELMOB = 27; //<- hypertext label mobile style
	public static int	VIS_IMAGEFIELMOB = 28; //<- image field mobile style
	public static int	VIS_COMMABUTTMOB = 29; //<- command field mobile style
	public static int	VIS_CHECKSTYLMOB = 30; //<- check mobile style
	public static int	VIS_PASSWSTYLMOB = 31; //<- password mobile style
	public static int	VIS_RADIOSTYLMOB = 32; //<- radio mobile style
	public static int	VIS_NORMAFIELMOB = 33; //<- normal field mobile style
	public static int	VIS_HTMEDISTYMOB = 34; //<- html edit mobile style
	public static int	VIS_SIMPLICITY = 35; //<- Simplicity
	public static int	VIS_CASUAL = 36; //<- Casual
	public static int	VIS_SEATTLE = 37; //<- Seattle
	public static int	VIS_ZEN = 38; //<- Zen
	public static int	VIS_BOOTSTRAP = 39; //<- Bootstrap
	public static int	VIS_IONIC = 40; //<- Ionic
	public static int	VIS_BOOTSTRAPZEN = 41; //<- BootstrapZen
	public static int	VIS_QUADRO = 42; //<- Quadro
	public static int	VIS_VELA = 43; //<- Vela
	public static int	MAX_VISATTR = 43;
}
