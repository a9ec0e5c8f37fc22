/*
 * Defines a document object derived from EditorResult that adds a private file path to the
 * inherited source file identifier, keeping the path in a field rather than in the property array.
 * Its metadata names EditorResult's metadata as its base and declares one base property and one
 * other property, so other-property index 1 maps to the file path. The create method builds an
 * instance bound to a main frame and database, initialises it and fills in both values. Failures
 * are reported through the main frame's error object. The binding, factory and display methods
 * follow those of the base class and then pass the call on to it.
 */
package OO;

import com.progamma.IDConnection;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
import com.progamma.doc.DOMDObj;
import com.progamma.doc.DOMDProp;
import com.progamma.doc.IDCollection;
import com.progamma.doc.IDDocHelper;
import com.progamma.doc.IDDocument;
import com.progamma.doc.IOTConnector;
import com.progamma.is.WebEntryPoint;
import com.progamma.is.WebForm;

import java.util.LinkedList;

public class FileResult extends EditorResult {
  /**
   * Separate from the base class's private field of the same name; both are set along the
   * SetMainFrm chain, and this one feeds the error handlers below.
   */
  private MyWebEntryPoint MainFrm;
  private IMDBObj        IMDB;
  /**
   * This class's own factory name, independent of the one registered on EditorResult.
   */
  private static String ClassName = null;


// Number of properties
public static int MAX_VARS  = 0;
public static int BASE_VARS = 1;

// Number of collections
public static int BASE_COLLS = 0;
public static void ImdbInit(IMDBObj IMDB) {}

// Other Properties

	private IDVariant FILEPATH = new IDVariant(0,5);

   public FileResult() {
     super();

   }

   public FileResult(MyWebEntryPoint w, IMDBObj imdb) {
     super();
     if (w != null)
    	 SetMainFrm (w, imdb);

   }

  /**
   * Sets this class's fields and allocates the property array when it is absent, then calls
   * EditorResult.SetMainFrm to set the base fields. Because aVars exists by then, the base class
   * does not initialise it a second time.
   */
  public void SetMainFrm(Object mainfrm, Object imdb) {
    boolean IMDBChanged = (imdb != null) && 
                           ((IMDB == null) || 
                            (((IMDBObj)imdb).DBSize() > IMDB.DBSize()));
    if (MainFrm == null || IMDBChanged) {
      if (MainFrm == null) // Set MainFrm only if the first time
        MainFrm = (MyWebEntryPoint)mainfrm;
      IMDB = (IMDBObj)imdb;
      if (aVars == null) {
        aVars = new IDVariant[MAX_VARS + BASE_VARS];
        MyMDOInit.Initialize(this);
      }
      DOMDObj MD = this.GetMD();
      for (int i=1; i<=MD.GetNumColl(); i++) {
        IDCollection c = GetCollByIndex(i);
        c.set_MainFrm (MainFrm);
        c.set_imdb (imdb);
      }
      // Passing the call on lets EditorResult and then IDDocument record the same main frame and
      // database.
      super.SetMainFrm(mainfrm,  imdb);
    }
  }
  
  public Object GetMainFrm() { return MainFrm; }
  
  public IDDocHelper GetDocHelper() { 
	  if (MainFrm!=null) {
		  return MainFrm.DocHelper; 
	  }
	  return null;
  } 
  
  public Object GetIMDB() { return IMDB; }

  public void RefreshUI() {
    if (MainFrm != null)
      MainFrm.set_RefreshUI(true);
  }
  
  public LinkedList GetModifiedList() {
    if (MainFrm != null)
      return MainFrm.DOModifiedList;
    return null;
  }
  
  public java.util.HashMap GetSchemaCache() {
    if (MainFrm != null)
      return MainFrm.SchemaCache;
    return null;
  }
  
