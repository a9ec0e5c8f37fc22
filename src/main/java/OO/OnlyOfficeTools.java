/*
 * Static helpers that turn a file path or URL into a URL a document editor can load, check file
 * extensions and base64 content, and test whether the editor's API answers, caching a positive
 * answer for a while. Each helper takes the caller's MyWebEntryPoint for configuration, temp
 * folders and error reporting. ExposeFileToUrl exposes a local file by copying it, under a
 * GUID-derived prefix, into MainFrm.TempPath() and returning a URL ending in "temp/<name>"; it
 * picks ExposeFileFromQVM or ExposeFileFromLocalDevPcFilesystem from MainFrm.MainFrm.CONTEXT.
 * State shared across calls lives on MainFrm.MainFrm: FORCEBASEURL, filled by
 * populateForceBasedUrlVariable and read when building QVM URLs, and LACHDAFOAVSE, the time of the
 * last successful service check. The instance side is an IDDocument with no properties or
 * collections, built by CreateOnlyOfficeTools and bound to its frame and database object by
 * SetMainFrm.
 */
package OO;

import NESToolbox.DTH;
import NESToolbox.FH;
import NESToolbox.OSHandler;
import NESToolbox.SH;
import NESToolbox.X;

import com.progamma.GUID;
import com.progamma.IDConnection;
import com.progamma.IDL;
import com.progamma.IDMap;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
import com.progamma.VBFiles;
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

public class OnlyOfficeTools extends IDDocument
{
	/**
	 * Frame this document works in; SetMainFrm assigns it only while it is still null, so the
	 * first non-null frame stays for the object's life.
	 */
	private MyWebEntryPoint MainFrm;
	/**
	 * Database object passed to SetMainFrm; unlike MainFrm it is replaced whenever a larger one
	 * arrives.
	 */
	private IMDBObj IMDB;

	/**
	 * When non-null, CreateOnlyOfficeTools builds instances through the application's document
	 * factory instead of the constructor; set through SetClassName.
	 */
	private static String ClassName = null;

	public static int MAX_VARS = 0;
	public static int BASE_VARS = 0;
	public static int BASE_COLLS = 0;

	/**
	 * Empty hook: this class adds nothing to the in-memory database.
	 */
	public static void ImdbInit(IMDBObj IMDB)
	{
	}
	/**
	 * Metadata shared by every instance, built lazily by GetDOMD_OnlyOfficeTools.
	 */
	private static DOMDObj MDOOnlyOfficeTools;

	public OnlyOfficeTools()
	{
	}

	/**
	 * A null frame leaves the object unbound; SetMainFrm must be called before the frame-dependent
	 * getters return anything but null.
	 */
	public OnlyOfficeTools(MyWebEntryPoint w, IMDBObj imdb)
	{
		if (w != null)
			SetMainFrm(w, imdb);
	}

	public void SetMainFrm(Object mainfrm, Object imdb)
	{
		// Counts as a change only when the new object is non-null and either none is held yet or
		// its DBSize() is larger; an equal or smaller one is ignored.
		boolean IMDBChanged = imdb != null && (IMDB == null || ((IMDBObj)imdb).DBSize() > IMDB.DBSize());

		if (MainFrm == null || IMDBChanged)
		{
			if (MainFrm == null)
				MainFrm = (MyWebEntryPoint)mainfrm;

			IMDB = (IMDBObj)imdb;
			// aVars and MyMDOInit.Initialize run once per instance; later rebinds only refresh the
			// collections and the base class.
			if (aVars == null)
			{
				// Sized MAX_VARS + BASE_VARS, both 0 here, so the array is empty.
				aVars = new IDVariant[MAX_VARS + BASE_VARS];
				MyMDOInit.Initialize(this);
			}

			DOMDObj MD = GetMD();
			// Collection indexes run from 1 to GetNumColl(); with the metadata set to zero
			// collections the loop body does not run.
			for (int i = 1; i <= MD.GetNumColl(); i++)
			{
				IDCollection c = GetCollByIndex(i);
				c.set_MainFrm(MainFrm);
				c.set_imdb(imdb);
			}

			// The base class is told about the frame only after the collections are rebound, and
			// only when this call changed something.
			super.SetMainFrm(mainfrm, imdb);
		}
	}

	public Object GetMainFrm()
	{
		return MainFrm;
	}

	public IDDocHelper GetDocHelper()
	{
		if (MainFrm != null)
			return MainFrm.DocHelper;
		else
			return null;
	}

	public Object GetIMDB()
	{
		return IMDB;
	}

	public void RefreshUI()
	{
		if (MainFrm != null)
			MainFrm.set_RefreshUI(true);
	}

	public LinkedList GetModifiedList()
	{
		if (MainFrm != null)
			return MainFrm.DOModifiedList;
		else
			return null;
	}

