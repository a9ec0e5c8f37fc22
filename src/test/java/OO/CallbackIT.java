package OO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.progamma.IDVariant;
import com.progamma.is.WebApi;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Document Server's save callback, POSTed to the running war's /OO/OO/Callback
class CallbackIT {
	static final String CALLBACK = TestSupport.APP_URL + "OO/Callback";
	/**
	 * The client has no cookie handler, so each callback reaches the war with no session cookie,
	 * as a server-to-server call does.
	 */
	static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeAll
	static void documentServer() throws Exception {
		TestSupport.startDocumentServer();
	}

	// a document that the Document Server stand-in converted from a text, as /cache/files/<key>/output.<type>
	static File storedDocument(String key, String type) throws Exception {
		// DS_CACHE is the folder the server process was started with, so the source.txt written
		// here is served back at /cache/files/<key>/source.txt.
		File dir = new File(TestSupport.DS_CACHE, "files/" + key);
		dir.mkdirs();
		Files.writeString(new File(dir, "source.txt").toPath(), "Saved by the editor\nline two\n");
		// The converted file's url is in the <FileUrl> element. If it is missing, the answer text,
		// which then carries an <Error> code, becomes the assertion message.
		String answer = TestSupport.post(HTTP, "http://127.0.0.1:8082/ConvertService.ashx", "{\"filetype\":\"txt\",\"outputtype\":\"" + type + "\",\"key\":\"" + key
				+ "\",\"url\":\"http://127.0.0.1:8082/cache/files/" + key + "/source.txt\"}").body();
		assertTrue(answer.contains("<FileUrl>"), answer);
		return new File(dir, "output." + type);
	}

	static HttpResponse<byte[]> get(String url) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void savedDocumentComesBackByteForByte() throws Exception {
		for (String type : new String[] {"docx", "txt"}) {
			// The nanoTime suffix gives each type and each run its own folder. The key stays word
			// characters only, as convertService requires: for example "cbdocx" followed by
			// digits.
			String key = "cb" + type + System.nanoTime();
			File stored = storedDocument(key, type);
			// Status 2 is the document-ready-for-saving state. The url goes through the front on
			// port 80, whose /nesooe path leads to the server on 8082.
			String body = "{\"key\":\"" + key + "\",\"status\":2,\"url\":\"http://127.0.0.1/nesooe/cache/files/" + key + "/output." + type + "\"}";
			HttpResponse<String> r = TestSupport.post(HTTP, CALLBACK, body);
			assertEquals(200, r.statusCode());
			assertEquals("{\"error\":0}", r.body());
			// The war is expected to store the fetched file as temp/<key>.<type>, reachable under
			// APP_URL. The check compares it byte for byte with what the server wrote.
			assertArrayEquals(Files.readAllBytes(stored.toPath()), get(TestSupport.APP_URL + "temp/" + key + "." + type).body(), type);
			// Each posted body is expected in temp/callback_post.log, after a " - " separator.
			assertTrue(new String(get(TestSupport.APP_URL + "temp/callback_post.log").body()).contains(" - " + body));
		}
	}

	@Test
	void otherRequestsWriteNoFile() throws Exception {
		String key = "cbno" + System.nanoTime();
		storedDocument(key, "txt");
		String url = "\"url\":\"http://127.0.0.1/nesooe/cache/files/" + key + "/output.txt\"";
		// The four bodies are a status other than 2, no key, no url, and text that is not JSON.
		// Each is answered with error 0, yet no temp/<key>.txt may appear.
		for (String body : new String[] {"{\"key\":\"" + key + "\",\"status\":1," + url + "}", "{\"status\":2," + url + "}",
				"{\"key\":\"" + key + "\",\"status\":2}", "{status: 2, key " + key + "}"}) {
			HttpResponse<String> r = TestSupport.post(HTTP, CALLBACK, body);
			assertEquals("{\"error\":0}", r.body(), body);
			assertEquals(404, get(TestSupport.APP_URL + "temp/" + key + ".txt").statusCode(), body);
		}
		// a saved file that can't be fetched is reported, so the Document Server keeps the edit
		assertEquals("{\"error\":1}", TestSupport.post(HTTP, CALLBACK, "{\"key\":\"" + key + "\",\"status\":2," + url.replace("output", "none") + "}").body());
		// a key that is a path writes no file outside the temp folder
		TestSupport.post(HTTP, CALLBACK, "{\"key\":\"../" + key + "\",\"status\":2," + url + "}");
		// A key of "../<key>" would land the file at APP_URL/<key>.txt if it were used as a path.
		// A 404 there shows nothing was written above temp.
		assertEquals(404, get(TestSupport.APP_URL + key + ".txt").statusCode());
		// Converter answers a POST with 404, like a name that does not exist, and a GET on the
		// callback is refused with 405.
		assertEquals(404, TestSupport.post(HTTP, TestSupport.APP_URL + "OO/Converter", "{}").statusCode());
		assertEquals(404, TestSupport.post(HTTP, TestSupport.APP_URL + "OO/Nothing", "{}").statusCode());
		assertEquals(405, get(CALLBACK).statusCode());
	}

	// on a development PC the url is taken as it comes: the file of another server is not fetched, the Document Server's is
	@Test
	void onlyTheDocumentServersFileIsFetched(@TempDir Path folder) throws Exception {
		String key = "cbdev" + System.nanoTime();
		storedDocument(key, "txt");
		// The application comes from a temp folder rather than the war, so its files can be looked
		// for on disk.
		MyWebEntryPoint app = TestSupport.startedApplication(folder);
		app.CONTEXT = new IDVariant("DEV_PC");
		// Port 0 lets the system choose a free port. The server answers any path with the five
		// bytes "other".
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("other".getBytes());
			x.close();
		});
		other.start();
		try {
			for (String url : new String[] {"http://127.0.0.1:" + other.getAddress().getPort() + "/files/output.log", "http://127.0.0.1:8082/cache/files/" + key + "/output.txt"}) {
				// handlePostRequest reads its request from WebApiObject, so a WebApi with method
				// POST and the callback body makes the call. The other server's url comes first,
				// the Document Server's second.
				app.WebApiObject = new WebApi("POST", "{\"key\":\"" + key + "\",\"status\":2,\"url\":\"" + url + "\"}", null);
				Callback.handlePostRequest(app, app.IMDB);
			}
		} finally {
			// The server is stopped in finally, so its port is freed even when the call throws.
			other.stop(0);
		}
		// <key>.log is the name the other server's output.log would take. Its absence, next to the
		// presence of <key>.txt, shows that only the 8082 file was fetched.
		assertFalse(Files.exists(Path.of(app.TempPath(), key + ".log")));
		assertTrue(Files.exists(Path.of(app.TempPath(), key + ".txt")));
	}
}
