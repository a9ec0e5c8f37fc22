/*
 * Keeps a registry of editor controllers keyed by instance id, plus a transient collection of
 * result waiters created when a controller is unregistered. Its shape (two extra properties and
 * one collection) is described by metadata built once and shared by every instance. Binding to a
 * main frame and in-memory database goes through SetMainFrm, which also pushes both onto each
 * collection. Instances come either from create, which also runs Init, or from the
 * CreateEditorIntances factory, which can route construction to another class by the name stored
 * with SetClassName.
 */
package OO;

import com.progamma.IDConnection;
import com.progamma.IDMap;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
import com.progamma.doc.DOMDColl;
import com.progamma.doc.DOMDObj;
import com.progamma.doc.DOMDProp;
import com.progamma.doc.IDCollection;
import com.progamma.doc.IDDocHelper;
import com.progamma.doc.IDDocument;
import com.progamma.doc.IOTConnector;
import com.progamma.doc.MDOInit;
import com.progamma.is.Glb;
import com.progamma.is.WebEntryPoint;
import com.progamma.is.WebForm;

import java.util.HashMap;
import java.util.LinkedList;

public class EditorIntances extends IDDocument {
  private MyWebEntryPoint MainFrm;
  private IMDBObj IMDB;
  /**
   * Factory target; when null, CreateEditorIntances builds this class directly, otherwise it
   * resolves this name through the application.
   */
  private static String ClassName = null ;
  
  public static void ImdbInit(IMDBObj IMDB)
  {
  }

  public EditorIntances(){}

  public EditorIntances ( MyWebEntryPoint w, IMDBObj imdb )
  {
    if ( w != null )
    {
      SetMainFrm (w, imdb);
    }
  }

  @Override
  public void SetMainFrm(Object mainfrm, Object imdb) {
    // A rebind happens only for a non-null imdb that is either the first one or larger than the
    // current one, e.g. current DBSize 3 and new 5 rebinds, new 3 does not.
    boolean IMDBChanged = imdb != null  && (  IMDB == null || ((IMDBObj) imdb).DBSize() > IMDB.DBSize() );

    if ( MainFrm == null || IMDBChanged )
    {
      // The first main frame is kept; later calls can only swap the database.
      if ( MainFrm == null)
        MainFrm = (MyWebEntryPoint) mainfrm;
      IMDB = (IMDBObj) imdb;
      // Variable storage and metadata-driven initialisation run only once, on the first bind.
      if (aVars == null) {
        aVars = new IDVariant[MAX_VARS + BASE_VARS];
        MyMDOInit.Initialize(this);
      }
      DOMDObj MD = GetMD();
      // Collections are numbered from 1; with one declared collection this reaches only
      // WAITINRESULT through GetCollByIndex.
      for ( int i = 1 ; i <= MD.GetNumColl() ; ++i ){
        IDCollection c = GetCollByIndex(i);
        c.set_MainFrm(MainFrm);
        c.set_imdb(imdb);
      }
      super.SetMainFrm(mainfrm, imdb);
    }
  }

  public Object GetMainFrm() {
    return MainFrm;
  }

  public IDDocHelper GetDocHelper()
  {
    if ( MainFrm != null )
      return MainFrm.DocHelper;
    else
      return null;
  }

  public Object GetIMDB() {
    return IMDB;
  }

  public void RefreshUI(){
    if ( MainFrm != null )
      MainFrm.set_RefreshUI(true);
  }

  public LinkedList GetModifiedList(){
    if ( MainFrm != null ){
      return MainFrm.DOModifiedList;
    }
    else
      return null;
  }

  public HashMap GetSchemaCache(){
    if ( MainFrm != null ){
      return MainFrm.SchemaCache;
    }
    else
      return null;
  }

  public IDConnection GetDBObj(boolean Open) {
    return super.GetDBObj(Open);
  }

  private static DOMDObj MDOEditorIntances;

