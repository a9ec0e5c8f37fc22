/*
 * Defines an editor controller document that holds an instance ID, a modified flag, an editor
 * configuration and the web forms that contain and call the editor. Its two typed properties are
 * stored through the base document's property slots, and its three object references are plain
 * fields exposed by index through GetOtherPropByIndex and SetOtherPropByIndex. Static metadata
 * built once in GetDOMD_EditorController describes those five properties to the framework. The
 * usual path is create (or the CreateEditorController factory), then Init, which runs OnInit to
 * assign an ID and clear the modified flag. Then setConfiguration and computeConfiguration produce
 * the configuration map, with the instance ID under the "id" key.
 */
package OO;

import com.progamma.GUID;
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

public class EditorController extends IDDocument
{
    private MyWebEntryPoint MainFrm;
    private IMDBObj IMDB;
    /**
     * Class name used by the CreateEditorController factory; while null the factory builds this
     * class directly, otherwise it asks the application or a component to create the named
     * document.
     */
    private static String ClassName = null;
    /**
     * Property slot indexes; they match the Index values given to SetProp in the metadata, so
     * GetPropDirect and ChangePropDirect address the right slot.
     */
    public static int EDITORCONTRO_INSTANCEID = 1;
    public static int EDITORCONTRO_DOCHASBEEMOD = 2;
    /**
     * Two slots, one per typed property; SetMainFrm allocates aVars with MAX_VARS + BASE_VARS
     * entries, so adding a property needs this raised.
     */
    public static int MAX_VARS = 2;
    public static int BASE_VARS = 0;
    public static int BASE_COLLS = 0;
    public WebForm EDITORCONTAI = null;
    public EditorConfiguration EDITORCONFIG = null;
    public WebForm EDITORCALLER = null;

    public IDVariant getINSTANCEID()
    {
        return (GetPropDirect(EDITORCONTRO_INSTANCEID));
    }

    public void setINSTANCEID(IDVariant NewValue)
    {
        ChangePropDirect(EDITORCONTRO_INSTANCEID, NewValue, false);
    }

    public IDVariant getDOCHASBEEMOD()
    {
        return (GetPropDirect(EDITORCONTRO_DOCHASBEEMOD));
    }

    public void setDOCHASBEEMOD(IDVariant NewValue)
    {
        ChangePropDirect(EDITORCONTRO_DOCHASBEEMOD, NewValue, false);
    }

    public static void ImdbInit(IMDBObj IMDB)
    {
    }


    public EditorController()
    {
    }

    public EditorController(MyWebEntryPoint w, IMDBObj imdb)
    {
        if (w != null)
        {
            SetMainFrm(w, imdb);
        }
    }

    /**
     * Attaches the main frame and in-memory database. Work runs on the first call, or when a
     * non-null imdb is larger than the current one: for example, a current DBSize of 3 and a new
     * one of 5 rebinds, while an equal size is ignored. Later calls replace only IMDB; the first
     * main frame is kept. A new EditorConfiguration is created on every rebinding, which replaces
     * any configuration set earlier with setConfiguration.
     */
    public void SetMainFrm(Object mainfrm, Object imdb)
    {
        boolean IMDBChanged = imdb != null && (IMDB == null || ((IMDBObj) imdb).DBSize()> IMDB.DBSize());
        if ((MainFrm == null) || IMDBChanged)
        {
            //The first time we don't modify main frame and imdb
            if (MainFrm == null)
            {
                MainFrm = (MyWebEntryPoint) mainfrm;
            }
            IMDB = (IMDBObj) imdb;
            // Variable storage is allocated and initialized only once, so a rebinding keeps the
            // stored instance ID and modified flag.
            if (aVars == null)
            {
                aVars = new IDVariant[MAX_VARS + BASE_VARS];
                MyMDOInit.Initialize(this);
            }
            
            EDITORCONFIG = new EditorConfiguration(MainFrm, IMDB);

            //Setup collections
            DOMDObj MD = GetMD();
            // Each collection declared in the metadata gets the same frame and database, so
            // queries run through them use the current binding; collection indexes are 1-based.
            for (int i = 1; i <= MD.GetNumColl(); i++)
            {
                IDCollection c = GetCollByIndex(i);
                c.set_MainFrm(MainFrm);
                c.set_imdb(imdb);
            }

            EDITORCONFIG.SetMainFrm(MainFrm, IMDB);

            // The base class is told last, after the fields and collections of this class are
            // bound.
            super.SetMainFrm(mainfrm, imdb);
        }
    }

