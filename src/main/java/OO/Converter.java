/*
 * Holds a document class with no properties or collections of its own, plus static helpers, one of
 * which converts a file by first checking a service through OnlyOfficeTools and then calling
 * ApiHandler. Its metadata is built lazily and cached in a static field. Instances are bound to a
 * web entry point and an in-memory database through SetMainFrm, which passes both on to each
 * collection and then to the superclass. Instances can be made directly or through a class factory
 * chosen by SetClassName.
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
import com.progamma.doc.MDOInit;
import com.progamma.is.Glb;
import com.progamma.is.WebEntryPoint;
import com.progamma.is.WebForm;

import java.util.HashMap;
import java.util.LinkedList;

public class Converter extends IDDocument {

	// Globals
	private MyWebEntryPoint MainFrm;
	private IMDBObj IMDB;
	/**
	 * Name used by the class factory; while it is null, CreateConverter calls the constructor
	 * directly.
	 */
	private static String ClassName = null;
	public static int MAX_VARS = 0;
	public static int BASE_VARS = 0;
	public static int BASE_COLLS = 0;
	private static DOMDObj MDOConverter;

	public static void ImdbInit(IMDBObj IMDB) {
	}

	public Converter() {
	}

	public Converter(MyWebEntryPoint w, IMDBObj imdb) {
		if (w != null)
			SetMainFrm(w, imdb);
	}

	@Override
	public void SetMainFrm(Object mainfrm, Object imdb) {
		// First time, or IMDB changed
		boolean IMDBChanged = imdb != null && (IMDB == null || ((IMDBObj) imdb).DBSize() > IMDB.DBSize());
		if (MainFrm == null || IMDBChanged) {
			// The entry point is kept from the first call; later calls only replace the database.
			if (MainFrm == null)
				MainFrm = (MyWebEntryPoint) mainfrm;
			IMDB = (IMDBObj) imdb;

			// Object deserialization - Init variables array
			if (aVars == null) {
				// The array is allocated once, so later rebinding keeps existing variable values.
				aVars = new IDVariant[MAX_VARS + BASE_VARS];
				MyMDOInit.Initialize(this);
			}

			// propagate to collections
			DOMDObj MD = GetMD();
			// Collections are indexed from 1, and each is bound before the superclass sees the new
			// objects.
			for (int i = 1; i <= MD.GetNumColl(); i++) {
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

	public IDDocHelper GetDocHelper() {
		if (MainFrm != null)
			return MainFrm.DocHelper;
		else
			return null;
	}

	public Object GetIMDB() {
		return IMDB;
	}

	public void RefreshUI() {
		if (MainFrm != null)
			MainFrm.set_RefreshUI(true);
	}

	public LinkedList GetModifiedList() {
		if (MainFrm != null)
			return MainFrm.DOModifiedList;
		else
			return null;
	}

	public HashMap GetSchemaCache() {
		if (MainFrm != null)
			return MainFrm.SchemaCache;
		else
			return null;
	}

	@Override
	public IDConnection GetDBObj(boolean Open) {
		return super.GetDBObj(Open);
	}

	// Metadata functions
	public synchronized static DOMDObj GetDOMD_Converter() {
		// Built once and shared by all instances; the method is synchronized so two threads cannot
		// both build it.
		if (MDOConverter != null)
			return MDOConverter;
		else {
			MDOConverter = new DOMDObj();
			MDOConverter.ObjTag = "Converter";
			MDOConverter.ObjGUID = "3699A809-D788-401C-BDA1-51F9072C51BF";
			MDOConverter.UIName = "Converter";
			MDOConverter.Services = 0; // No Master Services

			MDOConverter.BaseProps = 0;
			MDOConverter.BaseOtherProps = 0;
			MDOConverter.BaseColls = 0;

			// This metadata declares zero properties, zero other properties and zero collections.
			MDOConverter.SetNumProp(0);

			// Other Props
			MDOConverter.SetNumOtherProp(0);

			// Collections
			MDOConverter.SetNumColl(0);

			return MDOConverter;
		}
	}

	public DOMDObj GetMD() {
		DOMDObj md = GetDOMD_Converter();
		IOTConnector.InitMetadata(GetMainFrm(), md);
		return md;
	}

	public DOMDObj GetMD(String ClassName) {
		try {
			return MyMDOInit.GetMetaData(ClassName);
		} catch (Exception e) {
			System.err.println("[Converter.GetMD] Exception while computing MetaData: " + e);
			return null;
		}
	}

	public IDDocument CreateDocument(String ClassName) {
		try {
			IDDocument d = null;
			d = MyMDOInit.CreateDocument(ClassName);
			// Falls back to the entry point only when the first factory yields null; if both yield
			// null, SetMainFrm throws, the catch logs it and null is returned.
			if (d == null && MainFrm != null)
				d = MainFrm.CreateDocument(ClassName);
			d.SetMainFrm(MainFrm, IMDB);
			return d;
		} catch (Exception e) {
			System.err.println("[Converter.CreateDocument] Exception while creating document: " + e);
			return null;
		}
	}

	@Override
	public void InitDefaults() {
		super.InitDefaults();
	}

	@Override
	public void Init() throws Exception {
		InitDefaults();
		MDOInit.Init(this);
	}

	@Override
	public void SetPropByIndex(int Idx, IDVariant NewValue) {
		super.SetPropByIndex(Idx, NewValue);
	}

	@Override
	public Object GetOtherPropByIndex(int Idx) {
		return super.GetOtherPropByIndex(Idx);
	}

	@Override
	public void SetOtherPropByIndex(int Idx, Object NewValue) {
		super.SetOtherPropByIndex(Idx, NewValue);
	}

	@Override
	public IDCollection GetCollByIndex(int Idx) {
		return super.GetCollByIndex(Idx);
	}

	public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment) {
	}

	@Override
	public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc) {
		// Each element of a new String array starts as null, so SqlText[0] is null here and the
		// superclass builds the statement.
		String SqlText[] = new String[6];

		if (SqlText[0] == null)
			super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
		else {
			StringBuffer SQL = new StringBuffer();

			for (int i = 0; i < 6; i++)
				if (SqlText[i] != null) {
					SQL.append(SqlText[i]);
					if (i == 2) // add where condition by ask the document
					{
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
			SQLStmt.set(new IDVariant(SQL.toString()));
		}
	}

	public void InternalValidate(int Reason, IDVariant bError) {
		MDOInit.InternalValidate(this, Reason, bError);
	}

	public String GetDBExpr(int PropIdx) {
		return "";
	}

	// FACTORIES AND STATIC FUNCTIONS
	public static Converter CreateConverter() {
		return CreateConverter(null, null);
	}

	public static Converter CreateConverter(Object mainfrm, Object imdb) {
		return CreateConverter(mainfrm, imdb, null);
	}

	public static Converter CreateConverter(Object mainfrm, Object imdb, Object mainfrmCF)
	// Create Converter as a free standing object
	// Takes into account any component factory set
	{
		Converter newobj = null;
		// Without a factory name, a null mainfrm still gives a Converter, since the constructor
		// skips binding for a null entry point.
		if (ClassName == null) {
			newobj = new Converter((MyWebEntryPoint) mainfrm, (IMDBObj) imdb);
		} else // handle class factory
		{
			// The component-factory entry point is used only when no main entry point was passed;
			// if both are null, null is returned.
			if (mainfrm == null)
				mainfrm = mainfrmCF;
			if (mainfrm != null) {
				IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
				if (ClassName.lastIndexOf('.') == -1)
					newobj = (Converter) app.CreateDocument(ClassName);
				else // find the right component
				{
					// For a name such as "Comp.Cls", the namespace is "Comp" and the document
					// created in that component is "Cls".
					String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
					WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
					if (cmp != null)
						newobj = (Converter) cmp
								.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
					else {
						// When the component is missing, the message and the class name are
						// recorded and null is returned.
						app.getDTTObj().AddMsg(1, "",
								191, "CreateConverter", "Can't find component "
										+ CompNameSpace + " while handling Converter class factory");
						app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
					}
				}
			}
		}
		return newobj;
	}

	public synchronized static void SetClassName(String cn) {
		ClassName = cn;
	}

	public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept) {
		DOMDObj MD = GetDOMD_Converter();
		DOMDProp MPR = MD.GetProp(PropIdx.intValue());
		// Locks the single property metadata object, since the metadata is shared by all
		// instances.
		synchronized (MPR) {
			MPR.Concept = Concept.stringValue();
		}
	}

	public WebForm Show(int OpenAs) {
		DOMDObj MD = GetMD();
		IDVariant ClassName = new IDVariant(MD.FormName);
		// OnShow may change the form name; an empty name means no form is opened and null is
		// returned.
		OnShow(ClassName);
		if (ClassName.stringValue().length() > 0)
			return WebForm.NewInstance((WebEntryPoint) GetMainFrm(), (IMDBObj) GetIMDB(), ClassName.stringValue(),
					OpenAs, this);
		else
			return null;
	}

	public static boolean IsMyInstance(Object obj)
	// General Meta-data function
	{
		return (obj instanceof Converter);
	}

	public static String GetClassName(boolean FullName)
	// General Meta-data function
	{
		// With FullName true this gives "OO.Converter"; with false and a package present, the
		// package and its dot are cut off, giving "Converter".
		return FullName ? Converter.class.getName() :
				Glb.ClassWithPackage(Converter.class)
						? Converter.class.getName().substring(Converter.class.getPackage().getName().length() + 1)
						: Converter.class.getName();
	}

	public static IDVariant Convert(IDVariant sourceFilePath, IDVariant toType, IDVariant filename,
			IDVariant convertionResultType, IDVariant success, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			// An empty result type defaults to file output; any other value than "output_as_file"
			// selects blob output.
			if (convertionResultType.equals(new IDVariant(""), true))
				convertionResultType = new IDVariant("output_as_file");

			IDVariant result = new IDVariant(0, 5);
			IDVariant isOoServiceAvailable = null;
			// The service is checked before every conversion; when it is unavailable the result is
			// a fixed message rather than an exception.
			isOoServiceAvailable = new IDVariant(OnlyOfficeTools.isOnlyofficeServiceAvailable(MainFrm, IMDB));

			if (isOoServiceAvailable.booleanValue()) {
				try {

					if (convertionResultType.equals(new IDVariant("output_as_file"), true))
						result = ApiHandler.ConvertFileToFile(sourceFilePath, toType, filename, MainFrm, IMDB);
					else
						result = ApiHandler.ConvertFileToBlob(sourceFilePath, toType, filename, MainFrm, IMDB);

					// success is set to -1 on success and 0 on any failure; on failure result
					// holds the message text instead of the converted output.
					success.set(new IDVariant(-1L));
				} catch (Exception ex) {
					result = new IDVariant(ex.getMessage());
					success.set(new IDVariant(0L));
				}
			} else {
				result = new IDVariant("OnlyOffice service IS NOT AVAILABLE");
				success.set(new IDVariant(0L));
			}

			return result;

		} catch (Exception e) {
			// Errors outside the conversion call, such as in the availability check, go to the
			// entry point's error handler and yield an empty IDVariant.
			MainFrm.ErrObj.ProcError("Converter", "Convert", e);
			return new IDVariant(); // NULL value
		}
	}

}