	public HashMap GetSchemaCache()
	{
		if (MainFrm != null)
			return MainFrm.SchemaCache;
		else
			return null;
	}

	public IDConnection GetDBObj(boolean Open)
	{
		return super.GetDBObj(Open);
	}

	/**
	 * Synchronized so that concurrent first calls build a single metadata object; later calls
	 * return the cached one.
	 */
	static public synchronized DOMDObj GetDOMD_OnlyOfficeTools()
	{
		if (MDOOnlyOfficeTools != null) return MDOOnlyOfficeTools;
		MDOOnlyOfficeTools = new DOMDObj();
		MDOOnlyOfficeTools.ObjTag = "OnlyOfficeTools";
		MDOOnlyOfficeTools.ObjGUID = "1AEC9486-5F43-49DE-B44B-01A2D2E71457";
		MDOOnlyOfficeTools.UIName = "Only Office Tools";
		MDOOnlyOfficeTools.Services	= 0;
		MDOOnlyOfficeTools.BaseProps = 0;
		MDOOnlyOfficeTools.BaseOtherProps = 0;
		MDOOnlyOfficeTools.BaseColls = 0;
		MDOOnlyOfficeTools.SetNumProp(0);
		MDOOnlyOfficeTools.SetNumOtherProp(0);
		// Zero properties, other properties and collections: the document carries no data fields
		// of its own.
		MDOOnlyOfficeTools.SetNumColl(0);
		return MDOOnlyOfficeTools;
	}

	public DOMDObj GetMD()
	{
		DOMDObj md = GetDOMD_OnlyOfficeTools();
		// Runs on every GetMD call, not only when the metadata is first built, passing the current
		// frame, which may be null.
		IOTConnector.InitMetadata(GetMainFrm(), md);
		return md;
	}

	public DOMDObj GetMD(String ClassName)
	{
		try
		{
			// Any exception is logged to standard error and turned into a null result.
			return MyMDOInit.GetMetaData(ClassName);
		}
		catch (Exception ex)
		{
			System.err.println("[OnlyOfficeTools.GetMD] Exception while computing MetaData: " + ex);
			return null;
		}
	}

	public IDDocument CreateDocument(String ClassName)
	{
		try
		{
			// The local factory is tried first; the frame's factory is asked only when it returns
			// null and a frame is bound.
			IDDocument d = MyMDOInit.CreateDocument(ClassName);
			if (d == null && MainFrm != null)
				d = MainFrm.CreateDocument(ClassName);
			// If both factories yield null, this call throws, the catch logs the message and the
			// method returns null.
			d.SetMainFrm(MainFrm, IMDB);
			return d;
		}
		catch (Exception ex)
		{
			System.err.println("[OnlyOfficeTools.CreateDocument] Exception while creating document: " + ex);
			return null;
		}
	}

	public void InitDefaults()
	{
		super.InitDefaults();
	}

	public void Init() throws Exception
	{
		InitDefaults();
		MDOInit.Init(this);
	}

	public void SetPropByIndex(int Idx, IDVariant NewValue)
	{
		super.SetPropByIndex(Idx, NewValue);
	}

	public Object GetOtherPropByIndex(int Idx)
	{
		return super.GetOtherPropByIndex(Idx);
	}

	public void SetOtherPropByIndex(int Idx, Object NewValue)
	{
		super.SetOtherPropByIndex(Idx, NewValue);
	}

	public IDCollection GetCollByIndex(int Idx)
	{
		return super.GetCollByIndex(Idx);
	}

	public void GetMasterQuery(String[] SqlText,
							   IDVariant MasterTableAlias,
							   LinkedList ColAssignment)
	{
	}

