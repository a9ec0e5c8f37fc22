/*
 * Holds two private settings, an IP value and a local-usage flag, as a document object on the
 * framework's document base class, described by one lazily built metadata object that lists both
 * as "other props". readConfigurationFromFile creates an instance bound to the entry point, runs
 * Init (defaults, then metadata init), then calls readConfiguration. readConfiguration checks the
 * operating system: on Linux with a fixed local file present it reads the file as JSON for the
 * address, and on Windows it asks AppTools for it. getIP and onlyOfficeForLocal expose the
 * results, while the index-based accessors map other-prop indexes 1 and 2 to the same two fields.
 */
package OO;

import NESToolbox.AppTools;
import NESToolbox.FH;
import NESToolbox.OSHandler;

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

public class Configuration extends IDDocument
{

              private MyWebEntryPoint MainFrm ;
              private IMDBObj IMDB ;

              /**
               * When null, CreateConfiguration constructs this class directly; once SetClassName
               * stores a name, creation goes through the application's or a component's document
               * factory instead.
               */
              private static String ClassName = null ;

 //----Static constants --------
              public static int MAX_VARS = 0 ; // Nb of instance variables (column data)

              public static int BASE_VARS = 0 ; // Nb of instance variables (other props)

              public static int BASE_COLLS = 0 ; // Nb of collections

              /**
               * Shared by every instance; built once by GetDOMD_Configuration and not rebuilt
               * afterwards.
               */
              private static DOMDObj MDOConfiguration ; //META DATA OBJECT FOR Configuration

              public static void ImdbInit( IMDBObj IMDB )
              {
              }
 
              public Configuration(  )
              {
              }

              /**
               * A null entry point leaves the object unbound, so the getters below return null
               * until SetMainFrm is called.
               */
              public Configuration( MyWebEntryPoint w , IMDBObj imdb )
              {
                 if (w !=  null )
                    SetMainFrm( w, imdb ) ;
              }

              public void SetMainFrm( Object mainfrm , Object imdb )
              {
               // True only for a non-null imdb when none is held yet or the new one reports a
               // larger DBSize; for example, a held size of 3 and a new size of 5 rebinds, while a
               // new size of 3 does not.
               boolean IMDBChanged  = imdb !=  null && ( this.IMDB ==  null || ((IMDBObj)imdb).DBSize() > this.IMDB.DBSize() ) ;

               // The main frame is kept from the first binding; later calls can replace only the
               // IMDB.
               if ( this.MainFrm ==  null || IMDBChanged ) 
                {
                  if ( this.MainFrm ==  null )
                     this.MainFrm = (MyWebEntryPoint)mainfrm ;

                  this.IMDB = (IMDBObj)imdb ;

                  // aVars is allocated and MyMDOInit.Initialize runs only the first time, so
                  // rebinding keeps existing values.
                  if ( this.aVars ==  null ) 
                  {
                     aVars = new IDVariant[MAX_VARS + BASE_VARS] ;
                     MyMDOInit.Initialize(this) ;
                  } //if

                  DOMDObj MD = GetMD() ;
                  IDCollection c = null ;

                  // Collections are indexed from 1; the metadata sets NumColl to 0, so for this
                  // class the loop body does not run.
                  for ( int i = 1  ; i <=  MD.GetNumColl() ; i++ ) 
                  {
                     c = GetCollByIndex(i) ;
                     c.set_MainFrm( MainFrm  );
                     c.set_imdb( imdb  );
                  } //for
                  // The base class is bound after the collections, so it sees them already wired.
                  super.SetMainFrm( mainfrm , imdb );
                } //if
              }

              public Object GetMainFrm(  )
              {
               return MainFrm ;
              }

              public IDDocHelper GetDocHelper(  )
              {
                
                // DocHelper, the modified list and the schema cache all come from the entry point,
                // so these getters return null while unbound.
                if (MainFrm !=  null )
                 return MainFrm.DocHelper ;
                else
                 return null ;
              }

              public Object GetIMDB(  )
              {
               return IMDB ;
              }

              public void RefreshUI(  )
              {
                
                if (MainFrm !=  null )
                 MainFrm.set_RefreshUI(true);
              }

              public LinkedList GetModifiedList(  )
              {
                
                if (MainFrm !=  null )
                 return MainFrm.DOModifiedList;
                else
                 return null ;
              }

              public java.util.HashMap GetSchemaCache(  )
              {
                
                if (MainFrm !=  null )
                 return MainFrm.SchemaCache;
                else
                 return null ;
              }

