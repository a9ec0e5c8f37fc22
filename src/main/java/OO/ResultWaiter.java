/*
 * Models a pending result as a framework document holding five indexed properties: key, source
 * file identifier, source file extension, result title and age. It also holds a WebForm caller
 * kept outside the indexed store. Values live in the inherited aVars slots reached through
 * GetPropDirect and ChangePropDirect, and the metadata describing them is built once into a shared
 * static DOMDObj. A typical path is create, which builds, initializes and fills the document from
 * an EditorController, then retrieveResult. That method checks the main frame's temp folder for a
 * file named from the key and extension and wraps it in a FileResult. SetMainFrm must attach a
 * main frame before the temp path, doc helper, modified list or schema cache can be reached.
 */
package OO;

import com.progamma.IDConnection;
import com.progamma.IDL;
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

public class ResultWaiter extends IDDocument {
    private MyWebEntryPoint MainFrm = null;
    private IMDBObj IMDB = null;
    /**
     * When set through SetClassName, CreateResultWaiter asks the application or a component to
     * build a document of that name instead of calling this class's constructor.
     */
    private static String ClassName = null;

    /**
     * These indexes match the SetProp indexes in GetDOMD_ResultWaiter and the dispatch in
     * SetPropByIndex, so all three must change together.
     */
    public static int RESULTWAITER_KEY = 1;
    public static int RESULTWAITER_SOURFILEIDEN = 2;
    public static int RESULTWAITER_SOURFILEEXTE = 3;
    public static int RESULTWAITER_RESULTTITLE = 4;
    public static int RESULTWAITER_AGE = 5;
    /**
     * MAX_VARS plus BASE_VARS sizes aVars, which is allocated once in SetMainFrm.
     */
    public static int MAX_VARS = 5;
    public static int BASE_VARS = 0;
    public static int BASE_COLLS = 0;
    /**
     * Exposed to the framework as other property 1, not as an aVars slot.
     */
    public WebForm CALLER = null;
    /**
     * Built lazily and shared by every instance, so SetPropertyConcept changes affect all of them.
     */
    private static DOMDObj MDOResultWaiter;

    public IDVariant getKEY() {
        return this.GetPropDirect(RESULTWAITER_KEY);
    }

    public void setKEY(IDVariant NewValue) {
        this.ChangePropDirect(RESULTWAITER_KEY, NewValue, false);
    }

    public IDVariant getSOURFILEIDEN() {
        return this.GetPropDirect(RESULTWAITER_SOURFILEIDEN);
    }

    public void setSOURFILEIDEN(IDVariant NewValue) {
        this.ChangePropDirect(RESULTWAITER_SOURFILEIDEN, NewValue, false);
    }

    public IDVariant getSOURFILEEXTE() {
        return this.GetPropDirect(RESULTWAITER_SOURFILEEXTE);
    }

    public void setSOURFILEEXTE(IDVariant NewValue) {
        this.ChangePropDirect(RESULTWAITER_SOURFILEEXTE, NewValue, false);
    }

    public IDVariant getRESULTTITLE() {
        return this.GetPropDirect(RESULTWAITER_RESULTTITLE);
    }

    public void setRESULTTITLE(IDVariant NewValue) {
        this.ChangePropDirect(RESULTWAITER_RESULTTITLE, NewValue, false);
    }

    public IDVariant getAGE() {
        return this.GetPropDirect(RESULTWAITER_AGE);
    }

    public void setAGE(IDVariant NewValue) {
        this.ChangePropDirect(RESULTWAITER_AGE, NewValue, false);
    }

    public static void ImdbInit(IMDBObj IMDB) {
    }

    public ResultWaiter() {
    }

    /**
     * With a null frame nothing is attached and aVars stays unallocated until SetMainFrm is
     * called.
     */
    public ResultWaiter(MyWebEntryPoint w, IMDBObj imdb) {
        if (w != null) {
            this.SetMainFrm(w, imdb);
        }

    }