  public IDConnection GetDBObj(boolean Open) {
    return super.GetDBObj(Open);
  }

  
// ---- Meta Data Object creation
private static DOMDObj MDOFileResult;
 /**
  * Built once under the class lock and shared by every instance, like the base metadata.
  */
 public static synchronized DOMDObj GetDOMD_FileResult () {
     if (MDOFileResult != null)
       return MDOFileResult;

     MDOFileResult = new DOMDObj();
     MDOFileResult.ObjTag = "FileResult";
     MDOFileResult.ObjGUID = "04791D20-EBE5-4E8E-BC0F-449A1E87D3E1";
     MDOFileResult.UIName = "File Result";

     MDOFileResult.Services = 0x00000000;
     MDOFileResult.BaseProps = 0x00000001;
     MDOFileResult.BaseOtherProps = 0x00000000;
     MDOFileResult.BaseColls = 0x00000000;

     // The base metadata is looked up by name; a failure is swallowed, so the rest of this
     // metadata is still built.
     try {
       MDOFileResult.BaseMD = MyMDOInit.GetMetaData("EditorResult");
     } catch (Exception e) { }

     // No properties of its own; the single other property is the file path registered at index 1
     // below.
     MDOFileResult.SetNumProp(0);
     MDOFileResult.SetNumOtherProp(1);
     DOMDProp MDP;

     // Other Property FILEPATH - FilePath
     MDP = new DOMDProp();
     MDOFileResult.SetOtherProp(1, MDP);
     MDP.Index = 1;
     MDP.ObjTag = "FILEPATH";
     MDP.Name = "FilePath";
     MDP.UIName = "File Path";
     MDP.GUID = "FD5A7BF2-7046-48DB-B8CA-4B65A7578628";
     MDP.DataType = 5;
     MDP.MaxLength = 50;
     MDP.vScale = 0;
     // Marked private in the metadata, with a maximum length of 50.
     MDP.Private = true;


     MDOFileResult.SetNumColl(0);

     return MDOFileResult;
   }
   
   public DOMDObj GetMD() {
     DOMDObj md = GetDOMD_FileResult ();
     IOTConnector.InitMetadata(GetMainFrm(), md);
     return md;
   }

   public DOMDObj GetMD(String ClassName) {
     try {
       return (DOMDObj)MyMDOInit.GetMetaData(ClassName);
     } catch (Exception ex1) {
       System.err.println("[FileResult.GetMD] Exception while computing MetaData: " + ex1);
       return null;
     }
   }

    public IDDocument CreateDocument(String ClassName) {
      try {
        IDDocument d = MyMDOInit.CreateDocument(ClassName);
        if (d == null && MainFrm != null) { // Try with Component
          d = MainFrm.CreateDocument(ClassName);
        }
        d.SetMainFrm(MainFrm,IMDB);
        return d;
      } catch (Exception ex1) {
        System.err.println("[FileResult.CreateDocument] Exception while creating document: " + ex1);
        return null;
      }
    }
   
   public void InitDefaults() {
     super.InitDefaults();
   }

   public void Init()  throws Exception {
     InitDefaults();
    com.progamma.doc.MDOInit.Init(this);
   }
   
   public void SetPropByIndex(int Idx, IDVariant NewValue) {
     super.SetPropByIndex(Idx, NewValue);
   }
   
   /**
    * Index 1 returns the field itself rather than a new variant; every other index goes to the
    * base class.
    */
   public Object GetOtherPropByIndex(int Idx) {
     switch (Idx) {
       case 1: return FILEPATH;
       default: return super.GetOtherPropByIndex(Idx);
     }
   }

   /**
    * Index 1 stores a new variant built from NewValue, which must be an IDVariant; every index,
    * including 1, is still forwarded to the base class.
    */
   public void SetOtherPropByIndex(int Idx, Object NewValue) {
     switch (Idx) {
       case 1: FILEPATH = new IDVariant((IDVariant)NewValue); break;
     }
     super.SetOtherPropByIndex(Idx, NewValue);
   }

   public IDCollection GetCollByIndex(int Idx) {
     return super.GetCollByIndex(Idx);
   }
   