              public com.progamma.IDConnection GetDBObj( boolean Open )
              {
               return super.GetDBObj( Open );
              }

	 /**
	  * Synchronized so concurrent first callers cannot build two metadata objects; later calls
	  * return the cached one.
	  */
	 public static synchronized DOMDObj GetDOMD_Configuration()
	 {
             DOMDProp        MDP      = null ;    //used for SUBPROPS
             
              //If Metadata are already computed, skip creation
             if ( MDOConfiguration !=  null ) 
                 return MDOConfiguration ;

             // The cache field is set before it is filled, but the method lock keeps other callers
             // from seeing the partly built object.
             MDOConfiguration = new DOMDObj();

	     //Object tag
	     MDOConfiguration.ObjTag = "Configuration";

	     //Object GUID
	     MDOConfiguration.ObjGUID = "8F106597-0AF4-421E-9E01-2293BE019D1B";

	     //UI Name
	     MDOConfiguration.UIName = "Configuration";

	     //Init Flags
	     MDOConfiguration.Services = 0;

	     //Init Counters
	     MDOConfiguration.BaseProps = 0;
	     MDOConfiguration.BaseOtherProps = 0;
	     MDOConfiguration.BaseColls = 0;


	     //PROPS COUNT
	     MDOConfiguration.SetNumProp( 0 );
	     // No column props and two other props; their indexes 1 and 2 must match the switch cases
	     // in GetOtherPropByIndex and SetOtherPropByIndex.
	     MDOConfiguration.SetNumOtherProp( 2 );


	    //===========================================================
	    //  OTHERPROPS : IP : IDVariant
	    //===========================================================
            MDP = new DOMDProp();
            // Slot 1 describes the IP field.
            MDOConfiguration.SetOtherProp(1, MDP);

	     //Index of the prop
	     MDP.Index = 1;

	     //Object tag
	     MDP.ObjTag = "IP";

	     //FName
	     MDP.Name = "IP";

	     //UI Name
	     MDP.UIName = "IP";

	     //GUID
	     MDP.GUID = "88DA724D-D544-486B-947A-F9C742D68ACC";

	     //DataType
	     MDP.DataType = 5;

	     //MaxLength
	     MDP.MaxLength = 90;

	     //NumberOfDigits
	     MDP.vScale = 0;

	     //PRIVATE
	     MDP.Private = true;

	    //===========================================================
	    //  OTHERPROPS : LOCALQVMUSAG : IDVariant
	    //===========================================================
            MDP = new DOMDProp();
            // Slot 2 describes the LOCALQVMUSAG flag field.
            MDOConfiguration.SetOtherProp(2, MDP);

	     //Index of the prop
	     MDP.Index = 2;

	     //Object tag
	     MDP.ObjTag = "LOCALQVMUSAG";

	     //FName
	     MDP.Name = "LocalQVMUsage";

	     //UI Name
	     MDP.UIName = "Local QVM Usage";

	     //GUID
	     MDP.GUID = "9CDD9F71-2F53-4CA2-A43C-E28B7BC8DD86";

	     //DataType
	     MDP.DataType = 11;

	     //MaxLength
	     MDP.MaxLength = 9;

	     //NumberOfDigits
	     MDP.vScale = 0;

	     //PRIVATE
	     MDP.Private = true;



		    //NumColl()
		    MDOConfiguration.SetNumColl( 0 );


             //Return the meta data object
             return MDOConfiguration ;
	}// GetDOMD_Configuration

              public DOMDObj GetMD(  )
              {
		 DOMDObj md = GetDOMD_Configuration() ;

                // The cached metadata is passed with the current main frame to
                // IOTConnector.InitMetadata on every call, not only when it is first built.
                IOTConnector.InitMetadata(GetMainFrm(), md);

		 return md ;
	}//GetMD

              public DOMDObj GetMD( String ClassName )
              {
                 try
                 {
	           // Metadata of another class by name; any exception is printed to stderr and null is
	           // returned.
	           return MyMDOInit.GetMetaData( ClassName );
                 }
                 catch( Exception e )
                 {
                    System.err.println("[Configuration.GetMD] Exception while computing MetaData: " + e);
                    return null;
                 }
              }

              public IDDocument CreateDocument( String ClassName )
              {
                 try
                 {
                    // MyMDOInit is tried first, and the main frame's factory is used only when
                    // that yields null and a frame is bound; the result is bound to this object's
                    // frame and IMDB.
                    IDDocument d = MyMDOInit.CreateDocument(ClassName) ;

                    if ( d == null && MainFrm != null ) 
                       d = MainFrm.CreateDocument(ClassName);

                    d.SetMainFrm(MainFrm, IMDB);
                    return d ;
                 }
                 catch( Exception e )
                 {
                    System.err.println("[Configuration.CreateDocument] Exception while creating document: " + e);
                    return null;
                 }
              }