    public void SetMainFrm(Object mainfrm, Object imdb) {
        // A new database only counts as a change if it is non-null and either none is held yet or
        // its DBSize is larger; for example, held size 3 and new size 5 replaces it, while new
        // size 2 is ignored.
        boolean IMDBChanged = imdb != null && (this.IMDB == null || ((IMDBObj) imdb).DBSize() > this.IMDB.DBSize());
        if (this.MainFrm == null || IMDBChanged) {
            // The first frame attached is kept; later calls only swap the database.
            if (this.MainFrm == null) {
                this.MainFrm = (MyWebEntryPoint) mainfrm;
            }

            this.IMDB = (IMDBObj) imdb;
            // Storage and initial metadata setup run once, on the first attach.
            if (this.aVars == null) {
                this.aVars = new IDVariant[MAX_VARS + BASE_VARS];
                MyMDOInit.Initialize(this);
            }

            DOMDObj MD = this.GetMD();

            // Collections are indexed from 1, and GetDOMD_ResultWaiter declares zero, so this loop
            // does nothing with that metadata.
            for (int i = 1; i <= MD.GetNumColl(); ++i) {
                IDCollection c = this.GetCollByIndex(i);
                c.set_MainFrm(this.MainFrm);
                c.set_imdb(imdb);
            }

            super.SetMainFrm(mainfrm, imdb);
        }
    }

    public Object GetMainFrm() {
        return this.MainFrm;
    }

    public IDDocHelper GetDocHelper() {
        // Returns null until a main frame is attached; the modified list and schema cache below
        // follow the same rule.
        return this.MainFrm != null ? this.MainFrm.DocHelper : null;
    }

    public Object GetIMDB() {
        return this.IMDB;
    }

    public void RefreshUI() {
        if (this.MainFrm != null) {
            this.MainFrm.set_RefreshUI(true);
        }

    }

    public LinkedList GetModifiedList() {
        return this.MainFrm != null ? this.MainFrm.DOModifiedList : null;
    }

    public HashMap GetSchemaCache() {
        return this.MainFrm != null ? this.MainFrm.SchemaCache : null;
    }

    public IDConnection GetDBObj(boolean Open) {
        return super.GetDBObj(Open);
    }

