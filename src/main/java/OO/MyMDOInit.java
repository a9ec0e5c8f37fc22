/*
 * Maps a document class name to a new instance or to its metadata, by exact, case-sensitive
 * comparison against a fixed list of names. CreateDocument returns null for a name not in the
 * list, while GetMetaData throws an exception carrying the name, so callers must check each result
 * differently. A null name throws NullPointerException at the first comparison in both.
 */
package OO;

import com.progamma.doc.IDDocument;
import com.progamma.doc.MDOInit;

public class MyMDOInit extends MDOInit implements java.io.Serializable {
	/**
		* CreateDocument
		* create document from name
		* PLEASE DO NOT UPDATE
		**/
	static public IDDocument CreateDocument(String DOName) {
		return CreateDocument(DOName,null);
	}
	/**
	 * Each matched name builds a fresh object with its no-argument constructor, so two calls never
	 * share an instance.
	 */
	static public IDDocument CreateDocument(String DOName, Object mainfrmCF) {
		if (DOName.equals("OnlyOfficeTools")) return new OnlyOfficeTools();
		if (DOName.equals("Converter")) return new Converter();
		if (DOName.equals("ConvertRequest")) return new ConvertRequest();
		if (DOName.equals("ConvertResponse")) return new ConvertResponse();
		if (DOName.equals("ApiHandler")) return new ApiHandler();
		if (DOName.equals("Configuration")) return new Configuration();
		if (DOName.equals("EditorConfiguration")) return new EditorConfiguration();
		if (DOName.equals("FileResult")) return new FileResult();
		if (DOName.equals("EditorResult")) return new EditorResult();
		if (DOName.equals("EditorController")) return new EditorController();
		if (DOName.equals("EditorIntances")) return new EditorIntances();
		if (DOName.equals("ResultWaiter")) return new ResultWaiter();
		if (DOName.equals("Callback")) return new Callback();
		if (DOName.equals("APIURLResolution")) return new APIURLResolution();
		// Unknown names fall through to null instead of throwing; e.g. "converter" in lower case
		// is not matched.
		return null;
	}
	/**
		* GetMetaData
		* get metadomd from document name
		* PLEASE DO NOT UPDATE
		**/
	static public com.progamma.doc.DOMDObj GetMetaData(String DOName) throws Exception {
		// Metadata comes from each class's own static GetDOMD_ method, so no document is created
		// here.
		if (DOName.equals("OnlyOfficeTools")) return OnlyOfficeTools.GetDOMD_OnlyOfficeTools();
		if (DOName.equals("Converter")) return Converter.GetDOMD_Converter();
		if (DOName.equals("ConvertRequest")) return ConvertRequest.GetDOMD_ConvertRequest();
		if (DOName.equals("ConvertResponse")) return ConvertResponse.GetDOMD_ConvertResponse();
		if (DOName.equals("ApiHandler")) return ApiHandler.GetDOMD_ApiHandler();
		if (DOName.equals("Configuration")) return Configuration.GetDOMD_Configuration();
		if (DOName.equals("EditorConfiguration")) return EditorConfiguration.GetDOMD_EditorConfiguration();
		if (DOName.equals("FileResult")) return FileResult.GetDOMD_FileResult();
		if (DOName.equals("EditorResult")) return EditorResult.GetDOMD_EditorResult();
		if (DOName.equals("EditorController")) return EditorController.GetDOMD_EditorController();
		if (DOName.equals("EditorIntances")) return EditorIntances.GetDOMD_EditorIntances();
		if (DOName.equals("ResultWaiter")) return ResultWaiter.GetDOMD_ResultWaiter();
		if (DOName.equals("Callback")) return Callback.GetDOMD_Callback();
		if (DOName.equals("APIURLResolution")) return APIURLResolution.GetDOMD_APIURLResolution();
		// This is reached only when no name matched, and the message embeds the requested name in
		// brackets.
		throw new Exception("ERR -100006: ["+DOName+"] Class unknown");
	}
}
