/*
 * Attaches a document object to a web entry point and an in-memory database object, and builds
 * URLs for an external document-editing service. SetMainFrm binds the frame and database and
 * passes them to each collection. The accessors then read shared frame state, such as the doc
 * helper, the modified list and the schema cache, and return null until a frame is set. A class
 * factory creates instances directly or, once SetClassName has named another class, through the
 * application or a component found by namespace. The static helpers read the frame's CONTEXT value
 * ("QVM" or "DEV_PC") and the configured IP to build the editor script URL, a converter URL and a
 * save callback URL.
 */
package OO;

import NESToolbox.SH;
import NESToolbox.X;

import com.progamma.IDConnection;
import com.progamma.IDL;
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

public class APIURLResolution extends IDDocument {
	

    /**
     * Frame and database set by SetMainFrm; every accessor below reads through these two fields.
     */
    private MyWebEntryPoint MainFrm;
	private IMDBObj IMDB;

	/**
	 * While null, the factory calls the constructor directly; SetClassName switches it to creating
	 * documents by name.
	 */
	private static String ClassName=null;
	
	/**
	 * Added together to size aVars on the first attach; all three are 0, so that array has length
	 * 0.
	 */
	public static int MAX_VARS=0;
	public static int BASE_VARS=0;
	public static int BASE_COLLS=0;
	
	static public void	ImdbInit(IMDBObj IMDB)
	{
	}
	
	/**
	 * The constructor of the class.
	 */	
	public APIURLResolution() {
        super();
    }
	
	// #region SetMainFrm		
	public APIURLResolution(MyWebEntryPoint w,IMDBObj imdb)
	{
		
		// Runs base initialisation first; with a null frame the document stays detached until
		// SetMainFrm is called.
		this();
		if (w!=null)	{
			SetMainFrm(w, imdb);
			}
		
	}
	
	
    @Override
	public void SetMainFrm(Object mainfrm, Object imdb) {

    	// True only for a non-null database when none is held yet or the new one reports a larger
    	// DBSize. For example, with a held size of 10, a new size of 12 rebinds and a new size of
    	// 8 is ignored.
    	boolean IMDBChanged=(imdb!=null && (IMDB==null || ((IMDBObj)imdb).DBSize()>IMDB.DBSize()));
    	
    	if (MainFrm==null || IMDBChanged) {
    		// The first frame is kept; later calls can only replace the database.
    		if (MainFrm==null) {
    			MainFrm=(MyWebEntryPoint)mainfrm;
    			}
    		IMDB=(IMDBObj)imdb;
    		
    		// Allocates and initialises the variable array only on the first attach, so rebinding
    		// keeps existing values.
    		if (aVars==null) {
    			aVars=new IDVariant[MAX_VARS + BASE_VARS];
    			MyMDOInit.Initialize(this);
    			}
	        DOMDObj MD=GetMD();
	   
	        // Collection indexes are 1-based; the metadata here declares 0 collections, so the
	        // loop body does not run.
	        for (int i = 1; i <= MD.GetNumColl() ; i++)	{
                final IDCollection c=GetCollByIndex(i);
	            
               c.set_MainFrm(MainFrm);
               c.set_imdb(imdb);    			
                }
    		// Calls the base last, after every collection already holds the frame and database.
    		super.SetMainFrm(mainfrm, imdb);
	       }

	    }
	
	
	public Object GetMainFrm() {
		return MainFrm;
		}
    
	/**
	 * Returns null while no frame is attached; the same applies to the modified list and the
	 * schema cache below.
	 */
	public IDDocHelper GetDocHelper() {
    	if (MainFrm!=null) {
    		return MainFrm.DocHelper;
    		}
    	else {
    		return null;
    		}
    	}
    	

	public Object GetIMDB() {
		return IMDB;
		}
		
	public void RefreshUI() {
   		if (MainFrm!=null) {
   			MainFrm.set_RefreshUI(true);
   			}
       }
    
	@SuppressWarnings("rawtypes")
	public LinkedList GetModifiedList() {
		if (MainFrm!=null) {
			return MainFrm.DOModifiedList;
			}
		else {
			return null;
			}
		}
    

    @SuppressWarnings("rawtypes")
	public HashMap GetSchemaCache() {
		if (MainFrm!=null) {
			return MainFrm.SchemaCache;
			}
		else {
			return null;
			}
		}
    

    //	#endregion

