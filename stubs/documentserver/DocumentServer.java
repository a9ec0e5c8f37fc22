// Stand-in for the ONLYOFFICE Document Server (DS), which can't be had here: a small HTTP server, JDK
// classes only, started with `java stubs/documentserver/DocumentServer.java [cache folder]`.
// It listens on 127.0.0.1:8082 (the DS address the OO code fixes), and on 127.0.0.1:80 it is the front
// web server of the QVM context: /nesooe/X is the DS's X, every other path goes on to the application on
// 127.0.0.1:8080. Conversion is handed to LibreOffice (soffice).
//   GET  /web-apps/apps/api/documents/api.js  the editor stand-in (DocsAPI.DocEditor), for the page
//   POST /ConvertService.ashx                 {filetype, outputtype, key, url}: converts, answers <FileResult>
//   GET  /cache/files/<key>/<name>            the stored files
//   POST /editor/text, /editor/save           what the editor stand-in asks: the document's text, and
//                                             the saving of the changed text followed by the save callback
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentServer {
	static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build();
	static File cache;
	static final String FRONT_PATH = "/nesooe"; // where the QVM front serves the DS

	/**
	 * The real DocsAPI.DocEditor loads its editor in a frame in place of the placeholder and calls
	 * onDocumentStateChange with true when changes start and with false once they are saved. This
	 * script shows a textarea, reads the text through /editor/text, and calls the event only once,
	 * always with true.
	 */
	static final String API_JS = """
			(function () {
			  var base = (document.currentScript ? document.currentScript.src : '').replace(/\\/web-apps\\/apps\\/api\\/documents\\/api\\.js.*$/, '');
			  function post(path, body) {
			    return fetch(base + path, {method: 'POST', headers: {'Content-Type': 'text/plain'}, body: JSON.stringify(body)})
			      .then(function (r) { if (!r.ok) throw new Error('HTTP ' + r.status); return r.text(); });
			  }
			  window.DocsAPI = {DocEditor: function (placeholderId, config) {
			    var el = document.getElementById(placeholderId), changed = false;
			    var view = config.editorConfig && config.editorConfig.mode === 'view';
			    el.innerHTML = '<textarea style="width:100%;height:18em"></textarea><button>Save and close</button> <span></span>';
			    var text = el.querySelector('textarea'), save = el.querySelector('button'), state = el.querySelector('span');
			    text.readOnly = view;
			    save.hidden = view;
			    post('/editor/text', {url: config.document.url, fileType: config.document.fileType})
			      .then(function (t) { text.value = t; }, function (e) { state.textContent = 'The document cannot be read: ' + e.message; });
			    text.addEventListener('input', function () {
			      if (changed) return;
			      changed = true;
			      if (config.events && config.events.onDocumentStateChange) config.events.onDocumentStateChange({data: true});
			    });
			    save.onclick = function () {
			      save.disabled = true;
			      text.readOnly = true;
			      post('/editor/save', {key: config.document.key, fileType: config.document.fileType, text: text.value, callbackUrl: config.editorConfig.callbackUrl})
			        .then(function () { state.textContent = 'Document saved'; }, function (e) { state.textContent = 'The document was not saved: ' + e.message; });
			    };
			  }};
			})();
			""";

	public static void main(String[] args) throws Exception {
		cache = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/oo-documentserver");
		new File(cache, "files").mkdirs();
		listen(8082);
		try {
			front(80);
		} catch (IOException e) {
			System.err.println("Document Server stand-in: no front on 127.0.0.1:80 (" + e.getMessage() + ")");
		}
		System.out.println("Document Server stand-in on http://127.0.0.1:8082, files in " + cache);
	}

	// the DS; a request that the front hands on is answered with the front's own base URL
	static void listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", x -> {
			try {
				String front = x.getRequestHeaders().getFirst("X-Forwarded-Host");
				handle(x, x.getRequestURI().getPath(), front == null ? "http://" + x.getRequestHeaders().getFirst("Host") : "http://" + front + FRONT_PATH);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// the QVM front: /nesooe/X goes to the DS as X, every other path to the application on 127.0.0.1:8080
	// (method, path and query, Content-Type and body; its status, Content-Type and body come back), and a
	// doubled slash in the path reads as one. Plain sockets, as the JDK's HttpServer refuses a path that
	// starts with "//"
	static void front(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		ExecutorService pool = Executors.newCachedThreadPool();
		pool.execute(() -> {
			while (true)
				try {
					Socket s = server.accept();
					pool.execute(() -> handOn(s));
				} catch (IOException e) {
					e.printStackTrace();
				}
		});
	}

	static void handOn(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in))
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			in.readFully(body);
			String target = request[1], query = target.contains("?") ? target.substring(target.indexOf('?')) : "";
			String path = target.substring(0, target.length() - query.length()).replaceAll("/+", "/");
			boolean ds = path.startsWith(FRONT_PATH + "/");
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create((ds ? "http://127.0.0.1:8082" + path.substring(FRONT_PATH.length()) : "http://127.0.0.1:8080" + path) + query))
					.timeout(Duration.ofSeconds(120)).method(request[0], body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
			if (headers.containsKey("content-type"))
				b.header("Content-Type", headers.get("content-type"));
			if (ds)
				b.header("X-Forwarded-Host", headers.getOrDefault("host", "127.0.0.1"));
			HttpResponse<byte[]> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.statusCode() + " \r\n");
			for (String name : new String[] {"Content-Type", "Access-Control-Allow-Origin"})
				r.headers().firstValue(name).ifPresent(v -> head.append(name).append(": ").append(v).append("\r\n"));
			head.append("Content-Length: ").append(r.body().length).append("\r\nConnection: close\r\n\r\n");
			socket.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			socket.getOutputStream().write(r.body());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String line(DataInputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read())
			if (c == -1)
				throw new EOFException();
			else if (c != '\r')
				s.append((char) c);
		return s.toString();
	}

	static void handle(HttpExchange x, String path, String base) throws Exception {
		x.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		String method = x.getRequestMethod();
		if (method.equals("OPTIONS")) {
			x.getResponseHeaders().set("Access-Control-Allow-Headers", "Content-Type");
			send(x, 204, null, new byte[0]);
		} else if (method.equals("GET") && path.equals("/web-apps/apps/api/documents/api.js"))
			send(x, 200, "application/javascript", API_JS.getBytes(StandardCharsets.UTF_8));
		else if (method.equals("GET") && path.startsWith("/cache/files/") && !path.contains(".."))
			serveFile(x, new File(cache, path.substring("/cache/".length())));
		else if (method.equals("POST") && path.equals("/ConvertService.ashx"))
			send(x, 200, "text/xml; charset=utf-8", convertService(body(x), base).getBytes(StandardCharsets.UTF_8));
		else if (method.equals("POST") && path.equals("/editor/text"))
			send(x, 200, "text/plain; charset=utf-8", documentText(body(x)).getBytes(StandardCharsets.UTF_8));
		else if (method.equals("POST") && path.equals("/editor/save"))
			send(x, 200, "application/json", saveDocument(body(x), base).getBytes(StandardCharsets.UTF_8));
		else
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// <FileResult> with the url of the converted file, or with the DS error: -4 download, -3 conversion, -7 input
	static String convertService(String body, String base) {
		// The real ConvertService.ashx may answer before the conversion ends, when asked for async
		// or when the conversion runs long, with EndConvert False and a Percent below 100. This
		// one ignores any async field, converts within the request, and on success always answers
		// 100 and True.
		String fileType = field(body, "filetype"), outputType = field(body, "outputtype"), key = field(body, "key"), url = field(body, "url");
		if (url == null || outputType == null || key == null || !key.matches("[\\w-]+") || !outputType.matches("\\w+"))
			return "<FileResult><Error>-7</Error></FileResult>";
		File dir = new File(cache, "files/" + key);
		dir.mkdirs();
		File source = new File(dir, "source." + (fileType != null && fileType.matches("\\w+") ? fileType : "bin"));
		try {
			Files.write(source.toPath(), download(url));
		} catch (Exception e) {
			return "<FileResult><Error>-4</Error></FileResult>";
		}
		try {
			convert(source, outputType, new File(dir, "output." + outputType));
		} catch (Exception e) {
			System.err.println("conversion of " + source + " to " + outputType + " failed: " + e.getMessage());
			return "<FileResult><Error>-3</Error></FileResult>";
		}
		String fileUrl = base + "/cache/files/" + key + "/output." + outputType;
		return "<FileResult><FileUrl>" + fileUrl.replace("&", "&amp;") + "</FileUrl><Percent>100</Percent><EndConvert>True</EndConvert></FileResult>";
	}

	// the text of the document at url, as the editor shows it
	static String documentText(String body) throws Exception {
		String fileType = field(body, "fileType");
		byte[] data = download(field(body, "url"));
		if ("txt".equals(fileType))
			return new String(data, StandardCharsets.UTF_8);
		File dir = Files.createTempDirectory(cache.toPath(), "text").toFile();
		File source = new File(dir, "source." + (fileType != null && fileType.matches("\\w+") ? fileType : "bin"));
		Files.write(source.toPath(), data);
		File text = new File(dir, "text.txt");
		convert(source, "txt", text);
		return Files.readString(text.toPath(), StandardCharsets.UTF_8).replaceFirst("^\uFEFF", "");
	}

	// writes the text in the document's own format as /cache/files/<key>/output.<fileType>, then posts the
	// save (status 2) to the editor's callback url and gives its answer; any answer but {"error":0} is a failed save
	static String saveDocument(String body, String base) throws Exception {
		String key = field(body, "key"), fileType = field(body, "fileType"), text = field(body, "text"), callbackUrl = field(body, "callbackUrl");
		if (key == null || !key.matches("[\\w-]+") || fileType == null || !fileType.matches("\\w+") || text == null || callbackUrl == null)
			throw new IllegalArgumentException("key, fileType, text and callbackUrl are needed");
		File dir = new File(cache, "files/" + key);
		dir.mkdirs();
		File output = new File(dir, "output." + fileType);
		String lines = text.endsWith("\n") ? text : text + "\n";
		if (fileType.equals("txt"))
			Files.writeString(output.toPath(), lines, StandardCharsets.UTF_8);
		else {
			File source = new File(dir, "edited.txt");
			Files.writeString(source.toPath(), lines, StandardCharsets.UTF_8);
			convert(source, fileType, output);
		}
		// The real Document Server sends status 2 only after the last user has closed the
		// document, and its body carries more fields, such as users and the changes url. This one
		// sends only key, status and url, as soon as the save button is pressed.
		String callback = "{\"key\":\"" + key + "\",\"status\":2,\"url\":\"" + base + "/cache/files/" + key + "/output." + fileType + "\"}";
		HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(callbackUrl)).timeout(Duration.ofSeconds(60))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(callback)).build(), HttpResponse.BodyHandlers.ofString());
		if (r.statusCode() != 200 || !r.body().equals("{\"error\":0}"))
			throw new IOException("the callback answered " + r.statusCode() + " " + r.body());
		return r.body();
	}

	static byte[] download(String url) throws Exception {
		HttpResponse<byte[]> r = HTTP.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60)).build(), HttpResponse.BodyHandlers.ofByteArray());
		if (r.statusCode() != 200)
			throw new IOException(url + " answered " + r.statusCode());
		return r.body();
	}

	// LibreOffice converts source to the type; the result is written as target
	static synchronized void convert(File source, String type, File target) throws Exception {
		File out = Files.createTempDirectory(cache.toPath(), "convert").toFile();
		String filter = type.equals("txt") ? "txt:Text (encoded):UTF8" : type;
		Process p = new ProcessBuilder("soffice", "-env:UserInstallation=" + new File(cache, "profile").toURI(), "--headless", "--norestore",
				"--convert-to", filter, "--outdir", out.getPath(), source.getPath()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String name = source.getName();
		File result = new File(out, name.substring(0, name.lastIndexOf('.')) + "." + type);
		if (!result.isFile())
			throw new IOException("soffice gave no " + type + ": " + log.trim());
		Files.move(result.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		out.delete();
	}

	static void serveFile(HttpExchange x, File f) throws IOException {
		if (!f.isFile()) {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		type = type == null ? "application/octet-stream" : type.startsWith("text/") ? type + "; charset=utf-8" : type;
		send(x, 200, type, Files.readAllBytes(f.toPath()));
	}

	static String body(HttpExchange x) throws IOException {
		return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange x, int status, String type, byte[] data) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		x.getResponseBody().write(data);
		x.close();
	}

	// the value of a top-level string field of a JSON object (null when absent)
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find())
			return null;
		StringBuilder s = new StringBuilder();
		String v = m.group(1);
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c != '\\')
				s.append(c);
			else {
				char e = v.charAt(++i);
				switch (e) {
					case 'n' -> s.append('\n');
					case 'r' -> s.append('\r');
					case 't' -> s.append('\t');
					case 'b' -> s.append('\b');
					case 'f' -> s.append('\f');
					case 'u' -> {
						s.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
						i += 4;
					}
					default -> s.append(e);
				}
			}
		}
		return s.toString();
	}
}
