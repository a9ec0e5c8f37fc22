// Stand-in for the In.de runtime's IDL, the library of functions that generated In.de code calls:
// text functions, FormatMessage, Base64, JSON (through Gson) and HttpRequest (a real HTTP call).
package com.progamma;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;

public final class IDL {
	private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(10)).build();

	private IDL() {
	}

	public static boolean IsNull(IDVariant v) {
		return v == null || v.isNull();
	}

	public static IDVariant Replace(IDVariant s, IDVariant find, IDVariant with) {
		if (IsNull(s) || find.stringValue().isEmpty())
			return new IDVariant(s);
		return new IDVariant(s.stringValue().replace(find.stringValue(), with.stringValue()));
	}

	public static IDVariant Lower(IDVariant s) {
		return IsNull(s) ? new IDVariant() : new IDVariant(s.stringValue().toLowerCase());
	}

	public static IDVariant Trim(IDVariant s, boolean left, boolean right) {
		if (IsNull(s))
			return new IDVariant();
		String t = s.stringValue();
		if (left)
			t = t.replaceAll("^\\s+", "");
		if (right)
			t = t.replaceAll("\\s+$", "");
		return new IDVariant(t);
	}

	public static IDVariant Left(IDVariant s, IDVariant n) {
		if (IsNull(s))
			return new IDVariant();
		String t = s.stringValue();
		return new IDVariant(t.substring(0, Math.max(0, Math.min(n.intValue(), t.length()))));
	}

	public static IDVariant Right(IDVariant s, IDVariant n) {
		if (IsNull(s))
			return new IDVariant();
		String t = s.stringValue();
		return new IDVariant(t.substring(t.length() - Math.max(0, Math.min(n.intValue(), t.length()))));
	}

	public static IDVariant Length(IDVariant s) {
		return new IDVariant(IsNull(s) ? 0 : s.stringValue().length());
	}

	// 1-based position of what in s, 0 when absent
	public static IDVariant Find(IDVariant s, IDVariant what) {
		return new IDVariant(IsNull(s) ? 0 : s.stringValue().indexOf(what.stringValue()) + 1);
	}

	// replaces |1, |2, |3... with the values that follow the message
	public static IDVariant FormatMessage(IDVariant message, IDVariant... values) {
		String s = message.stringValue();
		for (int i = values.length; i >= 1; i--)
			s = s.replace("|" + i, values[i - 1] == null ? "" : values[i - 1].stringValue());
		return new IDVariant(s);
	}

	// the sum of two numbers, otherwise the concatenation of the two values (null as empty)
	public static IDVariant Add(IDVariant a, IDVariant b) {
		if (a.isNumber() && b.isNumber())
			return new IDVariant(a.doubleValue() + b.doubleValue());
		return new IDVariant(a.stringValue() + b.stringValue());
	}

	public static IDVariant Sub(IDVariant a, IDVariant b) {
		return new IDVariant(a.doubleValue() - b.doubleValue());
	}

	public static IDVariant Now() {
		return new IDVariant(LocalDateTime.now());
	}

	public static String Base64Decode(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	// the error number that a message carries before " - ", 0 when there is none
	public static IDVariant ErrorNumber(String message) {
		for (String part : String.valueOf(message).split(" - ")) {
			if (part.trim().matches("-?\\d+"))
				return new IDVariant(Long.parseLong(part.trim()));
		}
		return new IDVariant(0L);
	}

	// a JSON object becomes an IDMap, an array an IDArray; text that is not JSON gives null
	public static Object JSON_Parse(String json) {
		try {
			return fromJson(JsonParser.parseString(json));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String JSON_Stringify(Object value) {
		return new Gson().toJson(toJson(value));
	}

	private static Object fromJson(JsonElement e) {
		if (e.isJsonObject()) {
			IDMap m = new IDMap();
			for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet())
				m.set_Object(new IDVariant(p.getKey()), fromJson(p.getValue()));
			return m;
		}
		if (e.isJsonArray()) {
			IDArray a = new IDArray();
			for (JsonElement x : e.getAsJsonArray())
				a.add_Object(fromJson(x));
			return a;
		}
		if (e.isJsonNull())
			return new IDVariant();
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean())
			return p.getAsBoolean();
		return p.isNumber() ? new IDVariant(p.getAsDouble()) : new IDVariant(p.getAsString());
	}

	private static JsonElement toJson(Object o) {
		if (o instanceof IDMap) {
			JsonObject j = new JsonObject();
			for (Map.Entry<String, Object> p : ((IDMap) o).entries())
				j.add(p.getKey(), toJson(p.getValue()));
			return j;
		}
		if (o instanceof IDArray) {
			JsonArray j = new JsonArray();
			for (Object x : ((IDArray) o).items())
				j.add(toJson(x));
			return j;
		}
		if (o instanceof Boolean)
			return new JsonPrimitive((Boolean) o);
		IDVariant v = (IDVariant) o;
		if (v.isNull())
			return com.google.gson.JsonNull.INSTANCE;
		if (v.isNumber())
			return v.doubleValue() == Math.rint(v.doubleValue()) ? new JsonPrimitive((long) v.doubleValue()) : new JsonPrimitive(v.doubleValue());
		return new JsonPrimitive(v.stringValue());
	}

	public static IDVariant HttpRequest(Object MainFrm, IDVariant url) throws Exception {
		return HttpRequest(MainFrm, url, null);
	}

	// A real HTTP call. Options: ID_TYPE (GET/POST; POST when ID_BODY is given), ID_BODY, ID_BODYTYPE,
	// ID_TIMEOUT (seconds), ID_RESPONSETYPE BLOB. A text answer (text/*, json, xml) comes back as its text,
	// read as lines (so without its final line end); any other answer, or any answer when BLOB is asked,
	// comes back as an In.de blob: base64 of "BLOB" + the extension of the URL's file name + the bytes.
	public static IDVariant HttpRequest(Object MainFrm, IDVariant url, IDMap options) throws Exception {
		IDMap o = options != null ? options : new IDMap();
		IDVariant body = o.get_Value(new IDVariant("ID_BODY"));
		IDVariant type = o.get_Value(new IDVariant("ID_TYPE")), timeout = o.get_Value(new IDVariant("ID_TIMEOUT"));
		String method = IsNull(type) ? (IsNull(body) ? "GET" : "POST") : type.stringValue().toUpperCase();
		URI uri = URI.create(url.stringValue().trim());
		java.net.http.HttpRequest.Builder rb = java.net.http.HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(IsNull(timeout) ? 60 : timeout.intValue()));
		if (IsNull(body))
			rb.method(method, java.net.http.HttpRequest.BodyPublishers.noBody());
		else {
			IDVariant bodyType = o.get_Value(new IDVariant("ID_BODYTYPE"));
			rb.header("Content-Type", IsNull(bodyType) ? "text/plain; charset=UTF-8" : bodyType.stringValue());
			rb.method(method, java.net.http.HttpRequest.BodyPublishers.ofString(body.stringValue(), StandardCharsets.UTF_8));
		}
		HttpResponse<byte[]> resp = HTTP.send(rb.build(), HttpResponse.BodyHandlers.ofByteArray());
		if (resp.statusCode() >= 400)
			throw new Exception(resp.statusCode() + " - HTTP error calling " + uri);
		String contentType = resp.headers().firstValue("Content-Type").orElse("").toLowerCase();
		String mediaType = contentType.split(";")[0].trim();
		boolean text = mediaType.startsWith("text/") || mediaType.matches("\\w+/(.*\\+)?(json|xml)");
		if (text && !o.get_Value(new IDVariant("ID_RESPONSETYPE")).equals(new IDVariant("BLOB"))) {
			Charset cs = StandardCharsets.UTF_8;
			int i = contentType.indexOf("charset=");
			if (i >= 0)
				cs = Charset.forName(contentType.substring(i + 8).split(";")[0].trim());
			return new IDVariant(new String(resp.body(), cs).replaceFirst("\r?\n$", ""));
		}
		String name = uri.getPath() == null ? "" : uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		byte[] head = ("BLOB" + ext).getBytes(StandardCharsets.US_ASCII);
		byte[] blob = new byte[head.length + resp.body().length];
		System.arraycopy(head, 0, blob, 0, head.length);
		System.arraycopy(resp.body(), 0, blob, head.length, resp.body().length);
		return new IDVariant(Base64.getEncoder().encodeToString(blob));
	}
}