  /**
   * Builds the shared metadata lazily; synchronized so concurrent first calls build it once, and
   * later calls return the cached object.
   */
  public static synchronized DOMDObj GetDOMD_EditorIntances()
  {
    if ( MDOEditorIntances != null )
      return MDOEditorIntances;

    MDOEditorIntances = new DOMDObj ();
    DOMDObj MD = MDOEditorIntances;
    DOMDProp MDP;

    MD.ObjTag = "EditorIntances";
    MD.ObjGUID = "DD3F4473-7879-49C0-962C-2BC604C25B9E";
    MD.UIName = "Editor Intances" ;
    MD.Services = 0;
    MD.BaseProps = 0;
    MD.BaseOtherProps = 0;
    MD.BaseColls = 0;
    MD.SetNumProp ( 0) ;
    // Both extra properties are object-valued (a map and a collection), so they sit in the
    // other-property table rather than the plain property table, which stays empty.
    MD.SetNumOtherProp ( 2) ;
    MDP = new DOMDProp ();
    MD.SetOtherProp ( 1, MDP);
    MDP.Index = 1; /* relative to collection */
    MDP.ObjTag = "CONTROLLERS";
    MDP.Name = "Controllers";
    MDP.UIName = "Controllers";
    MDP.GUID = "C81C509E-24E3-43FD-B532-1E43176970C6";
    MDP.DataType = 13;
    MDP.DataTypeName = "IDMap";
    MDP.MaxLength = 10;
    MDP.vScale = 0;
    MDP.Nullable = false;
    MDP = new DOMDProp ();
    MD.SetOtherProp ( 2, MDP);
    MDP.Index = 2; /* relative to collection */
    MDP.ObjTag = "WAITINRESULT";
    MDP.Name = "WaitingResult";
    MDP.UIName = "Waiting Result";
    MDP.GUID = "FC5F532E-CA98-4F64-9550-4E14B9A0D371";
    MDP.Transient = true;
    MDP.Visible = true;
    MDP.DataType = 13;
    MDP.DataTypeName = "IDCollection";
    MDP.ChildrenName = "ResultWaiter"; // COLL
    MDP.MaxLength = 9;
    MDP.vScale = 0;

    // The collection entry mirrors the WAITINRESULT property so the framework can walk it as a
    // child collection of ResultWaiter objects.
    MD.SetNumColl ( 1);
    DOMDColl MDC;
    MDC = new DOMDColl ();
    MD.SetColl ( 1, MDC);
    MDC.Index = 1; /* relative to collection */
    MDC.Name = "WaitingResult";
    MDC.ChildrenName = "ResultWaiter";
    MDC.Transient = true;
    MDC.Visible = true;
    return MD;
  }

  public DOMDObj GetMD ()
  {
    // Reinitialises the shared metadata against the current main frame on each call.
    DOMDObj md = GetDOMD_EditorIntances() ;
    IOTConnector.InitMetadata(GetMainFrm(), md);
    return md;
  }
  
  
  public DOMDObj GetMD ( String ClassName )
  {
    try {
      return MyMDOInit.GetMetaData ( ClassName ) ;
    } catch ( Exception e ) {
      System.err.println ( "[EditorIntances.GetMD] Exception while computing MetaData: " + e ) ;
    }
    return null ;
  }

  /**
   * Collection index of WAITINRESULT, matching the index used in the metadata and in
   * GetCollByIndex.
   */
  public static int EDITORINTANC_WAITINRESULT = 1 ;



