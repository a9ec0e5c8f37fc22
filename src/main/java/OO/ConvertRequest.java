/*
 * Builds and describes a document for converting a file to another format. The static create
 * method fills its six string properties: a generated key, the result mode, the source URL, the
 * source extension, the target type and a unique output name. It then calls PrepareApiRequestBody,
 * which checks those values and stores a JSON request wrapper in the REQUESTBODY map. Metadata is
 * built once in a shared static DOMDObj and reached through GetMD. SetMainFrm must run before
 * property values can be read or written, because it allocates the value array.
 */
package OO;

import com.progamma.GUID;
import com.progamma.IDArray;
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

public class ConvertRequest extends IDDocument
{
  /**
   * Set only by the first SetMainFrm call with a frame; GetDocHelper, GetModifiedList,
   * GetSchemaCache and RefreshUI return null or do nothing while it is null.
   */
  private MyWebEntryPoint MainFrm;
  private IMDBObj IMDB;
  /**
   * Replacement class name read by CreateConvertRequest; null means instances of this class are
   * created directly. A name containing a dot is split into a component namespace and a document
   * name.
   */
  private static String ClassName = null;  // replaceable document support
  /**
   * Property indexes run from 1 to 6 and must match the indexes passed to SetProp in
   * GetDOMD_ConvertRequest and the branches in SetPropByIndex; MAX_VARS sizes the value array, so
   * a new property needs all of these updated together.
   */
  public static int CONVERREQUES_KEY = 1;
  public static int CONVERREQUES_RESULTTYPE = 2;
  public static int CONVERREQUES_SOURCFILEURL = 3;
  public static int CONVERREQUES_SOURFILEEXTE = 4;
  public static int CONVERREQUES_TOTYPE = 5;
  public static int CONVERREQUES_UNIQOUTPFILE = 6;
   public static int MAX_VARS=6;
  public static int BASE_VARS = 0;
  public static int BASE_COLLS = 0;
  public IDVariant getKEY() { return GetPropDirect(CONVERREQUES_KEY); }
  public void setKEY(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_KEY, NewValue,false); }
  public IDVariant getRESULTTYPE() { return GetPropDirect(CONVERREQUES_RESULTTYPE); }
  public void setRESULTTYPE(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_RESULTTYPE, NewValue,false); }
  public IDVariant getSOURCFILEURL() { return GetPropDirect(CONVERREQUES_SOURCFILEURL); }
  public void setSOURCFILEURL(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_SOURCFILEURL, NewValue,false); }
  public IDVariant getSOURFILEEXTE() { return GetPropDirect(CONVERREQUES_SOURFILEEXTE); }
  public void setSOURFILEEXTE(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_SOURFILEEXTE, NewValue,false); }
  public IDVariant getTOTYPE() { return GetPropDirect(CONVERREQUES_TOTYPE); }
  public void setTOTYPE(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_TOTYPE, NewValue,false); }
  public IDVariant getUNIQOUTPFILE() { return GetPropDirect(CONVERREQUES_UNIQOUTPFILE); }
  public void setUNIQOUTPFILE(IDVariant NewValue) { ChangePropDirect(CONVERREQUES_UNIQOUTPFILE, NewValue,false); }
  public static void ImdbInit(IMDBObj imdb){}
  public ConvertRequest(){}
  /**
   * With a null frame nothing is initialized and aVars stays unallocated until SetMainFrm is
   * called later.
   */
  public ConvertRequest(MyWebEntryPoint w, IMDBObj imdb){ if (w!=null) SetMainFrm(w, imdb);}
   @Override
  public void SetMainFrm(Object mainfrm, Object imdb)
    {
      // The IMDB counts as changed only when the new one is non-null and either none is stored yet
      // or the new one reports a larger DBSize; a smaller or equal one is ignored.
      boolean IMDBChanged = (imdb != null) && ((IMDB == null) || (((IMDBObj) imdb).DBSize() > IMDB.DBSize()));  // IMDB changed  
      // The block runs on the first call with a frame and again on each IMDB change; other calls
      // do nothing and do not reach super.SetMainFrm.
      if ((MainFrm == null) || IMDBChanged)
      {
      // Only the first frame is kept; later calls may replace the IMDB but not the frame.
      if (MainFrm == null)
      MainFrm = (MyWebEntryPoint) mainfrm;
      IMDB = (IMDBObj) imdb;
       // The value array is allocated and initialized once, so property values survive later IMDB
       // changes.
       if (aVars == null)
       {
            aVars = new IDVariant[MAX_VARS+BASE_VARS];
          MyMDOInit.Initialize(this); 
      }
      // Document's collections might ask for the IMDB object thru the GetIMDB method
      DOMDObj  MD = GetMD();
      // Collections are indexed from 1; the metadata built here declares zero collections.
      for (int i=1; i<=MD.GetNumColl(); i++)
      {
        IDCollection c = GetCollByIndex(i);
        c.set_MainFrm(MainFrm);
        c.set_imdb(imdb);
      }  // for (i)
      super.SetMainFrm(mainfrm, imdb);  
    }
  }

  public Object GetMainFrm() { return MainFrm; }

  public IDDocHelper GetDocHelper() { if (MainFrm!=null) return (IDDocHelper) MainFrm.DocHelper; else return null; }

  public Object GetIMDB() { return IMDB; }

  /**  Asks the main frame to refresh the UI
   */
  public void RefreshUI() { if (MainFrm!=null) MainFrm.set_RefreshUI(true); }

  public LinkedList GetModifiedList() { if (MainFrm!=null) return MainFrm.DOModifiedList; else return null;}

  public HashMap GetSchemaCache() { if (MainFrm!=null) return MainFrm.SchemaCache; else return null;}

  @Override
  public IDConnection GetDBObj(boolean Open) { return super.GetDBObj(Open);}

   /**
    *  Return the metadata object of class ConvertRequest
   **/
  private static DOMDObj MDOConvertRequest;
  
  /**
   * Builds the metadata on the first call and returns the same shared object afterwards;
   * synchronized so that concurrent first calls build it only once.
   */
  public synchronized static DOMDObj GetDOMD_ConvertRequest()
  {
    if (MDOConvertRequest != null) return MDOConvertRequest;
    MDOConvertRequest = new DOMDObj();
    MDOConvertRequest.ObjTag = "ConvertRequest";
    MDOConvertRequest.ObjGUID = "313AB3B9-25FD-4B90-9020-FE5567B40E4B";
    MDOConvertRequest.UIName = "Convert Request";
    MDOConvertRequest.Services = 0x0;
    MDOConvertRequest.BaseProps = 0;
    MDOConvertRequest.BaseOtherProps = 0;  
    MDOConvertRequest.BaseColls = 0;
    MDOConvertRequest.SetNumProp(6);
    MDOConvertRequest.SetNumOtherProp(1);  
    DOMDProp MDP = new DOMDProp();
    // The single "other" property is a non-database map at other-property index 1, served by
    // GetOtherPropByIndex and filled by PrepareApiRequestBody.
    MDOConvertRequest.SetOtherProp(1,MDP);
    MDP.Index= 1;
    MDP.ObjTag = "REQUESTBODY";
    MDP.Name="RequestBody";
    MDP.UIName = "Request Body";
    MDP.GUID = "D62FB17B-C446-43F0-BBAE-53FE71FC7973";
    MDP.DataType = 13;
    MDP.DataTypeName = "IDMap";
    MDP.MaxLength = 10;
    MDP.vScale = 0;
    MDP.Nullable = false;
    // Start of set properties
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(1,MDP);
    MDP.Index= 1;
    MDP.ObjTag = "KEY";
    MDP.Name="Key";
    MDP.UIName = "Key";
    MDP.GUID = "575CFF14-5AAE-488A-86B5-DCE18E8E983D";
    MDP.DataType = 5;
    MDP.MaxLength = 1000;
    MDP.vScale = 0;
    // end of property KEY
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(2,MDP);
    MDP.Index= 2;
    MDP.ObjTag = "RESULTTYPE";
    MDP.Name="ResultType";
    MDP.UIName = "Result Type";
    MDP.GUID = "137CA23C-BBDE-4AC8-AD4D-61E3974A834D";
    // The domain lists the accepted RESULTTYPE values in two spellings; create falls back to
    // "output_as_file" when the caller passes an empty string.
    MDP.Domain="\"Output_as_file\",\"output_as_file\",\"Output_as_content\",\"output_as_content\"";
    MDP.DataType = 5;
    MDP.MaxLength = 1000;
    MDP.vScale = 0;
    // end of property RESULTTYPE
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(3,MDP);
    MDP.Index= 3;
    MDP.ObjTag = "SOURCFILEURL";
    MDP.Name="SourceFileUrl";
    MDP.UIName = "Source File Url";
    MDP.GUID = "1A3202BA-A8C6-4700-A02A-62A223E74E77";
    MDP.DataType = 5;
    MDP.MaxLength = 1000;
    MDP.vScale = 0;
    // end of property SOURCFILEURL
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(4,MDP);
    MDP.Index= 4;
    MDP.ObjTag = "SOURFILEEXTE";
    MDP.Name="SourceFileExtension";
    MDP.UIName = "Source File Extension";
    MDP.GUID = "C97849A0-FD05-421F-94C9-C1017F827495";
    MDP.DataType = 5;
    MDP.MaxLength = 1000;
    MDP.vScale = 0;
    // end of property SOURFILEEXTE
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(5,MDP);
    MDP.Index= 5;
    MDP.ObjTag = "TOTYPE";
    MDP.Name="ToType";
    MDP.UIName = "To Type";
    MDP.GUID = "DC75B0D6-2758-4E60-8ED8-16D1E7EF668B";
    MDP.DataType = 5;
    // Nine characters is the limit for the target type, which PrepareApiRequestBody checks against
    // its list of accepted types.
    MDP.MaxLength = 9;
    MDP.vScale = 0;
    // end of property TOTYPE
    MDP = new DOMDProp();
    MDOConvertRequest.SetProp(6,MDP);
    MDP.Index= 6;
    MDP.ObjTag = "UNIQOUTPFILE";
    MDP.Name="UniqueOutputFilename";
    MDP.UIName = "Unique Output Filename";
    MDP.GUID = "97F85D3B-D618-42F7-B626-087CDE62B84E";
    MDP.DataType = 5;
    MDP.MaxLength = 1000;
    MDP.vScale = 0;
    MDP.Nullable = false;
    // end of property UNIQOUTPFILE
    // end of set of properties
    // Start of set collections
    MDOConvertRequest.SetNumColl(0);
    // end of set of collections

    return MDOConvertRequest;
  } // end of GetDOMD_ConvertRequest
  /**
   * Return the metadata object of class ConvertRequest
   *@return the DOMDObj metadata object of class ConvertRequest
  **/
  public DOMDObj GetMD()
  {
    // InitMetadata runs on every call with the current frame, while the metadata object itself is
    // shared by all instances.
    DOMDObj md = GetDOMD_ConvertRequest();
    IOTConnector.InitMetadata(GetMainFrm(), md);
    return md;
  }
   /**
   * Return the metadata object of the given class
   *@return the DOMDObj metadata object of the given class, or null on error
  **/
 public DOMDObj GetMD(String ClassName)
  {
    try
    {
      // Errors are logged to standard error and reported as a null result instead of being thrown.
      return MyMDOInit.GetMetaData(ClassName);
    }
    catch (Exception e)
    {
      System.err.println("[ConvertRequest.GetMD] Exception while computing MetaData: "+e);
      return null;
    }
  }
  public IDDocument CreateDocument(String ClassName)
  {
    try
    {
      IDDocument d = MyMDOInit.CreateDocument(ClassName);
      // The frame's factory is tried only when the local factory returns null and a frame is set;
      // the new document receives this document's frame and IMDB.
      if ((d==null) && (MainFrm!=null)) d = MainFrm.CreateDocument(ClassName);
       d.SetMainFrm(MainFrm,IMDB);
      return d;
    }
    catch (Exception e)
    {
      System.err.println("[ConvertRequest.CreateDocument] Exception while creating document: "+e);
      return null;
    }
  }
  @Override
  public void InitDefaults(){
   super.InitDefaults();
  }
  @Override
  public void Init() throws Exception
  {
    // Defaults are applied before MDOInit.Init, so initialization runs over the default values.
    InitDefaults();
    MDOInit.Init(this);
  }
  @Override
  public void SetPropByIndex(int Idx, IDVariant NewValue)
  {
    // Indexes 1 to 6 go through the typed setters; any other index is passed to the base class.
    if (Idx == CONVERREQUES_KEY) setKEY(NewValue);
    else if (Idx == CONVERREQUES_RESULTTYPE) setRESULTTYPE(NewValue);
    else if (Idx == CONVERREQUES_SOURCFILEURL) setSOURCFILEURL(NewValue);
    else if (Idx == CONVERREQUES_SOURFILEEXTE) setSOURFILEEXTE(NewValue);
    else if (Idx == CONVERREQUES_TOTYPE) setTOTYPE(NewValue);
    else if (Idx == CONVERREQUES_UNIQOUTPFILE) setUNIQOUTPFILE(NewValue);
    else super.SetPropByIndex(Idx, NewValue);
  }
  /**
   * Replaced as a whole by PrepareApiRequestBody and SetOtherPropByIndex rather than modified in
   * place.
   */
  public IDMap REQUESTBODY = new IDMap();
   
  public  Object GetOtherPropByIndex(int Idx)
  {

    switch(Idx)
    {
      case 1:
        return REQUESTBODY;
      default:
      return super.GetOtherPropByIndex(Idx);
    }
  }

  public  void SetOtherPropByIndex(int Idx, Object NewValue)
  {
    switch(Idx)
    {
      case 1:
        // For index 1 the field is replaced and then the base class is also notified; other
        // indexes only reach the base class.
        REQUESTBODY = (IDMap) NewValue;
        break;
      default:
    }
    super.SetOtherPropByIndex(Idx, NewValue);
  }
  public IDCollection GetCollByIndex(int Idx)
  {
    return super.GetCollByIndex(Idx);
  }
  public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment)
  {
  // Dummy
}
  public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc)
  {
    String SqlText[] = new String[6];
    if (SqlText[0] == null)
    {
      // normal SQL query
      super.GetValueSource(SQLStmt, ColAssignment, Coll, DummyDoc);
    }
    else
    {
      // non-DB source query (computed)
      StringBuffer SQL = new StringBuffer();
      for (int i=0; i<6; i++)
        if (SqlText[i] != null)
        {
          SQL.append(SqlText[i]);
          if (i == 2)  // Wedge some security WHERE clauses if needed
          {
            IDVariant AddWC = new IDVariant();
            DummyDoc.OnSQLQuery(new IDVariant(SQL.toString()), new IDVariant(2L), AddWC);
            if (AddWC.stringValue().length() > 0)
            {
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
  
  public void InternalValidate(int Reason, IDVariant bError)
  {
    MDOInit.InternalValidate(this, Reason, bError);
  }

  /**
  * Return the DB expression of the property with index PropIdx;
  * this class has no DB-mapped properties.
  */

  public String GetDBExpr(int PropIdx)
  {
    return "";
  }
  /**
   *  Create an instance of object ConvertRequest
   * 
  **/

  public static ConvertRequest CreateConvertRequest()
  {
    return CreateConvertRequest(null, null);
  }
  
  /**
   * Both shorter overloads pass nulls for the missing arguments, so without a replacement class
   * the result is a plain instance with no frame unless one is given.
   */
  public static ConvertRequest CreateConvertRequest(Object mainfrm, Object imdb)
  {
    return CreateConvertRequest(mainfrm, imdb, null);
  }

  public static ConvertRequest CreateConvertRequest(Object mainfrm, Object imdb, Object mainfrmCF)
  {
    ConvertRequest newobj = null;
    if (ClassName==null)  // no replacement class set, create this class directly
    {
      newobj = new ConvertRequest((MyWebEntryPoint) mainfrm, (IMDBObj) imdb);
    } else
    {
      // The fallback frame is used only on the replacement path. With both frames null that path
      // returns null.
      if (mainfrm == null) mainfrm = mainfrmCF;
      if (mainfrm != null)
      {
        IWebEntryPoint app = ((IWebEntryPoint) mainfrm).GetApplication();
        // A name without a dot is created by the application. For "Comp.MyReq", component "Comp"
        // is looked up and asked for document "MyReq".
        if (ClassName.lastIndexOf('.')==-1)
          newobj = (ConvertRequest) app.CreateDocument(ClassName);
        else
        {
          String CompNameSpace = ClassName.substring(0, ClassName.lastIndexOf('.'));
          WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
          if (cmp!=null)
          {
            newobj = (ConvertRequest) cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.')+1));
          }
          else
          {
            // If the component cannot be found, a message with the class name is logged and null
            // is returned.
            app.getDTTObj().AddMsg(1, "", 0x000000BF, "CreateConvertRequest", "Can't find component "+CompNameSpace+" while handling ConvertRequest class factory");
            app.getDTTObj().AddParameter("", "", "ClassName", ClassName);
          }
        }
      }
    }
    return newobj;
  }
  public static synchronized void SetClassName(String cn)
  {
    ClassName = cn;
  }

  
  public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept)
  {
    DOMDObj MD = GetDOMD_ConvertRequest();
    DOMDProp MPR = MD.GetProp(PropIdx.intValue());
    // The concept is written into the shared metadata property, so it applies to every
    // ConvertRequest instance.
    synchronized (MPR) {MPR.Concept = Concept.stringValue();}
  }

  /**
   * Show this ConvertRequest document into the current UI
   * @param OpenAs how the form is opened
  */
  public WebForm Show(int OpenAs)
  {
    DOMDObj MD = GetMD();
    IDVariant ClassName = new IDVariant(MD.FormName);
    // OnShow receives the form name and may replace it; an empty name after the event means no
    // form is opened and null is returned.
    OnShow(ClassName);   // This event can be used to overwrite dynamic formnames
    if (ClassName.stringValue().length()>0)
      return WebForm.NewInstance((WebEntryPoint) GetMainFrm(),(IMDBObj) GetIMDB(), ClassName.stringValue(), OpenAs, this);
  
    else
      return null;
  }
  public static boolean IsMyInstance(Object obj)
  {
    return (obj instanceof ConvertRequest);
  }
  public static String GetClassName(boolean FullName)
  {
    // The short form strips the package prefix only when Glb.ClassWithPackage is true:
    // "OO.ConvertRequest" becomes "ConvertRequest".
    return (FullName) ? ConvertRequest.class.getName(): (!Glb.ClassWithPackage(ConvertRequest.class)) ? ConvertRequest.class.getName() :   ConvertRequest.class.getName().substring(ConvertRequest.class.getPackage().getName().length()+1);
  }
  /**
   * Each validation failure is thrown as an Exception whose message starts with a numeric code,
   * then wrapped in a RuntimeException with the prefix "create - ". A failure inside
   * PrepareApiRequestBody is wrapped twice, for example "create - PrepareApiRequestBody - 11 -
   * xlsx is not a valid output type".
   */
  public static ConvertRequest create(IDVariant sourceFilePath, IDVariant convertToType, IDVariant convertionResultType, IDVariant outputFileName, MyWebEntryPoint MainFrm, IMDBObj IMDB)
  {
    try
    {
      ConvertRequest v_CR = null;
      // Create
      {
      v_CR = new ConvertRequest(MainFrm,IMDB);
      
      // The key is a new document ID turned into a GUID, with the dashes removed and cut to 15
      // characters; PrepareApiRequestBody later requires at least 6.
      v_CR.setKEY(IDL.Left(IDL.Replace(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())),new IDVariant("-"),new IDVariant("")),new IDVariant(15L)));
      
      v_CR.setRESULTTYPE(convertionResultType.equals(new IDVariant(""), true)?new IDVariant("output_as_file"):convertionResultType);
      
      IDVariant v_SOURCFILEURL = null; 
      // The source path is turned into a web URL first, and both the validity check and the
      // extension extraction work on that URL rather than on the path given by the caller.
      v_SOURCFILEURL = OnlyOfficeTools.computeUrl ( sourceFilePath,MainFrm,IMDB);
      
      IDVariant v_ISVALIDURL = null; 
      v_ISVALIDURL = new IDVariant(OnlyOfficeTools.isValidFileURL ( v_SOURCFILEURL,MainFrm,IMDB));
      
      if (!v_ISVALIDURL.booleanValue())
      {
      // Code 12: the message names both the computed URL and the original path.
      throw new Exception ((new IDVariant(12L)).stringValue()+" - "+IDL.FormatMessage(new IDVariant("Web Url '|1' for file '|2' is not valid"),v_SOURCFILEURL,sourceFilePath));
      }
      v_CR.setSOURCFILEURL(new IDVariant(v_SOURCFILEURL));
      
      IDVariant v_FILEEXTENSIO = null; 
      v_FILEEXTENSIO = OnlyOfficeTools.extractFileExtension ( v_SOURCFILEURL,MainFrm,IMDB);
      
      // The extension is lowercased and trimmed on both sides before the empty check; code 13 is
      // raised when nothing is left.
      v_FILEEXTENSIO = IDL.Trim(IDL.Lower(v_FILEEXTENSIO),true,true);
      if (IDL.IsNull(v_FILEEXTENSIO)||v_FILEEXTENSIO.equals(new IDVariant(""), true))
      {
      throw new Exception ((new IDVariant(13L)).stringValue()+" - "+(   new IDVariant("Extension not valid")));
      }
      v_CR.setSOURFILEEXTE(new IDVariant(v_FILEEXTENSIO));
      
      // The target type is stored as given here; it is only checked against the accepted list
      // inside PrepareApiRequestBody.
      v_CR.setTOTYPE(new IDVariant(convertToType));
      
      IDVariant v_BASEFILENAME = null; 
      // With an empty outputFileName the base name becomes "oo_result".
      v_BASEFILENAME =(outputFileName.compareTo(new IDVariant(""), true)!=0) ? outputFileName : new IDVariant("oo_result");
      
      IDVariant v_GUIDSUB = null; 
      v_GUIDSUB = IDL.Left(new IDVariant(GUID.DocID2GUID(MDOInit.GetNewDocID().stringValue())),new IDVariant(6L));
      
      IDVariant v_UNIQFILENAME = null; 
      // Produces base_suffix.type, where the suffix is the first six characters of a new GUID:
      // base "report" and type "pdf" give "report_" plus those six characters plus ".pdf".
      v_UNIQFILENAME = IDL.FormatMessage(new IDVariant("|1_|2.|3"),v_BASEFILENAME,v_GUIDSUB,convertToType);
      
      v_CR.setUNIQOUTPFILE(new IDVariant(v_UNIQFILENAME));
      
      // Runs last because it reads every property set above; if it throws, no document is
      // returned.
      v_CR.PrepareApiRequestBody();
      
      }
      return v_CR;
    }
    catch (Exception _e)
    {
    throw new RuntimeException("create - "+_e.getMessage(), _e);
    }
   
  } // create
 
 
/**
 * Checks the extension, target type, key and URL in that order. It then builds the conversion
 * body, turns it into a JSON string and stores it in REQUESTBODY inside a wrapper map. It returns
 * 0 on success and throws a RuntimeException with the "PrepareApiRequestBody - " prefix otherwise.
 */
private int PrepareApiRequestBody()
  {
    try
    {
      if (IDL.IsNull(getSOURFILEEXTE())||getSOURFILEEXTE().equals(new IDVariant(""), true))
      {
      throw new Exception ((new IDVariant(10L)).stringValue()+" - "+(   new IDVariant("Source file extension not valid")));
      }
      
      
      // These 17 names are the only target types accepted; a TOTYPE not found among them raises
      // code 11.
      IDArray v_OOTEXVALOUFO = null; 
      v_OOTEXVALOUFO = new IDArray();
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("bmp"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("docm"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("docx"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("dotm"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("dotx"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("epub"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("fb2"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("gif"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("html"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("jpg"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("odt"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("ott"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("pdf"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("pdfa"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("png"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("rtf"));
      
      v_OOTEXVALOUFO.add_Value(new IDVariant("txt"));
      
      if (!v_OOTEXVALOUFO.FindValue(getTOTYPE(),new IDVariant(-1L).booleanValue()).booleanValue())
      {
      throw new Exception ((new IDVariant(11L)).stringValue()+" - "+(   IDL.FormatMessage(new IDVariant("|1 is not a valid output type"),getTOTYPE())));
      }
      
      // The key must be non-null, non-empty and at least 6 characters long; a shorter key raises
      // code 10, the same code used for the extension and URL checks.
      if (IDL.IsNull(getKEY())||getKEY().equals(new IDVariant(""), true)||IDL.Length(getKEY()).compareTo(new IDVariant(6L), true)<0)
      {
      throw new Exception ((new IDVariant(10L)).stringValue()+" - "+(   new IDVariant("Key not valid")));
      }
      
      if (IDL.IsNull(getSOURCFILEURL())||getSOURCFILEURL().equals(new IDVariant(""), true))
      {
      throw new Exception ((new IDVariant(10L)).stringValue()+" - "+(   new IDVariant("Source file url not valid")));
      }
      
      
      IDMap v_BODY = null; 
      v_BODY = new IDMap();
      
      // Sent with async set to false, together with the source extension, target type, key and URL
      // taken from the properties; the remaining entries are fixed values.
      v_BODY.set_Boolean(new IDVariant("async"),new IDVariant(0L).booleanValue());
      
      v_BODY.set_Value(new IDVariant("filetype"),getSOURFILEEXTE());
      
      v_BODY.set_Value(new IDVariant("outputtype"),getTOTYPE());
      
      v_BODY.set_Value(new IDVariant("key"),getKEY());
      
      v_BODY.set_Value(new IDVariant("url"),getSOURCFILEURL());
      
      v_BODY.set_Value(new IDVariant("delimiter"),new IDVariant(2L));
      
      v_BODY.set_Value(new IDVariant("region"),new IDVariant("it-IT"));
      
      v_BODY.set_Value(new IDVariant("codePage"),new IDVariant(65001L));
      
      IDVariant v_BODYSTRINIFI = null; 
      // The inner map becomes a JSON string, which is stored as text under ID_BODY rather than as
      // a nested map.
      v_BODYSTRINIFI = new IDVariant(IDL.JSON_Stringify(v_BODY));
      
      
      IDMap v_REQBODY = null; 
      v_REQBODY = new IDMap();
      
      v_REQBODY.set_Value(new IDVariant("ID_BODY"),v_BODYSTRINIFI);
      
      // The wrapper also carries the content type and a timeout of 6000 next to the serialized
      // body.
      v_REQBODY.set_Value(new IDVariant("ID_BODYTYPE"),new IDVariant("application/json"));
      
      v_REQBODY.set_Value(new IDVariant("ID_TIMEOUT"),new IDVariant(6000L));
      
      // The previous REQUESTBODY is replaced only after all checks have passed, so a failed call
      // leaves it unchanged.
      REQUESTBODY=v_REQBODY;
      
      return 0;
    }
    catch (Exception _e)
    {
    throw new RuntimeException("PrepareApiRequestBody - "+_e.getMessage(), _e);
    }
   
  } // PrepareApiRequestBody
 
}