    /**
     * Synchronized so concurrent first calls build the metadata only once; every later call
     * returns the same object.
     */
    public static synchronized DOMDObj GetDOMD_ResultWaiter() {
        if (ResultWaiter.MDOResultWaiter != null) {
            return MDOResultWaiter;
        } else {
            MDOResultWaiter = new DOMDObj();
            MDOResultWaiter.ObjTag = "ResultWaiter";
            MDOResultWaiter.ObjGUID = "D40742F6-CBD3-4808-B9B0-01164813F3D6";
            MDOResultWaiter.UIName = "Result Waiter";
            MDOResultWaiter.Services = 0;
            MDOResultWaiter.BaseProps = 0;
            MDOResultWaiter.BaseOtherProps = 0;
            MDOResultWaiter.BaseColls = 0;
            // Five regular properties (KEY through AGE) plus one other property, CALLER, described
            // separately through SetOtherProp.
            MDOResultWaiter.SetNumProp(5);
            MDOResultWaiter.SetNumOtherProp(1);
            DOMDProp MDP = new DOMDProp();
            MDOResultWaiter.SetProp(1, MDP);
            MDP.Index = 1;
            MDP.ObjTag = "KEY";
            MDP.Name = "Key";
            MDP.UIName = "Key";
            MDP.GUID = "5BDB04BA-D033-4E91-AE9D-F32279E59731";
            MDP.DataType = 5;
            MDP.MaxLength = 999;
            MDP.vScale = 0;
            MDP = new DOMDProp();
            MDOResultWaiter.SetOtherProp(1, MDP);
            MDP.Index = 1;
            MDP.ObjTag = "CALLER";
            MDP.Name = "Caller";
            MDP.UIName = "Caller";
            MDP.GUID = "E689A8A4-E06E-41CD-ADF5-2C1B8150709C";
            MDP.DataType = 13;
            MDP.DataTypeName = "WebForm";
            MDP.MaxLength = 10;
            MDP.vScale = 0;
            MDP = new DOMDProp();
            MDOResultWaiter.SetProp(2, MDP);
            MDP.Index = 2;
            MDP.ObjTag = "SOURFILEIDEN";
            MDP.Name = "SourceFileIdentifier";
            MDP.UIName = "Source File Identifier";
            MDP.GUID = "1B4471F7-3657-4BC7-9084-732ECBC5617F";
            MDP.DataType = 5;
            MDP.MaxLength = 999;
            MDP.vScale = 0;
            MDP = new DOMDProp();
            MDOResultWaiter.SetProp(3, MDP);
            MDP.Index = 3;
            MDP.ObjTag = "SOURFILEEXTE";
            MDP.Name = "SourceFileExtension";
            MDP.UIName = "Source File Extension";
            MDP.GUID = "8BEFFF3B-9B6A-44FB-8092-D9B35A17E601";
            MDP.DataType = 5;
            MDP.MaxLength = 999;
            MDP.vScale = 0;
            MDP = new DOMDProp();
            MDOResultWaiter.SetProp(4, MDP);
            MDP.Index = 4;
            MDP.ObjTag = "RESULTTITLE";
            MDP.Name = "ResultTitle";
            MDP.UIName = "Result Title";
            MDP.GUID = "344B7592-34AC-4FEE-9293-DDBF0BF7C16E";
            MDP.DataType = 5;
            MDP.MaxLength = 999;
            MDP.vScale = 0;
            MDP = new DOMDProp();
            MDOResultWaiter.SetProp(5, MDP);
            MDP.Index = 5;
            MDP.ObjTag = "AGE";
            MDP.Name = "Age";
            MDP.UIName = "Age";
            MDP.GUID = "23E41ED1-3B6B-4280-A45C-1D1E5A868646";
            MDP.DataType = 1;
            MDP.MaxLength = 9;
            MDP.vScale = 0;
            MDOResultWaiter.SetNumColl(0);
            return MDOResultWaiter;
        }
    }

    /**
     * Each call passes the shared metadata through IOTConnector.InitMetadata with the current main
     * frame.
     */
    public DOMDObj GetMD() {
        DOMDObj md = GetDOMD_ResultWaiter();
        IOTConnector.InitMetadata(this.GetMainFrm(), md);
        return md;
    }

    /**
     * Failures are printed to standard error and give a null result.
     */
    public DOMDObj GetMD(String ClassName) {
        DOMDObj Result = null;

        try {
            Result = MyMDOInit.GetMetaData(ClassName);
        } catch (Exception e) {
            System.err.println("[ResultWaiter.GetMD] Exception while computing MetaData: " + e);
        }

        return Result;
    }

    /**
     * MyMDOInit is tried first and the main frame second. If neither returns a document, the
     * SetMainFrm call throws and the catch returns null.
     */
    public IDDocument CreateDocument(String ClassName) {
        IDDocument Result = null;

        try {
            Result = MyMDOInit.CreateDocument(ClassName);
            if (Result == null && this.MainFrm != null) {
                Result = this.MainFrm.CreateDocument(ClassName);
            }

            Result.SetMainFrm(this.MainFrm, this.IMDB);
        } catch (Exception e) {
            System.err.println("[ResultWaiter.CreateDocument] Exception while creating document: " + e);
        }

        return Result;
    }

    public void InitDefaults() {
        super.InitDefaults();
    }

    /**
     * Defaults are applied before MDOInit.Init runs for this document.
     */
    public void Init() throws Exception {
        this.InitDefaults();
        MDOInit.Init(this);
    }