              public void InitDefaults(  )
              {
               super.InitDefaults(  );
              }

              /**
               * Defaults are applied before MDOInit.Init, so the metadata init runs on an object
               * that already has its default values.
               */
              public void Init(  ) 
              throws Exception {
		InitDefaults() ;

		MDOInit.Init(this) ;
	}//Init

              public void  SetPropByIndex( int Idx, IDVariant NewValue )
              {
		    super.SetPropByIndex( Idx, NewValue) ;
		}//SetPropByIndex

              public Object  GetOtherPropByIndex( int Idx )
              {
                 // Index 1 returns IP and index 2 returns LOCALQVMUSAG; any other index goes to
                 // the base class.
                 switch ( Idx )
                  {
	           case 1 : 	    return IP ;
	           case 2 : 	    return LOCALQVMUSAG ;
                   default:
		   return super.GetOtherPropByIndex(Idx) ;
              } //switch
             }//GetOtherPropByIndex

              public void  SetOtherPropByIndex( int Idx, Object NewValue )
              {
                 switch ( Idx )
                  {
	           // NewValue must be an IDVariant, or the cast throws ClassCastException; the field
	           // is replaced by a new IDVariant built from it.
	           case 1 : 	    IP = new IDVariant((IDVariant)NewValue) ;
	   	    break ;
	           case 2 : 	    LOCALQVMUSAG = new IDVariant((IDVariant)NewValue) ;
	   	    break ;
                   default:
                 } //switch

		    // Runs for every index, including 1 and 2, after the local field has been updated.
		    super.SetOtherPropByIndex( Idx, NewValue) ;
		}//SetOtherPropByIndex

              public com.progamma.doc.IDCollection GetCollByIndex( int Idx )
              {
	    	return super.GetCollByIndex( Idx ) ;
	    }//GetCollByIndex

              public void GetMasterQuery( String[] SqlText , IDVariant MasterTableAlias , LinkedList ColAssignment )
              {
              }

              public void GetValueSource( IDVariant SQLStmt , LinkedList ColAssignment , IDCollection Coll , IDDocument DummyDoc )
              {
  	   IDVariant	AddWC = null ; //String or invalid 
    

      	   // All six parts start as null here, so the check below sends the call to the base
      	   // implementation.
      	   String[] SqlText = new String[6] ;
	
	    StringBuffer SQL = new StringBuffer();
    
	    int i = 0 ;

		if (SqlText[0] == null ) 
		  {
		    super.GetValueSource(SQLStmt,ColAssignment, Coll, DummyDoc);
                    return ;
		  }
	
	
             //-- extract the sql statement parts from the array
  	     for ( i = 0 ; i < 6 ; i++ ) 
  	     {
		// Null parts are skipped; the non-null ones are appended in index order.
		if (SqlText[i] !=  null ) 
		{
	              SQL.append( SqlText[i] );

                      //Before last part (WhereClause) append the WhereClause of StartWhere filters if any
                      if (i == 2) 
                      {
                         //Ask doc the wc filter
                         AddWC = new IDVariant();
                         // After the third part is appended, DummyDoc is handed the SQL built so
                         // far and can return extra where text in AddWC.
                         DummyDoc.OnSQLQuery( new IDVariant(SQL.toString()), new IDVariant(2L)/*Multirefs*/, AddWC ) ;
                         if ( AddWC.stringValue().length() > 0 ) 
                         {
                            // The extra filter opens a where clause when the third part is empty
                            // and is added with "and" otherwise; for example, an empty part and
                            // the filter "X=1" give "... where X=1".
                            if ( SqlText[i].length() == 0 ) 
                               SQL.append(" where ");
                            else
                               SQL.append(" and ");
                            SQL.append(AddWC);
                         } //if
                      } //if
                } //if
   	     } //for
  	     // The assembled text is written into the caller's SQLStmt rather than returned.
  	     SQLStmt.set( new IDVariant(SQL.toString()) );
	}//GetValueSource

              /**
               * Validation is delegated to MDOInit with the given reason, which reports failure
               * through bError.
               */
              public void InternalValidate( int Reason , IDVariant bError )
              {
        	 //validate all rows
        	 MDOInit.InternalValidate(this, Reason, bError) ;
	}//InternalValidate

