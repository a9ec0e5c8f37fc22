// The example host application's caller form: converts a file through the OO component, or opens it
// in the OO editor and shows the edited file when it comes back.
package Example;

import OO.Converter;
import OO.Editor;
import OO.FileResult;
import OO.MyWebEntryPoint;

import com.progamma.IDVariant;
import com.progamma.is.WebForm;

/**
 * Form that either converts the typed path at once or opens an Editor on it and later receives the
 * edited file through OnSendMessage.
 */
public class CallerForm extends WebForm {
	private final MyWebEntryPoint MainFrm;
	/**
	 * Shown output of the last conversion and its success flag, both empty until the first
	 * Convert.
	 */
	private String result = "";
	private String success = "";
	/**
	 * Filled only when a FileResult message arrives, so it stays empty while the editor is open.
	 */
	private String editedFile = "";
	private String editedIdentifier = "";

	public CallerForm(MyWebEntryPoint w) {
		super(w);
		MainFrm = w;
		Caption = "Documents";
	}

	public String Render() {
		// The select's first option is selected by default, so only output_as_content needs the
		// marker to keep the choice across a re-render.
		String mode = GetValue("mode");
		return "<p><label>File path <input name='path' size='60' value='" + HtmlEncode(GetValue("path")) + "'></label></p>"
				+ "<p><label>Target type <input name='type' size='6' value='" + HtmlEncode(GetValue("type")) + "'></label> "
				+ "<label>Result <select name='mode'><option value='output_as_file'>file</option><option value='output_as_content'"
				+ (mode.equals("output_as_content") ? " selected" : "") + ">content</option></select></label> "
				+ "<button data-cmd='Convert'>Convert</button> <button data-cmd='Edit'>Edit</button></p>"
				+ "<p>Success: <b id='success'>" + HtmlEncode(success) + "</b></p><pre id='result'>" + HtmlEncode(result) + "</pre>"
				+ "<p>Edited file: <b id='editedFile'>" + HtmlEncode(editedFile) + "</b> identifier: <b id='editedIdentifier'>"
				+ HtmlEncode(editedIdentifier) + "</b></p>";
	}

	public void OnCommand(String command) {
		// Edit passes this same path as both the source file path and the source file identifier.
		IDVariant path = new IDVariant(GetValue("path"));
		if (command.equals("Convert")) {
			IDVariant ok = new IDVariant();
			// Converter.Convert fills ok as an out argument, which the next line reads.
			result = Converter.Convert(path, new IDVariant(GetValue("type")), new IDVariant(""), new IDVariant(GetValue("mode")), ok, MainFrm, MainFrm.IMDB).stringValue();
			success = ok.stringValue();
		}
		// openDocument's return is ignored; a -1 means the editor did not open and no result will
		// come back.
		if (command.equals("Edit"))
			new Editor(MainFrm).openDocument(this, path, path, new IDVariant("edit"), new IDVariant(""), new IDVariant(""));
	}

	public void OnSendMessage(IDVariant message, Object param) {
		// Other messages are ignored; MyWebEntryPoint.CheckResult sends the FileResult once the
		// waiter's result is available.
		if (param instanceof FileResult) {
			editedFile = ((FileResult) param).getResultFilePath().stringValue();
			editedIdentifier = ((FileResult) param).getSOURFILEIDEN().stringValue();
		}
	}
}