    public Object GetMainFrm()
    {
        return (MainFrm);
    }

    public IDDocHelper GetDocHelper()
    {
        if (MainFrm != null)
        {
            return MainFrm.DocHelper;
        }
        return null;
    }

    public Object GetIMDB()
    {
        return (IMDB);
    }

    public void RefreshUI()
    {
        if (MainFrm != null)
        {
            MainFrm.set_RefreshUI(true);
        }
    }

    public LinkedList GetModifiedList()
    {
        if (MainFrm != null)
        {
            return MainFrm.DOModifiedList;
        }
        return null;
    }

    public HashMap GetSchemaCache()
    {
        if (MainFrm != null)
        {
            return MainFrm.SchemaCache;
        }
        return null;
    }

    public IDConnection GetDBObj(boolean Open)
    {
        return super.GetDBObj(Open);
    }

    static private DOMDObj MDOEditorController = null;
    /**
     * Builds the shared metadata lazily under the class lock, so concurrent callers get one
     * instance; every document of this class shares it, and changes to it affect every document of
     * this class.
     */
    static public synchronized DOMDObj GetDOMD_EditorController()
    {
        if (MDOEditorController != null)
        {
            return (MDOEditorController);
        }
        MDOEditorController = new DOMDObj();
        MDOEditorController.ObjTag = "EditorController";
        MDOEditorController.ObjGUID = "8C080B44-7076-476E-B55A-D665D2DF89C0";
        MDOEditorController.UIName = "Editor Controller";
        MDOEditorController.Services = 0;
        MDOEditorController.BaseProps = 0;
        MDOEditorController.BaseOtherProps = 0;
        MDOEditorController.BaseColls = 0;
        // Two typed properties (INSTANCEID, DOCHASBEEMOD) go through SetProp; the three object
        // references go through SetOtherProp with indexes 1 to 3, matching the switch cases in
        // GetOtherPropByIndex.
        MDOEditorController.SetNumProp(2);
        MDOEditorController.SetNumOtherProp(3);

        DOMDProp MDP = new DOMDProp();
        MDOEditorController.SetOtherProp(1, MDP);
        MDP.Index                   = 1;
        MDP.ObjTag                  = "EDITORCONTAI";
        MDP.Name                    = "EditorContainer";
        MDP.UIName                  = "Editor Container";
        MDP.GUID                    = "16C1A205-C416-4FAE-AFEA-E6DDAE119E9F";
        MDP.DataType                = 13;
        MDP.DataTypeName            = "WebForm";
        MDP.MaxLength               = 10;
        MDP.vScale                  = 0;
        MDP = new DOMDProp();
        MDOEditorController.SetProp(1, MDP);
        MDP.Index                   = 1;
        MDP.ObjTag                  = "INSTANCEID";
        MDP.Name                    = "InstanceID";
        MDP.UIName                  = "Instance ID";
        MDP.GUID                    = "DF04F877-FD89-421B-B0CA-0D08EA5966D7";
        MDP.DataType                = 5;
        MDP.MaxLength               = 50;
        MDP.vScale                  = 0;
        MDP.Nullable                = false;
        MDP = new DOMDProp();
        MDOEditorController.SetOtherProp(2, MDP);
        MDP.Index                   = 2;
        MDP.ObjTag                  = "EDITORCONFIG";
        MDP.Name                    = "EditorConfiguration";
        MDP.UIName                  = "Editor Configuration";
        MDP.GUID                    = "24AD090C-A56E-440D-925D-0B992B041658";
        MDP.Visible                 = true;
        MDP.DataType                = 13;
        MDP.DataTypeName            = "EditorConfiguration";
        MDP.MaxLength               = 9;
        MDP.vScale                  = 0;
        MDP = new DOMDProp();
        MDOEditorController.SetProp(2, MDP);
        MDP.Index                   = 2;
        MDP.ObjTag                  = "DOCHASBEEMOD";
        MDP.Name                    = "DocumentHasBeenModified";
        MDP.UIName                  = "Document Has Been Modified";
        MDP.GUID                    = "E4DF6D13-2C9E-4F7D-B865-DD50E1BE8A15";
        MDP.DataType                = 11;
        MDP.MaxLength               = 9;
        MDP.vScale                  = 0;
        MDP = new DOMDProp();
        MDOEditorController.SetOtherProp(3, MDP);
        MDP.Index                   = 3;
        MDP.ObjTag                  = "EDITORCALLER";
        MDP.Name                    = "EditorCaller";
        MDP.UIName                  = "Editor Caller";
        MDP.GUID                    = "7FDB6B4F-66B9-4C83-B4A0-089D5F3C5BEE";
        MDP.DataType                = 13;
        MDP.DataTypeName            = "WebForm";
        MDP.MaxLength               = 10;
        MDP.vScale                  = 0;

        MDOEditorController.SetNumColl(0);

        return (MDOEditorController);
    }