  public IDDocument CreateDocument(String ClassName) {
    try
    {
      // The local factory is tried first; the main frame's factory is used only when it yields
      // null and a main frame exists.
      IDDocument d = MyMDOInit.CreateDocument(ClassName) ;
      if ( d == null && MainFrm != null )
        d = MainFrm.CreateDocument(ClassName);
      // The new document shares this document's main frame and database.
      d.SetMainFrm ( MainFrm, IMDB );
      return d;
    }
    catch ( Exception e )
    {
      System.err.println ( "[EditorIntances.CreateDocument] Exception while creating document: " + e ) ;
      return null ;
    }
  }

public void InitDefaults()
{
  super.InitDefaults( );
}

public void Init() throws Exception
{
  InitDefaults ( ) ;
  MDOInit.Init ( this );
}

public static int MAX_VARS = 0 ;
public static int BASE_VARS = 0 ;
public static int BASE_COLLS = 0 ;

public void SetPropByIndex ( int Idx, IDVariant NewValue )
{
  switch ( Idx )
  {
    default : {
      super.SetPropByIndex ( Idx, NewValue ) ;
    }
  }
}

public Object GetOtherPropByIndex(int Idx){
  switch ( Idx )
  {
  case 1 :
    // CONTROLLERS
    return CONTROLLERS;
  case 2 :
    // WAITINRESULT
    return WAITINRESULT;
  default : {
    return super.GetOtherPropByIndex(Idx);
  }
  }
}

/**
 * Index 1 must receive an IDMap and index 2 an IDCollection, otherwise the cast throws; every
 * index, known or not, is then also passed to the base class.
 */
public void SetOtherPropByIndex ( int Idx, Object NewValue )
{
  switch ( Idx )
  {
  case 1 :
    {
      // CONTROLLERS
      CONTROLLERS = (IDMap) NewValue;
      break ;
    }
  case 2 :
    {
      // WAITINRESULT
      WAITINRESULT = (IDCollection) NewValue;
      break ;
    }
  }
  super.SetOtherPropByIndex ( Idx, NewValue ) ;
}

public IDCollection GetCollByIndex ( int Idx )
{
  // With BASE_COLLS at 0, index 1 maps to WAITINRESULT and every other index is left to the base
  // class.
  if ( Idx == ( BASE_COLLS + 1 ) )
    return WAITINRESULT ;
  return super.GetCollByIndex ( Idx ) ;
}

public void GetMasterQuery ( String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment )
{
}

public void GetValueSource ( IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc )
{
  String[] SqlText = new String[6] ;
  if ( SqlText[0] == null )
  {
    super.GetValueSource ( SQLStmt, ColAssignment, Coll, DummyDoc ) ;
    return ;
  }
  StringBuffer SQL = new StringBuffer () ;
  for ( int i = 0 ; i < 6 ; i ++ )
  {
    if ( SqlText[i] != null )
    {
      SQL.append ( SqlText[i] ) ;
      if ( i == 2 )
      {
        IDVariant AddWC = new IDVariant () ;
        DummyDoc.OnSQLQuery ( new IDVariant(SQL.toString()), new IDVariant ( 2L ), AddWC ) ;
        if ( AddWC.stringValue().length() > 0 )
        {
          if ( SqlText[i].length()== 0 ) SQL.append ( " where " ) ;
          else SQL.append ( " and " ) ;
          SQL.append ( AddWC ) ;
        }
      }
    }
  }
  SQLStmt.set(new IDVariant (SQL.toString())) ;
}

public void InternalValidate ( int Reason, IDVariant bError )
{
  MDOInit.InternalValidate ( this, Reason, bError ) ;
}

public String GetDBExpr ( int PropIdx )
{
  return "" ;
}

/**
 * Controllers keyed by their instance id, filled by registerInstance and emptied by
 * unregisterInstance.
 */
public IDMap CONTROLLERS = new IDMap();

/**
 * Waiters created by setupResultWaiter; declared transient in the metadata.
 */
public IDCollection WAITINRESULT = new IDCollection();

public static EditorIntances CreateEditorIntances()
{
  return CreateEditorIntances ( null, null ) ;
}

public static EditorIntances CreateEditorIntances(Object mainfrm, Object imdb)
{
  return CreateEditorIntances(mainfrm, imdb, null) ;
}

public static EditorIntances CreateEditorIntances(Object mainfrm, Object imdb, Object mainfrmCF)
{
  EditorIntances newobj=null;
  
  // Without a registered class name the object is built directly and may have no main frame.
  if(ClassName == null)
  {
    newobj = new EditorIntances((MyWebEntryPoint)mainfrm, (IMDBObj)imdb);
  }
  else
  {
    // With a class name, a main frame is required; mainfrmCF is the fallback, and if both are null
    // nothing is created.
    if(mainfrm == null)
    {
      if((mainfrm=mainfrmCF) == null)
        return null;
    }
    IWebEntryPoint app = ((IWebEntryPoint)mainfrm).GetApplication();
    // A name with no dot is created by the application itself; for "Comp.Doc" the namespace "Comp"
    // selects a component and "Doc" is the document created there.
    if(ClassName.lastIndexOf('.') == -1)
      newobj = (EditorIntances) app.CreateDocument(ClassName);
    else
    {
      String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
      WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
      if(cmp != null)
      {
        newobj = (EditorIntances)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
      }
      else
      {
        // When the component is missing, a message naming it and the class name is recorded and
        // null is returned.
        app.getDTTObj().AddMsg(1, "", 191, "CreateEditorIntances", "Can't find component "+CompNameSpace+" while handling EditorIntances class factory");
        app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
      }
    }
  }
  return newobj;
}

public synchronized static void SetClassName(String cn)
{
    ClassName = cn;
}

public static void SetPropertyConcept ( IDVariant PropIdx, IDVariant Concept )
{
  DOMDObj MD = GetDOMD_EditorIntances();
  DOMDProp MPR = MD.GetProp(PropIdx.intValue());
  // The property metadata is shared by all instances, so the write is locked on it.
  synchronized(MPR)
  {
    MPR.Concept = Concept.stringValue();
  }
  
}


public WebForm Show(int OpenAs)
{
  DOMDObj MD = GetMD();
  // OnShow may replace the form name; an empty result means no form is opened and null is
  // returned.
  IDVariant ClassName = new IDVariant (MD.FormName);
  OnShow(ClassName);
  if (ClassName.stringValue().length() > 0)
    return WebForm.NewInstance((WebEntryPoint)GetMainFrm(), (IMDBObj) GetIMDB(), ClassName.stringValue(), OpenAs, this);
  else
    return null;
}

public static boolean IsMyInstance ( Object obj )
{
  return ( obj instanceof EditorIntances ) ;
}

public static String GetClassName(boolean FullName)
{
  // The short name strips the package prefix, e.g. "OO.EditorIntances" loses the first 3
  // characters to give "EditorIntances", but only when Glb.ClassWithPackage reports the class as
  // packaged.
  if(FullName)
    return EditorIntances.class.getName();
  else
    if(Glb.ClassWithPackage(EditorIntances.class))
      return EditorIntances.class.getName().substring(EditorIntances.class.getPackage().getName().length()+1);
    else
      return EditorIntances.class.getName();
} 

/**
 * Construction and Init run together here; any failure is reported through the main frame's error
 * object and null is returned.
 */
public static EditorIntances create (MyWebEntryPoint MainFrm , IMDBObj IMDB ) 
{ 
  try {
    EditorIntances v_EDITORINSTAN = null;
    { 
    v_EDITORINSTAN = new EditorIntances( MainFrm,  IMDB );
      v_EDITORINSTAN.Init();
    }
    return v_EDITORINSTAN;
  }// try
  catch ( Exception _e )
  {
    MainFrm.ErrObj.ProcError ( "EditorIntances", "create", _e ); 
  }// catch
  return ( null );
}

/**
 * Returns 0 on success, or -1 after reporting the exception through the main frame.
 */
public int registerInstance (EditorController controller )
{
  try {
    CONTROLLERS.set_Object( controller.getINSTANCEID(), controller );
  }// try
  catch ( Exception _e )
  {
    MainFrm.ErrObj.ProcError ( "EditorIntances", "registerInstance", _e ); 
    return -1;
  }// catch
  return ( 0 );
}

public int unregisterInstance (EditorController controller )
{
  try {
    { 
      { 
      // A result waiter is created for the controller before its map entry is removed, so the
      // controller is still registered while the waiter is built.
      setupResultWaiter( controller );
      }
      CONTROLLERS.Remove( controller.getINSTANCEID() );
    }
  }// try
  catch ( Exception _e )
  {
    MainFrm.ErrObj.ProcError ( "EditorIntances", "unregisterInstance", _e ); 
    return -1;
  }// catch
  return ( 0 );
}

/**
 * Expects a map with "id" (the controller's instance id) and "message"; returns 0 on success or -1
 * after reporting an exception.
 */
public int propagateCommand (IDMap content )
{
  try {
    IDVariant v_INSTANCEID = null;
    { 
      v_INSTANCEID = content.get_Value( new IDVariant( "id" ) );
    }
    EditorController v_CONTROLLER = null;
    { 
      v_CONTROLLER = (EditorController)CONTROLLERS.get_Object( v_INSTANCEID );
    }
    IDVariant v_MESSAGE = null;
    { 
      v_MESSAGE = content.get_Value( new IDVariant( "message" ) );
    }
    switch ( 1 )
    {
      default :{
        // Only a "documentStateChange" message has an effect: it marks the controller's document
        // as modified; other messages are ignored.
        if ( v_MESSAGE.equals( new IDVariant( "documentStateChange" ) ) )
          v_CONTROLLER.setDocumentHasBeenModified();
        break ;}
    }
  }// try
  catch ( Exception _e )
  {
    MainFrm.ErrObj.ProcError ( "EditorIntances", "propagateCommand", _e ); 
    return -1;
  }// catch
  return ( 0 );
}

public int setupResultWaiter (EditorController controller )
{
  try {
    { 
      ResultWaiter v_WAITER = null;
      { 
        // The waiter is bound to the same main frame and database as this document before being
        // added to WAITINRESULT.
        v_WAITER = ResultWaiter.create( controller,  MainFrm,  IMDB );
      }
      WAITINRESULT.Add( v_WAITER );
    }
  }// try
  catch ( Exception _e )
  {
    MainFrm.ErrObj.ProcError ( "EditorIntances", "setupResultWaiter", _e ); 
    return -1;
  }// catch
  return ( 0 );
}

}
