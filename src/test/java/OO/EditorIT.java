/*
 * Runs a whole editing job through the running war's page. The test opens the editor from the
 * caller form and takes the editor configuration out of the script the page receives. It then does
 * what the browser editor would do: it sends the document change command and posts the save to
 * /editor/save through the front, which in turn posts the save callback to the war. Once the
 * editor form is closed, tick messages are sent until the caller form shows the edited file.
 */
package OO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The editor job through the page of the running war: the Document Server stand-in's editor is played
// by the test (its document change command, its save), the save callback is the stand-in's own
class EditorIT {
	@TempDir
	Path folder;

	@BeforeAll
	static void documentServer() throws Exception {
		TestSupport.startDocumentServer();
	}

	@Test
	void editedDocumentComesBackToTheCallerForm() throws Exception {
		Path source = TestSupport.textFile(folder, "letter.txt", "Dear reader\n");
		TestSupport.Page page = new TestSupport.Page();
		String caller = page.formId(0);
		// The Edit command opens the editor, so the answer lists two forms, with the editor as
		// form 1.
		JsonObject opened = page.command(caller, "Edit", "path", source.toString());
		assertEquals(2, opened.getAsJsonArray("forms").size(), opened.toString());
		String editor = page.formId(1);
		// The scripts array is serialized as JSON, so the quotes inside the script come escaped.
		// Unescaping \" leaves the configuration object that Editor.Load placed between "var c="
		// and ";c.events".
		Matcher m = Pattern.compile("var c=(\\{.*?\\});c\\.events").matcher(opened.getAsJsonArray("scripts").toString().replace("\\\"", "\""));
		assertTrue(m.find(), opened.toString());
		JsonObject config = page.gson.fromJson(m.group(1), JsonObject.class);
		String key = config.getAsJsonObject("document").get("key").getAsString();

		JsonObject command = new JsonObject();
		command.addProperty("appCommand", "OnlyofficeCommand");
		// The content is a JSON text inside a string, the same shape as the page's
		// onDocumentStateChange handler sends.
		command.addProperty("content", "{\"id\":\"" + config.get("id").getAsString() + "\",\"message\":\"documentStateChange\"}");
		page.send(command);
		JsonObject save = new JsonObject();
		save.addProperty("key", key);
		save.addProperty("fileType", config.getAsJsonObject("document").get("fileType").getAsString());
		save.addProperty("text", "Dear reader\nChanged in the editor\n");
		save.addProperty("callbackUrl", config.getAsJsonObject("editorConfig").get("callbackUrl").getAsString());
		// saveDocument answers with the war's own callback answer, so error 0 here means the war
		// accepted the save.
		assertEquals("{\"error\":0}", TestSupport.post(page.client, "http://127.0.0.1/nesooe/editor/save", save.toString()).body());
		JsonObject close = new JsonObject();
		// Closing the editor form leaves only the caller form in the answer.
		close.addProperty("close", editor);
		assertEquals(1, page.send(close).getAsJsonArray("forms").size());

		JsonObject tick = new JsonObject();
		tick.addProperty("tick", true);
		// At most ten tick messages are sent, stopping once the caller form's HTML holds the key,
		// the sign that the FileResult has arrived.
		for (int i = 0; i < 10 && !page.formHtml(0).contains(key); i++)
			page.send(tick);
		// The caller form is expected to show the edited copy at temp/<key>.txt and, as its
		// identifier, the source path it passed.
		assertTrue(page.formHtml(0).matches("(?s).*<b id='editedFile'>[^<]*/temp/" + key + "\\.txt</b> identifier: <b id='editedIdentifier'>" + Pattern.quote(source.toString()) + "</b>.*"), page.formHtml(0));
		HttpResponse<String> edited = page.client.send(HttpRequest.newBuilder(URI.create(TestSupport.APP_URL + "temp/" + key + ".txt")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals("Dear reader\nChanged in the editor\n", edited.body());
	}
}