    /**
     * Returns the shared metadata after IOTConnector.InitMetadata has been run for the current
     * main frame.
     */
    public DOMDObj GetMD()
    {
        DOMDObj md = GetDOMD_EditorController();
        IOTConnector.InitMetadata(GetMainFrm(), md);
        return md;
    }

    /**
     * Looks up metadata for another class; any exception is printed to standard error and reported
     * as null.
     */
    public DOMDObj GetMD(String ClassName)
    {
        try
        {
            return MyMDOInit.GetMetaData(ClassName);
        }
        catch (Exception e)
        {
            System.err.println("[EditorController.GetMD] Exception while computing MetaData: " + e);
            return null;
        }
    }

    /**
     * Tries the local initializer first and falls back to the main frame's factory when that
     * yields null, then binds the new document to this controller's frame and database; failures
     * are logged and return null.
     */
    public IDDocument CreateDocument(String ClassName)
    {
        try
        {
            IDDocument d = MyMDOInit.CreateDocument(ClassName);
            if (d == null && MainFrm != null)
            {
                d = MainFrm.CreateDocument(ClassName);
            }
            d.SetMainFrm(MainFrm, IMDB);
            return d;
        }
        catch (Exception e)
        {
            System.err.println("[EditorController.CreateDocument] Exception while creating document: " + e);
            return null;
        }
    }

    public void InitDefaults()
    {
        super.InitDefaults();
    }

    /**
     * Defaults are applied before MDOInit.Init, so the initializer sees a fully defaulted
     * document.
     */
    public void Init() throws Exception
    {
        InitDefaults();
        MDOInit.Init(this);
    }

    /**
     * Routes the two typed property indexes through their setters, which write directly with the
     * flag set to false; other indexes go to the base class.
     */
    public void SetPropByIndex(int Idx, IDVariant NewValue)
    {
        if (Idx == EDITORCONTRO_INSTANCEID)
        {
            setINSTANCEID(NewValue);
        }
        else if (Idx == EDITORCONTRO_DOCHASBEEMOD)
        {
            setDOCHASBEEMOD(NewValue);
        }
        else
        {
            super.SetPropByIndex(Idx, NewValue);
        }
    }

