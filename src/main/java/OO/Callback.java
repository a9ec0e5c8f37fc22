/*
 * Serves a web API endpoint that takes JSON POST callbacks from an external document-editing
 * server and, when a callback reports a saved edit, downloads the edited file into the
 * application's temp folder. OnWebAPI answers each POST with a JSON error flag computed by
 * handlePostRequest. handlePostRequest screens the body, logs it through logPostRequestBody,
 * parses it, rewrites the file URL, fetches it and stores it as key.extension. Around this sits
 * the usual document plumbing: a lazily built, shared metadata object, main-frame and IMDB wiring,
 * and a static factory whose result depends on the class name set through SetClassName.
 */
package OO;

import NESToolbox.FH;
import NESToolbox.SH;

import com.progamma.IDConnection;
import com.progamma.IDL;
import com.progamma.IDMap;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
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

public class Callback extends IDDocument {
  
	/**
	 * SetMainFrm assigns this only while it is null, so the first main frame given sticks and
	 * later calls can only replace IMDB.
	 */
	private MyWebEntryPoint MainFrm;
	private IMDBObj IMDB;
	/**
	 * MAX_VARS plus BASE_VARS sizes the aVars array allocated on the first SetMainFrm; both are
	 * zero here, so that array is empty.
	 */
	public static int MAX_VARS  = 0;
	public static int BASE_VARS = 0; // superclass (IDDocument) variables
	public static int BASE_COLLS = 0; // superclass (IDDocument) collections
	/**
	 * Built once by GetDOMD_Callback and shared by every instance, so changes to it, as in
	 * SetPropertyConcept, affect all Callback documents.
	 */
	private static DOMDObj MDOCallback;

	public static void ImdbInit(IMDBObj IMDB){
	}

	public Callback(){
	}
	
	/**
	 * A null w leaves the instance with no main frame or IMDB until SetMainFrm is called.
	 */
	public Callback(MyWebEntryPoint w, IMDBObj imdb){
		if (w != null)
			SetMainFrm(w, imdb);
	}

	public void SetMainFrm(Object mainfrm, Object imdb){
		// IMDB counts as changed only when a new one is given and either none is held or the new
		// one reports a larger DBSize: held size 3 and new size 5 gives true, while new size 3
		// gives false and the call does nothing once a main frame is set.
		boolean IMDBChanged = imdb != null && (IMDB == null || ((IMDBObj)imdb).DBSize() > IMDB.DBSize());
		if (MainFrm == null || IMDBChanged){
			if (MainFrm == null)
				MainFrm = (MyWebEntryPoint)mainfrm;
			IMDB = (IMDBObj)imdb;
		    // aVars is null only on the first pass, so allocation and MyMDOInit.Initialize run
		    // once per instance, before collections are handed the frame.
		    if (aVars == null) { // first time the instance is allocated
			    aVars = new  IDVariant[MAX_VARS + BASE_VARS];
		    	MyMDOInit.Initialize(this);
		    }
		    // propagate main frame to collections
		    DOMDObj MD = GetMD();
		    // Collections are indexed from 1 to GetNumColl inclusive; GetDOMD_Callback declares
		    // zero collections.
		    for (int i = 1; i <= MD.GetNumColl(); ++i){
		    	IDCollection c = GetCollByIndex(i);
		    	c.set_MainFrm(MainFrm);
		    	c.set_imdb(imdb);
		    }
		    super.SetMainFrm(mainfrm, imdb);
		}
	}
	
	public Object GetMainFrm(){
		return MainFrm;
	}
	
	public IDDocHelper GetDocHelper(){
		// GetDocHelper, GetModifiedList and GetSchemaCache all return null until a main frame has
		// been set.
		return (MainFrm != null ? MainFrm.DocHelper : null);
	}
	
	public Object GetIMDB(){
		return IMDB;
	}

	public void RefreshUI(){
		if (MainFrm != null)
			MainFrm.set_RefreshUI(true);
	}
	
	public LinkedList GetModifiedList(){
		return (MainFrm != null ? MainFrm.DOModifiedList : null);
	}

