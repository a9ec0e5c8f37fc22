/*
 * Sets up a document object that plugs into the host's web entry point and in-memory database, and
 * offers static helpers that convert a file through an HTTP converter API. A conversion runs from
 * ConvertFileToFile or ConvertFileToBlob into ConvertFile, which builds a ConvertRequest, posts it
 * through callApi and wraps the answer in a ConvertResponse. Metadata lives in one static DOMDObj
 * that all instances share and that is built on first use. CreateApiHandler uses the static
 * ClassName to choose between direct construction and the application's document factory. An
 * instance is bound to its main frame and database through SetMainFrm before its collections and
 * accessors are useful.
 */
package OO;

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

public class ApiHandler extends IDDocument {

	/**
	 * Assigned once by SetMainFrm and never replaced; it supplies DocHelper, DOModifiedList and
	 * SchemaCache, so those accessors return null until it is set.
	 */
	private MyWebEntryPoint MainFrm;
	/**
	 * Replaced whenever SetMainFrm receives a database whose DBSize is larger than the current
	 * one.
	 */
	private IMDBObj IMDB;


	/**
	 * When null, CreateApiHandler builds this class directly; otherwise the name goes to a
	 * factory, and any text before its last dot is read as a component namespace.
	 */
	private static String ClassName = null;


	/**
	 * MAX_VARS plus BASE_VARS gives the length of the aVars array created in SetMainFrm; with both
	 * at 0 that array is empty.
	 */
	public static int MAX_VARS = 0;
	public static int BASE_VARS = 0;
	public static int BASE_COLLS = 0;


	/**
	 * Shared metadata cache, filled lazily by GetDOMD_ApiHandler and then reused by every
	 * instance.
	 */
	private static DOMDObj MDOApiHandler;

	public static void ImdbInit(IMDBObj imdb) {
	}

	public ApiHandler() {
		// Default Constructor
	}

	/**
	 * With a null MainFrm the object stays unbound until SetMainFrm is called.
	 */
	public ApiHandler(MyWebEntryPoint MainFrm, IMDBObj imdb) {
		if (MainFrm != null) {
			SetMainFrm(MainFrm, imdb);
		}
	}

	public void SetMainFrm(Object MainFrm, Object imdb) {
		// The database counts as changed only if the new one is non-null and either none is held
		// yet or its DBSize is strictly larger; for example, current size 10 and new size 10 gives
		// false, so once a frame is bound the call does nothing.
		boolean IMDBChanged = (imdb != null) && (IMDB == null || ((IMDBObj)imdb).DBSize() > IMDB.DBSize());
		if (this.MainFrm == null || IMDBChanged) {
			if (this.MainFrm == null)
				this.MainFrm = (MyWebEntryPoint)MainFrm;
			this.IMDB = (IMDBObj)imdb;

			/*
			 * Check if we have created the variables in this object
			 */
			if (aVars == null) {
				// Created only once and before MyMDOInit.Initialize, so the initializer has an
				// array to fill.
				aVars = new IDVariant[MAX_VARS + BASE_VARS];
				MyMDOInit.Initialize(this);
			}
			DOMDObj MD = GetMD();
			// Collections are numbered from 1 to GetNumColl; this metadata declares 0 collections,
			// so the loop body is skipped.
			for (int i = 1; i <= MD.GetNumColl(); i++) {
				IDCollection c = GetCollByIndex(i);
				c.set_MainFrm(this.MainFrm);
				c.set_imdb(imdb);
			}
			// The base class is told about the frame only after every collection has been wired.
			super.SetMainFrm(MainFrm, imdb);
		}
	}

	public Object GetMainFrm() {
		return MainFrm;
	}

	public IDDocHelper GetDocHelper() {
		if (MainFrm != null) {
			return MainFrm.DocHelper;
		}
		return null;
	}

	public Object GetIMDB() {
		return IMDB;
	}

	public void RefreshUI() {
		if (MainFrm != null) {
			MainFrm.set_RefreshUI(true);
		}
	}

	public LinkedList GetModifiedList() {
		if (MainFrm != null) {
			return MainFrm.DOModifiedList;
		}
		return null;
	}

	public HashMap GetSchemaCache() {
		if (MainFrm != null) {
			return MainFrm.SchemaCache;
		}
		return null;
	}

	public IDConnection GetDBObj(boolean Open) {
		return super.GetDBObj(Open);
	}