    public Object GetOtherPropByIndex(int Idx)
    {
        switch (Idx)
        {
            case 1: return EDITORCONTAI;
            case 2: return EDITORCONFIG;
            case 3: return EDITORCALLER;
        }
        return super.GetOtherPropByIndex(Idx);
    }

    /**
     * Casts the value to the type of the chosen field, so a value of the wrong type throws
     * ClassCastException. The base class is also called for every index, including 1 to 3.
     */
    public void SetOtherPropByIndex(int Idx, Object NewValue)
    {
        switch (Idx)
        {
            case 1: EDITORCONTAI = (WebForm) NewValue;
                break;
            case 2: EDITORCONFIG = (EditorConfiguration) NewValue;
                break;
            case 3: EDITORCALLER = (WebForm) NewValue;
                break;
        }
        super.SetOtherPropByIndex(Idx, NewValue);
    }

    public IDCollection GetCollByIndex(int Idx)
    {
        return super.GetCollByIndex(Idx);
    }


    public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment)
    {
    }

    /**
     * Builds a value-source query from up to six SQL fragments. After fragment 2, the document's
     * OnSQLQuery may return an extra condition, which is joined with " where " when fragment 2 is
     * empty and with " and " otherwise.
     */
    public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc)
    {
        String SqlText[] = new String[6];
        if (SqlText[0] == null)
        {
            super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
            return;
        }

        StringBuffer SQL = new StringBuffer();
        for (int i = 0; i < 6; i++)
        {
            if (SqlText[i] != null)
            {
                SQL.append(SqlText[i]);
                if (i == 2)
                {
                    IDVariant AddWC = new IDVariant();
                    DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC);
                    if (AddWC.stringValue().length() > 0)
                    {
                        if (SqlText[i].length() == 0)
                        {
                            SQL.append(" where ");
                        }
                        else
                        {
                            SQL.append(" and ");
                        }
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
        return ("");
    }


    public static EditorController CreateEditorController()
    {
        return (CreateEditorController(null, null));
    }

    public static EditorController CreateEditorController(Object mainfrm, Object imdb)
    {
        return (CreateEditorController(mainfrm, imdb, null));
    }

    /**
     * Class factory. With no class name, the controller is built directly. Otherwise the
     * application is taken from mainfrm, or from mainfrmCF when mainfrm is null. A dotted name
     * such as "Comp.Sub.Doc" is split at the last dot into namespace "Comp.Sub" and document
     * "Doc". A missing component is reported through the application's message object, and null is
     * returned. Null is also returned when both frame arguments are null.
     */
    public static EditorController CreateEditorController(Object mainfrm, Object imdb, Object mainfrmCF)
    {
        EditorController newobj = null;
        if (ClassName == null)
        {
            newobj = new EditorController((MyWebEntryPoint) mainfrm, (IMDBObj) imdb);
        }
        else
        {
            if (mainfrm == null)
            {
                mainfrm = mainfrmCF;
            }
            if (mainfrm != null)
            {
                // Get Application
                IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
                if (ClassName.lastIndexOf('.') == -1)
                {
                    newobj = (EditorController) app.CreateDocument(ClassName);
                }
                else
                {
                    String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
                    WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
                    if (cmp != null)
                    {
                        newobj = (EditorController) cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
                    }
                    else
                    {
                        app.getDTTObj().AddMsg(1, "", 191,
                                "CreateEditorController", "Can't find component " + CompNameSpace + " while handling EditorController class factory");
                        app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
                    }
                }
            }
        }
        return (newobj);
    }

    synchronized static public void SetClassName(String cn)
    {
        ClassName = cn;
    }

    /**
     * Sets the concept of a typed property in the shared metadata; it locks on that property entry
     * because every instance reads the same object.
     */
    public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept)
    {
        DOMDObj MD = GetDOMD_EditorController();
        DOMDProp MPR = MD.GetProp(PropIdx.intValue());
        synchronized (MPR)
        {
            MPR.Concept = Concept.stringValue();
        }
    }

    /**
     * OnShow may change the form name held in the variant. An empty name means no form is opened,
     * and the result is null. Otherwise a new form is created that gets this controller.
     */
    public WebForm Show(int OpenAs)
    {
        DOMDObj MD = GetMD();
        IDVariant ClassName = new IDVariant(MD.FormName);
        OnShow(ClassName);

        if (ClassName.stringValue().length() > 0)
        {
            return WebForm.NewInstance((WebEntryPoint) GetMainFrm(), (IMDBObj) GetIMDB(), ClassName.stringValue(), OpenAs, this);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns <b>true</b> if <b>obj</b> is an instance of EditorController class
     */
    static public boolean IsMyInstance(Object obj)
    {
        return obj instanceof EditorController;
    }

    /**
     * With FullName the result is "OO.EditorController"; otherwise, when Glb.ClassWithPackage is
     * true, the package prefix and its dot are removed, which gives "EditorController".
     */
    public static String GetClassName(boolean FullName)
    {
        return FullName ? EditorController.class.getName() : Glb.ClassWithPackage(EditorController.class) ? EditorController.class.getName().substring(EditorController.class.getPackage().getName().length() + 1) : EditorController.class.getName();
    }

    /**
     * Gives each instance a short ID, the first four characters of the GUID derived from a new
     * document ID, and starts the modified flag at 0. Errors go to the main frame's error object.
     */
    public void OnInit()
    {
        try
        {
            setINSTANCEID(IDL.Left(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())), new IDVariant(4L)));
            setDOCHASBEEMOD(new IDVariant(0L));
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "OnInit", _e);
        }
    }


    /**
     * Construction binds the frame and database, Init sets the defaults and the ID, and only then
     * is the container form stored. Returns null after reporting when any step throws.
     */
    public static EditorController create(WebForm container, MyWebEntryPoint MainFrm, IMDBObj IMDB)
    {
        try
        {
            //Create a new instance of EditorController and apply create parameters
            EditorController v_CONTROLLER = null;
            v_CONTROLLER = new EditorController(MainFrm, IMDB);
            v_CONTROLLER.Init();
            v_CONTROLLER.EDITORCONTAI = container;
            return v_CONTROLLER;
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "create", _e);
            return null;
        }
    }
    
    /**
     * Returns 0 on success and -1 after reporting an error, the same status convention used by the
     * other set methods below.
     */
    public int setConfiguration(EditorConfiguration config)
    {
        try
        {
            EDITORCONFIG = config;
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "setConfiguration", _e);
            return -1;
        }
        return 0;
    }
    
    /**
     * Takes the map from the current configuration and adds the instance ID under the key "id". If
     * anything throws, such as a missing configuration, the error is reported and null is
     * returned.
     */
    public IDMap computeConfiguration()
    {
        try
        {
            IDMap v_CONFIGURATIO = null;

            //Create the configuration map
            v_CONFIGURATIO = EDITORCONFIG.getConfigurationJson();

            // Set ID

            v_CONFIGURATIO.set_Value(new IDVariant("id"), getINSTANCEID());
            return v_CONFIGURATIO;
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "computeConfiguration", _e);
        }
        return null;
    }


    /**
     * Marks the document as modified by storing -1 in the flag that OnInit set to 0.
     */
    public int setDocumentHasBeenModified()
    {
        try
        {
            setDOCHASBEEMOD(new IDVariant(-1L));
            return 0;
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "setDocumentHasBeenModified", _e);
            return -1;
        }
    }

    public int setEditorCaller(WebForm caller)
    {
        try
        {
            EDITORCALLER = caller;
        return 0;
        }
        catch (Exception _e)
        {
            MainFrm.ErrObj.ProcError("EditorController", "setEditorCaller", _e);
        return -1;
        }
    }
}
