/*
 * Defines a document object holding one string property, a source file identifier, together with
 * its shared metadata, which is built the first time it is needed. SetMainFrm binds the instance
 * to a main frame and an in-memory database, allocates the property array once and passes those
 * references to any collections. Later calls re-bind only when a larger database is passed.
 * Factory methods either construct the class directly or, once a replacement class name is
 * registered through SetClassName, ask the application or a named component to create it. Lookups
 * that go through the main frame return null until it has been set.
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

public class EditorResult extends IDDocument {
  /**
   * Set on the first SetMainFrm call and never replaced afterwards, so the getters that read it
   * return null before that call.
   */
  private MyWebEntryPoint MainFrm;
  private IMDBObj        IMDB;
  /**
   * Replacement class name used by the factory methods; while it is null the factory builds an
   * EditorResult directly.
   */
  private static String ClassName = null;

  // Properties
  public IDVariant getSOURFILEIDEN() { return GetPropDirect(EDITORRESULT_SOURFILEIDEN); }
  public void setSOURFILEIDEN(IDVariant NewValue) { ChangePropDirect(EDITORRESULT_SOURFILEIDEN, NewValue, false); }

// Property Indexes
public static int EDITORRESULT_SOURFILEIDEN = 1;

// Number of properties
public static int MAX_VARS  = 1 ;
public static int BASE_VARS = 0;

