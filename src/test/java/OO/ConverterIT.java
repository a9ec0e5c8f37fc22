/*
 * Drives Converter.Convert the way a browser does. It posts the caller form's "Convert" command to
 * the running war's page and reads the success flag and the result back out of that form's HTML.
 * The last test also uses an application started directly, to check how long a finding that the
 * service is available is kept in LACHDAFOAVSE. The war on 8080 and the Document Server process
 * must both be up.
 */
package OO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.progamma.IDVariant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Converter.Convert as the caller form of the page runs it, against the war and the Document Server stand-in
class ConverterIT {
	/**
	 * JUnit gives each test a new empty folder for its source files.
	 */
	@TempDir
	Path folder;

	@BeforeAll
	static void documentServer() throws Exception {
		TestSupport.startDocumentServer();
	}

	// the success flag and the result that the caller form shows after "Convert"
	static String[] convert(TestSupport.Page page, Path source, String type, String mode) throws Exception {
		// Form 0 is the caller form that the servlet shows when a session starts. Its path, type
		// and mode fields are sent along with the command.
		page.command(page.formId(0), "Convert", "path", source.toString(), "type", type, "mode", mode);
		// DOTALL lets the result span lines, as HTML content does. The lazy groups stop at the
		// first closing tags.
		Matcher m = Pattern.compile("<b id='success'>(.*?)</b></p><pre id='result'>(.*?)</pre>", Pattern.DOTALL).matcher(page.formHtml(0));
		assertTrue(m.find());
		// &amp; is unescaped last. That way "&amp;lt;" becomes "&lt;" and not "<".
		return new String[] {m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")};
	}

	@Test
	void convertsATextFileToAPdfFileAndToHtmlContent() throws Exception {
		Path source = TestSupport.textFile(folder, "note.txt", "Converted through the Document Server\n");
		TestSupport.Page page = new TestSupport.Page();
		String[] pdf = convert(page, source, "pdf", "output_as_file");
		// "-1" is the success flag. On failure the result, which then holds the message, is shown
		// by the assertion.
		assertEquals("-1", pdf[0], pdf[1]);
		// The result is expected to be a temp file named oo_result_ plus six word characters, with
		// the .pdf extension. ISO_8859_1 maps each byte to one char, so the first four chars are
		// the file's first four bytes.
		assertTrue(pdf[1].matches(".*/temp/oo_result_\\w{6}\\.pdf"), pdf[1]);
		assertEquals("%PDF", new String(Files.readAllBytes(Path.of(pdf[1])), 0, 4, StandardCharsets.ISO_8859_1));
		// In output_as_content mode the result is the converted document itself rather than a
		// path.
		String[] html = convert(page, source, "html", "output_as_content");
		assertEquals("-1", html[0], html[1]);
		assertTrue(html[1].contains("<html") && html[1].contains("Converted through the Document Server"), html[1]);
	}

	@Test
	void reportsAWrongOutputTypeAndAMissingFile() throws Exception {
		Path source = TestSupport.textFile(folder, "note.txt", "text\n");
		TestSupport.Page page = new TestSupport.Page();
		String[] wrongType = convert(page, source, "xyz", "output_as_file");
		assertEquals("0", wrongType[0]);
		assertTrue(wrongType[1].contains("xyz is not a valid output type"), wrongType[1]);
		String[] missing = convert(page, folder.resolve("missing.txt"), "pdf", "output_as_file");
		assertEquals("0", missing[0]);
		assertTrue(missing[1].contains("missing.txt' doesn't exists"), missing[1]);
	}

	@Test
	void reportsTheServiceDownAndChecksItAgainOnlyAfterTenMinutes() throws Exception {
		Path source = TestSupport.textFile(folder, "note.txt", "text\n");
		MyWebEntryPoint app = TestSupport.startedApplication(folder);
		// A check made while the server is up must record the time it found the service, so
		// LACHDAFOAVSE is no longer null.
		assertTrue(OnlyOfficeTools.isOnlyofficeServiceAvailable(app, app.IMDB));
		assertFalse(app.LACHDAFOAVSE.isNull());
		TestSupport.stopDocumentServer();
		try {
			// A new page means a new session in the war, whose check meets the stopped server.
			String[] down = convert(new TestSupport.Page(), source, "pdf", "output_as_file");
			assertEquals("0", down[0]);
			assertEquals("OnlyOffice service IS NOT AVAILABLE", down[1]);
			// Eleven minutes back is past the ten-minute window, so the service is checked again
			// and found down.
			app.LACHDAFOAVSE = new IDVariant(LocalDateTime.now().minusMinutes(11));
			assertFalse(OnlyOfficeTools.isOnlyofficeServiceAvailable(app, app.IMDB));
			// Five minutes back is inside the window, so the remembered finding is used and the
			// answer is true even though the server is down.
			app.LACHDAFOAVSE = new IDVariant(LocalDateTime.now().minusMinutes(5));
			assertTrue(OnlyOfficeTools.isOnlyofficeServiceAvailable(app, app.IMDB));
		} finally {
			// The server is restarted in finally, so later test classes find it running.
			TestSupport.startDocumentServer();
		}
	}
}