              public String GetDBExpr(	int PropIdx )
              {
        	  // Every property index yields an empty expression.
        	  return "" ;
      }//GetDBExpr

              public static Configuration CreateConfiguration(  )
              {
                
                // Both overloads pass nulls down to the three-argument factory.
                return CreateConfiguration( null, null );
              }

              public static Configuration CreateConfiguration( Object mainfrm , Object imdb )
              {
                
                return CreateConfiguration( mainfrm, imdb, null );
              }

              public static Configuration CreateConfiguration( Object mainfrm , Object imdb , Object mainfrmCF )
              {
                 IWebEntryPoint app     = null ;
                 String            CompNameSpace = null ;
                 WebEntryPoint	cmp   = null ; 

               Configuration newobj = null;
               // With no registered class name this is a plain constructor call, which binds only
               // when mainfrm is non-null.
               if ( ClassName ==  null ) 
                  newobj = new Configuration((MyWebEntryPoint)mainfrm, (IMDBObj)imdb); 
               else
                {
                  // mainfrmCF is used only as a fallback when mainfrm is null; if both are null,
                  // the method returns null.
                  if ( mainfrm ==  null ) 
                     mainfrm = mainfrmCF ;

                  if ( mainfrm !=  null ) 
                   {
                    app = ((IWebEntryPoint)mainfrm).GetApplication();
                    // A name without a dot goes to the application factory; a dotted name is split
                    // at its last dot, so "a.b.Conf" uses component "a.b" and document "Conf".
                    if ( ClassName.lastIndexOf('.') == -1 ) 
                     newobj = (Configuration)app.CreateDocument( ClassName );
                    else
                    {
                      //Handle ClassName with namespace
                      CompNameSpace = ClassName.substring(0,ClassName.lastIndexOf('.')) ;
                      cmp = app.GetCompFromNameSpace(CompNameSpace) ;
                      if ( cmp != null ) 
                       newobj = (Configuration)cmp.CreateDocument(ClassName.substring(ClassName.lastIndexOf('.') + 1)); 
                      else
                      {
                       // A missing component is recorded as a message with the class name as a
                       // parameter, and null is returned.
                       app.getDTTObj().AddMsg( 1 , "" , 191 , "CreateConfiguration" , "Can't find component " + CompNameSpace + " while handling Configuration class factory"  );
                       app.getDTTObj().AddParameter( "" , "" , "ClassName" , ClassName  );
                      }
                    } // if
                  } //if
                } // if
               return newobj;
              }

              /**
               * Synchronized so the registered name is set under the class lock; it affects every
               * later factory call.
               */
              public static synchronized void SetClassName( String cn )
              {
               ClassName = cn;
              }

              public static void SetPropertyConcept( IDVariant PropIdx , IDVariant Concept )
              {
              //Use the MDO of this class to change the property concept
              DOMDObj MD = GetDOMD_Configuration();
              // Changes Concept on the shared metadata, so the change applies to every instance;
              // the lock is on that property object.
              DOMDProp MPR = MD.GetProp(PropIdx.intValue());
              synchronized(MPR)
              {
                MPR.Concept = Concept.stringValue();
              } 
              }

              public WebForm Show( int OpenAs )
              {
            	DOMDObj MD = GetMD();
            	
            	// The form name comes from the metadata, but OnShow may change it; an empty name
            	// means no form is opened and null is returned.
            	IDVariant ClassName = new IDVariant(MD.FormName);
            	
            	OnShow(ClassName);
            	
            	if ( ClassName.stringValue().length() > 0 )
            	{
            	  return  WebForm.NewInstance((WebEntryPoint) GetMainFrm(), (IMDBObj) GetIMDB(), ClassName.stringValue(), OpenAs, this);
            	}
            	
            	return null;
              }

              public static boolean IsMyInstance(Object obj)
              {
                return (obj instanceof Configuration);
              }

              public static String GetClassName( boolean FullName )
              {
                // With FullName false the package prefix is removed only when Glb.ClassWithPackage
                // says so; for example, "OO.Configuration" with package "OO" (length 2) gives
                // substring(3), which is "Configuration".
                return FullName ? Configuration.class.getName() :
                (Glb.ClassWithPackage(Configuration.class) ?
                Configuration.class.getName().substring(Configuration.class.getPackage().getName().length()+1) :
                Configuration.class.getName());
              }

	private IDVariant IP =  new IDVariant(0,5);
	private IDVariant LOCALQVMUSAG =  new IDVariant(0,1);

