package OO;

import com.progamma.IDL;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.is.WebForm;

// Form FRM_EDITOR: hosts the OnlyOffice editor on a document for the form that opened it
public class Editor extends WebForm {

	private MyWebEntryPoint MainFrm;
	private IMDBObj IMDB;
	public EditorController CONTROLLER = null;

	public static void ImdbInit(IMDBObj IMDB) {
	}

	public Editor(MyWebEntryPoint w) {
		super(w);
		MainFrm = w;
		IMDB = w.IMDB;
		Caption = "Editor";
	}

	// Opens the editor on the file for the caller form; the editor doesn't open when the file can't be edited
	public int openDocument(WebForm caller, IDVariant sourceFilePath, IDVariant sourceFileIdentifier, IDVariant mode, IDVariant title, IDVariant userName) {
		try {
			CONTROLLER = EditorController.create(this, MainFrm, IMDB);
			EditorConfiguration v_CONFIGURATIO = null;
			v_CONFIGURATIO = EditorConfiguration.create(sourceFilePath, sourceFileIdentifier, mode, title, userName, MainFrm, IMDB);
			if (v_CONFIGURATIO == null)
				return -1;
			CONTROLLER.setConfiguration(v_CONFIGURATIO);
			CONTROLLER.setEditorCaller(caller);
			MainFrm.EDITORINSTAN.registerInstance(CONTROLLER);
			Caption = v_CONFIGURATIO.getTITLE().stringValue();
			Show();
			return 0;
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("Editor", "openDocument", e);
			return -1;
		}
	}

	// the placeholder of the editor in the page
	public String placeholderId() {
		return "oo_editor_" + CONTROLLER.getINSTANCEID().stringValue();
	}

	@Override
	public String Render() {
		return "<div id='" + placeholderId() + "' style='height:24em'></div>";
	}

	@Override
	public void Load() {
		try {
			APIURLResolution.setupOnlyOfficeAPILink(MainFrm, IMDB);
			IDVariant v_CONFIGURATIO = null;
			v_CONFIGURATIO = new IDVariant(IDL.JSON_Stringify(CONTROLLER.computeConfiguration()));
			// once the api script is loaded, the editor is created; its document changes come back as commands
			MainFrm.ExecuteOnClient(IDL.FormatMessage(new IDVariant("(function s(){if(!window.DocsAPI)return setTimeout(s,200);var c=|1;"
					+ "c.events={onDocumentStateChange:function(){IDPage.command('OnlyofficeCommand',JSON.stringify({id:c.id,message:'documentStateChange'}))}};"
					+ "new DocsAPI.DocEditor('|2',c)})()"), v_CONFIGURATIO, new IDVariant(placeholderId())).stringValue());
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("Editor", "Load", e);
		}
	}

	@Override
	public void Unload() {
		try {
			MainFrm.EDITORINSTAN.unregisterInstance(CONTROLLER);
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("Editor", "Unload", e);
		}
	}
}