    /**
     * Indexes other than the five defined here go to the superclass.
     */
    public void SetPropByIndex(int Idx, IDVariant NewValue) {
        if (Idx == RESULTWAITER_KEY) {
            this.setKEY(NewValue);
        } else if (Idx == RESULTWAITER_SOURFILEIDEN) {
            this.setSOURFILEIDEN(NewValue);
        } else if (Idx == RESULTWAITER_SOURFILEEXTE) {
            this.setSOURFILEEXTE(NewValue);
        } else if (Idx == RESULTWAITER_RESULTTITLE) {
            this.setRESULTTITLE(NewValue);
        } else if (Idx == RESULTWAITER_AGE) {
            this.setAGE(NewValue);
        } else {
            super.SetPropByIndex(Idx, NewValue);
        }

    }

    public Object GetOtherPropByIndex(int Idx) {
        switch (Idx) {
            case 1:
                return this.CALLER;
            default:
                return super.GetOtherPropByIndex(Idx);
        }
    }

    public void SetOtherPropByIndex(int Idx, Object NewValue) {
        switch (Idx) {
            case 1:
                this.CALLER = (WebForm) NewValue;
            default:
                super.SetOtherPropByIndex(Idx, NewValue);
        }
    }

    public IDCollection GetCollByIndex(int Idx) {
        return super.GetCollByIndex(Idx);
    }