	public HashMap GetSchemaCache(){
		return (MainFrm != null ? MainFrm.SchemaCache : null);
	}

	public IDConnection GetDBObj(boolean Open){
	 return super.GetDBObj(Open);
	}
	
  /**
   * Synchronized, so concurrent first calls build a single metadata object; every later call
   * returns the cached one.
   */
  public static synchronized DOMDObj GetDOMD_Callback(){
    if (MDOCallback != null)
      return MDOCallback;
    MDOCallback = new DOMDObj();
    MDOCallback.ObjTag = "Callback";
    MDOCallback.ObjGUID = "FBDA35BC-9159-481A-BDD9-9DBFB7F039A2";
    MDOCallback.UIName = "Callback";
    MDOCallback.Services = DOMDObj.SERVICE_WEBAPI;
    MDOCallback.BaseProps = 0;
    MDOCallback.BaseOtherProps = 0;
    MDOCallback.BaseColls = 0;
    MDOCallback.WebApiMethods = "";
    
    MDOCallback.SetNumProp(0);
    MDOCallback.SetNumOtherProp(0);
    MDOCallback.SetNumColl(0);
    return MDOCallback;
  }

	public DOMDObj GetMD(){
		DOMDObj md = GetDOMD_Callback();
		// InitMetadata runs on each call against the shared object, passing whatever main frame
		// this instance holds.
		IOTConnector.InitMetadata(GetMainFrm(), md);
		return md;
	}
	
	public DOMDObj GetMD(String ClassName){
		try {
			return MyMDOInit.GetMetaData(ClassName);
		}
		catch (Exception e) {
			System.err.println("[Callback.GetMD] Exception while computing MetaData: " + e);
			return null;
		}
	}
	
	public IDDocument CreateDocument(String ClassName){
		try {
			IDDocument d = MyMDOInit.CreateDocument(ClassName);
			// Falls back to the main frame's factory; if neither yields a document, d.SetMainFrm
			// throws, the catch logs it and null is returned.
			if (d == null && MainFrm != null)
				d = MainFrm.CreateDocument(ClassName);
			d.SetMainFrm(MainFrm, IMDB);
			return d;
		}
		catch (Exception e) {
			System.err.println("[Callback.CreateDocument] Exception while creating document: " + e);
			return null;
		}
	}
	
  public void InitDefaults(){
    super.InitDefaults();
  }

  public void Init() throws Exception {
    InitDefaults();
    // Defaults are set first, then MDOInit.Init runs on the instance.
    com.progamma.doc.MDOInit.Init(this);
  }
  
  public void SetPropByIndex(int Idx, IDVariant NewValue){
    super.SetPropByIndex(Idx ,NewValue);
  }
  
  public Object GetOtherPropByIndex(int Idx){
    return super.GetOtherPropByIndex(Idx);
  }
  
  public void SetOtherPropByIndex(int Idx, Object NewValue){
    super.SetOtherPropByIndex(Idx, NewValue);
  }

  public IDCollection GetCollByIndex(int Idx){
    return super.GetCollByIndex(Idx);
  }