    @Override
	public IDConnection GetDBObj(boolean Open) {
        
    	return super.GetDBObj(Open); 
        }
    
    
  //#region MetaData


    static private DOMDObj MDOAPIURLResolution = null;
    
	/**
	 * Builds one shared metadata object on the first call and returns it afterwards.
	 * Synchronisation keeps concurrent first callers from building two objects.
	 */
	static public synchronized DOMDObj GetDOMD_APIURLResolution()	{	  
      if (MDOAPIURLResolution != null) 
      {
            return MDOAPIURLResolution;
      }
      else 
      {
         MDOAPIURLResolution = new DOMDObj();
		
         MDOAPIURLResolution.ObjTag = "APIURLResolution";
         MDOAPIURLResolution.ObjGUID = "E6F50361-0E4C-4122-A534-1A190500EB12"; 
         MDOAPIURLResolution.UIName = "API URL Resolution";
         MDOAPIURLResolution.Services = 0;
         MDOAPIURLResolution.BaseProps = 0;
         MDOAPIURLResolution.BaseOtherProps = 0;
         MDOAPIURLResolution.BaseColls = 0;
		
         
		
         // Declares zero properties, zero other properties and zero collections.
         MDOAPIURLResolution.SetNumProp(0);
		
         MDOAPIURLResolution.SetNumOtherProp(0);
         MDOAPIURLResolution.SetNumColl(0);
       
         return MDOAPIURLResolution;
      }
         
   }

	
	public DOMDObj GetMD()
	{
		DOMDObj md=GetDOMD_APIURLResolution();
		// Each call re-runs metadata initialisation for the current frame on the shared static
		// object.
		IOTConnector.InitMetadata(GetMainFrm(), md);
				
		return md;
	}
	
	public DOMDObj GetMD(String ClassName)
	{
		try {
			// Logs any exception to standard error and returns null instead of throwing.
			return MyMDOInit.GetMetaData(ClassName);
			}
		catch (Exception e) {
			System.err.println("[APIURLResolution.GetMD] Exception while computing MetaData: "+e);
			return null;
			}
		}
	
	public IDDocument CreateDocument(String ClassName)
	{
		try {
			// Tries the local registry first and falls back to the frame only when it returns
			// null. The result receives this document's frame and database; any exception is
			// logged and turns into null.
			IDDocument d=MyMDOInit.CreateDocument(ClassName);
			if (d==null && MainFrm!=null) {
				d=MainFrm.CreateDocument(ClassName);
				}
			d.SetMainFrm(MainFrm,IMDB);
			return d;
			}
		catch (Exception e) {
			System.err.println("[APIURLResolution.CreateDocument] Exception while creating document: "+e);
			return null;
			}
		}

	//#endregion

	// #region Public Methods	

	@Override
	public void InitDefaults() {
		super.InitDefaults();
	
		
	}
	
 
	@Override
	public void Init() throws Exception {
        

		// Defaults are applied before MDOInit.Init runs on this object.
		InitDefaults();
		MDOInit.Init(this);
	}

	
	@Override
	public void SetPropByIndex(int Idx, IDVariant NewValue) 
	{
		super.SetPropByIndex(Idx,NewValue);
	}
	
	
	
	@Override
    public Object GetOtherPropByIndex(int Idx) {
		   
		 return super.GetOtherPropByIndex(Idx);	 
    	}

    @Override
    public void SetOtherPropByIndex(int idx, Object newVal) {
    	
    	super.SetOtherPropByIndex(idx,newVal);
    	
    }
    
    @Override
    public IDCollection GetCollByIndex(int CollIdx)
    {
         return super.GetCollByIndex(CollIdx);
    }
    
	// #endregion

	
	// #region IObjectServices


	public void GetMasterQuery(String[]SqlText,IDVariant MasterTableAlias,LinkedList ColAssignment)
    {
				
    }

	
	@Override
	public void GetValueSource(IDVariant SQLStmt,LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc)
		
