/*
 * Helpers shared by the tests. The Document Server process is started once per JVM and watched
 * through its port 8082. Applications are started in a given folder, like the servlet does but
 * without opening the caller form. Posts use a long timeout. Page keeps a cookie-holding client as
 * one browser session and keeps the last JSON state the page sent, for form ids and HTML.
 */
package OO;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

// Helpers of the tests: the Document Server stand-in as a process, a started application, and a
// browser session on the page of the running war
final class TestSupport {
	/**
	 * The war must be deployed at this address, and every test url is built from it.
	 */
	static final String APP_URL = "http://127.0.0.1:8080/OO/";
	/**
	 * This relative folder is handed to the server process, so tests can write files there that
	 * the server then serves.
	 */
	static final File DS_CACHE = new File("target/documentserver");
	/**
	 * One process is shared by all test classes, and the synchronized methods guard it.
	 */
	private static Process documentServer;

	private TestSupport() {
	}

	// starts the Document Server stand-in (once), with its files under target/documentserver
	static synchronized void startDocumentServer() throws Exception {
		if (documentServer != null && documentServer.isAlive())
			return;
		// A listener already on 8082 before this start is a process the tests don't own, so the
		// run stops rather than use it.
		if (answers(8082))
			throw new IllegalStateException("port 8082 is taken: stop the Document Server stand-in before running the tests");
		DS_CACHE.mkdirs();
		// The JDK's own java launcher runs the single source file directly. Its output goes to
		// target/documentserver.log.
		documentServer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/documentserver/DocumentServer.java", DS_CACHE.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/documentserver.log")).start();
		// The hook reads the field when the JVM ends, so it stops the most recent process, even
		// after a restart.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> documentServer.destroy()));
		// The port is polled up to 600 times at 100 ms, about one minute.
		for (int i = 0; i < 600 && !answers(8082); i++)
			Thread.sleep(100);
		if (!answers(8082))
			throw new IllegalStateException("the Document Server stand-in did not start: see target/documentserver.log");
	}

	/**
	 * waitFor lets the port close before the test goes on. This needs a process started earlier,
	 * or the field is null.
	 */
	static synchronized void stopDocumentServer() throws Exception {
		documentServer.destroy();
		documentServer.waitFor();
	}

	/**
	 * A bare TCP connect: any listener on the port counts as an answer.
	 */
	static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// an application started as the page servlet starts it, in a folder of its own
	static MyWebEntryPoint startedApplication(Path folder) {
		// Unlike the servlet, no CallerForm is opened, so app.Forms starts empty.
		MyWebEntryPoint app = new MyWebEntryPoint();
		app.Start(folder.toString(), APP_URL);
		return app;
	}

	static Path textFile(Path folder, String name, String text) throws Exception {
		return Files.writeString(folder.resolve(name), text);
	}

	static HttpResponse<String> post(HttpClient client, String url, String body) throws Exception {
		// The 120-second timeout leaves room for a conversion by LibreOffice behind the request.
		return client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(120)).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	// a browser session on the page of the running war
	static final class Page {
		/**
		 * The CookieManager keeps the session cookie, so all requests of a Page reach the same
		 * application.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		final Gson gson = new Gson();
		JsonObject state;

		Page() throws Exception {
			// The GET opens the session. The empty message then brings back the first state, with
			// the caller form.
			client.send(HttpRequest.newBuilder(URI.create(APP_URL)).build(), HttpResponse.BodyHandlers.ofString());
			send(new JsonObject());
		}

		JsonObject send(JsonObject message) throws Exception {
			// Each answer replaces state, and formId and formHtml read the latest one.
			state = gson.fromJson(post(client, APP_URL, gson.toJson(message)).body(), JsonObject.class);
			return state;
		}

		String formId(int index) {
			return state.getAsJsonArray("forms").get(index).getAsJsonObject().get("id").getAsString();
		}

		String formHtml(int index) {
			return state.getAsJsonArray("forms").get(index).getAsJsonObject().get("html").getAsString();
		}

		// a form's command with the values of its fields
		JsonObject command(String formId, String command, String... fieldValues) throws Exception {
			JsonObject values = new JsonObject(), fields = new JsonObject();
			// fieldValues are name/value pairs: ("path", p, "type", "pdf") gives
			// {"path":p,"type":"pdf"}. An odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < fieldValues.length; i += 2)
				fields.addProperty(fieldValues[i], fieldValues[i + 1]);
			values.add(formId, fields);
			JsonObject m = new JsonObject();
			m.add("values", values);
			m.addProperty("form", formId);
			m.addProperty("command", command);
			return send(m);
		}
	}
}
