/*
 * Holds eight text settings that describe one document-editor session: source file URL, extension,
 * editor type, key, title, mode, user name and file identifier. A session is normally built
 * through create, which calls Init, then derives the URL from a file path, checks it, and fills in
 * mode, user, title, extension and editor type. Any failure along that path posts a message to the
 * frame's DTTObj and yields null. getConfigurationJson then reads the filled properties into
 * nested maps. The property metadata is built once per JVM and shared by every instance.
 * SetMainFrm binds the frame and IMDB that most helper calls need.
 */
package OO;

import NESToolbox.SH;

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

public class EditorConfiguration extends IDDocument {

    /**
     * Frame supplied at construction; it serves error reporting, messages, helper calls and the
     * lists the Get* accessors return, so many methods need it non-null.
     */
    private  MyWebEntryPoint MainFrm;
    private IMDBObj IMDB;
    /**
     * When non-null, CreateEditorConfiguration builds instances through the application's document
     * factory instead of calling the constructor directly; it is set through SetClassName.
     */
    private static String ClassName = null;
    /**
     * Property indexes 1 to 8; they must match the SetProp indexes used in
     * GetDOMD_EditorConfiguration and the dispatch in SetPropByIndex.
     */
    public static int EDITORCONFIG_SOURFILEEXTE = 1;
    public static int EDITORCONFIG_EDITORTYPE = 2;
    public static int EDITORCONFIG_SOURCFILEURL = 3;
    public static int EDITORCONFIG_KEY = 4;
    public static int EDITORCONFIG_TITLE = 5;
    public static int EDITORCONFIG_MODE = 6;
    public static int EDITORCONFIG_USERNAME = 7;
    public static int EDITORCONFIG_SOURFILEIDEN = 8;
    /**
     * Sizes the aVars value array allocated in SetMainFrm: MAX_VARS + BASE_VARS = 8 slots, one per
     * property.
     */
    public static int MAX_VARS = 8;
    public static int BASE_VARS = 0;
    public static int BASE_COLLS = 0;

    /**
     * Lazily built metadata shared by all instances; it stays null until the first
     * GetDOMD_EditorConfiguration call.
     */
    private static DOMDObj MDOEditorConfiguration;

