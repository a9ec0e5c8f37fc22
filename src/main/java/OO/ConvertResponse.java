/*
 * Holds the outcome of one document conversion: the raw service reply, the converted-file URL
 * taken from it, the downloaded result and the local path where that result was saved. The static
 * create method stores the reply, throws on any of ten known error tags and extracts and unescapes
 * the URL. It then calls processConversionResult, which downloads the file over HTTP, decodes it
 * for html and rtf targets, and writes it into the entry point's temp folder. Property metadata is
 * built once into a static object that all instances share. SetMainFrm must run before any
 * property is read or written, because it allocates the value array.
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

public class ConvertResponse extends IDDocument 
{
   /**
    * Bound on the first SetMainFrm call that receives an entry point and never replaced
    * afterwards; create relies on it for TempPath, the HTTP request and the toolbox helpers.
    */
   private MyWebEntryPoint MainFrm;
   /**
    * May be swapped later by SetMainFrm, but only for a database that reports a larger DBSize.
    */
   private IMDBObj IMDB;

   
   /**
    * When null, the factory builds this class directly; otherwise it names a replacement class,
    * resolved locally or inside a component namespace.
    */
   private static String ClassName=null;

   // *** BEGIN FILE PROPERTY-SECTION ***
   public static int 
      CONVERRESPON_APIRESPOTEXT =           1,
      CONVERRESPON_CONVEFILEURL =           2,
      CONVERRESPON_RESUFILEPATH =           3,
      CONVERRESPON_RESULTBLOB =             4,
      MAX_VARS=                             4,
      BASE_VARS=                            0,
      BASE_COLLS=                           0;
   
   /**
    * Each getter/setter pair reads or writes one slot, addressed by its index constant (1 to 4);
    * the setters pass false as the third ChangePropDirect argument.
    */
   public  IDVariant getAPIRESPOTEXT()
   {
      return  GetPropDirect(CONVERRESPON_APIRESPOTEXT);
   }
   
   
   public  void setAPIRESPOTEXT(IDVariant NewValue)
   {
      ChangePropDirect(CONVERRESPON_APIRESPOTEXT,NewValue, false);
   }
   
   
   public  IDVariant getCONVEFILEURL()
   {
      return  GetPropDirect(CONVERRESPON_CONVEFILEURL);
   }
   
   
   public  void setCONVEFILEURL(IDVariant NewValue)
   {
      ChangePropDirect(CONVERRESPON_CONVEFILEURL,NewValue, false);
   }
   
   
   public  IDVariant getRESUFILEPATH()
   {
      return  GetPropDirect(CONVERRESPON_RESUFILEPATH);
   }
   
   
   public  void setRESUFILEPATH(IDVariant NewValue)
   {
      ChangePropDirect(CONVERRESPON_RESUFILEPATH,NewValue, false);
   }
   
   
   public  IDVariant getRESULTBLOB()
   {
      return  GetPropDirect(CONVERRESPON_RESULTBLOB);
   }
   
   
   public  void setRESULTBLOB(IDVariant NewValue)
   {
      ChangePropDirect(CONVERRESPON_RESULTBLOB,NewValue, false);
   }
   
   public static void ImdbInit(IMDBObj IMDB)
   {
      return;
   }

   /**
    * Leaves MainFrm, IMDB and the value array unset until SetMainFrm runs.
    */
   public  ConvertResponse()
   {
      // Do not call or use directly: Use SetMainFrm!
   }

  /**
   *    @param w MainFrm
   *    @param imdb IMDB 
   */
   public  ConvertResponse(MyWebEntryPoint w, IMDBObj imdb)
   {
      IMDBObj _IMDB = imdb;
      // A null entry point skips binding entirely, which is what the no-argument factory produces.
      if ( w != null )
      {
         SetMainFrm(w,_IMDB);
      }
   }
   
   
   public void SetMainFrm(Object mainfrm, Object imdb)
   {
      // Example: a held database with DBSize 10 and an offered one with DBSize 10 gives false, so
      // an equal-sized database never triggers a rebind; a null imdb always gives false.
      boolean IMDBChanged = (imdb!=null && (IMDB==null || ((IMDBObj)imdb).DBSize()>IMDB.DBSize()));
      
      // Work happens only on the first binding or on a larger database, so repeated calls with the
      // same arguments do nothing.
      if ( MainFrm == null || IMDBChanged )
      {
        if (MainFrm==null)  MainFrm = (MyWebEntryPoint)mainfrm;
        IMDB = (IMDBObj)imdb;
        // The four-slot array and MyMDOInit.Initialize run only once per instance, so rebinding
        // keeps the stored property values.
        if ( aVars == null )
        {
           aVars = new IDVariant[MAX_VARS + BASE_VARS];
           MyMDOInit.Initialize(this);
        }
        // pass down to collections
        DOMDObj MD = GetMD();
        // The metadata registers BASE_COLLS (zero) collections, so this loop normally has nothing
        // to visit; indexes are 1-based.
        for (int i = 1; i <= MD.GetNumColl(); i++)
        {
            IDCollection c = GetCollByIndex( i );
            c.set_MainFrm(MainFrm);
            c.set_imdb(imdb);
        }    
        // Runs after the local fields and any collections have been bound.
        super.SetMainFrm(mainfrm, imdb);
      }   
   }
   
   public Object GetMainFrm() {
         return MainFrm;
   }
   
   
   /**
    * Returns null until an entry point is bound; GetModifiedList and GetSchemaCache follow the
    * same rule.
    */
   public IDDocHelper GetDocHelper() {
      if ( MainFrm!= null )
      {
         return MainFrm.DocHelper;
      }    
      return null;
   }
   
   
   public Object GetIMDB() {
        return IMDB;
   }
   
   public void RefreshUI() {
      if ( MainFrm!= null ) 
      {
         MainFrm.set_RefreshUI( true );
      }    
   }
   
   
   public LinkedList GetModifiedList() {
      if ( MainFrm!= null ) 
      {
         return MainFrm.DOModifiedList;
      }  
      return null;
   }
   
   
   public HashMap GetSchemaCache() {
      if ( MainFrm!= null ) 
      {
         return MainFrm.SchemaCache;
      }     
      return null;
   }
   
   public IDConnection GetDBObj(boolean Open) {
      return super.GetDBObj(Open);
   }
   
   
   /**
    * Builds the metadata only on the first call and caches it in MDOConvertResponse; synchronized
    * so concurrent first calls cannot build two copies, and every instance then shares the one
    * object.
    */
   public static synchronized DOMDObj GetDOMD_ConvertResponse()
   {
      if ( MDOConvertResponse != null )
         return MDOConvertResponse;
   
      MDOConvertResponse = new DOMDObj();
      MDOConvertResponse.ObjTag = "ConvertResponse";
   
      MDOConvertResponse.ObjGUID = "8912C200-66E0-4CC7-91C3-C8E02F847A66";
   
      MDOConvertResponse.UIName = "Convert Response" ;
      MDOConvertResponse.Services = 0x0 ;
      MDOConvertResponse.BaseProps = BASE_VARS ;
      MDOConvertResponse.BaseOtherProps = 0;
      MDOConvertResponse.BaseColls = BASE_COLLS ;
   
      // The count must cover the four index constants, which also set MAX_VARS.
      MDOConvertResponse.SetNumProp(4);
      MDOConvertResponse.SetNumOtherProp(0);
   
      DOMDProp	MDP; // Temp
   
      MDP =	new DOMDProp();
      MDOConvertResponse.SetProp(  CONVERRESPON_APIRESPOTEXT, MDP);
      MDP.Index = CONVERRESPON_APIRESPOTEXT;
      MDP.ObjTag = "APIRESPOTEXT";
      MDP.Name = "ApiResponseText" ;
      MDP.UIName = "Api Response Text" ;
      MDP.GUID = "599A3122-E3B2-4FED-8E7A-4CB811D5B64C";
      MDP.DataType = 5;
      MDP.MaxLength = 1000 ;
      MDP.vScale = 0; 
   
      MDP =	new DOMDProp();
      MDOConvertResponse.SetProp(  CONVERRESPON_CONVEFILEURL, MDP);
      MDP.Index = CONVERRESPON_CONVEFILEURL;
      MDP.ObjTag = "CONVEFILEURL";
      MDP.Name = "ConvertedFileUrl" ;
      MDP.UIName = "Converted File Url" ;
      MDP.GUID = "DD345F11-F004-4F2F-8527-5C72F37D8B7C";
      MDP.DataType = 5;
      MDP.MaxLength = 1000 ;
      MDP.vScale = 0; 
   
      MDP =	new DOMDProp();
      MDOConvertResponse.SetProp(  CONVERRESPON_RESUFILEPATH, MDP);
      MDP.Index = CONVERRESPON_RESUFILEPATH;
      MDP.ObjTag = "RESUFILEPATH";
      MDP.Name = "ResultFilePath" ;
      MDP.UIName = "Result File Path" ;
      MDP.GUID = "90A66EBF-2BFC-401B-92CB-E236668EDF36";
      MDP.DataType = 5;
      MDP.MaxLength = 1000 ;
      MDP.vScale = 0; 
      // Unlike the first two text properties, the result path and the blob are marked not
      // nullable.
      MDP.Nullable = false; 
   
      MDP =	new DOMDProp();
      MDOConvertResponse.SetProp(  CONVERRESPON_RESULTBLOB, MDP);
      MDP.Index = CONVERRESPON_RESULTBLOB;
      MDP.ObjTag = "RESULTBLOB";
      MDP.Name = "ResultBlob" ;
      MDP.UIName = "Result Blob" ;
      MDP.GUID = "C8102AB5-B44B-4398-8C07-DD55D0FE04FA";
      MDP.DataType = 9;
      // The blob property allows 10000 as its maximum length against 1000 for the three text
      // properties.
      MDP.MaxLength = 10000 ;
      MDP.vScale = 0; 
      MDP.Nullable = false; 
   
      MDOConvertResponse.SetNumColl(BASE_COLLS);  
      return MDOConvertResponse;
   }
   
   /**
    * InitMetadata runs on every call, using whichever entry point is bound at that moment,
    * possibly null.
    */
   public DOMDObj GetMD()
   {
      DOMDObj md = GetDOMD_ConvertResponse();
      IOTConnector.InitMetadata( GetMainFrm(), md );
      return md;
   }   
   
   /**
    * Looks up another class's metadata by name; any exception is printed to standard error and
    * yields null.
    */
   public DOMDObj GetMD(String ClassName)
   {
      try
      {
         return MyMDOInit.GetMetaData(ClassName);
      }   
      catch (Exception e)
      {
          System.err.println("[ConvertResponse.GetMD] Exception while computing MetaData: " + e);
      }
     return null;
   }
   
   
   /**
    * Tries MyMDOInit first and falls back to the entry point only when one is bound; the new
    * document is bound to this document's MainFrm and IMDB. If neither source yields a document,
    * the SetMainFrm call throws, and the catch logs it and returns null.
    */
   public IDDocument CreateDocument(String ClassName)
   {
      try
      {
        IDDocument d = MyMDOInit.CreateDocument(ClassName);
          if ( d==null && MainFrm != null )
         {
            d = MainFrm.CreateDocument(ClassName);
         } 
         d.SetMainFrm(MainFrm,IMDB);
         return d;
      }   
      catch (Exception e)
      {
          System.err.println("[ConvertResponse.CreateDocument] Exception while creating document: " + e);
      }
      return null;   
   }
      
   public void InitDefaults()
   {
       super.InitDefaults();
   }
   
   
   /**
    * Defaults are applied before MDOInit.Init, so initialization sees them already in place.
    */
   public void Init() throws Exception
   {
       InitDefaults();
       
       MDOInit.Init(this);
   }
   
   /**
    * Example: Idx 3 matches CONVERRESPON_RESUFILEPATH and calls setRESUFILEPATH; an index outside
    * 1 to 4 falls through to the base class.
    */
   public void SetPropByIndex(int Idx, IDVariant NewValue)
   {
      if ( Idx == CONVERRESPON_APIRESPOTEXT )
      {
         setAPIRESPOTEXT( NewValue);
         return;
      }
      
      if ( Idx == CONVERRESPON_CONVEFILEURL )
      {
         setCONVEFILEURL( NewValue);
         return;
      }
      
      if ( Idx == CONVERRESPON_RESUFILEPATH )
      {
         setRESUFILEPATH( NewValue);
         return;
      }
      
      if ( Idx == CONVERRESPON_RESULTBLOB )
      {
         setRESULTBLOB( NewValue);
         return;
      }
      
      super.SetPropByIndex(Idx,NewValue);
   
   }

 
   public Object GetOtherPropByIndex(int Idx)
   {
     return super.GetOtherPropByIndex(Idx);
   }
   
   
   public void SetOtherPropByIndex(int Idx, Object NewValue)
   {
     super.SetOtherPropByIndex(Idx,NewValue);      
   }
   
   public IDCollection GetCollByIndex(int Idx)
   {
     return (IDCollection)super.GetCollByIndex(Idx);
   }
   
  /**
   *    Hook for providing a custom master query; this document supplies none.
   */
   public void GetMasterQuery(String[] SqlText, IDVariant MasterTableAlias, LinkedList ColAssignment)
   {
   }

  /**
   *    Constructs query for loading value source
   */
   public void GetValueSource(IDVariant SQLStmt, LinkedList ColAssignment, IDCollection Coll, IDDocument DummyDoc)
   {
      String[] SqlText = new String[6];
      if ( SqlText[0]==null )
      {
         super.GetValueSource(SQLStmt,ColAssignment, Coll,DummyDoc);
         return;
      }
      StringBuffer SQL = new StringBuffer();
      for (int i = 0; i < 6; i++) 
      {
         if ( SqlText[i]!=null )
         {
            SQL.append(SqlText[i]);
            if ( i == 2 )
            {
               // Criteria - let the document create a criteria
               IDVariant AddWC = new IDVariant();
               DummyDoc.OnSQLQuery( new IDVariant(SQL.toString()), new IDVariant(2L), AddWC );
               if ( AddWC.stringValue().length() > 0 )
               {
                  if ( SqlText[i].length()==0 )
                     SQL.append( " where " );
                  else
                     SQL.append(" and ");
                  SQL.append(AddWC);
               }   
            }
         }      
       }
      SQLStmt.set(new IDVariant(SQL.toString()));
   }
   
   
   /**
    * The reason code and error flag go straight to MDOInit, which sets bError.
    */
   public void InternalValidate(int Reason, IDVariant bError)
   {
      MDOInit.InternalValidate(this, Reason, bError);
   }

   /**
    * Every property index gets an empty expression.
    */
   public String GetDBExpr(int PropIdx)
   {
      String Expr = "";
      return Expr;
   }
   // *** END FILE PROPERTY-SECTION ***


   // *** BEGIN FILE METHOD-SECTION ***
   // --- Factory Method ---
   public static ConvertResponse CreateConvertResponse( )
   {
     // Both shorter overloads pass nulls down to the three-argument factory.
     return CreateConvertResponse( null, null );
   }

   // --- Factory Method ---
   public static ConvertResponse CreateConvertResponse( Object mainfrm, Object imdb )
   {
       return CreateConvertResponse( mainfrm, imdb, null );
   }

   // --- Factory Method ---
   public static ConvertResponse CreateConvertResponse( Object mainfrm, Object imdb, Object mainfrmCF)
   {
      ConvertResponse newobj = null;
      // With no replacement class set, the arguments are cast and passed to the binding
      // constructor.
      if (ClassName==null)
      {
         newobj = new ConvertResponse( (MyWebEntryPoint)mainfrm, (IMDBObj)imdb );
      }   
      else
      {
         // mainfrmCF serves only as a fallback entry point; when both are null the factory returns
         // null.
         if ( mainfrm == null )
         {
             mainfrm = mainfrmCF;
         }   
         if ( mainfrm == null )
         {   
           return newobj;
         }   
         IWebEntryPoint app = ((IWebEntryPoint)mainfrm).GetApplication();
         // A name without a dot is a class of the application itself. Example: "Comp.Sub.Resp"
         // resolves namespace "Comp.Sub" and class "Resp" from the last dot.
         if ( ClassName.lastIndexOf('.') == -1 ) 
         {
            // local customization 
            newobj = (ConvertResponse)app.CreateDocument(ClassName);
         }   
         else
         {
            // component
            String CompNameSpace = ClassName.substring(0,ClassName.lastIndexOf('.'));
            WebEntryPoint cmp = app.GetCompFromNameSpace(CompNameSpace);
            if ( cmp != null )
            {
               newobj = (ConvertResponse)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1));
            } 
            else
            {
                // A missing component adds message 191 and a ClassName parameter to the
                // application's message object, and the factory returns null.
                app.getDTTObj().AddMsg( 1, "", 191,"CreateConvertResponse", "Can't find component " + CompNameSpace + " while handling ConvertResponse class factory" );
                app.getDTTObj().AddParameter("","", "ClassName", ClassName);
            }   
         }    
      }   
      return newobj;
   } 

   // --- Class Name Method ---
   public static synchronized void SetClassName(String cn)
   {
      // Affects every later factory call in the process, because the field is static.
      ClassName = cn;
   }
   

   /**
    * Writes into the shared metadata, so the concept applies to all instances; the lock is on the
    * single property object.
    */
   public static void SetPropertyConcept(IDVariant PropIdx, IDVariant Concept) 
   {
      DOMDObj MD = GetDOMD_ConvertResponse();
      DOMDProp MPR = MD.GetProp(PropIdx.intValue());
      synchronized( MPR ) 
      { 
          MPR.Concept = Concept.stringValue(); 
      }
   }     
   
   // convenience
   public WebForm Show( int OpenAs ) 
   {
      DOMDObj MD = GetMD();
      IDVariant ClassName = new IDVariant(MD.FormName);
      // OnShow may change the form name; an empty name means no form is opened and null is
      // returned.
      OnShow( ClassName );
      if ( ClassName.stringValue().length() > 0 )
      {
         return WebForm.NewInstance( (WebEntryPoint)GetMainFrm(), (IMDBObj)GetIMDB(), ClassName.stringValue(), OpenAs, this );   
      }   
      return null;
   }   

   public static boolean IsMyInstance(Object obj)
   {
      return obj instanceof ConvertResponse;
   }
  
   public static String GetClassName(boolean FullName)
   {
      // Example: FullName false with a package gives "OO.ConvertResponse".substring(2 + 1) =
      // "ConvertResponse"; FullName true always gives "OO.ConvertResponse".
      return ((FullName==true)?ConvertResponse.class.getName():Glb.ClassWithPackage(ConvertResponse.class)?ConvertResponse.class.getName().substring(ConvertResponse.class.getPackage().getName().length()+1):ConvertResponse.class.getName());
   }
   // *** END FILE METHOD-SECTION ***


   // *** BEGIN FILE CUSTOM-SECTION ***
   private static DOMDObj MDOConvertResponse = null;
   // *** END FILE CUSTOM-SECTION ***


   // *** BEGIN FILE OPERATION-SECTION ***

    public static ConvertResponse create (IDVariant apiResponseString, ConvertRequest request, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
        try {
            ConvertResponse v_RESPONSE = null;
            v_RESPONSE = new ConvertResponse(MainFrm,IMDB);
            // The raw reply is stored before any check, though on error the new object is not
            // returned.
            v_RESPONSE.setAPIRESPOTEXT(new IDVariant(apiResponseString));
            // Find returns the match position, so a result above 0 means the tag occurs; checks
            // run in order and the first match throws. Example: a reply containing the -3 tag
            // becomes "103 - …Conversion error", which reaches the caller as "create - 103 - …".
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-1</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(101L).stringValue()+" - "+new IDVariant("OnlyOffice error -1: Unknown error"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-2</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(102L).stringValue()+" - "+new IDVariant("OnlyOffice error -2: Conversion timeout error"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-3</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(103L).stringValue()+" - "+new IDVariant("OnlyOffice error -3: Conversion error"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-4</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(104L).stringValue()+" - "+new IDVariant("OnlyOffice error -4: Error while downloading the document file to be converted"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-5</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(105L).stringValue()+" - "+new IDVariant("OnlyOffice error -5: Incorrect password"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-6</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(106L).stringValue()+" - "+new IDVariant("OnlyOffice error -6: Error while accessing the conversion result database"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-7</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(107L).stringValue()+" - "+new IDVariant("OnlyOffice error -7: Input error"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-8</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(108L).stringValue()+" - "+new IDVariant("OnlyOffice error -8: Invalid token"));
            }
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-9</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(109L).stringValue()+" - "+new IDVariant("OnlyOffice error -9: Error when the converter cannot automatically determine the output file format"));
            }
            // A -10 reply does not trip the -1 check, because there "-1" is followed by "0" rather
            // than "</Error>"; tags with whitespace between them match none of these checks.
            if(IDL.Find(apiResponseString,new IDVariant("<FileResult><Error>-10</Error>")).compareTo(new IDVariant(0L), true) > 0) {
                throw new Exception(new IDVariant(110L).stringValue()+" - "+new IDVariant("OnlyOffice error -10: Size limit exceeded"));
            }
            // Extract the text between <FileUrl> and </FileUrl>, using "\u00a3" as a delimiter
            IDVariant v_MANIPURESPON = null;
            // The closing tag becomes the delimiter and the left part is kept, then the opening
            // tag becomes the delimiter and the right part is kept, which trims first after and
            // then before the URL.
            v_MANIPURESPON = IDL.Replace(apiResponseString,
                new IDVariant("</FileUrl>"),
                new IDVariant("\u00a3"));
            // The string helpers take the toolbox object's own MainFrm and IMDB, so a null entry
            // point fails here and surfaces through the catch below.
            v_MANIPURESPON = SH.leftUpToDelimiter(v_MANIPURESPON,
                new IDVariant("\u00a3"),
                new IDVariant(1L),
                MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
            v_MANIPURESPON = IDL.Replace(v_MANIPURESPON,
                new IDVariant("<FileUrl>"),
                new IDVariant("\u00a3"));
            v_MANIPURESPON = SH.rightUpToDelimiter(v_MANIPURESPON,
                new IDVariant("\u00a3"),
                new IDVariant(1L),
                MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
            // Ampersands reach the reply XML-escaped, so they are restored before the URL is
            // stored and later requested.
            v_MANIPURESPON = IDL.Replace(v_MANIPURESPON,
                new IDVariant("&amp;"),
                new IDVariant("&"));
            /* Set 'ConvertedFileUrl' column value */
            v_RESPONSE.setCONVEFILEURL(new IDVariant(v_MANIPURESPON));
            // The download and file write happen inside create, so it blocks on the HTTP call;
            // those failures arrive as "create - processConversionResult - …".
            v_RESPONSE.processConversionResult(request);
            return v_RESPONSE;
        }
        catch (Exception _e) {
            // Checked exceptions are rewrapped unchecked, keeping the cause and prefixing the
            // method name.
            throw new RuntimeException("create - "+_e.getMessage(), _e);
        }
    }

    /**
     * Always returns 0 on success; the real results are RESULTBLOB and RESUFILEPATH on this
     * document.
     */
    private int processConversionResult (ConvertRequest request) {
        try {
            IDMap v_IDM = null;
            // Other target types keep the options map null, so HttpRequest receives no options.
            v_IDM = null;
            if(request.getTOTYPE().equals(new IDVariant("html"), true) || request.getTOTYPE().equals(new IDVariant("rtf"), true)) {
                v_IDM = new IDMap();
                // For html and rtf the map asks for a GET with a BLOB response type.
                v_IDM.set_Value(new IDVariant("ID_TYPE"),new IDVariant("GET"));
                v_IDM.set_Value(new IDVariant("ID_RESPONSETYPE"),new IDVariant("BLOB"));
            }
            IDVariant v_RESULTCONTEN = null;
            // Fetches from the URL that create has just stored.
            v_RESULTCONTEN = IDL.HttpRequest(MainFrm,
                getCONVEFILEURL(),
                v_IDM);
            if(request.getTOTYPE().equals(new IDVariant("html"), true) || request.getTOTYPE().equals(new IDVariant("rtf"), true)) {
                IDVariant v_DECODEDBLOB = null;
                // The text response is base64-decoded, and then the type-specific "BLOBhtml" or
                // "BLOBrtf" marker is passed to removeSubStringAtTheLeft.
                v_DECODEDBLOB = new IDVariant(IDL.Base64Decode(v_RESULTCONTEN.stringValue()));
                if(request.getTOTYPE().equals(new IDVariant("html"), true)) {
                    setRESULTBLOB(SH.removeSubStringAtTheLeft(v_DECODEDBLOB,
                        new IDVariant("BLOBhtml"),
                        MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB));
                }
                // TOTYPE holds one value, so only one of the two branches above can set the blob.
                if(request.getTOTYPE().equals(new IDVariant("rtf"), true)) {
                    setRESULTBLOB(SH.removeSubStringAtTheLeft(v_DECODEDBLOB,
                        new IDVariant("BLOBrtf"),
                        MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB));
                }
            }
            else {
                // Set 'ResultBlob' column value 
                setRESULTBLOB(new IDVariant(v_RESULTCONTEN));
            }
            // The saved file comes from the raw downloaded content, not the decoded blob; blob
            // content goes through Glb.SaveBlob into the temp folder, named by UNIQOUTPFILE.
            if(OnlyOfficeTools.isBlob(v_RESULTCONTEN, MainFrm, IMDB)) {
                setRESUFILEPATH(Glb.SaveBlob(MainFrm,
                    v_RESULTCONTEN,
                    new IDVariant(MainFrm.TempPath()),
                    request.getUNIQOUTPFILE()));
            }
            else {
                FH v_FH = null;
                // Text content goes to a UTF-8 file whose path is built from the pattern "|1/|2"
                // with the temp folder and the unique output name.
                v_FH = FH.Create(IDL.FormatMessage(new IDVariant("|1/|2"),
                        new IDVariant(MainFrm.TempPath()),
                        request.getUNIQOUTPFILE()),
                    new IDVariant("UTF-8"),
                    MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);
                // Writes the whole downloaded content as one added line; the stored path is read
                // back from the file handler.
                v_FH.addLine(v_RESULTCONTEN);
                /* Set 'ResultFilePath' column value */
                setRESUFILEPATH(v_FH.getPATH());
            }
            return 0;
        }
        catch (Exception _e) {
            // Rewraps the error with this method's name; create adds its own prefix on top.
            throw new RuntimeException("processConversionResult - "+_e.getMessage(), _e);
        }
    }

   // *** END FILE OPERATION-SECTION ***

}
