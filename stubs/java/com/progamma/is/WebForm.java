// Stand-in for the In.de runtime's WebForm, the base of a form: shown in the page of its application
// (see PageServlet), with the values of its fields as the page sends them, its commands and its events.
package com.progamma.is;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.doc.IDDocument;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WebForm implements java.io.Serializable {
	private static final AtomicInteger LASTID = new AtomicInteger();
	public final int FormId = LASTID.incrementAndGet();
	public String Caption = "";
	private final WebEntryPoint application;
	private final HashMap<String, String> values = new HashMap<>();

	public WebForm(WebEntryPoint application) {
		this.application = application;
	}

	// opens the form named formName of the application's package, for the document doc
	public static WebForm NewInstance(WebEntryPoint w, IMDBObj imdb, String formName, int openAs, IDDocument doc) {
		try {
			WebForm f = (WebForm) Class.forName(w.getClass().getPackage().getName() + "." + formName).getConstructor(w.getClass()).newInstance(w);
			f.Show();
			return f;
		} catch (ReflectiveOperationException e) {
			w.ErrObj.ProcError("WebForm", "NewInstance", e);
			return null;
		}
	}

	public void Show() {
		if (!application.Forms.contains(this)) {
			application.Forms.add(this);
			Load();
		}
	}

	public void Close() {
		if (application.Forms.remove(this))
			Unload();
	}

	// the value of a field of the form, as the page last sent it
	public String GetValue(String field) {
		return values.getOrDefault(field, "");
	}

	public void SetValues(Map<String, String> fieldValues) {
		values.putAll(fieldValues);
	}

	// the form's content in the page: fields are elements with a name, commands elements with data-cmd
	public String Render() {
		return "";
	}

	public static String HtmlEncode(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// Events
	public void Load() {
	}

	public void Unload() {
	}

	public void OnCommand(String command) {
	}

	public void OnSendMessage(IDVariant message, Object param) {
	}
}