   /**
    * Delegates to EditorResult, whose version leaves the arguments untouched.
    */
   public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment) { super.GetMasterQuery(SqlText, MasterTableAlias, ColAssignment);  }

   public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc) {
     String[] SqlText = new String[6];
     if (SqlText[0] == null) {
       super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
       return;
     }
     StringBuffer SQL = new StringBuffer();
     for (int i = 0; i<6; i++) {
       if (SqlText[i] != null) {
        SQL.append(SqlText[i]);
        if (i == 2) { // where
          IDVariant AddWC = new IDVariant();
          DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()),
                              new IDVariant(2L),
                              AddWC);
          if (AddWC.stringValue().length() > 0) {
           if (SqlText[i].length() == 0)
            SQL.append (" where ");
           else
            SQL.append (" and ");
           SQL.append (AddWC);
         }
       }
     }
     }
     SQLStmt.set (new IDVariant(SQL.toString()));
   }
   
   public void InternalValidate(int Reason, IDVariant bError) {
    com.progamma.doc.MDOInit.InternalValidate(this, Reason, bError);
  }
   
   /**
    * Delegates to EditorResult, which returns an empty string for any index.
    */
   public String GetDBExpr(int PropIdx) {
     return super.GetDBExpr(PropIdx);
   }   

   // Factory Function
  public static FileResult CreateFileResult() {
    return CreateFileResult(null, null);
  }
  public static FileResult CreateFileResult(Object mainfrm, Object imdb) {
    return CreateFileResult(mainfrm, imdb, null);
  }

  /**
   * Resolves the class the same way as the EditorResult factory, but uses FileResult's own
   * registered name and casts the created document to FileResult.
   */
  public static FileResult CreateFileResult(Object mainfrm, Object imdb, Object mainfrmCF) {
    FileResult newobj = null;
    if (ClassName == null)
      newobj = new FileResult((MyWebEntryPoint)mainfrm, (IMDBObj)imdb);
    else {
      if (mainfrm == null)
        mainfrm = mainfrmCF;
      if (mainfrm != null) {
        IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
          if (ClassName.lastIndexOf('.') == -1)
            newobj = (FileResult)app.CreateDocument(ClassName);
          else {
            String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
            WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
            if (cmp != null)
              newobj = (FileResult)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
            else {
              app.getDTTObj().AddMsg(1,
                                       "",
                                       191,
                                       "CreateFileResult", "Can't find component " + CompNameSpace + " while handling FileResult class factory");
              app.getDTTObj().AddParameter("",
                                             "",
                                             "ClassName",
                                             ClassName);
            }
          } 
        }
      }
    return newobj;
  }

  /**
   * Replaces only FileResult's factory name, leaving EditorResult's unchanged.
   */
  public static synchronized void SetClassName(String cn) { ClassName = cn; }

	public static void SetPropertyConcept (IDVariant PropIdx, IDVariant Concept) {
	 DOMDObj MD = GetDOMD_FileResult(); // Forces metadata creation
	 DOMDProp MPR = MD.GetProp(PropIdx.intValue());
	 synchronized(MPR) {
	   MPR.Concept = Concept.stringValue();
	 }
	}
   public WebForm Show(int OpenAs) {
     DOMDObj MD = GetMD();
     IDVariant ClassName = new IDVariant(MD.FormName);
     OnShow(ClassName);
     if (ClassName.stringValue().length() > 0)
       return WebForm.NewInstance((WebEntryPoint)GetMainFrm(), (IMDBObj)GetIMDB(), ClassName.stringValue(), OpenAs, this);
     else
       return null;
   }
   
  public static boolean IsMyInstance(Object obj) {
    return obj instanceof FileResult;
  }

  /**
   * When the short form is asked for and ClassWithPackage holds, "OO.FileResult" becomes
   * "FileResult".
   */
  public static String GetClassName(boolean FullName) {
    return FullName ? FileResult.class.getName() : 
                       (com.progamma.is.Glb.ClassWithPackage (FileResult.class) ?  
                         FileResult.class.getName().substring(FileResult.class.getPackage().getName().length() + 1) :
                         FileResult.class.getName());
  }


/**
 * Instance Creator
 * @return - The new instance
 */
public static FileResult create(
		IDVariant resultingFilePath,
		IDVariant sourceFileIdentifier,
		MyWebEntryPoint MainFrm,		// Embedded MainFrm reference
		IMDBObj IMDB						// Embedded IMDB reference
	) {
// Try to create the new instance of the class
	try {
		// Any exception in these steps is reported with the class and method names, and null is
		// returned instead of the instance.
		FileResult v_RESULT = null;
	// New FileResult object creation
		v_RESULT = new FileResult(MainFrm,IMDB);
		// Init runs before the two values are set, so they are written after the defaults are
		// applied.
		v_RESULT.Init();
		v_RESULT.setFilePath ( resultingFilePath );
		// The identifier is wrapped in a new IDVariant before it is passed to the inherited
		// setter.
		v_RESULT.setSOURFILEIDEN ( new IDVariant(sourceFileIdentifier) );
	 return v_RESULT;
	} catch (Exception _e) { // Exception Error Handler
		MainFrm.ErrObj.ProcError("FileResult", "create",_e);
	    return null;
	}
 }


/**
 * setFilePath - stores the resulting file path
 * @return - 0 on success, -1 on error
 */
public int setFilePath(
		IDVariant filePath
	) {
	try {
		// Stores a new IDVariant built from filePath and returns 0; an exception is reported
		// through the main frame and returns -1.
		this.FILEPATH = new IDVariant(filePath);
	return(0);
	} catch (Exception _e) { // Exception Error Handler
		MainFrm.ErrObj.ProcError("FileResult", "setFilePath",_e);
	    return (-1) ;
	}
 }


/**
 * getResultFilePath - returns the resulting file path
 * @return - the file path, or an empty value on error
 */
public IDVariant getResultFilePath(
	) {
	try {
	// Returns the stored variant itself, not a new one.
	return FILEPATH;
	} catch (Exception _e) { // Exception Error Handler
		MainFrm.ErrObj.ProcError("FileResult", "getResultFilePath",_e);
	    return new IDVariant() ;
	}
 }

} // Class Definition