              public int readConfiguration(  )
              {
               try
               {   
                  IDVariant v_CONFIGURPATH = null ;

                  v_CONFIGURPATH = new IDVariant("/etc/onlyoffice/.local_configuration");

                  // The Linux branch also requires the fixed local configuration file to exist;
                  // the flag is set to -1, which onlyOfficeForLocal reads back through
                  // booleanValue.
                  if (OSHandler.getOS(MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB).equals(new IDVariant("linux"), true) && VBFiles.FileExists(v_CONFIGURPATH))
                   {
                     this.LOCALQVMUSAG = new IDVariant(-1L);

                     FH v_CONFIGFILE = null ;

                     v_CONFIGFILE = FH.Create(v_CONFIGURPATH, new IDVariant(""), MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);

                     IDVariant v_CONFIGURATIO = new IDVariant( 0,5);

                     // Lines are joined with IDL.Add and no separator, so the whole file must
                     // parse as one JSON object once the lines are concatenated.
                     while(v_CONFIGFILE.hasNextLine())
                     {

                        IDVariant S = null ;

                        S = v_CONFIGFILE.getNextLine();

                        v_CONFIGURATIO = IDL.Add(v_CONFIGURATIO,S);

                     }
                        IDMap v_IDM = null ;

                        // The parse result is cast to IDMap, so a top-level JSON value that is not
                        // an object makes the cast throw and lands in the error trap.
                        v_IDM = (IDMap) IDL.JSON_Parse(v_CONFIGURATIO.stringValue());

                        // IP takes the value under the "IpAddress" key.
                        this.IP = v_IDM.get_Value(new IDVariant("IpAddress"));

                   }
                   else
                   {
                     // Any other OS, or a missing file, sets the flag to 0.
                     this.LOCALQVMUSAG = new IDVariant(0L);
                   }

                  // A separate check after the Linux branch; on Windows the IP is always replaced
                  // by the address from AppTools.
                  if (OSHandler.getOS(MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB).equals(new IDVariant("windows"), true))
                   {
                     this.IP = AppTools.getIpAddress(MainFrm.NESToolboxObject.MainFrm,MainFrm.NESToolboxObject.IMDB);

                   }
                  return 0;

               }
               catch (Exception e)
               {  /* Error Trap */
                  // Exceptions are reported through the entry point's error object and turned into
                  // a -1 result.
                  MainFrm.ErrObj.ProcError("Configuration", "readConfiguration", e);
                  return -1;
               } 

              } 

              public IDVariant getIP(  )
              {
               try
               {   
                  // Returns the stored variant itself, which holds "UNSET", the file's value or
                  // the Windows address, depending on what ran before.
                  return this.IP;

               }
               catch (Exception e)
               {  /* Error Trap */
                  MainFrm.ErrObj.ProcError("Configuration", "getIP", e);
                  return new IDVariant();
               } 

              } 

              public boolean onlyOfficeForLocal(  )
              {
               try
               {   
                  // The flag value set by readConfiguration is converted with booleanValue;
                  // reporting errors needs a bound MainFrm.
                  return this.LOCALQVMUSAG.booleanValue();

               }
               catch (Exception e)
               {  /* Error Trap */
                  MainFrm.ErrObj.ProcError("Configuration", "onlyOfficeForLocal", e);
                  return false;
               } 

              } 

              public static int readConfigurationFromFile( MyWebEntryPoint MainFrm, IMDBObj IMDB )
              {
               try
               {   
                  // Construction binds the new instance to the given entry point and IMDB before
                  // Init runs.
                  MainFrm.MainFrm.CONFIGURATIO = new Configuration(MainFrm, IMDB);

                  MainFrm.CONFIGURATIO.Init();

                  // A -1 from readConfiguration is not passed on; this method returns 0 unless
                  // construction or Init throws.
                  MainFrm.CONFIGURATIO.readConfiguration();
                  return 0;

               }
               catch (Exception e)
               {  /* Error Trap */
                  MainFrm.ErrObj.ProcError("Configuration", "readConfigurationFromFile", e);
                  return -1;
               } 

              } 

              public void OnInit(  )
              {
               try
               {   
                  // "UNSET" stays as the IP until readConfiguration finds an address.
                  this.IP = new IDVariant("UNSET");

                  // The flag starts at 0 and is changed only by readConfiguration.
                  this.LOCALQVMUSAG = new IDVariant(0L);

               }
               catch (Exception e)
               {  /* Error Trap */
                  MainFrm.ErrObj.ProcError("Configuration", "OnInit", e);
               } 

              } 


}