	public void GetValueSource(IDVariant SQLStmt,
							   LinkedList ColAssignment,
							   IDCollection Coll,
							   IDDocument DummyDoc)
	{
		//Parts of the SQL statement see in GetMasterQuery
		String[] SqlText = new String[6];
		// SqlText is a fresh array here, so its first part is null and the base class builds the
		// statement.
		if (SqlText[0] == null)
		{
			super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
			return;
		}

		StringBuffer SQL = new StringBuffer();

		// The six parts are joined in order; index 2 is the where part, to which an extra clause
		// from DummyDoc.OnSQLQuery is added.
		for (int i = 0; i < 6; i++)
		{
			if (SqlText[i] != null)
			{
				SQL.append(SqlText[i]);
				if (i == 2) //Where part?
				{
					//Check for additional where clause
					IDVariant AddWC = new IDVariant();
					DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()),
										new IDVariant(2L),
										AddWC);
					if (AddWC.stringValue().length() > 0)
					{
						// An empty where part gets " where " before the extra clause, a non-empty
						// one gets " and ".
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

	public void InternalValidate(int Reason, IDVariant bError)
	{
		MDOInit.InternalValidate(this, Reason, bError);
	}

	public String GetDBExpr(int PropIdx)
	{
		//Override this method to define special conversions for Save/Update of VIRTUAL fields
		return "";
	}

	public static OnlyOfficeTools CreateOnlyOfficeTools()
	{
		return CreateOnlyOfficeTools(null, null);
	}

	public static OnlyOfficeTools CreateOnlyOfficeTools(Object mainfrm, Object imdb)
	{
		return CreateOnlyOfficeTools(mainfrm, imdb, null);
	}

	/**
	 * mainfrmCF is used only when mainfrm is null; with ClassName set and both null, no object is
	 * created and null is returned.
	 */
	public static OnlyOfficeTools CreateOnlyOfficeTools(Object mainfrm, Object imdb, Object mainfrmCF)
	{
		OnlyOfficeTools newobj = null;
		if (ClassName == null)
			newobj = new OnlyOfficeTools((MyWebEntryPoint)mainfrm, (IMDBObj)imdb);
		else
		{
			if (mainfrm == null)
				mainfrm = mainfrmCF;

			if (mainfrm != null)
			{
				IWebEntryPoint app = ((IWebEntryPoint)mainfrm).GetApplication();
				// A name without a dot is created by the application itself; "ns.Cls" asks the
				// component registered for "ns" to create "Cls".
				if (ClassName.lastIndexOf('.') == -1)
				{
					// The factory result is cast, so a factory that returns another document type
					// raises ClassCastException here.
					newobj = (OnlyOfficeTools)app.CreateDocument(ClassName);
				}
				else
				{
					String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
					WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
					if (cmp != null)
						newobj = (OnlyOfficeTools)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
					else
					{
						// A missing component is reported on the application's DTT object, with
						// ClassName added as a parameter, and null is returned.
						app.getDTTObj().AddMsg(1, "", 191, "CreateOnlyOfficeTools", "Can't find component "+CompNameSpace+" while handling OnlyOfficeTools class factory");
						app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
					}
				}
			}
		}
		return newobj;
	}

	public synchronized static void SetClassName(String cn)
	{
		ClassName = cn;
	}

	public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept)
	{
		// The concept is written into the static metadata, so it applies to every instance;
		// locking on the property object serializes writers.
		DOMDObj MD = GetDOMD_OnlyOfficeTools();
		DOMDProp MPR = MD.GetProp(PropIdx.intValue());
		synchronized(MPR)
		{
			MPR.Concept = Concept.stringValue();
		}
	}

	public WebForm Show(int OpenAs)
	{
		DOMDObj MD = GetMD();
		IDVariant ClassName = new IDVariant(MD.FormName);
		// OnShow may replace the form name; an empty name after it means no form is opened and
		// null is returned.
		OnShow(ClassName);
		if (ClassName.stringValue().length() > 0)
			return WebForm.NewInstance((WebEntryPoint)GetMainFrm(), (IMDBObj)GetIMDB(), ClassName.stringValue(), OpenAs, this);
		else return null;
	}

	public static boolean IsMyInstance(Object obj)
	{
		return obj instanceof OnlyOfficeTools;
	}

	public static String GetClassName(boolean FullName)
	{
		// With FullName false and a package present, "OO.OnlyOfficeTools" becomes
		// "OnlyOfficeTools".
		if (FullName)
			return OnlyOfficeTools.class.getName();
		else if (Glb.ClassWithPackage(OnlyOfficeTools.class))
			return OnlyOfficeTools.class.getName().substring(OnlyOfficeTools.class.getPackage().getName().length() + 1);
		else
			return OnlyOfficeTools.class.getName();
	}

	// Tells whether the editor can open files with the given extension

	public static boolean extensionIsSupportedByEditor(IDVariant extension, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			IDVariant v_ISSUPBYONLOF = new IDVariant(0, 1);
			// A null or empty extension skips every check and returns the initial value of
			// v_ISSUPBYONLOF.
			if ((extension.compareTo(new IDVariant(), true) != 0) && (extension.compareTo(new IDVariant(""), true) != 0))
			{
				IDVariant v_CLEANEEXTENS = null;
				// Lower-casing and removing "." let ".PDF", "pdf" and "PDF" all reach the
				// comparisons as "pdf".
				v_CLEANEEXTENS = IDL.Replace(IDL.Lower(extension), new IDVariant("."), new IDVariant(""));
				// All four groups set the same result, so an extension is supported when it
				// appears in any list; the grouping only splits presentation, spreadsheet,
				// fixed-layout and text formats.
				if ((v_CLEANEEXTENS.equals(new IDVariant("ppt"))) || (v_CLEANEEXTENS.equals(new IDVariant("odp"))) || (v_CLEANEEXTENS.equals(new IDVariant("pps"))) || (v_CLEANEEXTENS.equals(new IDVariant("sxi"))) || (v_CLEANEEXTENS.equals(new IDVariant("pptx"))))
				{
					v_ISSUPBYONLOF = new IDVariant(-1L);
				}
				else if ((v_CLEANEEXTENS.equals(new IDVariant("xls"))) || (v_CLEANEEXTENS.equals(new IDVariant("et"))) || (v_CLEANEEXTENS.equals(new IDVariant("ett"))) || (v_CLEANEEXTENS.equals(new IDVariant("fods"))) || (v_CLEANEEXTENS.equals(new IDVariant("ods"))) || (v_CLEANEEXTENS.equals(new IDVariant("sxc"))) || (v_CLEANEEXTENS.equals(new IDVariant("xlsb"))) || (v_CLEANEEXTENS.equals(new IDVariant("xlsm"))) || (v_CLEANEEXTENS.equals(new IDVariant("xlt"))) || (v_CLEANEEXTENS.equals(new IDVariant("xltm"))) || (v_CLEANEEXTENS.equals(new IDVariant("xltx"))) || (v_CLEANEEXTENS.equals(new IDVariant("csv"))) || (v_CLEANEEXTENS.equals(new IDVariant("xlsx"))))
				{
					v_ISSUPBYONLOF = new IDVariant(-1L);
				}
				else if ((v_CLEANEEXTENS.equals(new IDVariant("djvu"))) || (v_CLEANEEXTENS.equals(new IDVariant("docxf"))) || (v_CLEANEEXTENS.equals(new IDVariant("oform"))) || (v_CLEANEEXTENS.equals(new IDVariant("oxps"))) || (v_CLEANEEXTENS.equals(new IDVariant("xps"))) || (v_CLEANEEXTENS.equals(new IDVariant("pdf"))))
				{
					v_ISSUPBYONLOF = new IDVariant(-1L);
				}
				else if ((v_CLEANEEXTENS.equals(new IDVariant("rtf"))) || (v_CLEANEEXTENS.equals(new IDVariant("doc"))) || (v_CLEANEEXTENS.equals(new IDVariant("dot"))) || (v_CLEANEEXTENS.equals(new IDVariant("dotm"))) || (v_CLEANEEXTENS.equals(new IDVariant("epub"))) || (v_CLEANEEXTENS.equals(new IDVariant("fb2"))) || (v_CLEANEEXTENS.equals(new IDVariant("html"))) || (v_CLEANEEXTENS.equals(new IDVariant("htm"))) || (v_CLEANEEXTENS.equals(new IDVariant("ott"))) || (v_CLEANEEXTENS.equals(new IDVariant("txt"))) || (v_CLEANEEXTENS.equals(new IDVariant("xml"))) || (v_CLEANEEXTENS.equals(new IDVariant("docx"))) || (v_CLEANEEXTENS.equals(new IDVariant("odt"))))
				{
					v_ISSUPBYONLOF = new IDVariant(-1L);
				}
			}
			return v_ISSUPBYONLOF.booleanValue();
		}
		catch(Exception ex)
		{
			// Errors go to ErrObj and the extension is reported as unsupported.
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "extensionIsSupportedByEditor", ex);
			return false;
		}
	}

