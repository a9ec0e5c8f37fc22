/*
 * Unit tests of the Editor form on an application started in a temp folder, without the war. The
 * caller is an anonymous WebForm that keeps the parameter of the last message it gets, so a test
 * can see whether a FileResult reached it. Scripts and error messages are read with TakeScripts
 * and TakeMessages. The last test reads session values back through MyGlb.readObject.
 */
package OO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.progamma.IDVariant;
import com.progamma.is.WebForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {
	@TempDir
	Path folder;
	MyWebEntryPoint app;
	WebForm caller;
	Object received;

	@BeforeEach
	void start() {
		// JUnit makes a new instance for each test, so every test starts with its own application
		// and caller.
		app = TestSupport.startedApplication(folder);
		// CheckResult delivers a result through OnSendMessage("FileResult", result). Keeping the
		// parameter here lets a test tell whether a result was delivered.
		caller = new WebForm(app) {
			public void OnSendMessage(IDVariant message, Object param) {
				received = param;
			}
		};
		// Shown, the caller counts in app.Forms. That is why a failed open leaves exactly one
		// form.
		caller.Show();
	}

	Editor open(String path) {
		Editor editor = new Editor(app);
		// The identifier "doc-7" and the "edit" mode are fixed, and the title and user name are
		// left empty.
		editor.openDocument(caller, new IDVariant(path), new IDVariant("doc-7"), new IDVariant("edit"), new IDVariant(""), new IDVariant(""));
		return editor;
	}

	@Test
	void editorLoadsTheDocumentServerEditorAndTakesItsDocumentStateChange() throws Exception {
		Editor editor = open(TestSupport.textFile(folder, "letter.txt", "text").toString());
		// The editor is in app.Forms only because openDocument reached Show after a valid
		// configuration.
		assertTrue(app.Forms.contains(editor));
		String scripts = String.join("\n", app.TakeScripts());
		// The api.js url goes through the /nesooe front path, while the callback url is the war's
		// own.
		assertTrue(scripts.contains("script.src = 'http://127.0.0.1/nesooe/web-apps/apps/api/documents/api.js'"), scripts);
		assertTrue(scripts.contains("\"callbackUrl\":\"http://127.0.0.1:8080/OO/OO/Callback\""), scripts);
		assertTrue(scripts.contains("new DocsAPI.DocEditor('" + editor.placeholderId() + "',c)"), scripts);
		String id = editor.CONTROLLER.getINSTANCEID().stringValue();
		// An id with an X appended matches no registered instance, so DOCHASBEEMOD stays 0. The
		// exact id sets it to -1.
		app.OnCommand(new IDVariant("OnlyofficeCommand"), new IDVariant("{\"id\":\"" + id + "X\",\"message\":\"documentStateChange\"}"));
		assertEquals(0, editor.CONTROLLER.getDOCHASBEEMOD().intValue());
		app.OnCommand(new IDVariant("OnlyofficeCommand"), new IDVariant("{\"id\":\"" + id + "\",\"message\":\"documentStateChange\"}"));
		assertEquals(-1, editor.CONTROLLER.getDOCHASBEEMOD().intValue());
	}

	@Test
	void noEditorOpensOnAFileThatCannotBeEdited() throws Exception {
		// An unsupported extension and a missing file both make openDocument return -1 before
		// Show, and their reasons reach the messages.
		open(TestSupport.textFile(folder, "data.xyz", "text").toString());
		open(folder.resolve("missing.txt").toString());
		assertEquals(1, app.Forms.size());
		// registerInstance comes after the configuration check, so neither failed open leaves a
		// controller.
		assertEquals(0, app.EDITORINSTAN.CONTROLLERS.Size());
		String messages = String.join("\n", app.DTTObj.TakeMessages());
		assertTrue(messages.contains("unsupported file extension 'xyz'"), messages);
		assertTrue(messages.contains("missing.txt' doesn't exists"), messages);
	}

	@Test
	void closedEditorWaitsWhileItsResultIsNotThere() throws Exception {
		Editor editor = open(TestSupport.textFile(folder, "letter.txt", "text").toString());
		// Closing runs Unload, which unregisters the controller, so CONTROLLERS is empty again.
		editor.Close();
		assertFalse(app.Forms.contains(editor));
		assertEquals(0, app.EDITORINSTAN.CONTROLLERS.Size());
		// The tick runs CheckResult. With no result yet, the waiter stays in WAITINRESULT and the
		// caller receives nothing.
		app.TickTimers();
		assertEquals(1, app.EDITORINSTAN.WAITINRESULT.Count());
		assertNull(received);
	}

	// a session read back where the form constants were never shifted keeps the form's constant
	@Test
	void sessionReadBackKeepsTheFormConstant() throws Exception {
		// Two values are written, the form offset 0 and the never-shifted marker -1, and read back
		// by two readObject calls. FRM_EDITOR must still be 1 after each.
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(written)) {
			out.writeInt(0); // a session whose form offset is 0
			out.writeInt(-1); // a session whose form constants were never shifted
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(written.toByteArray()));
		MyGlb.readObject(app, in);
		assertEquals(1, MyGlb.FRM_EDITOR);
		MyGlb.readObject(app, in);
		assertEquals(1, MyGlb.FRM_EDITOR);
	}
}