// Number of collections
public static int BASE_COLLS = 0;
public static void ImdbInit(IMDBObj IMDB) {}

   public EditorResult() {
     super();

   }

   public EditorResult(MyWebEntryPoint w, IMDBObj imdb) {
     super();
     if (w != null)
    	 SetMainFrm (w, imdb);

   }

  /**
   * Rebinds when no main frame is held yet, or when imdb is non-null and either no database is
   * stored or the new one reports a larger DBSize. For example, a stored size of 3 and a new size
   * of 5 replaces IMDB but keeps MainFrm, while a new size of 3 changes nothing once MainFrm is
   * set. GetMD is called through this, so a subclass's metadata decides how many collections are
   * updated.
   */
  public void SetMainFrm(Object mainfrm, Object imdb) {
    boolean IMDBChanged = (imdb != null) && 
                           ((IMDB == null) || 
                            (((IMDBObj)imdb).DBSize() > IMDB.DBSize()));
    if (MainFrm == null || IMDBChanged) {
      if (MainFrm == null) // Set MainFrm only if the first time
        MainFrm = (MyWebEntryPoint)mainfrm;
      IMDB = (IMDBObj)imdb;
      // The property array and the MyMDOInit initialisation run only once per instance, so a later
      // rebind keeps the existing values.
      if (aVars == null) {
        aVars = new IDVariant[MAX_VARS + BASE_VARS];
        MyMDOInit.Initialize(this);
      }
      DOMDObj MD = this.GetMD();
      // Collections are numbered from 1 to GetNumColl inclusive; with zero collections in this
      // metadata the loop body does not run.
      for (int i=1; i<=MD.GetNumColl(); i++) {
        IDCollection c = GetCollByIndex(i);
        c.set_MainFrm (MainFrm);
        c.set_imdb (imdb);
      }
      // The base class receives the same arguments only after the local fields are set.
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
private static DOMDObj MDOEditorResult;
 /**
  * Builds the metadata once under the class lock and returns the same object on every later call,
  * so changes made to it, such as by SetPropertyConcept, are seen by every instance.
  */
 public static synchronized DOMDObj GetDOMD_EditorResult () {
     if (MDOEditorResult != null)
       return MDOEditorResult;

     MDOEditorResult = new DOMDObj();
     MDOEditorResult.ObjTag = "EditorResult";
     MDOEditorResult.ObjGUID = "6FEB2139-BBC3-4A8F-BA86-3996383EE9F3";
     MDOEditorResult.UIName = "Editor Result";

     MDOEditorResult.Services = 0x00000000;
     MDOEditorResult.BaseProps = 0x00000000;
     MDOEditorResult.BaseOtherProps = 0x00000000;
     MDOEditorResult.BaseColls = 0x00000000;

     MDOEditorResult.SetNumProp(1);
     MDOEditorResult.SetNumOtherProp(0);
     DOMDProp MDP;

     // Property SOURFILEIDEN - SourceFileIdentifier
     MDP = new DOMDProp();
     // The descriptor is registered first and filled in afterwards; the registered object is the
     // same one being modified below.
     MDOEditorResult.SetProp(EditorResult.EDITORRESULT_SOURFILEIDEN, MDP);
     MDP.Index = EditorResult.EDITORRESULT_SOURFILEIDEN;
     MDP.ObjTag = "SOURFILEIDEN";
     MDP.Name = "SourceFileIdentifier";
     MDP.UIName = "Source File Identifier";
     MDP.GUID = "55E0558A-5A35-4124-BC58-806CEEC1689E";
     MDP.DataType = 5;
     MDP.MaxLength = 1000;
     MDP.vScale = 0;


     MDOEditorResult.SetNumColl(0);

     return MDOEditorResult;
   }
   
   /**
    * Returns the shared metadata after handing it, with the current main frame, to
    * IOTConnector.InitMetadata on each call.
    */
   public DOMDObj GetMD() {
     DOMDObj md = GetDOMD_EditorResult ();
     IOTConnector.InitMetadata(GetMainFrm(), md);
     return md;
   }

   /**
    * Looks metadata up by class name; any exception is printed to standard error and yields null.
    */
   public DOMDObj GetMD(String ClassName) {
     try {
       return (DOMDObj)MyMDOInit.GetMetaData(ClassName);
     } catch (Exception ex1) {
       System.err.println("[EditorResult.GetMD] Exception while computing MetaData: " + ex1);
       return null;
     }
   }

    /**
     * Tries MyMDOInit first and then the main frame's component lookup, then binds the new
     * document to this document's main frame and database. If neither source yields a document,
     * the call on d throws, and the catch prints the error and returns null.
     */
    public IDDocument CreateDocument(String ClassName) {
      try {
        IDDocument d = MyMDOInit.CreateDocument(ClassName);
        if (d == null && MainFrm != null) { // Try with Component
          d = MainFrm.CreateDocument(ClassName);
        }
        d.SetMainFrm(MainFrm,IMDB);
        return d;
      } catch (Exception ex1) {
        System.err.println("[EditorResult.CreateDocument] Exception while creating document: " + ex1);
        return null;
      }
    }
   
   public void InitDefaults() {
     super.InitDefaults();
   }

   /**
    * Defaults are applied before MDOInit.Init runs on this document.
    */
   public void Init()  throws Exception {
     InitDefaults();
    com.progamma.doc.MDOInit.Init(this);
   }
   
   /**
    * Only index 1 is handled here; any other index is passed to the base class.
    */
   public void SetPropByIndex(int Idx, IDVariant NewValue) {
     if (Idx == EDITORRESULT_SOURFILEIDEN)
       setSOURFILEIDEN(NewValue);
     else
       super.SetPropByIndex(Idx, NewValue);
   }
   
   public Object GetOtherPropByIndex(int Idx) {
     return super.GetOtherPropByIndex(Idx);
   }

   public void SetOtherPropByIndex(int Idx, Object NewValue) {
     super.SetOtherPropByIndex(Idx, NewValue);
   }

   public IDCollection GetCollByIndex(int Idx) {
     return super.GetCollByIndex(Idx);
   }
   
   public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment) {  }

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
    * Every property index maps to an empty database expression.
    */
   public String GetDBExpr(int PropIdx) {
     return "";
   }   

   // Factory Function
  public static EditorResult CreateEditorResult() {
    return CreateEditorResult(null, null);
  }
  public static EditorResult CreateEditorResult(Object mainfrm, Object imdb) {
    return CreateEditorResult(mainfrm, imdb, null);
  }

  /**
   * With a registered name such as "Comp.Sub.Doc", the text before the last dot, "Comp.Sub",
   * selects the component and "Doc" is created there; a name without a dot is created by the
   * application itself. When mainfrm is null, mainfrmCF is used instead, and if both are null the
   * result is null. A missing component adds an error message and the class name as a parameter to
   * the application's DTT object, and returns null.
   */
  public static EditorResult CreateEditorResult(Object mainfrm, Object imdb, Object mainfrmCF) {
    EditorResult newobj = null;
    if (ClassName == null)
      newobj = new EditorResult((MyWebEntryPoint)mainfrm, (IMDBObj)imdb);
    else {
      if (mainfrm == null)
        mainfrm = mainfrmCF;
      if (mainfrm != null) {
        IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
          if (ClassName.lastIndexOf('.') == -1)
            newobj = (EditorResult)app.CreateDocument(ClassName);
          else {
            String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
            WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
            if (cmp != null)
              newobj = (EditorResult)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
            else {
              app.getDTTObj().AddMsg(1,
                                       "",
                                       191,
                                       "CreateEditorResult", "Can't find component " + CompNameSpace + " while handling EditorResult class factory");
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
   * Synchronized on the class; the new name applies to every later factory call.
   */
  public static synchronized void SetClassName(String cn) { ClassName = cn; }

	/**
	 * PropIdx is read as an int and looked up in the shared metadata, and the concept is written
	 * while holding the lock on that property descriptor.
	 */
	public static void SetPropertyConcept (IDVariant PropIdx, IDVariant Concept) {
	 DOMDObj MD = GetDOMD_EditorResult(); // Forces metadata creation
	 DOMDProp MPR = MD.GetProp(PropIdx.intValue());
	 synchronized(MPR) {
	   MPR.Concept = Concept.stringValue();
	 }
	}
   /**
    * OnShow receives the metadata form name in a variant and may change it; an empty name means no
    * form is opened and null is returned.
    */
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
    return obj instanceof EditorResult;
  }

  /**
   * When FullName is false and ClassWithPackage holds, "OO.EditorResult" loses the package "OO"
   * plus its dot, giving "EditorResult".
   */
  public static String GetClassName(boolean FullName) {
    return FullName ? EditorResult.class.getName() : 
                       (com.progamma.is.Glb.ClassWithPackage (EditorResult.class) ?  
                         EditorResult.class.getName().substring(EditorResult.class.getPackage().getName().length() + 1) :
                         EditorResult.class.getName());
  }

}
