/*
 * Builds the in-memory database for the document classes and merges its tables into a destination
 * database, moving the table and query index constants by the offset at which they land. The first
 * merge records that offset in the static IMDB_OFFSET and adds it by reflection to the constants
 * of each IMDBDef class. Serialization stores the offset and IMDBObj.FilledTo, and on reading it
 * first removes any offset already applied.
 */
package OO;

import com.progamma.IMDBObj;
import com.progamma.is.ImdbInit;
import com.progamma.is.WebEntryPoint;

import java.lang.reflect.Field;

public final class MyImdbInit extends ImdbInit implements java.io.Serializable{

	public MyImdbInit(WebEntryPoint p) {
		super(p);
		// The size is set before the document classes register their tables in this database.
		IMDB.set_DBSize(1+p.IMDBOffset());
		OnlyOfficeTools.ImdbInit(IMDB);
		Converter.ImdbInit(IMDB);
		ConvertRequest.ImdbInit(IMDB);
		ConvertResponse.ImdbInit(IMDB);
		ApiHandler.ImdbInit(IMDB);
		Configuration.ImdbInit(IMDB);
		EditorConfiguration.ImdbInit(IMDB);
		FileResult.ImdbInit(IMDB);
		EditorResult.ImdbInit(IMDB);
		Editor.ImdbInit(IMDB);
		OnlyofficeCommandsHandler.ImdbInit(IMDB);
		EditorController.ImdbInit(IMDB);
		EditorIntances.ImdbInit(IMDB);
		ResultWaiter.ImdbInit(IMDB);
		Callback.ImdbInit(IMDB);
		APIURLResolution.ImdbInit(IMDB);
		IMDB.set_TblNumField(IMDBDef1.TMP_RECORDSET, 0);
		IMDB.set_Version(0);
		IMDB.ResetAllModified(-1);
	}
	/**
		* AppendTo
		* add the tables [in the case add new actions]
		* PLEASE DO NOT UPDATE
		**/
	public void AppendTo(Object Dst) {
		com.progamma.IMDBObj dstIMDB = null;
		if (Dst instanceof ImdbInit) dstIMDB = ((ImdbInit)Dst).IMDB;
		if (Dst instanceof com.progamma.svc.ImdbInit) dstIMDB = ((com.progamma.svc.ImdbInit)Dst).IMDB;
		if (Dst instanceof com.progamma.ws.ImdbInit) dstIMDB = ((com.progamma.ws.ImdbInit)Dst).IMDB;
		// This is taken before AppendTables grows the destination, so it is the size this merge
		// starts from and becomes the offset on the first merge.
		int ownSize = java.lang.Math.max(dstIMDB.DBSize(),IMDBObj.FilledTo);
	 	dstIMDB.AppendTables(IMDB,MainFrm.IMDBOffset());
		if (IMDB_OFFSET==-1) {
		 	IMDB_OFFSET=ownSize;
		 	ShiftStaticConst(MainFrm);
		}
		// From here on this object works on the destination database instead of its own.
		IMDB = dstIMDB;
	}
	//<------ shifted Table
	public static int IMDB_OFFSET = -1;
	static public void ShiftStaticConst(WebEntryPoint MainFrm) {
	 	if (IMDB_OFFSET!=-1) {
	 		 String tn = (com.progamma.is.Glb.ClassWithPackage((MainFrm).getClass()) ? (MainFrm).getClass().getPackage().getName() + "." : "");
	 		 // Definition classes are probed as IMDBDef1, IMDBDef2 and so on; the first missing
	 		 // one ends the scan, while other errors are printed and the next class is tried.
	 		 for (int i=1;i<1000;i++) { 
					 try{
						 Field[] props = Class.forName(tn + "IMDBDef"+i).getFields();
						 for (int j = 0; props != null && j < props.length; j++) { 
							 Field p = props[j];
							 if (p.getName().startsWith("PQRY_") ||
							  	 p.getName().startsWith("QRY_") ||
							  	 p.getName().startsWith("TBL_") ||
							  	 p.getName().equals("TMP_RECORDSET")
							 ) p.setInt(null,p.getInt(null)+IMDB_OFFSET);
						 }
					 } catch (ClassNotFoundException e) {
						 	return;
					 } catch (Exception e) {
					 		e.printStackTrace(System.err);
					 }
			 }
		}
	}
	/**
		* readObject
		* read serializable
		* PLEASE DO NOT UPDATE
		**/
	private void readObject(java.io.ObjectInputStream in) throws Exception {
		// Default fields are read first, matching writeObject, so the two extra ints follow in the
		// same order.
		in.defaultReadObject();
		//prima annullo il precedente offset
		if (IMDB_OFFSET!=-1) {
			IMDB_OFFSET=-IMDB_OFFSET;
			ShiftStaticConst(MainFrm);
		}
		IMDB_OFFSET=in.readInt();
		IMDBObj.FilledTo=in.readInt();
		ShiftStaticConst(MainFrm);
	}
	/**
		* writeObject
		* write serializable
		* PLEASE DO NOT UPDATE
		**/
	private void writeObject(java.io.ObjectOutputStream out)  throws Exception {
		out.defaultWriteObject();
		out.writeInt(IMDB_OFFSET);	
		out.writeInt(IMDBObj.FilledTo);
	}
}