	{  
		// Six SQL parts are joined in order. After part 2 the document's OnSQLQuery hook, called
		// with stage 2, can return an extra condition. If part 2 is empty, the condition is added
		// with " where "; otherwise it is added with " and ". For example, an empty part 2 plus
		// condition "X=1" gives " where X=1".
		String []SqlText=new String[6];
		
		// A null first part hands the whole statement to the base implementation.
		if (SqlText[0]==null) {
			super.GetValueSource(SQLStmt, ColAssignment, Coll,DummyDoc);
			return;
			}
		
		StringBuffer SQL=new StringBuffer();
		for (int i=0;i<6;i++) {
			if (SqlText[i]==null) {
				continue;
				}
			SQL.append(SqlText[i]);
			if (i==2) {
				 //Custom Where stmt
				IDVariant AddWC=new IDVariant();
				DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()),new IDVariant(2L),AddWC);
				if (AddWC.stringValue().length()>0) {
					 if (SqlText[i].length()==0) {
						SQL.append(" where ");
						}
					 else {
						SQL.append(" and ");
						}
					SQL.append(AddWC);
					}
				}
			  }
		 	SQLStmt.set(new IDVariant(SQL.toString()));	
		}


	public void InternalValidate(int Reason,IDVariant bError)
	{
		// Validation is handled entirely by MDOInit for the given reason code, with the error flag
		// written into bError.
		MDOInit.InternalValidate(this, Reason, bError);
	}	
    
	public String GetDBExpr(int PropIdx)
	{
		// No property maps to a database expression, so every index gets an empty string.
		return "";	
	}
	
	//#endregion

	public static APIURLResolution CreateAPIURLResolution() {
		return CreateAPIURLResolution(null,null);
	}
	public static APIURLResolution CreateAPIURLResolution(Object MainFrm,Object imdb) {
		return CreateAPIURLResolution(MainFrm,imdb,null);
	}
	/**
	 * When ClassName is set, the frame falls back to MainFrmCF, and the method returns null if
	 * both are null. A name without a dot is created by the application. A name with a dot is
	 * split at the last dot, so "a.b.Doc" looks up component "a.b" and creates "Doc". A missing
	 * component logs message 191 and returns null.
	 */
	public static APIURLResolution CreateAPIURLResolution(Object MainFrm,Object imdb,Object MainFrmCF) {
		
		APIURLResolution newobj=null;
		
		if (ClassName==null) {
			newobj=new APIURLResolution((MyWebEntryPoint)MainFrm,(IMDBObj)imdb);
			}
		else {
			if (MainFrm==null) {
				MainFrm=MainFrmCF;
				}
			if (MainFrm!=null) {
				IWebEntryPoint app=((IWebEntryPoint)MainFrm).GetApplication();
				if (ClassName.lastIndexOf('.')==-1) {
					newobj=(APIURLResolution)app.CreateDocument(ClassName);
					}
				else {
					String CompNameSpace=ClassName.substring(0,ClassName.lastIndexOf('.'));
					
					WebEntryPoint cmp=app.GetCompFromNameSpace(CompNameSpace);
					
					if (cmp!=null) {
						newobj=(APIURLResolution)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
				    	}
					else {
						 app.getDTTObj().AddMsg(1,"",191,"CreateAPIURLResolution","Can't find component "+CompNameSpace+" while handling APIURLResolution class factory");
						 app.getDTTObj().AddParameter("","","ClassName",ClassName);
						}
					}
				}
			}
			
		return newobj;
		}
	
	
	/**
	 * Synchronised setter; the new name affects every later factory call in the process.
	 */
	public static synchronized void SetClassName(String cn) {
		ClassName=cn;
		}
	
	
   /**
    * Changes the concept on a property of the shared metadata, locking only that property, so
    * every instance sees the new value.
    */
   public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept) {
		
	     DOMDObj MD = GetDOMD_APIURLResolution();
         DOMDProp MPR = MD.GetProp(PropIdx.intValue());

         synchronized (MPR) {
            MPR.Concept = Concept.stringValue();
			}
	   
   }
   
   

   /**
    * The form name comes from metadata and OnShow may replace it; an empty name opens no form and
    * returns null.
    */
   public WebForm Show(int OpenAs) {
		DOMDObj MD=GetMD();
		IDVariant ClassName=new IDVariant(MD.FormName);
		OnShow(ClassName);
		if (ClassName.stringValue().length()>0) {
			return WebForm.NewInstance((WebEntryPoint)GetMainFrm(),(IMDBObj)GetIMDB(),ClassName.stringValue(),OpenAs,this);
			}
		else {
			return null;
			}
		}
   public static boolean IsMyInstance(Object obj) {
	    return (obj instanceof APIURLResolution);
   		}
   
   public static String GetClassName(boolean FullName) {
	    // With FullName true this returns "OO.APIURLResolution". Otherwise, if
	    // Glb.ClassWithPackage is true, it removes the package name plus one dot and returns
	    // "APIURLResolution"; if not, it returns the full name.
	    return FullName ? APIURLResolution .class.getName() : Glb.ClassWithPackage(APIURLResolution.class) ? APIURLResolution.class.getName().substring(APIURLResolution.class.getPackage().getName().length() + 1) : APIURLResolution.class.getName();
   		}
   