	// A blob here is a base64 string whose decoded content starts with "BLOB"

	public static boolean isBlob(IDVariant retrievedContent, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			IDVariant v_ISBLOB = new IDVariant(0, 1);
			// Content that is null, empty or shorter than 6 characters is not decoded and returns
			// the initial value.
			if ((retrievedContent.compareTo(new IDVariant(""), true) != 0) && (retrievedContent.compareTo(new IDVariant(), true) != 0) && (IDL.Length(retrievedContent).compareTo(new IDVariant(6L), true) >= 0))
			{
				try
				{
					//only the beginning of the content is decoded
					IDVariant v_RESIZESTRING = null;
					// 20 base64 characters decode to at most 15 bytes, enough for the 4-byte
					// prefix check.
					v_RESIZESTRING = IDL.Left(retrievedContent, new IDVariant(20L));
					IDVariant v_DECOCONTBASE = null;
					v_DECOCONTBASE = new IDVariant(IDL.Base64Decode(v_RESIZESTRING.stringValue()));
					// Example: content whose first 20 characters decode to bytes starting with
					// "BLOB" gives true; any other start gives false.
					v_ISBLOB = new IDVariant(IDL.Left(v_DECOCONTBASE, new IDVariant(4L)).equals(new IDVariant("BLOB"), true));
				}
				catch(Exception __ex)
				{
					// A decoding failure is only logged; v_ISBLOB keeps its initial value and the
					// method still returns normally.
					MainFrm.DTTObj.Add(new IDVariant("the retrieved string is not base64").stringValue(), new IDVariant(999L).intValue(), new IDVariant(3L).intValue());
				}
			}
			return v_ISBLOB.booleanValue();
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "isBlob", ex);
			return false;
		}
	}

	public static IDVariant computeUrl(IDVariant path, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//Trim the original path in order to delete the empty char from the begin and the end of the string
			IDVariant v_SIMPLIFIPATH = null;
			v_SIMPLIFIPATH = IDL.Trim(path, true, true);
			//the possible resulting url
			IDVariant v_RESULTINGURL = new IDVariant(0, 5);
			//check if the path it's already a url form
			IDVariant v_ISALREADYURL = null;
			v_ISALREADYURL = new IDVariant(IDL.Left(v_SIMPLIFIPATH, new IDVariant(4L)).equals(new IDVariant("http"), true));
			if (v_ISALREADYURL.booleanValue())
				v_RESULTINGURL = new IDVariant(v_SIMPLIFIPATH);
			else
				//the path is a physical path on a filesystem
				v_RESULTINGURL = ExposeFileToUrl(v_SIMPLIFIPATH, MainFrm, IMDB);
			v_RESULTINGURL = IDL.Trim(v_RESULTINGURL, true, true);
			return v_RESULTINGURL;
		}
		catch(Exception ex)
		{
			// Failures propagate as RuntimeException, so callers see "computeUrl - ExposeFileToUrl
			// - ..." when exposing the file failed.
			throw new RuntimeException("computeUrl - " + ex.getMessage(), ex);
		}
	}

	// A valid file url is not empty, starts with "http", contains a '.' and is longer than 9 chars

	public static boolean isValidFileURL(IDVariant fileUrl, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//Trim the original path in order to delete the empty char from the begin and the end of the string
			IDVariant v_SIMPLIFIEURL = null;
			v_SIMPLIFIEURL = IDL.Trim(fileUrl, true, true);
			IDVariant v_VALIDFILEURL = null;
			v_VALIDFILEURL = new IDVariant(((v_SIMPLIFIEURL.compareTo(new IDVariant(""), true) != 0 && !IDL.IsNull(v_SIMPLIFIEURL)) && ((IDL.Left(v_SIMPLIFIEURL, new IDVariant(4L)).equals(new IDVariant("http"), true)) && (IDL.Find(v_SIMPLIFIEURL, new IDVariant(".")).compareTo(new IDVariant(0L), true) > 0 && IDL.Length(v_SIMPLIFIEURL).compareTo(new IDVariant(9L), true) > 0))));
			return v_VALIDFILEURL.booleanValue();
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "isValidFileURL", ex);
			return false;
		}
	}

	public static IDVariant extractFileExtension(IDVariant path, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//Trim it for be safe
			IDVariant v_SIMPLIFIPATH = null;
			v_SIMPLIFIPATH = IDL.Trim(path, true, true);
			IDVariant v_FILEEXTENSIO = null;
			// Example: " C:/docs/Report.DOCX " is trimmed, the part after the "." is taken as
			// "DOCX" and then lowered to "docx".
			v_FILEEXTENSIO = SH.rightUpToDelimiter(v_SIMPLIFIPATH, new IDVariant("."), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			//lower case it and trim it to delete all empty space from both side of the string
			v_FILEEXTENSIO = IDL.Lower(v_FILEEXTENSIO);
			v_FILEEXTENSIO = IDL.Trim(v_FILEEXTENSIO, true, true);
			return v_FILEEXTENSIO;
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "extractFileExtension", ex);
			return new IDVariant();
		}
	}

	public static IDVariant computeComponentContext(MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//for now only the OS is considered
			IDVariant v_CONTEXT = new IDVariant(0, 5);
			// The OS string decides the context: "windows" maps to "DEV_PC", "linux" to "QVM", and
			// any other value leaves the initial value in v_CONTEXT.
			if (OSHandler.getOS(MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB).equals(new IDVariant("windows")))
			{
				v_CONTEXT = new IDVariant("DEV_PC");
			}
			else if (OSHandler.getOS(MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB).equals(new IDVariant("linux")))
			{
				v_CONTEXT = new IDVariant("QVM");
			}
			return v_CONTEXT;
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "computeComponentContext", ex);
			return new IDVariant();
		}
	}

	public static IDVariant ExposeFileFromLocalDevPcFilesystem(IDVariant path, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			IDVariant v_RESULTINGURL = new IDVariant(0, 5);
			//Clean the input string from the char '\' that must be replaced with the char '/'
			IDVariant v_CLEANEDPATH = null;
			// Backslashes become slashes first, so a Windows path such as "C:\\a\\b.docx" also
			// yields "b.docx" as the file name.
			v_CLEANEDPATH = IDL.Replace(path, new IDVariant("\\"), new IDVariant("/"));
			//get the source file name, that is the part after the last occurrence of the char '/'
			IDVariant v_SOURCEFILENA = null;
			v_SOURCEFILENA = SH.rightUpToDelimiter(v_CLEANEDPATH, new IDVariant("/"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			//build a manifest filename
			IDVariant v_MANIFILENAME = null;
			// A four-character prefix from a new GUID keeps copies of files with the same name
			// apart, e.g. "ab12_b.docx".
			v_MANIFILENAME = IDL.FormatMessage(new IDVariant("|1_|2"), IDL.Left(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())), new IDVariant(4L)), v_SOURCEFILENA);
			//resulting copied file path
			IDVariant v_RESUFILEPATH = null;
			v_RESUFILEPATH = IDL.FormatMessage(new IDVariant("|1/|2"), new IDVariant(MainFrm.TempPath()), v_MANIFILENAME);
			//manage the copy of the file
			try
			{
				// Called with the temp target first and the source path second.
				Glb.CopyFile(v_RESUFILEPATH.stringValue(), path.stringValue());
			}
			catch(Exception __ex)
			{
				// On a failed copy the error is logged and the initial URL value is returned
				// instead of a link to a missing file.
				MainFrm.DTTObj.Add(new IDVariant("Error copying the file in local").stringValue(), new IDVariant(999L).intValue(), new IDVariant(1L).intValue());
				//no url for a file that is not there
				return v_RESULTINGURL;
			}
			//get the url of application
			IDVariant v_CURREAPPLURL = null;
			v_CURREAPPLURL = X.GetApplicationUrl(new IDVariant(0L), new IDVariant(0L), new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			//	   delete the scheme  
			IDVariant v_BASEURL = null;
			v_BASEURL = IDL.Replace(v_CURREAPPLURL, new IDVariant("https://"), new IDVariant(""));
			v_BASEURL = IDL.Replace(v_BASEURL, new IDVariant("http://"), new IDVariant(""));
			//get the part before the first occurence of the char '/'
			v_BASEURL = SH.leftUpToDelimiter(v_BASEURL, new IDVariant("/"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			//get the part before the first occurence of the char ':'
			v_BASEURL = SH.leftUpToDelimiter(v_BASEURL, new IDVariant(":"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			//get the configured IP address
			IDVariant v_IPADDRESS = null;
			// The host text is replaced inside the full application URL, keeping scheme, port and
			// path, and "temp/<name>" is appended directly after that URL's last character.
			v_IPADDRESS = MainFrm.CONFIGURATIO.getIP();
			//replace the host of the application url with the configured IP
			v_RESULTINGURL = IDL.Replace(v_CURREAPPLURL, v_BASEURL, v_IPADDRESS);
			//set the url's parts that will reveal the resource
			v_RESULTINGURL = IDL.FormatMessage(new IDVariant("|1temp/|2"), v_RESULTINGURL, v_MANIFILENAME);
			return v_RESULTINGURL;
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "ExposeFileFromLocalDevPcFilesystem", ex);
			return new IDVariant();
		}
	}

	public static IDVariant ExposeFileFromQVM(IDVariant path, IDVariant forceLocalOnlyOffice, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			IDVariant v_RESULTINGURL = new IDVariant(0, 5);
			IDVariant v_FILENAME = new IDVariant(0, 5);
			IDVariant v_TMPFILENAME = null;
			// Only "/" is used as separator here, and an empty name after the last "/" is replaced
			// by five characters of a new GUID.
			v_TMPFILENAME = SH.rightUpToDelimiter(path, new IDVariant("/"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
			if (v_TMPFILENAME.equals(new IDVariant(""), true) || v_TMPFILENAME.equals(new IDVariant(), true))
				v_FILENAME = IDL.Left(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())), new IDVariant(5L));
			else
				v_FILENAME = new IDVariant(v_TMPFILENAME);
			IDVariant v_UNIQUEKEY = null;
			// A separate five-character GUID prefix makes the copied name unique in the temp
			// folder.
			v_UNIQUEKEY = IDL.Left(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())), new IDVariant(5L));
			IDVariant v_RENAMEFILENA = null;
			v_RENAMEFILENA = IDL.FormatMessage(new IDVariant("|1_|2"), v_UNIQUEKEY, v_FILENAME);
			IDVariant v_FILECOPIEDPA = null;
			v_FILECOPIEDPA = IDL.FormatMessage(new IDVariant("|1/|2"), new IDVariant(MainFrm.TempPath()), v_RENAMEFILENA);
			try
			{
				// A failed copy is only logged; the FileExists check below then decides whether
				// any URL is produced.
				Glb.CopyFile(v_FILECOPIEDPA.stringValue(), path.stringValue());
			}
			catch(Exception __ex)
			{
				MainFrm.DTTObj.Add(new IDVariant("Error copying the file in QVM").stringValue(), new IDVariant(999L).intValue(), new IDVariant(1L).intValue());
			}
			// When the copy is not present, the initial URL value is returned.
			if (VBFiles.FileExists(v_FILECOPIEDPA))
			{
				IDVariant v_BASEAPPURL = null;
				v_BASEAPPURL = new IDVariant("");
				IDVariant v_LOCAONLYOFFI = null;
				v_LOCAONLYOFFI = new IDVariant(MainFrm.CONFIGURATIO.onlyOfficeForLocal());
				//base url for all applications
				IDVariant v_APPLIBASEURL = null;
				v_APPLIBASEURL = X.GetApplicationUrl(new IDVariant(0L), new IDVariant(0L), new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
				//	   eliminate the last character '/'
				IDVariant v_CLEANEDURL = null;
				v_CLEANEDURL = IDL.Left(v_APPLIBASEURL, IDL.Sub(IDL.Length(v_APPLIBASEURL), new IDVariant(1L)));
				//the part after the last occurence of '/'
				IDVariant v_APPNAME = null;
				v_APPNAME = SH.rightUpToDelimiter(v_CLEANEDURL, new IDVariant("/"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
				// The configured local flag or the caller's force flag selects a URL built from
				// the configured IP on port 8080; otherwise the application URL is used. A
				// non-empty FORCEBASEURL then overrides both, and a missing trailing "/" is added
				// to the shared FORCEBASEURL itself, so the change persists for later calls.
				if (v_LOCAONLYOFFI.booleanValue() || forceLocalOnlyOffice.booleanValue())
				{
					//get the configured IP address
					IDVariant v_IPADDRESS = null;
					v_IPADDRESS = MainFrm.CONFIGURATIO.getIP();
					//	   build the url on the fly
					v_BASEAPPURL = IDL.FormatMessage(new IDVariant("http://|1:8080/|2/"), v_IPADDRESS, v_APPNAME);
				}
				else
					v_BASEAPPURL = X.GetApplicationUrl(new IDVariant(0L), new IDVariant(0L), new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
				//	   check if the forcebaseurl variable has been populated from the json file content
				if (MainFrm.MainFrm.FORCEBASEURL.compareTo(new IDVariant(""), true) != 0)
				{
					//	   check if it's terminated with the char /
					if (IDL.Right(MainFrm.MainFrm.FORCEBASEURL, new IDVariant(1L)).compareTo(new IDVariant("/"), true) != 0)
						MainFrm.MainFrm.FORCEBASEURL = IDL.Add(MainFrm.MainFrm.FORCEBASEURL, new IDVariant("/"));
					//	   override the base url of application
					v_BASEAPPURL = IDL.Add(MainFrm.MainFrm.FORCEBASEURL, v_APPNAME);
				}
				//	   if the url doesn't end with the char '/' add it
				v_BASEAPPURL = IDL.Right(v_BASEAPPURL, new IDVariant(1L)).compareTo(new IDVariant("/"), true) != 0 ? IDL.Add(v_BASEAPPURL, new IDVariant("/")) : v_BASEAPPURL;
				// Example: FORCEBASEURL "F" becomes "F/", plus app name gives "F/app", the slash
				// rule gives "F/app/", and the result is "F/app/temp/k1b2c_report.docx".
				v_RESULTINGURL = IDL.FormatMessage(new IDVariant("|1temp/|2"), v_BASEAPPURL, v_RENAMEFILENA);
			}
			return v_RESULTINGURL;
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "ExposeFileFromQVM", ex);
			return new IDVariant();
		}
	}

	// Copies the file into the temp folder of the application and returns the url that exposes it

	public static IDVariant ExposeFileToUrl(IDVariant path, MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			IDVariant v_RESULTINGURL = new IDVariant(0, 5);
			//a null or empty path is an error
			if ((IDL.IsNull(path) || path.equals(new IDVariant(""), true)))
				throw new Exception(new IDVariant(0L).stringValue() + " - " + new IDVariant("filepath is not valid (null or empty)"));
			IDVariant v_FILEEXISTS = null;
			v_FILEEXISTS = new IDVariant(0L);
			//verify that the file path exists
			v_FILEEXISTS = new IDVariant(VBFiles.FileExists(path));
			// A missing file is logged on DTTObj and also thrown, so callers get both the log
			// entry and the exception.
			if (!v_FILEEXISTS.booleanValue())
			{
				MainFrm.DTTObj.Add(IDL.FormatMessage(new IDVariant("File on path '|1' doesn't exists"), path).stringValue(), new IDVariant(999L).intValue(), new IDVariant(3L).intValue());
				throw new Exception(new IDVariant(0L).stringValue() + " - " + IDL.FormatMessage(new IDVariant("File on path '|1' doesn't exists"), path));
			}
			// Only a CONTEXT equal to "QVM" takes the QVM route, with the force-local flag off;
			// every other value, including an unset one, uses the local route.
			if (MainFrm.MainFrm.CONTEXT.equals(new IDVariant("QVM"), true))
			{
				v_RESULTINGURL = ExposeFileFromQVM(path, new IDVariant(0L), MainFrm, IMDB);
			}
			else
				v_RESULTINGURL = ExposeFileFromLocalDevPcFilesystem(path, MainFrm, IMDB);
			return v_RESULTINGURL;
		}
		catch(Exception ex)
		{
			throw new RuntimeException("ExposeFileToUrl - " + ex.getMessage(), ex);
		}
	}

	public static boolean isOnlyofficeServiceAvailable(MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//the date of the last successful check is stored in the component variable LACHDAFOAVSE
			IDVariant v_NEVECHECBEFO = null;
			// An unset LACHDAFOAVSE means no successful check has been recorded, which forces a
			// check.
			v_NEVECHECBEFO = new IDVariant(MainFrm.MainFrm.LACHDAFOAVSE.equals(new IDVariant(), true));
			//decide whether the service has to be checked now
			IDVariant v_MUSTCHECKNOW = null;
			// The request is skipped while the last success is younger than 10 units of "n"
			// according to DTH.isYoungerThan; during that window the service is reported
			// available.
			v_MUSTCHECKNOW = new IDVariant(!DTH.isYoungerThan(MainFrm.MainFrm.LACHDAFOAVSE, new IDVariant("n"), new IDVariant(10L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB) || v_NEVECHECBEFO.booleanValue());
			//define the service status variable
			IDVariant v_ONLYOFFIAVAI = new IDVariant(0, 1);
			if (v_MUSTCHECKNOW.booleanValue())
			{
				//compute the editor api url
				IDVariant v_EDITORAPIURL = null;
				v_EDITORAPIURL = APIURLResolution.computeOnlyOfficeApiUrl(new IDVariant(""), MainFrm, IMDB);
				IDMap v_DATA = null;
				v_DATA = new IDMap();
				// The request is a GET with ID_TIMEOUT set to 10, so an unreachable service fails
				// the request instead of blocking the caller indefinitely.
				v_DATA.set_Value(new IDVariant("ID_TIMEOUT"), new IDVariant(10L));
				v_DATA.set_Value(new IDVariant("ID_TYPE"), new IDVariant("GET"));
				try
				{
					IDVariant v_RESPONSE = null;
					v_RESPONSE = IDL.HttpRequest(MainFrm, v_EDITORAPIURL, v_DATA);
					if (((v_RESPONSE.compareTo(new IDVariant(""), true) != 0 && v_RESPONSE.compareTo(new IDVariant(), true) != 0) && IDL.Length(v_RESPONSE).compareTo(new IDVariant(8L), true) > 0))
					{
						IDVariant v_BLOBJSPART = null;
						// Eight base64 characters decode to six bytes, which must equal "BLOBjs"
						// for the service to count as available.
						v_BLOBJSPART = new IDVariant(IDL.Base64Decode(IDL.Left(v_RESPONSE, new IDVariant(8L)).stringValue()));
						v_ONLYOFFIAVAI = new IDVariant(v_BLOBJSPART.equals(new IDVariant("BLOBjs"), true));
					}
				}
				catch(Exception __ex)
				{
					//the editor is not reachable
				}
				// Only a success refreshes the timestamp; after a failure the next call checks
				// again.
				if (v_ONLYOFFIAVAI.booleanValue())
					//remember when the service was last found available
					MainFrm.MainFrm.LACHDAFOAVSE = IDL.Now();
			}
			else
				//the service is known to be available
				v_ONLYOFFIAVAI = new IDVariant(-1L);
			return v_ONLYOFFIAVAI.booleanValue();
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "isOnlyofficeServiceAvailable", ex);
			return false;
		}
	}

	public static int populateForceBasedUrlVariable(MyWebEntryPoint MainFrm, IMDBObj IMDB)
	{
		try
		{
			//	   a forceExposedUrl.json file in the installation folder overrides the base url
			//	   used to expose files
			IDVariant v_JSONFILEPATH = null;
			// The file is looked up as RealPath + separator + "forceExposedUrl.json" in the
			// installation folder.
			v_JSONFILEPATH = IDL.Add(IDL.Add(new IDVariant(MainFrm.RealPath), FH.getSeparator(MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB)), new IDVariant("forceExposedUrl.json"));
			if (VBFiles.FileExists(v_JSONFILEPATH))
			{
				//	   if the file exists read it
				FH v_FH = null;
				v_FH = FH.Create(v_JSONFILEPATH, new IDVariant(""), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
				//	   read file content
				IDVariant v_FILECONTENT = null;
				v_FILECONTENT = v_FH.contentToString(new IDVariant(0L));
				//	   populate the global variable 
				MainFrm.MainFrm.FORCEBASEURL = new IDVariant(v_FILECONTENT);
			}
			// Returns 0 both when the file was read and when it is absent; an absent file leaves
			// FORCEBASEURL unchanged. Errors return -1.
			return 0;
		}
		catch(Exception ex)
		{
			MainFrm.ErrObj.ProcError("OnlyOfficeTools", "populateForceBasedUrlVariable", ex);
			return -1;
		}
	}
}