	/**
	 * Each accessor pair reads or writes one property slot by its index constant; the setters pass
	 * false as ChangePropDirect's third argument.
	 */
	public IDVariant getSOURFILEEXTE(){
		return this.GetPropDirect(EDITORCONFIG_SOURFILEEXTE);
	}
	public void setSOURFILEEXTE(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_SOURFILEEXTE, NewValue, false);
	}
	public IDVariant getEDITORTYPE(){
		return this.GetPropDirect(EDITORCONFIG_EDITORTYPE);
	}
	public void setEDITORTYPE(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_EDITORTYPE, NewValue, false);
	}
	public IDVariant getSOURCFILEURL(){
		return this.GetPropDirect(EDITORCONFIG_SOURCFILEURL);
	}
	public void setSOURCFILEURL(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_SOURCFILEURL, NewValue, false);
	}
	public IDVariant getKEY(){
		return this.GetPropDirect(EDITORCONFIG_KEY);
	}
	public void setKEY(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_KEY, NewValue, false);
	}
	public IDVariant getTITLE(){
		return this.GetPropDirect(EDITORCONFIG_TITLE);
	}
	public void setTITLE(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_TITLE, NewValue, false);
	}
	public IDVariant getMODE(){
		return this.GetPropDirect(EDITORCONFIG_MODE);
	}
	public void setMODE(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_MODE, NewValue, false);
	}
	public IDVariant getUSERNAME(){
		return this.GetPropDirect(EDITORCONFIG_USERNAME);
	}
	public void setUSERNAME(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_USERNAME, NewValue, false);
	}
	public IDVariant getSOURFILEIDEN(){
		return this.GetPropDirect(EDITORCONFIG_SOURFILEIDEN);
	}
	public void setSOURFILEIDEN(IDVariant NewValue){
		this.ChangePropDirect(EDITORCONFIG_SOURFILEIDEN, NewValue, false);
	}
    
    public static void ImdbInit(IMDBObj IMDB){

    }

    public EditorConfiguration() {}

    /**
     * With a null frame, SetMainFrm is skipped, so aVars stays unallocated until a later
     * SetMainFrm call.
     */
    public EditorConfiguration(MyWebEntryPoint w, IMDBObj imdb) {
    	if (w!=null) SetMainFrm(w, imdb);
    }

    @Override
    public void SetMainFrm(Object mainfrm, Object imdb){
    	// A new IMDB counts as a change only when it is non-null and either none is stored yet or
    	// its DBSize is larger than the stored one's. A smaller or equal IMDB passed later is
    	// ignored.
    	boolean IMDBChanged=(imdb != null) && ( (IMDB == null) || (((IMDBObj)imdb).DBSize() > IMDB.DBSize()));
    	if (MainFrm==null || IMDBChanged) {
			// The frame is kept from the first call and never replaced afterwards; only the IMDB
			// can be swapped on later calls.
			if (MainFrm==null) MainFrm=(MyWebEntryPoint) mainfrm;
			IMDB=(IMDBObj) imdb;
			// The value array and the MyMDOInit.Initialize call happen once per instance, on the
			// first binding, not on each IMDB change.
			if (aVars==null) {
				aVars=new IDVariant[MAX_VARS + BASE_VARS];
				MyMDOInit.Initialize(this);
			}
			DOMDObj MD=GetMD();
			// Pushes the frame and IMDB down to every child collection; the metadata sets zero
			// collections, so for this class the loop body does not run.
			for (int i=1;i<=MD.GetNumColl();i++){
				IDCollection c=this.GetCollByIndex(i);
				c.set_MainFrm(MainFrm);
				c.set_imdb(imdb);
			}
			super.SetMainFrm(mainfrm, imdb);
    	}
    }
    
    public Object GetMainFrm() {
    	return MainFrm;
    }
    
    /**
     * This accessor, GetModifiedList and GetSchemaCache all return null while no frame is bound,
     * so callers must handle null.
     */
    public IDDocHelper GetDocHelper() {
    	if (MainFrm!=null) return MainFrm.DocHelper;
    	else return null;
    }
    
    public Object GetIMDB() {
    	return IMDB;
    }
	
	public void RefreshUI() {
		if (MainFrm!=null) MainFrm.set_RefreshUI(true);
	}
	
	public LinkedList GetModifiedList() {
		if (MainFrm!=null) return MainFrm.DOModifiedList;
		else return null;
	}

	public HashMap GetSchemaCache() {
		if (MainFrm!=null) return MainFrm.SchemaCache;
		else return null;
	}
	
    @Override
    public IDConnection GetDBObj(boolean Open){
		return super.GetDBObj(Open);
    }
    
    /**
     * Synchronized so that two threads cannot build the metadata at once; every call after the
     * first returns the cached object. Each prop object is registered with SetProp before its
     * fields are filled. That works because the same reference is then mutated.
     */
    public static synchronized DOMDObj GetDOMD_EditorConfiguration() {
    	if (MDOEditorConfiguration != null) return MDOEditorConfiguration; // another thread already did the init
        MDOEditorConfiguration = new DOMDObj();
        MDOEditorConfiguration.ObjTag="EditorConfiguration";
        MDOEditorConfiguration.ObjGUID="34CA2CCB-FBEC-4F5F-9B68-40997793C728";
        MDOEditorConfiguration.UIName="Editor Configuration";
        MDOEditorConfiguration.Services=0;
        MDOEditorConfiguration.BaseProps=0;
        MDOEditorConfiguration.BaseOtherProps=0;
        MDOEditorConfiguration.BaseColls=0;
        MDOEditorConfiguration.SetNumProp(8);
        MDOEditorConfiguration.SetNumOtherProp(0);
        DOMDProp MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(1,MDP);
        MDP.Index=1;
        MDP.ObjTag="SOURFILEEXTE";
        MDP.Name="SourceFileExtension";
        MDP.UIName="Source File Extension";
        MDP.GUID="3524EBF5-6381-449D-9690-D4CEEED8873C";
        // Every property uses data type 5 with a maximum length of 1000 and scale 0.
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(2,MDP);
        MDP.Index=2;
        MDP.ObjTag="EDITORTYPE";
        MDP.Name="EditorType";
        MDP.UIName="Editor Type";
        MDP.GUID="167167D6-94CC-49B0-9489-92BC54837D2C";
        // The domain lists quoted values in pairs; EditorType's four pairs match the four strings
        // computeEditorType can assign.
        MDP.Domain="\"word\",\"word\",\"cell\",\"cell\",\"slide\",\"slide\",\"pdf\",\"pdf\"";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(3,MDP);
        MDP.Index=3;
        MDP.ObjTag="SOURCFILEURL";
        MDP.Name="SourceFileUrl";
        MDP.UIName="Source File Url";
        MDP.GUID="24A85F34-041F-4C10-BD59-D8F73D546C7A";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(4,MDP);
        MDP.Index=4;
        MDP.ObjTag="KEY";
        MDP.Name="Key";
        MDP.UIName="Key";
        MDP.Description="unique identifier for the Editor";
        MDP.GUID="ED499F7B-5093-4124-A3E3-A0B74A71D24C";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(5,MDP);
        MDP.Index=5;
        MDP.ObjTag="TITLE";
        MDP.Name="Title";
        MDP.UIName="Title";
        MDP.GUID="10AD45D3-29C6-4DE0-A89C-8DBA1F7CF9F5";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(6,MDP);
        MDP.Index=6;
        MDP.ObjTag="MODE";
        MDP.Name="Mode";
        MDP.UIName="Mode";
        MDP.GUID="534C97E6-99E2-4DB8-85EC-E9CD25FDD318";
        MDP.Domain="\"Visualizza\",\"view\",\"Modifica\",\"edit\"";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(7,MDP);
        MDP.Index=7;
        MDP.ObjTag="USERNAME";
        MDP.Name="Username";
        MDP.UIName="Username";
        MDP.GUID="60350C29-6534-463E-A0CB-14F3CE7DCF22";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDP = new DOMDProp();
        MDOEditorConfiguration.SetProp(8,MDP);
        MDP.Index=8;
        MDP.ObjTag="SOURFILEIDEN";
        MDP.Name="SourceFileIdentifier";
        MDP.UIName="Source File Identifier";
        MDP.GUID="9A8E69E5-20CD-4ECE-9CF6-C3DF31A13BFB";
        MDP.DataType=5;
        MDP.MaxLength=1000;
        MDP.vScale=0;
        MDOEditorConfiguration.SetNumColl(0);
        return MDOEditorConfiguration;
    }
    
    /**
     * Each call passes the shared metadata through IOTConnector.InitMetadata with the current
     * frame before returning it.
     */
    public DOMDObj GetMD() {
    	DOMDObj md=GetDOMD_EditorConfiguration();
    	IOTConnector.InitMetadata(this.GetMainFrm(),md);
    	return md;
    }
    
    /**
     * On any exception, prints the error to standard error and returns null instead of throwing.
     */
    public DOMDObj GetMD(String ClassName) {
    	try {
			return MyMDOInit.GetMetaData(ClassName);
		}
		catch(Exception e) {
			System.err.println("[EditorConfiguration.GetMD] Exception while computing MetaData: "+e);
		}
		return null;
    }

    /**
     * Tries the MyMDOInit factory first and falls back to the frame's factory. If both give null,
     * the SetMainFrm call throws, and the catch logs it and returns null.
     */
    public IDDocument CreateDocument(String ClassName) {
    	try {
    		IDDocument d=MyMDOInit.CreateDocument(ClassName);
    		if (d==null && MainFrm!=null) {
    			d=MainFrm.CreateDocument(ClassName);
    		}
    		d.SetMainFrm(MainFrm, IMDB);
    		return d;
    	}
    	catch(Exception e) {
			System.err.println("[EditorConfiguration.CreateDocument] Exception while creating document: "+e);
		}
    	return null;
    }
        
    @Override
    public void InitDefaults(){
        super.InitDefaults();
    }
    
    @Override
    public void Init() throws Exception{
    	InitDefaults();
    	MDOInit.Init(this);
    }
    
    @Override
    public void SetPropByIndex(int Idx, IDVariant NewValue){
        // Indexes 1 to 8 go to the typed setters; any other index is passed to the base class
        // unchanged.
        if (Idx == EDITORCONFIG_SOURFILEEXTE ) setSOURFILEEXTE(NewValue);
        else if (Idx == EDITORCONFIG_EDITORTYPE ) setEDITORTYPE(NewValue);
        else if (Idx == EDITORCONFIG_SOURCFILEURL ) setSOURCFILEURL(NewValue);
        else if (Idx == EDITORCONFIG_KEY ) setKEY(NewValue);
        else if (Idx == EDITORCONFIG_TITLE ) setTITLE(NewValue);
        else if (Idx == EDITORCONFIG_MODE ) setMODE(NewValue);
        else if (Idx == EDITORCONFIG_USERNAME ) setUSERNAME(NewValue);
        else if (Idx == EDITORCONFIG_SOURFILEIDEN ) setSOURFILEIDEN(NewValue);
        else super.SetPropByIndex(Idx,NewValue);
    }
    
    @Override
    public Object GetOtherPropByIndex(int Idx){
        return super.GetOtherPropByIndex(Idx);
    }
    
    @Override
    public void SetOtherPropByIndex(int Idx, Object NewValue){
            super.SetOtherPropByIndex(Idx, NewValue);
    }
    
    @Override
    public IDCollection GetCollByIndex(int Idx){
        return super.GetCollByIndex(Idx);
    }
       
    public void GetMasterQuery( String[] SqlText, IDVariant MasterTableAlias,LinkedList ColAssignment){
        
    }
    
    /**
     * Assembles a statement from up to six text parts. With the array freshly allocated here, part
     * 0 is null and the base class supplies the value source.
     */
    @Override
    public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc){
        String[] SqlText = new String[6];
        if (SqlText[0]==null) {
            super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
            return;
        }
        StringBuffer SQL = new StringBuffer();
        for(int i=0;i<6;i++) {
            if (SqlText[i]!=null) {
                SQL.append(SqlText[i]);
                // After part 2 is appended, DummyDoc.OnSQLQuery may return an extra condition. It
                // is joined with " where " when part 2 is empty and with " and " otherwise.
                if (i==2) {
                    IDVariant AddWC=new IDVariant();
                    DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC); /* add optional where clause here */
                    if (AddWC.stringValue().length()>0) {
                        if (SqlText[i].length()==0) {
                           SQL.append(" where ");
                        }
                        else SQL.append(" and ");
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

    /**
     * Reports no database expression for any property index.
     */
    public String GetDBExpr(int PropIdx) {
        return "";
    }   
    
    public static EditorConfiguration CreateEditorConfiguration() { return CreateEditorConfiguration(null,null); }
    public static EditorConfiguration CreateEditorConfiguration(Object mainfrm, Object imdb) {
    	return CreateEditorConfiguration(mainfrm,imdb,null);
    }
    /**
     * Without a ClassName the constructor is called directly. Otherwise the factory path needs a
     * frame, falling back to mainfrmCF; if neither is given, the result is null. An undotted name
     * goes to the application's CreateDocument. A dotted one is split at the last dot: "a.b.Doc"
     * asks component "a.b" to create "Doc". When the component is missing, a message is added and
     * null is returned.
     */
    public static EditorConfiguration CreateEditorConfiguration(Object mainfrm, Object imdb, Object mainfrmCF) {
    	
        EditorConfiguration newobj=null;
        if (ClassName==null) newobj=new EditorConfiguration((MyWebEntryPoint)mainfrm,(IMDBObj)imdb);
        else {
        	if (mainfrm==null) mainfrm=mainfrmCF;
        	if (mainfrm!=null) { // use factory class
        		IWebEntryPoint app=((IWebEntryPoint)mainfrm).GetApplication();
        		if (ClassName.lastIndexOf('.')==-1) newobj=(EditorConfiguration) app.CreateDocument(ClassName);
        		else {
        			String CompNameSpace=ClassName.substring(0,ClassName.lastIndexOf('.'));
        			WebEntryPoint cmp=app.GetCompFromNameSpace(CompNameSpace);
        			if (cmp!=null) {
        				newobj=(EditorConfiguration) cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
        			}
        			else {
        				app.getDTTObj().AddMsg(1,"",191,"CreateEditorConfiguration","Can't find component "+CompNameSpace+" while handling EditorConfiguration class factory");
        				app.getDTTObj().AddParameter("","","ClassName", ClassName);
        			}
        		}
        	}
        }
        return newobj;
    }

    /**
     * Synchronized static setter; the value then applies to every later CreateEditorConfiguration
     * call in the JVM.
     */
    public static synchronized void SetClassName(String cn) {
        ClassName=cn;
    }

    /**
     * Locks the single property object because the metadata is shared by all instances and
     * threads.
     */
    public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept){
        DOMDObj MD = GetDOMD_EditorConfiguration();
        DOMDProp MPR=MD.GetProp(PropIdx.intValue());
        synchronized (MPR) {
            MPR.Concept=Concept.stringValue();
        }
    }
    
    /**
     * OnShow may replace the form name held in the variant; an empty name means no form is opened
     * and null is returned.
     */
    public WebForm Show(int OpenAs){
    	DOMDObj MD=GetMD();
        IDVariant ClassName=new IDVariant(MD.FormName);
        OnShow(ClassName);
        if (ClassName.stringValue().length()>0) {
        	return WebForm.NewInstance((WebEntryPoint)GetMainFrm(),(IMDBObj)GetIMDB(),ClassName.stringValue(),OpenAs,this);
        }
        return null;
    }

    public static boolean IsMyInstance(Object obj) {
        return (obj instanceof EditorConfiguration);
    }
    
	/**
	 * FullName gives "OO.EditorConfiguration". Otherwise the package prefix and its dot are
	 * stripped, giving "EditorConfiguration", but only when Glb.ClassWithPackage reports true;
	 * else the full name is kept.
	 */
	public static String GetClassName(boolean FullName) {
		return (FullName ? EditorConfiguration.class.getName() : (Glb.ClassWithPackage(EditorConfiguration.class) ? EditorConfiguration.class.getName().substring(EditorConfiguration.class.getPackage().getName().length()+1)	: EditorConfiguration.class.getName()));
	}

//--Signatures : Methods of EditorConfiguration--
public static EditorConfiguration create(
     IDVariant sourceFilepath, IDVariant sourceFileIdentifier, IDVariant mode, IDVariant title, IDVariant userName, MyWebEntryPoint MainFrm, IMDBObj IMDB){
   // The outer catch covers failures before the inner try, such as in construction or Init,
   // reporting them through ErrObj and returning null.
   try {
      EditorConfiguration v_CONFIGURATIO = null;
         v_CONFIGURATIO = new EditorConfiguration(MainFrm, IMDB);
         v_CONFIGURATIO.Init();
         // The identifier is stored before the URL work, so it is set even when later steps fail
         // and null is returned.
         v_CONFIGURATIO.setSOURFILEIDEN(new IDVariant(sourceFileIdentifier));
// computeSourceFileUrl rethrows its errors, so a bad path lands in this inner catch and is
// reported through DTTObj rather than ErrObj.
try {
      v_CONFIGURATIO.computeSourceFileUrl(sourceFilepath);
      IDVariant v_VALIDURL = null;
         // validURLPath reports its own exceptions and returns false, so a check that fails with
         // an error also leads to the "invalid file path" branch.
         v_VALIDURL = new IDVariant(v_CONFIGURATIO.validURLPath());
      if(v_VALIDURL.booleanValue()) {
         v_CONFIGURATIO.setMODE(new IDVariant(mode));
         // An empty user name is replaced by the fixed default literal; any other value is stored
         // as given.
         v_CONFIGURATIO.setUSERNAME((userName.compareTo(new IDVariant(""), true) != 0) ? (userName) : (new IDVariant("Utente Loggato")));
         // Title must be set after the URL, because setTitle may derive it from the URL when the
         // given title is empty.
         v_CONFIGURATIO.setTitle(title);
         v_CONFIGURATIO.computeSourceFileExtension();
         IDVariant v_SUPPFILEEXTE = null;
            // The extension is computed from the URL just before this check; an unsupported one
            // posts a level-1 message and discards the whole configuration.
            v_SUPPFILEEXTE = new IDVariant(OnlyOfficeTools.extensionIsSupportedByEditor(v_CONFIGURATIO.getSOURFILEEXTE(), MainFrm, IMDB));
         if(v_SUPPFILEEXTE.booleanValue()) {
            v_CONFIGURATIO.computeEditorType();
         } else {
            MainFrm.DTTObj.Add(IDL.FormatMessage(new IDVariant("unsupported file extension '|1'"), v_CONFIGURATIO.getSOURFILEEXTE()).stringValue(), new IDVariant(999L).intValue(), new IDVariant(1L).intValue());
            v_CONFIGURATIO = null;
         }
      } else {
         // An invalid URL posts a level-3 message, and mode, user, title, extension and editor
         // type are left unset before the object is discarded.
         MainFrm.DTTObj.Add(IDL.FormatMessage(new IDVariant("invalid file path")).stringValue(), new IDVariant(999L).intValue(), new IDVariant(3L).intValue());
         v_CONFIGURATIO = null;
      }
} catch (Exception e7) {
         // The error number is taken from the exception message through IDL.ErrorNumber, and the
         // message level is 3.
         MainFrm.DTTObj.Add(new IDVariant(e7.getMessage()).stringValue(), IDL.ErrorNumber(e7.getMessage()).intValue(), new IDVariant(3L).intValue());
         v_CONFIGURATIO = null;
      }
      return v_CONFIGURATIO;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","create",_e);
      return null;
   }
}
// end of create

public boolean validURLPath(){
   try {
      return OnlyOfficeTools.isValidFileURL(getSOURCFILEURL(), MainFrm, IMDB);
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","validURLPath",_e);
      return false;
   }
}
// end of validURLPath

public IDMap getConfigurationJson(){
   // Reads current property values, so it should run after create has filled them. Result shape:
   // document{url, key, title, fileType}, documentType, and editorConfig{lang "it", mode, region
   // "it-IT", callbackUrl, user{name}}.
   try {
      IDMap v_CONFIGURATIO = null;
         v_CONFIGURATIO = new IDMap();
      IDMap v_DOCUMENT = null;
         v_DOCUMENT = new IDMap();
         v_DOCUMENT.set_Value(new IDVariant("url"), getSOURCFILEURL());
         v_DOCUMENT.set_Value(new IDVariant("key"), getKEY());
         v_DOCUMENT.set_Value(new IDVariant("title"), getTITLE());
         v_DOCUMENT.set_Value(new IDVariant("fileType"), getSOURFILEEXTE());
         v_CONFIGURATIO.set_Object(new IDVariant("document"), v_DOCUMENT);
         v_CONFIGURATIO.set_Value(new IDVariant("documentType"), getEDITORTYPE());
      IDMap v_EDITORCONFIG = null;
         v_EDITORCONFIG = new IDMap();
         v_EDITORCONFIG.set_Value(new IDVariant("lang"), new IDVariant("it"));
         v_EDITORCONFIG.set_Value(new IDVariant("mode"), getMODE());
         v_EDITORCONFIG.set_Value(new IDVariant("region"), new IDVariant("it-IT"));
      IDVariant v_CALLBACKURL = null;
         // The callback URL is resolved on each call from the frame and IMDB; it is not stored in
         // a property.
         v_CALLBACKURL = APIURLResolution.getCallbackUrl(MainFrm, IMDB);
         v_EDITORCONFIG.set_Value(new IDVariant("callbackUrl"), v_CALLBACKURL);
      IDMap v_USERINFO = null;
         v_USERINFO = new IDMap();
         v_USERINFO.set_Value(new IDVariant("name"), getUSERNAME());
         v_EDITORCONFIG.set_Object(new IDVariant("user"), v_USERINFO);
         v_CONFIGURATIO.set_Object(new IDVariant("editorConfig"), v_EDITORCONFIG);
      return v_CONFIGURATIO;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","getConfigurationJson",_e);
      return null;
   }
}
// end of getConfigurationJson

public int computeSourceFileUrl(IDVariant filepath){
   // Unlike its sibling compute methods, this one rethrows, wrapping the cause with the method
   // name prefixed to its message; it returns 0 on success.
   try {
      setSOURCFILEURL(OnlyOfficeTools.computeUrl(filepath, MainFrm, IMDB));
      return 0;
   } catch (Exception _e) {
      throw new RuntimeException("computeSourceFileUrl - " + _e.getMessage(), _e);
   }
}
// end of computeSourceFileUrl

public int computeSourceFileExtension(){
   // The extension is derived from the stored URL, so computeSourceFileUrl must run first. Returns
   // 0 on success and -1 after reporting an error.
   try {
      setSOURFILEEXTE(OnlyOfficeTools.extractFileExtension(getSOURCFILEURL(), MainFrm, IMDB));
      return 0;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","computeSourceFileExtension",_e);
      return -1;
   }
}
// end of computeSourceFileExtension

public int computeEditorType(){
   try {
// The single-case switch lets each group end with break, so the first matching group wins. For
// example "xlsx" fails the slide group, matches the cell group and stores "cell". An extension in
// no group leaves EDITORTYPE unchanged, and 0 is still returned.
switch(1){
case 1: if(getSOURFILEEXTE().equals(new IDVariant("ppt")) ||
            getSOURFILEEXTE().equals(new IDVariant("odp")) ||
            getSOURFILEEXTE().equals(new IDVariant("pps")) ||
            getSOURFILEEXTE().equals(new IDVariant("sxi")) ||
            getSOURFILEEXTE().equals(new IDVariant("pptx"))){
      setEDITORTYPE(new IDVariant("slide"));
      break;
}
        if(getSOURFILEEXTE().equals(new IDVariant("xls")) ||
            getSOURFILEEXTE().equals(new IDVariant("et")) ||
            getSOURFILEEXTE().equals(new IDVariant("ett")) ||
            getSOURFILEEXTE().equals(new IDVariant("fods")) ||
            getSOURFILEEXTE().equals(new IDVariant("ods")) ||
            getSOURFILEEXTE().equals(new IDVariant("sxc")) ||
            getSOURFILEEXTE().equals(new IDVariant("xlsb")) ||
            getSOURFILEEXTE().equals(new IDVariant("xlsm")) ||
            getSOURFILEEXTE().equals(new IDVariant("xlt")) ||
            getSOURFILEEXTE().equals(new IDVariant("xltm")) ||
            getSOURFILEEXTE().equals(new IDVariant("xltx")) ||
            getSOURFILEEXTE().equals(new IDVariant("csv")) ||
            getSOURFILEEXTE().equals(new IDVariant("xlsx"))){
      setEDITORTYPE(new IDVariant("cell"));
      break;
}
        if(getSOURFILEEXTE().equals(new IDVariant("djvu")) ||
            getSOURFILEEXTE().equals(new IDVariant("docxf")) ||
            getSOURFILEEXTE().equals(new IDVariant("oform")) ||
            getSOURFILEEXTE().equals(new IDVariant("oxps")) ||
            getSOURFILEEXTE().equals(new IDVariant("xps")) ||
            getSOURFILEEXTE().equals(new IDVariant("pdf"))){
      setEDITORTYPE(new IDVariant("pdf"));
      break;
}
        if(getSOURFILEEXTE().equals(new IDVariant("rtf")) ||
            getSOURFILEEXTE().equals(new IDVariant("doc")) ||
            getSOURFILEEXTE().equals(new IDVariant("dot")) ||
            getSOURFILEEXTE().equals(new IDVariant("dotm")) ||
            getSOURFILEEXTE().equals(new IDVariant("epub")) ||
            getSOURFILEEXTE().equals(new IDVariant("fb2")) ||
            getSOURFILEEXTE().equals(new IDVariant("html")) ||
            getSOURFILEEXTE().equals(new IDVariant("htm")) ||
            getSOURFILEEXTE().equals(new IDVariant("ott")) ||
            getSOURFILEEXTE().equals(new IDVariant("txt")) ||
            getSOURFILEEXTE().equals(new IDVariant("xml")) ||
            getSOURFILEEXTE().equals(new IDVariant("docx")) ||
            getSOURFILEEXTE().equals(new IDVariant("odt"))){
      setEDITORTYPE(new IDVariant("word"));
      break;
}
}
      return 0;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","computeEditorType",_e);
      return -1;
   }
}
// end of computeEditorType

public int setTitle(IDVariant title){
   try {
      // A non-empty title is stored as a copy. An empty or null-valued one falls back to text cut
      // from the URL at a "/" delimiter, and then to the literal "Documento" when that is empty
      // too.
      if(title.compareTo(new IDVariant(""), true) != 0 && title.compareTo(new IDVariant(), true) != 0){
      setTITLE(new IDVariant(title));
} else {
      IDVariant v_EXTRACTTITLE = null;
         // This call takes its frame and IMDB from the NESToolboxObject held by the frame, not
         // from this document's own fields.
         v_EXTRACTTITLE = SH.rightUpToDelimiter(getSOURCFILEURL(), new IDVariant("/"), new IDVariant(1L), MainFrm.NESToolboxObject.MainFrm, MainFrm.NESToolboxObject.IMDB);
      if(v_EXTRACTTITLE.compareTo(new IDVariant(""), true) != 0 && v_EXTRACTTITLE.compareTo(new IDVariant(), true) != 0 && (IDL.Length(v_EXTRACTTITLE).compareTo(new IDVariant(0L), true) > 0)){
         setTITLE(new IDVariant(v_EXTRACTTITLE));
} else {
         setTITLE(new IDVariant("Documento"));
}
}
      return 0;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","setTitle",_e);
      return -1;
   }
}
// end of setTitle

public void OnInit(){
   try {
      // The key is "oo" plus the left 15 characters of a GUID made from a new document ID, with
      // every dash in them turned into "1", so it is at most 17 characters long.
      setKEY(IDL.Add(new IDVariant("oo"), IDL.Replace(IDL.Left(new IDVariant(GUID.DocID2GUID( MDOInit.GetNewDocID().stringValue())), new IDVariant(15L)), new IDVariant("-"), new IDVariant("1"))));
      // Fixed placeholder identifier; create overwrites it with the caller's value.
      setSOURFILEIDEN(new IDVariant("TOBESET"));
      return;
   } catch (Exception _e) {
      MainFrm.ErrObj.ProcError("EditorConfiguration","OnInit",_e);
      return;
   }
}
}

/* END OF DOCUMENT EditorConfiguration */