/**
 * Passes an empty forced context, so the frame's CONTEXT decides the URL. The script text has "|1"
 * replaced by that URL and runs in the browser. Returns 0 on success, or -1 after the frame's
 * error object reports the exception.
 */
public static int setupOnlyOfficeAPILink(MyWebEntryPoint MainFrm,IMDBObj IMDB) {
   try {
   IDVariant v_OOAPIURL=null;
   v_OOAPIURL=computeOnlyOfficeApiUrl(new IDVariant(""), MainFrm,IMDB);

   IDVariant v_SCRITOBEEXEC=null;
   // Inject a script tag loading the API script into the page head
   v_SCRITOBEEXEC=IDL.FormatMessage(new IDVariant("var head = document.getElementsByTagName('head')[0];var script = document.createElement('script');script.type = 'text/javascript'; script.src = '|1'; head.appendChild(script);"),v_OOAPIURL);

   MainFrm.ExecuteOnClient(v_SCRITOBEEXEC.stringValue());
   return 0;
} catch (Exception _e) {
			MainFrm.ErrObj.ProcError("APIURLResolution","setupOnlyOfficeAPILink",_e);
			return -1;
			}
   }

public static IDVariant computeOnlyOfficeApiUrl(IDVariant forcedContext,MyWebEntryPoint MainFrm,IMDBObj IMDB) {
   try {
   IDVariant v_CONTEXT=null;
   // A non-empty forcedContext overrides the frame's CONTEXT setting.
   if (forcedContext.compareTo(new IDVariant(""), true) !=0)   {
      v_CONTEXT=forcedContext;
      }
   else      {
      v_CONTEXT=MainFrm.MainFrm.CONTEXT;
      }

   IDVariant v_ONLOFFAPIURL = new IDVariant(0,5);

   // The labelled loop acts as a breakable block and always exits after a single pass.
   ConstVariantAssigned:while( true ) {
    if (v_CONTEXT.equals( new IDVariant( "QVM" ) )) {
       IDVariant v_APPLICATIURL=null;
       v_APPLICATIURL=X.GetApplicationUrl(new IDVariant(0L),new IDVariant(0L),new IDVariant(""),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);

       // drop the last character
       v_APPLICATIURL=IDL.Left(v_APPLICATIURL,IDL.Sub(IDL.Length(v_APPLICATIURL),new IDVariant(1L)));

       // Strip 8080
       v_APPLICATIURL=IDL.Replace(v_APPLICATIURL,new IDVariant(":8080"),new IDVariant(""));
       
       IDVariant v_APPLICATNAME=null;
       v_APPLICATNAME=SH.rightUpToDelimiter(v_APPLICATIURL,new IDVariant("/"),new IDVariant(1L),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);

       IDVariant v_BASEURL=null;
       v_BASEURL=IDL.Replace(v_APPLICATIURL,v_APPLICATNAME,new IDVariant("")); 

       // A non-empty FORCEBASEURL replaces the computed base and gets a trailing slash.
       if (MainFrm.MainFrm.FORCEBASEURL.compareTo(new IDVariant(""), true) !=0)
       {
          v_BASEURL=IDL.Add(MainFrm.MainFrm.FORCEBASEURL,new IDVariant("/"));
       }

       v_ONLOFFAPIURL=IDL.Add(v_BASEURL,new IDVariant("nesooe"));
       break;
       }
    // Any context other than the two handled here leaves the initial value, and only the script
    // path below is appended to it.
    if (v_CONTEXT.equals( new IDVariant( "DEV_PC" ) )) {
       v_ONLOFFAPIURL = new IDVariant("http://127.0.0.1:8082");
    }
    break;
    }
    v_ONLOFFAPIURL=IDL.Add(v_ONLOFFAPIURL,new IDVariant("/web-apps/apps/api/documents/api.js"));
   return v_ONLOFFAPIURL;
} catch (Exception _e) {
			// Errors are reported through the frame, and an empty variant is returned.
			MainFrm.ErrObj.ProcError("APIURLResolution","computeOnlyOfficeApiUrl",_e);
			return new IDVariant();
			}
   }