    public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment) {
    }

    /**
     * Only segment 2 gets an extra condition from OnSQLQuery. For example, segment text "a=1" with
     * condition "b=2" becomes "a=1 and b=2", while an empty segment gets " where b=2".
     */
    public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc) {
        String[] SqlText = new String[6];
        if (SqlText[0] == null) {
            super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
        } else {
            StringBuffer SQL = new StringBuffer();

            for (int i = 0; i < 6; ++i) {
                if (SqlText[i] != null) {
                    SQL.append(SqlText[i]);
                    if (i == 2) {
                        IDVariant AddWC = new IDVariant();
                        DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC);
                        if (AddWC.stringValue().length() > 0) {
                            if (SqlText[i].length() == 0) {
                                SQL.append(" where ");
                            } else {
                                SQL.append(" and ");
                            }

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

    /**
     * No property maps to a database expression; every index gives an empty string.
     */
    public String GetDBExpr(int PropIdx) {
        String Result = "";
        return Result;
    }

    public static ResultWaiter CreateResultWaiter() {
        return CreateResultWaiter(null, null);
    }

    public static ResultWaiter CreateResultWaiter(Object mainfrm, Object imdb) {
        return CreateResultWaiter(mainfrm, imdb, null);
    }

    /**
     * Without a class name set, the plain constructor is used. With one set, a main frame (or the
     * mainfrmCF fallback) is required, or null is returned.
     */
    public static ResultWaiter CreateResultWaiter(Object mainfrm, Object imdb, Object mainfrmCF) {
        ResultWaiter newobj = null;
        if (ClassName == null) {
            newobj = new ResultWaiter((MyWebEntryPoint) mainfrm, (IMDBObj) imdb);
        } else {
            if (mainfrm == null && mainfrmCF != null) {
                mainfrm = mainfrmCF;
            }

            if (mainfrm != null) {
                IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
                // 46 is the char code of '.'; a name without a dot is created by the application
                // itself.
                if (ClassName.lastIndexOf(46) == -1) {
                    newobj = (ResultWaiter) app.CreateDocument(ClassName);
                } else {
                    // For "comp.Waiter" the namespace is "comp", and the component creates
                    // "Waiter".
                    String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf(46));
                    WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
                    if (cmp != null) {
                        newobj = (ResultWaiter) cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf(46) + 1));
                    } else {
                        // A missing component is recorded as a message with the class name as a
                        // parameter, and null is returned.
                        app.getDTTObj().AddMsg(1, "", 191, "CreateResultWaiter", "Can't find component " + CompNameSpace + " while handling ResultWaiter class factory");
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
     * Changes the shared metadata, so the concept applies to every instance; the lock is on the
     * property object, not the metadata.
     */
    public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept) {
        DOMDObj MD = GetDOMD_ResultWaiter();
        DOMDProp MPR = MD.GetProp(PropIdx.intValue());
        synchronized (MPR) {
            MPR.Concept = Concept.stringValue();
        }

    }

    /**
     * OnShow may replace the form name held in ClassName. An empty name gives no form and returns
     * null.
     */
    public WebForm Show(int OpenAs) {
        DOMDObj MD = this.GetMD();
        IDVariant ClassName = new IDVariant(MD.FormName);
        this.OnShow(ClassName);
        return ClassName.stringValue().length() > 0 ? WebForm.NewInstance((WebEntryPoint) this.GetMainFrm(), (IMDBObj) this.GetIMDB(), ClassName.stringValue(), OpenAs, this) : null;
    }

    public static boolean IsMyInstance(Object obj) {
        return obj instanceof ResultWaiter;
    }

    public static String GetClassName(boolean FullName) {
        // With FullName true this gives "OO.ResultWaiter". Otherwise, if Glb.ClassWithPackage
        // reports a package, the package prefix and its dot are stripped to give "ResultWaiter".
        return FullName ? ResultWaiter.class.getName() : (Glb.ClassWithPackage(ResultWaiter.class) ? ResultWaiter.class.getName().substring(ResultWaiter.class.getPackage().getName().length() + 1) : ResultWaiter.class.getName());
    }

    /**
     * Builds and initializes the document, then copies key, identifier and extension from the
     * controller's config, its TITLE into RESULTTITLE, and the controller's caller form. AGE is
     * not copied. Errors go to the main frame's error object and give null.
     */
    public static ResultWaiter create(EditorController controller, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
        try {
            ResultWaiter v_WAITER = null;
            v_WAITER = new ResultWaiter(MainFrm, IMDB);
            v_WAITER.Init();
            v_WAITER.setKEY(controller.EDITORCONFIG.getKEY());
            v_WAITER.CALLER = controller.EDITORCALLER;
            v_WAITER.setSOURFILEIDEN(controller.EDITORCONFIG.getSOURFILEIDEN());
            v_WAITER.setSOURFILEEXTE(controller.EDITORCONFIG.getSOURFILEEXTE());
            v_WAITER.setRESULTTITLE(controller.EDITORCONFIG.getTITLE());
            return v_WAITER;
        } catch (Exception e) {
            MainFrm.ErrObj.ProcError("ResultWaiter", "create", e);
            return null;
        }
    }

    // The result is expected in the temp folder, named after the key with the source extension
    public FileResult retrieveResult() {
        try {
            FileResult v_RESULT = null;
            IDVariant v_EXPECTEDFILE = null;
            // |1, |2 and |3 are replaced in order; temp path "/tmp", key "abc" and extension "txt"
            // give "/tmp/abc.txt".
            v_EXPECTEDFILE = IDL.FormatMessage(new IDVariant("|1/|2.|3"), new IDVariant(this.MainFrm.TempPath()), this.getKEY(), this.getSOURFILEEXTE());
            // If the file does not exist yet, the method returns null rather than a FileResult.
            if (VBFiles.FileExists(v_EXPECTEDFILE)) {
                v_RESULT = FileResult.create(v_EXPECTEDFILE, this.getSOURFILEIDEN(), this.MainFrm, this.IMDB);
            }

            return v_RESULT;
        } catch (Exception e) {
            this.MainFrm.ErrObj.ProcError("ResultWaiter", "retrieveResult", e);
            return null;
        }
    }

    /**
     * Sets KEY to "unset" and AGE to 0 as the document's starting values.
     */
    public void OnInit() {
        try {
            this.setKEY(new IDVariant("unset"));
            this.setAGE(new IDVariant(0L));
        } catch (Exception e) {
            this.MainFrm.ErrObj.ProcError("ResultWaiter", "OnInit", e);
        }

    }
}
