/*
 * Unit tests of OnlyOfficeTools on applications started in temp folders. They cover the machine
 * settings that Start reads, the rules on file names, urls, extensions and base64 blobs, and how
 * computeUrl exposes a local file. computeUrl copies that file into the temp folder under a url on
 * the application's host or on a forced base url.
 */
package OO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.progamma.IDVariant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnlyOfficeToolsTest {
	@TempDir
	Path folder;

	@Test
	void startReadsTheMachineSettings() throws Exception {
		// This folder has no forceExposedUrl.json, so FORCEBASEURL stays empty.
		MyWebEntryPoint plain = TestSupport.startedApplication(Files.createDirectory(folder.resolve("plain")));
		assertEquals("", plain.FORCEBASEURL.stringValue());
		assertEquals("QVM", plain.CONTEXT.stringValue()); // the tests run on Linux
		// With the file in the application's folder, the next start reads it, and the trailing
		// newline is expected to be dropped.
		Files.writeString(folder.resolve("forceExposedUrl.json"), "http://files.example/\n");
		MyWebEntryPoint forced = TestSupport.startedApplication(folder);
		assertEquals("http://files.example/", forced.FORCEBASEURL.stringValue());
		IDVariant url = OnlyOfficeTools.computeUrl(new IDVariant(TestSupport.textFile(folder, "a.txt", "x").toString()), forced, forced.IMDB);
		assertTrue(url.stringValue().matches("http://files\\.example/OO/temp/\\w{5}_a\\.txt"), url.stringValue());
	}

	@Test
	void rulesOnFileNamesUrlsAndContent() {
		MyWebEntryPoint app = TestSupport.startedApplication(folder);
		// The name is trimmed, split at the last dot and lowercased, so " /x/Report.v2.DOCX "
		// gives "docx" and not "v2.docx".
		assertEquals("docx", OnlyOfficeTools.extractFileExtension(new IDVariant(" /x/Report.v2.DOCX "), app, app.IMDB).stringValue());
		assertTrue(OnlyOfficeTools.isValidFileURL(new IDVariant(" http://host/a.txt "), app, app.IMDB));
		// Null, empty, a scheme other than http, a bare host ending in a dot, and a path with no
		// extension are all refused.
		for (IDVariant bad : new IDVariant[] {new IDVariant(), new IDVariant(""), new IDVariant("ftp://host/a.txt"), new IDVariant("http://x."), new IDVariant("http://host/file")})
			assertFalse(OnlyOfficeTools.isValidFileURL(bad, app, app.IMDB), bad.stringValue());
		// A leading dot and upper case are accepted, as ".PDF" shows.
		for (String ext : new String[] {"docx", ".PDF", "xlsx", "pptx", "txt"})
			assertTrue(OnlyOfficeTools.extensionIsSupportedByEditor(new IDVariant(ext), app, app.IMDB), ext);
		for (IDVariant ext : new IDVariant[] {new IDVariant("xyz"), new IDVariant(""), new IDVariant()})
			assertFalse(OnlyOfficeTools.extensionIsSupportedByEditor(ext, app, app.IMDB));
		// The base64 text of "BLOBpdf" followed by PDF bytes counts as a blob. Plain text does
		// not, and neither does a short string that is valid base64.
		String blob = Base64.getEncoder().encodeToString("BLOBpdf%PDF-1.6 content".getBytes(StandardCharsets.UTF_8));
		assertTrue(OnlyOfficeTools.isBlob(new IDVariant(blob), app, app.IMDB));
		assertFalse(OnlyOfficeTools.isBlob(new IDVariant("Plain text of a document"), app, app.IMDB));
		assertFalse(OnlyOfficeTools.isBlob(new IDVariant("QkxP"), app, app.IMDB));
	}

	@Test
	void computeUrlExposesLocalFilesInTheTempFolder() throws Exception {
		MyWebEntryPoint app = TestSupport.startedApplication(folder);
		// A url comes back only trimmed.
		assertEquals("http://host/a.txt", OnlyOfficeTools.computeUrl(new IDVariant(" http://host/a.txt "), app, app.IMDB).stringValue());
		Path source = TestSupport.textFile(folder, "note.txt", "some text");
		// A local path is copied into TempPath under a five-character prefix. The url ends with
		// that copy's name, which is why the last url segment finds the file on disk.
		String url = OnlyOfficeTools.computeUrl(new IDVariant(source.toString()), app, app.IMDB).stringValue();
		assertTrue(url.matches("http://127\\.0\\.0\\.1:8080/OO/temp/\\w{5}_note\\.txt"), url);
		assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(Path.of(app.TempPath(), url.substring(url.lastIndexOf('/') + 1))));
		// A missing file raises a RuntimeException whose message names it.
		RuntimeException e = assertThrows(RuntimeException.class, () -> OnlyOfficeTools.computeUrl(new IDVariant(folder.resolve("none.txt").toString()), app, app.IMDB));
		assertTrue(e.getMessage().contains("none.txt' doesn't exists"), e.getMessage());
		// on a development PC, a file that can't be copied into the temp folder gets no url
		MyWebEntryPoint dev = TestSupport.startedApplication(Files.createDirectory(folder.resolve("dev")));
		// DEV_PC is set after Start, so only computeUrl sees it.
		dev.CONTEXT = new IDVariant("DEV_PC");
		Path temp = Path.of(dev.TempPath());
		// The new temp folder is still empty, so it can be deleted. A plain file in its place
		// makes the copy fail, and on DEV_PC the answer is an empty url rather than an exception.
		Files.delete(temp);
		Files.writeString(temp, "not a folder");
		assertEquals("", OnlyOfficeTools.computeUrl(new IDVariant(source.toString()), dev, dev.IMDB).stringValue());
	}
}
