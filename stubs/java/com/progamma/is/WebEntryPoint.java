// Stand-in for the In.de runtime's WebEntryPoint, the base of an In.de application (and of each of its
// components): its folders and URL, error and message objects, the open forms and the scripts queued
// for the page, timers and client commands, and the stateless web API of its documents (HandleComRequest).
package com.progamma.is;

import com.progamma.IDConnectionPool;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;
import com.progamma.IWebEntryPoint;
import com.progamma.doc.DOMDObj;
import com.progamma.doc.IDDocHelper;
import com.progamma.doc.IDDocument;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WebEntryPoint implements IWebEntryPoint, java.io.Serializable {
	public static IDConnectionPool Pool;
	public static ServerSessionManager SSManager;
	private static String ComPassword = "";

	public String RealPath = "";       // the web application's folder, ending with a separator
	public String ApplicationUrl = ""; // the application's URL, ending with "/"
	public IMDBObj IMDB;
	public ErrorHandler ErrObj = new ErrorHandler();
	public DTT DTTObj = new DTT();
	public WebApi WebApiObject;
	public IDDocHelper DocHelper = new IDDocHelper();
	public LinkedList DOModifiedList = new LinkedList();
	public HashMap SchemaCache = new HashMap();
	public int MenuType;
	public int MaxTimers;
	public final ArrayList<WebForm> Forms = new ArrayList<>();
	private final ArrayList<String> scripts = new ArrayList<>();
	private boolean refreshUI;

	public static void set_ComPassword(String password) {
		ComPassword = password;
	}

	// the application's start: the application (or component) sets itself up here
	public void Start(String realPath, String applicationUrl) {
		RealPath = realPath.endsWith(File.separator) ? realPath : realPath + File.separator;
		ApplicationUrl = applicationUrl;
	}

	// the application's temp folder, created when missing
	public String TempPath() {
		File f = new File(RealPath + "temp");
		f.mkdirs();
		return f.getPath();
	}

	public synchronized void ExecuteOnClient(String script) {
		scripts.add(script);
	}

	// the scripts queued for the page since the last call
	public synchronized List<String> TakeScripts() {
		List<String> l = new ArrayList<>(scripts);
		scripts.clear();
		return l;
	}

	public IWebEntryPoint GetApplication() {
		return this;
	}

	// a document of this application's package, by class name
	public IDDocument CreateDocument(String className) {
		try {
			Object d = Class.forName(getClass().getPackage().getName() + ".MyMDOInit").getMethod("CreateDocument", String.class).invoke(null, className);
			if (d != null)
				((IDDocument) d).SetMainFrm(this, IMDB);
			return (IDDocument) d;
		} catch (ReflectiveOperationException e) {
			ErrObj.ProcError("WebEntryPoint", "CreateDocument", e);
			return null;
		}
	}

	public WebEntryPoint GetCompFromNameSpace(String nameSpace) {
		return getClass().getPackage().getName().equals(nameSpace) ? this : null;
	}

	public DTT getDTTObj() {
		return DTTObj;
	}

	public int IMDBOffset() {
		return 0;
	}

	public void set_RefreshUI(boolean refresh) {
		refreshUI = refresh;
	}

	// Events
	public void OnTimer(int index) {
	}

	public void OnCommand(IDVariant command, IDVariant content) {
	}

	public void TickTimers() {
		for (int i = 1; i <= MaxTimers; i++)
			OnTimer(i);
	}

	// the URL of the application that serves the request, ending with "/"
	public static String ApplicationUrl(HttpServletRequest req) {
		int port = req.getServerPort();
		boolean defaultPort = port == ("https".equals(req.getScheme()) ? 443 : 80);
		return req.getScheme() + "://" + req.getServerName() + (defaultPort ? "" : ":" + port) + req.getContextPath() + "/";
	}

	// The web API of the documents: /<namespace>/<Document> creates the application of that namespace for
	// this request alone, starts it, creates the document and hands the request to its OnWebAPI.
	public static void HandleComRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String nameSpace = req.getServletPath().substring(1);
		String docName = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		try {
			WebEntryPoint app = (WebEntryPoint) Class.forName(nameSpace + ".MyWebEntryPoint").getConstructor().newInstance();
			app.Start(req.getServletContext().getRealPath("/"), ApplicationUrl(req));
			IDDocument doc = docName.matches("\\w+") ? app.CreateDocument(docName) : null;
			if (doc == null || (doc.GetMD().Services & DOMDObj.SERVICE_WEBAPI) == 0) {
				answer(resp, 404, "no web API for '" + docName + "'");
				return;
			}
			app.WebApiObject = new WebApi(req.getMethod(), new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8), resp);
			IDVariant cancel = new IDVariant(0L);
			doc.OnWebAPI(cancel);
			if (!cancel.booleanValue()) // the document's default web API (its data) is not there without a database
				answer(resp, 405, req.getMethod() + " is not handled by '" + docName + "'");
		} catch (ReflectiveOperationException e) {
			answer(resp, 404, "no application for '" + nameSpace + "'");
		}
	}

	private static void answer(HttpServletResponse resp, int status, String text) throws IOException {
		resp.setStatus(status);
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}
}