  public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment){ return; }

  public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc){
	 String [] SqlText = new String[6];
	 if (SqlText[0] == null) {
		 super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
	     return;
	 }
	 // assemble all pieces of the query
	 StringBuffer SQL = new StringBuffer();
	 for (int i = 0; i < 6; ++i){
		if (SqlText[i] != null){
			SQL.append(SqlText[i]);
			// Piece 2 ends the WHERE/HAVING part, so OnSQLQuery may supply an extra condition
			// here, joined with " where " when that piece is empty and with " and " otherwise.
			if (i == 2) { // we are after the WHERE/HAVING clause and before ORDER BY
				IDVariant AddWC = new IDVariant();
				DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC);
				if (AddWC.stringValue().length() > 0){
          if (SqlText[i].length() == 0)
            SQL.append(" where ");
          else
					 SQL.append(" and ");
				  SQL.append(AddWC);
				}
			}
		}
	}
    SQLStmt.set(new IDVariant(SQL.toString()));
  }
  
  public void InternalValidate(int Reason, IDVariant bError){
	MDOInit.InternalValidate(this, Reason, bError);
  }

  public String GetDBExpr(int PropIdx){
    return "";
  }

  public static  Callback CreateCallback(){
    return CreateCallback(null, null);
  }

  public static Callback CreateCallback(Object mainfrm, Object imdb){
	 return CreateCallback(mainfrm, imdb, null);
  }

  /**
   * With no class name set, a plain Callback is constructed. Otherwise the application creates the
   * document; a dotted name is split at its last dot, for example a.b.Doc into component a.b and
   * class Doc, and a missing component is reported through DTT while null is returned.
   */
  public static Callback CreateCallback(Object mainfrm, Object imdb, Object mainfrmCF){
    Callback newobj = null;
     if (ClassName == null)
    	 newobj = new Callback((MyWebEntryPoint) mainfrm, (IMDBObj)imdb);
     else {
    	 // mainfrmCF is used only when mainfrm is null; if both are null, newobj stays null.
    	 if (mainfrm == null)
    		 mainfrm = mainfrmCF;
    	 if (mainfrm != null) {
    	  IWebEntryPoint app = ((IWebEntryPoint)mainfrm).GetApplication();

    	  if (ClassName.lastIndexOf('.') == -1)
    	    newobj = (Callback) app.CreateDocument(ClassName);
    	  else {
    	   // factory case
    	   String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
    	   WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
           if (cmp != null) {
           	newobj = (Callback) cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
           } else {
               app.getDTTObj().AddMsg(1, "",191, "CreateCallback", "Can't find component " + CompNameSpace + " while handling Callback class factory") ;
               app.getDTTObj().AddParameter("", "", "ClassName" , ClassName) ;
           }
    	  }
    	 }
     }
     return newobj;
  }

  private static String ClassName = null;
  /**
   * Changes which class every later CreateCallback call produces.
   */
  public static synchronized void SetClassName(String cn){
	 ClassName = cn;
  }
  public static void SetPropertyConcept (IDVariant PropIdx, IDVariant Concept){
   DOMDObj MD = GetDOMD_Callback();
   DOMDProp MPR = MD.GetProp(PropIdx.intValue());
   // Locks the property metadata because MDOCallback is shared across instances and threads.
   synchronized (MPR) {
     MPR.Concept = Concept.stringValue() ;
   }
  }

  public WebForm Show(int OpenAs){
  	DOMDObj MD = GetMD();
 	IDVariant ClassName = new IDVariant(MD.FormName);
 	// OnShow may rewrite the form name; an empty name means no form is opened and null is
 	// returned.
 	OnShow(ClassName);
 	if (ClassName.stringValue().length() > 0){
 		return WebForm.NewInstance((WebEntryPoint)GetMainFrm(), (IMDBObj)GetIMDB(), ClassName.stringValue(), OpenAs, this);
	} else
	  return null;
   }

  public static boolean IsMyInstance(Object obj){
    return obj instanceof Callback;
  }

  public static String GetClassName(boolean FullName) {
   // The short name strips the package prefix when Glb.ClassWithPackage reports one, so
   // OO.Callback becomes Callback.
   return FullName ? "OO.Callback" : Glb.ClassWithPackage(Callback.class) ? Callback.class.getName().
       substring(Callback.class.getPackage().getName().length() + 1) : Callback.class.getName();
  }

  public void OnWebAPI(IDVariant Cancel)
  {
    try {
		// Requests other than POST leave Cancel untouched; a POST always gets status 200 with a
		// JSON body, and Cancel is set to -1.
		if ((new IDVariant(MainFrm.WebApiObject.MethodName)).equals(new IDVariant("POST"), true))
		{
			//an edit that could not be saved is reported, so the document server keeps it
			IDVariant v_RESPONSE = new IDVariant(Callback.handlePostRequest(MainFrm, IMDB) == 0 ? "{\"error\":0}" : "{\"error\":1}");
			MainFrm.WebApiObject.WriteResponse(new IDVariant(200L).intValue(), v_RESPONSE.stringValue(), new IDVariant("application/json").stringValue());
			Cancel.set(new IDVariant(-1L));
		}
    }
    catch(Exception _e) 
    {
      MainFrm.ErrObj.ProcError("Callback", "OnWebAPI", _e);
    }
 }

  /**
   * Screens the body in stages: it must be non-empty, contain both braces and the word status,
   * parse to a non-empty map, and carry a non-empty key. Each rejected stage returns 0.
   */
  public static int handlePostRequest(MyWebEntryPoint MainFrm, IMDBObj IMDB)
  {
    try {
      IDVariant v_BODY = null;
      // in post request body dovrebbe esserci una stringa json.
      v_BODY = new IDVariant(MainFrm.WebApiObject.Content);
      // body deve contenere qualcosa
      if (v_BODY.compareTo(new IDVariant(), true) == 0 || 
          v_BODY.compareTo(new IDVariant(""), true) == 0 || 
          //e deve essere in formato json
          ! (IDL.Find(v_BODY, new IDVariant("{")).compareTo(new IDVariant(0L), true) > 0 &&
          IDL.Find(v_BODY, new IDVariant("}")).compareTo(new IDVariant(0L), true) > 0) ||
          // minimo per verificare se in integrazione onlyoffice
          !(IDL.Find(v_BODY, new IDVariant("status")).compareTo(new IDVariant(0L), true) > 0)
          ) //non e' un post request da onlyoffice
        return 0;
      IDMap v_POSTDATA = null;
      v_POSTDATA = (IDMap)IDL.JSON_Parse(v_BODY.stringValue());
      // JSON_Parse output is cast to IDMap; a null or empty map stops processing before anything
      // is logged.
      if (v_POSTDATA == null || new IDVariant(v_POSTDATA.Size()).compareTo(new IDVariant(0L), true) <= 0)
        return 0;

      // Only bodies that passed the text checks and parsed to a non-empty map are logged.
      logPostRequestBody(v_BODY, MainFrm, IMDB);

      IDVariant v_KEY = null;
      v_KEY = v_POSTDATA.get_Value(new IDVariant("key"));
      // devo aver un key
      if (v_KEY.compareTo(new IDVariant(), true) == 0 || 
          v_KEY.compareTo(new IDVariant(""), true) == 0 || 
          IDL.Length(v_KEY).compareTo(new IDVariant(0L), true) <= 0)
          return 0;


      IDVariant v_STATUS = null;
      // Only status 2 leads to a download; every other status falls through to return 0.
      v_STATUS = v_POSTDATA.get_Value(new IDVariant("status"));
      // mi interessa solo il caso in cui il file sia stato modificato e salvato
      if (v_STATUS.equals(new IDVariant(2L), true)) 
      {
        IDVariant v_FILEURL = null;
        v_FILEURL = v_POSTDATA.get_Value(new IDVariant("url"));
        // mi serve un url
        if (v_FILEURL.compareTo(new IDVariant(""), true) == 0 || 
          v_FILEURL.compareTo(new IDVariant(), true) == 0)
          return 0;

        IDVariant v_RESULTEXTENS = null;
        // The file extension is derived from the URL by cutting at "?" and then taking the part
        // after ".", for example file.docx?x=1 giving docx.
        v_RESULTEXTENS = SH.leftUpToDelimiter(v_FILEURL, new IDVariant("?"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
        v_RESULTEXTENS = SH.rightUpToDelimiter(v_RESULTEXTENS, new IDVariant("."), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
        IDVariant v_FILENWITHKEY = null;
        // FormatMessage fills |1 and |2, so key k1 and extension docx give k1.docx; names
        // containing either slash are rejected so the file lands directly in the temp folder.
        v_FILENWITHKEY = IDL.FormatMessage(new IDVariant("|1.|2"), v_KEY, v_RESULTEXTENS);
        // il file resta nella cartella temp: nessun separatore nel nome
        if (IDL.Find(v_FILENWITHKEY, new IDVariant("/")).compareTo(new IDVariant(0L), true) > 0 ||
            IDL.Find(v_FILENWITHKEY, new IDVariant("\\")).compareTo(new IDVariant(0L), true) > 0)
          return 0;
        IDVariant v_EDITEFILEURL = new IDVariant(0,5);
        // QVM: il documento dev'essere preso con localhost.
        IDVariant v_MANIPURLFILE = null;
        IDVariant v_RIGPARRESFIL = null;
        // In the QVM context, the path segment is swapped for a marker character, the text after
        // that marker is kept, and it is prefixed with a fixed local base; other contexts only
        // replace one path segment.
        if (MainFrm.MainFrm.CONTEXT.equals(new IDVariant("QVM"), true))
        {
          v_MANIPURLFILE = IDL.Replace(v_FILEURL, new IDVariant("/nesooe/"), new IDVariant("\u00a3"));
          v_RIGPARRESFIL = SH.rightUpToDelimiter(v_MANIPURLFILE, new IDVariant("\u00a3"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
          IDVariant v_RESULFILEURL = null;
          v_RESULFILEURL = IDL.FormatMessage(new IDVariant("http://127.0.0.1:8082/|1"), v_RIGPARRESFIL);
          v_EDITEFILEURL = new IDVariant(v_RESULFILEURL);
        }
        else
        {
          v_EDITEFILEURL = IDL.Replace(v_FILEURL, new IDVariant("/oodev/"), new IDVariant("/app.example/"));
        }

        // si scarica solo dal document server
        if (IDL.Find(v_EDITEFILEURL, new IDVariant("http://127.0.0.1:8082/")).compareTo(new IDVariant(1L), true) != 0)
          return 0;

        // uso il file url arrivato per scaricare il file editato
        IDVariant v_FILECONTENT = null;
        // Reached only when the rewritten URL starts at position 1 with that fixed local base, so
        // nothing is fetched from other hosts.
        v_FILECONTENT = IDL.HttpRequest(MainFrm, v_EDITEFILEURL);

        IDVariant v_EDITRESUFILE = new IDVariant(0,5);
        // Binary content goes through Glb.SaveBlob; text content is written as a single line into
        // a file at TempPath/name via FH.
        if (OnlyOfficeTools.isBlob(v_FILECONTENT, MainFrm, IMDB))
          v_EDITRESUFILE = Glb.SaveBlob(MainFrm, v_FILECONTENT, new IDVariant(MainFrm.TempPath()),v_FILENWITHKEY);
        else
        {
          IDVariant v_RESUFILEPATH = null;
          v_RESUFILEPATH = IDL.FormatMessage(new IDVariant("|1/|2"), new IDVariant(MainFrm.TempPath()), v_FILENWITHKEY);
          FH v_RESULTIFILEH = null;
          v_RESULTIFILEH = FH.Create(v_RESUFILEPATH, new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
          v_RESULTIFILEH.addLine(v_FILECONTENT);
          v_EDITRESUFILE = v_RESULTIFILEH.getPATH();
        }

      }
      return 0;
    }
    catch(Exception _e) 
    {
      MainFrm.ErrObj.ProcError("Callback", "handlePostRequest", _e);
    }

    return -1;
  }

  /**
   * Writes one line of the form "now - body" to callback_post.log under TempPath through FH; it
   * returns 0 on success and -1 after reporting an exception to ErrObj.
   */
  public static int logPostRequestBody(IDVariant body, MyWebEntryPoint MainFrm, IMDBObj IMDB)
  {
    try {
      // container per save post request
      IDVariant v_POSREQLOGFIL = null;
      v_POSREQLOGFIL = IDL.FormatMessage(new IDVariant("|1/|2"), new IDVariant(MainFrm.TempPath()), new IDVariant("callback_post.log"));
      FH v_FH = null;
      v_FH = FH.Create(v_POSREQLOGFIL, new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
      IDVariant v_LOGCONTENT = null;
      v_LOGCONTENT = IDL.FormatMessage(new IDVariant("|1 - |2"), IDL.Now(), body);
      v_FH.addLine(v_LOGCONTENT);
      return 0;
    }
    catch(Exception _e) 
    {
      MainFrm.ErrObj.ProcError("Callback", "logPostRequestBody", _e);
    }

    return -1;
  }
}