	/**
	 * Synchronized so that concurrent first callers cannot each build their own metadata object.
	 */
	public synchronized static DOMDObj GetDOMD_ApiHandler() {
		/* Metadata is built only once */
		if (MDOApiHandler != null)
			return MDOApiHandler;

		MDOApiHandler = new DOMDObj();
		MDOApiHandler.ObjTag = "ApiHandler";
		MDOApiHandler.ObjGUID = "F8C72769-BE0B-45ED-872C-2C0D45A41C00";
		MDOApiHandler.UIName = "Api Handler";
		MDOApiHandler.Services = 0;
		MDOApiHandler.BaseProps = 0;
		MDOApiHandler.BaseOtherProps = 0;
		MDOApiHandler.BaseColls = 0;

		/* Property definitions (global properties) */
		MDOApiHandler.SetNumProp(0);

		/* Other property definitions */
		MDOApiHandler.SetNumOtherProp(0);

		/* Collection definitions (global collections) */
		MDOApiHandler.SetNumColl(0);

		return MDOApiHandler;
	}

	public DOMDObj GetMD() {
		DOMDObj md = GetDOMD_ApiHandler();
		// InitMetadata runs on every call and acts on the shared cached object, not on a copy.
		IOTConnector.InitMetadata(GetMainFrm(), md);
		return md;
	}

	public DOMDObj GetMD(String ClassName) {
		// Any exception is printed to stderr and turned into a null result.
		try {
			return MyMDOInit.GetMetaData(ClassName);
		} catch (Exception e) {
			System.err.println("[ApiHandler.GetMD] Exception while computing MetaData: " + e);
			return null;
		}
	}

	public IDDocument CreateDocument(String ClassName) {
		try {
			// The local initializer is tried first; the main frame's factory is the fallback, and
			// any exception on the way yields null after a stderr message.
			IDDocument d = MyMDOInit.CreateDocument(ClassName);
			if (d == null && MainFrm != null) {
				d = MainFrm.CreateDocument(ClassName);
			}
			d.SetMainFrm(MainFrm, IMDB);
			return d;
		} catch (Exception e) {
			System.err.println("[ApiHandler.CreateDocument] Exception while creating document: " + e);
		}
		return null;
	}

	public void InitDefaults(){
		super.InitDefaults();
	}

	public void Init() throws Exception {
		// Defaults are applied before MDOInit.Init so that it works on initialized state.
		InitDefaults();
		MDOInit.Init(this);
	}

	public void SetPropByIndex(int Idx, IDVariant NewValue) {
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

	public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment) {
	}