public static IDVariant getConverterUrl(MyWebEntryPoint MainFrm,IMDBObj IMDB) {
   try {
   IDVariant v_RETURN = null;
   // A fixed local address; no frame or configuration data is used.
   v_RETURN = new IDVariant("http://127.0.0.1:8082/ConvertService.ashx");

   return v_RETURN;
} catch (Exception _e) {
			MainFrm.ErrObj.ProcError("APIURLResolution","getConverterUrl",_e);
			return new IDVariant();
			}
   }
//Returns the url to the local application to be used as a callback document saving

public static IDVariant getCallbackUrl(MyWebEntryPoint MainFrm,IMDBObj IMDB) {
   try {
   // Kept unchanged when CONTEXT is neither "QVM" nor "DEV_PC".
   IDVariant v_BASECALLBACK = new IDVariant(0,5);
   IDVariant v_ISLOCALE=null;
   v_ISLOCALE=new IDVariant(MainFrm.CONFIGURATIO.onlyOfficeForLocal());
   if (MainFrm.MainFrm.CONTEXT.equals(new IDVariant("QVM"),true)) {
       if (v_ISLOCALE.booleanValue()) {
          IDVariant v_APPLICATIURL=null;
          v_APPLICATIURL=X.GetApplicationUrl(new IDVariant(0L),new IDVariant(0L),new IDVariant(""),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
          
          IDVariant v_PARTTOBEREPL=null;
          v_PARTTOBEREPL=new IDVariant(v_APPLICATIURL);
          v_PARTTOBEREPL=IDL.Replace(v_PARTTOBEREPL,new IDVariant("https://"),new IDVariant(""));
          v_PARTTOBEREPL=IDL.Replace(v_PARTTOBEREPL,new IDVariant("http://"),new IDVariant(""));
          v_PARTTOBEREPL=SH.leftUpToDelimiter(v_PARTTOBEREPL,new IDVariant("/"),new IDVariant(1L),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
          
          IDVariant v_TOMCATADDRES=null;
          v_TOMCATADDRES=IDL.Add(MainFrm.CONFIGURATIO.getIP(),new IDVariant(":8080"));
          v_BASECALLBACK=IDL.Replace(v_APPLICATIURL,v_PARTTOBEREPL,v_TOMCATADDRES);
          v_BASECALLBACK=IDL.Replace(v_BASECALLBACK,new IDVariant("https://"),new IDVariant("http://"));
       }
       else       {
          // The non-local case uses the application URL unchanged.
          v_BASECALLBACK=X.GetApplicationUrl(new IDVariant(0L),new IDVariant(0L),new IDVariant(""),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
       }
    }
   // A separate check rather than an else; because CONTEXT can equal only one of the two values,
   // at most one of the branches runs.
   if (MainFrm.MainFrm.CONTEXT.equals(new IDVariant("DEV_PC"),true)) {
       // the host part of the current application url is replaced
       // by the configured IP address
       IDVariant v_CURREAPPLURL=null;
       v_CURREAPPLURL=X.GetApplicationUrl(new IDVariant(0L),new IDVariant(0L),new IDVariant(""),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
       
       IDVariant v_BASEURL=null;
       v_BASEURL=IDL.Replace(v_CURREAPPLURL,new IDVariant("https://"),new IDVariant(""));
       v_BASEURL=IDL.Replace(v_BASEURL,new IDVariant("http://"),new IDVariant(""));
       v_BASEURL=SH.leftUpToDelimiter(v_BASEURL,new IDVariant("/"),new IDVariant(1L),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
       
       IDVariant v_STRINTOBESUB=null;
       // Cutting at ":" leaves only the host name, so the port and path remain when the IP is
       // substituted.
       v_STRINTOBESUB=SH.leftUpToDelimiter(v_BASEURL,new IDVariant(":"),new IDVariant(1L),MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);

       IDVariant v_IPADDRESS=null;
       v_IPADDRESS=MainFrm.CONFIGURATIO.getIP();

       v_BASECALLBACK=IDL.Replace(v_CURREAPPLURL,v_STRINTOBESUB,v_IPADDRESS);
    }
   IDVariant v_CALLBACKURL=null;
   // The suffix is appended directly, with no separator inserted between it and the base.
   v_CALLBACKURL=IDL.FormatMessage(new IDVariant("|1OO/Callback"),v_BASECALLBACK);
   return v_CALLBACKURL;
} catch (Exception _e) {
			MainFrm.ErrObj.ProcError("APIURLResolution","getCallbackUrl",_e);
			return new IDVariant();
			}
   }



}