	public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc) {
		String[] SqlText = new String[6];
		if (SqlText[0] == null) {
			super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
		} else {
			StringBuffer SQL = new StringBuffer();
			for (int i = 0; i < 6; i++) {
				if (SqlText[i] != null) {
					SQL.append(SqlText[i]);
					if (i == 2) {
						IDVariant AddWC = new IDVariant();
						DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC);
						if (AddWC.stringValue().length() > 0) {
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
	}

	public void InternalValidate(int Reason, IDVariant bError) {
		MDOInit.InternalValidate(this, Reason, bError);
	}


	public String GetDBExpr(int PropIdx) {
		// Gives an empty expression for every property index.
		return "";
	}

	public static ApiHandler CreateApiHandler() {
		return CreateApiHandler(null, null);
	}

	public static ApiHandler CreateApiHandler(Object mainfrm, Object imdb) {
		return CreateApiHandler(mainfrm, imdb, null);
	}

	/**
	 * mainfrmCF is used only when a ClassName is set and mainfrm is null; if both are null, the
	 * result is null.
	 */
	public static ApiHandler CreateApiHandler(Object mainfrm, Object imdb, Object mainfrmCF) {
		ApiHandler newobj = null;
		/* If default class is requested, create that one */
		if (ClassName == null) {
			newobj = new ApiHandler((MyWebEntryPoint)mainfrm, (IMDBObj)imdb);
		}
		else { // create the requested class through the factory
			if (mainfrm == null) {
				mainfrm = mainfrmCF;
			}
			if (mainfrm != null) {
				IWebEntryPoint app = ((IWebEntryPoint)mainfrm).GetApplication();
				// A name with no dot, such as "Handler", goes to the application; for
				// "Comp.Handler", component "Comp" is asked to create "Handler".
				if (ClassName.lastIndexOf('.') == -1) {
					newobj = (ApiHandler)app.CreateDocument(ClassName);
				}
				else {
					/*
					 * Class name is qualified with the component namespace: create it through that component
					 */
					String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
					WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
					if (cmp != null) {
						newobj = (ApiHandler)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
					}
					else {
						// An unknown component is reported on the application's message object
						// together with the requested class name, and the method returns null.
						app.getDTTObj().AddMsg(1, "", 191, "CreateApiHandler", "Can't find component " + CompNameSpace + " while handling ApiHandler class factory");
						app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
					}
				}
			}
		}
		return newobj;
	}

	public static synchronized void SetClassName(String cn) {
		ClassName = cn;
	}


	/**
	 * The property descriptor belongs to the static metadata, so the concept changes for all
	 * instances; locking on the descriptor serializes concurrent writers.
	 */
	public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept) {
		DOMDObj MD = GetDOMD_ApiHandler();
		DOMDProp MPR = MD.GetProp(PropIdx.intValue());
		synchronized (MPR) {
			MPR.Concept = Concept.stringValue();
		}
	}
	public WebForm Show(int OpenAs) {
		DOMDObj MD = this.GetMD();
		IDVariant ClassName = new IDVariant(MD.FormName);
		// OnShow may rewrite the form name held in the variant; an empty name means no form is
		// opened and null is returned.
		OnShow(ClassName);
		if (ClassName.stringValue().length() > 0)
			return WebForm.NewInstance((WebEntryPoint)GetMainFrm(), (IMDBObj)GetIMDB(), ClassName.stringValue(), OpenAs, this);
		else
			return null;
	}

	public static boolean IsMyInstance(Object obj) {
		return obj instanceof ApiHandler;
	}

	public static String GetClassName(boolean FullName) {
		// Parsed as FullName ? full : (ClassWithPackage ? short : full); the short form strips the
		// package name plus its dot, so "OO.ApiHandler" becomes "ApiHandler".
		return FullName ? ApiHandler.class.getName() : Glb.ClassWithPackage(ApiHandler.class) ?
				ApiHandler.class.getName().substring(ApiHandler.class.getPackage().getName().length() + 1) : ApiHandler.class.getName();
	}

	/**
	 * Requests "output_as_file" mode and returns the path of the result file; any failure is
	 * rethrown with the method name prefixed to the message.
	 */
	public static IDVariant ConvertFileToFile (IDVariant sourceFilePath, IDVariant convertToType, IDVariant outputFileName, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			ConvertResponse response = null;
			{
				response = ApiHandler.ConvertFile(sourceFilePath, convertToType, outputFileName, new IDVariant("output_as_file"), MainFrm, IMDB);
			}
			return response.getRESUFILEPATH();		
		}
		catch (Exception e) {
			throw new RuntimeException("ConvertFileToFile" + " - " + e.getMessage(), e);
		}
	}
	

	/**
	 * Same flow as ConvertFileToFile, but in "output_as_content" mode it returns the converted
	 * content as a blob.
	 */
	public static IDVariant ConvertFileToBlob (IDVariant sourceFilePath, IDVariant convertToType, IDVariant outputFileName, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			ConvertResponse response = null;
			{
				response = ApiHandler.ConvertFile(sourceFilePath, convertToType, outputFileName, new IDVariant("output_as_content"), MainFrm, IMDB);
			}
			return response.getRESULTBLOB();		
		}
		catch (Exception e) {
			throw new RuntimeException("ConvertFileToBlob" + " - " + e.getMessage(), e);
		}
	}
	
	
	//----------------------------------------------------------------------------------------------------
	///
	// ConvertFile
	//
	/// Builds a ConvertRequest from the source file path, the desired format, the output mode and the
	/// name of the resulting file, sends it to the converter API and returns the ConvertResponse built
	/// from the API answer. The output mode is "output_as_file" or "output_as_content".
	///
	/// @param sourceFilePath - path of the source file
	/// @param convertToType - desired format
	/// @param outputFileName - name for the resulting file
	/// @param convertionResultType - output mode (output_as_file, output_as_content)
	///
	/// @return The ConvertResponse object.
	// 
	private static ConvertResponse ConvertFile(IDVariant sourceFilePath, IDVariant convertToType, IDVariant outputFileName, IDVariant convertionResultType, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			ConvertRequest request = null;
			// The order matters: the request must exist before callApi can send its body, and
			// ConvertResponse.create needs both the raw answer and the original request.
			request = ConvertRequest.create(sourceFilePath, convertToType, convertionResultType, outputFileName, MainFrm, IMDB);
			IDVariant apiResponse = null;
			apiResponse = ApiHandler.callApi(request, MainFrm, IMDB);
			ConvertResponse response = null;
			response = ConvertResponse.create(apiResponse, request, MainFrm, IMDB);
			return response;
		}
		catch (Exception e) {
			throw new RuntimeException("ConvertFile" + " - " + e.getMessage(), e);
		}	// End Catch
	}
	
	
	//----------------------------------------------------------------------------------------------------
	///
	// callApi
	//
	/// Resolves the converter URL through APIURLResolution and sends the request body of the given
	/// ConvertRequest with IDL.HttpRequest, returning the HTTP response.
	///
	/// @param request - the conversion request.
	///
	/// @return The response of the HTTP request.
	// 
	private static IDVariant callApi(ConvertRequest request, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			IDVariant url = null;
			// The converter URL is resolved again on each call rather than cached.
			url = APIURLResolution.getConverterUrl(MainFrm, IMDB);
			IDVariant result = new IDVariant(0, 5);
			// Only the prepared REQUESTBODY is sent; the HTTP result replaces the empty variant
			// created on the line above.
			result = IDL.HttpRequest(MainFrm, url, request.REQUESTBODY);
			return result;
		}
		catch (Exception e) {
			throw new RuntimeException("callApi" + " - " + e.getMessage(), e);
		}	// End Catch
	}
	
		
}
