// Stand-in for the In.de runtime's page: one page per HTTP session that shows the application's open
// forms, runs the scripts queued with ExecuteOnClient, carries the forms' commands (with the values of
// their fields) and the client commands (IDPage.command) to the server, lets the user close a form, and
// ticks the application's timers while it is open. The host application gives the session's application.
package com.progamma.is;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.progamma.IDVariant;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PageServlet extends HttpServlet {
	private static final String PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>|TITLE|</title><style>"
			+ "body{font-family:sans-serif;margin:1em;background:#eef}.idform{background:#fff;border:1px solid #99a;margin-bottom:1em}"
			+ ".idform>h3{margin:0;padding:.3em .6em;background:#ccd;font-size:1em}.idform>h3 button{float:right}"
			+ ".idform>div{padding:.6em}#messages div{color:#a00}</style></head><body><div id='messages'></div><div id='forms'></div><script>"
			+ "var shown={};function vals(){var v={};document.querySelectorAll('.idform').forEach(function(f){var m={};"
			+ "f.querySelectorAll('[name]').forEach(function(e){m[e.name]=e.value});v[f.dataset.id]=m});return v}"
			+ "function send(msg){msg.values=vals();return fetch(location.pathname,{method:'POST',headers:{'Content-Type':'application/json'},"
			+ "body:JSON.stringify(msg)}).then(function(r){return r.json()}).then(update)}"
			+ "function update(s){var ids=s.forms.map(function(f){return String(f.id)});"
			+ "document.querySelectorAll('.idform').forEach(function(f){if(ids.indexOf(f.dataset.id)<0){f.remove();delete shown[f.dataset.id]}});"
			+ "s.forms.forEach(function(f){var el=document.querySelector('.idform[data-id=\"'+f.id+'\"]');if(!el){el=document.createElement('div');"
			+ "el.className='idform';el.dataset.id=f.id;el.innerHTML='<h3><span></span><button data-close=\"1\">Close</button></h3><div></div>';"
			+ "document.getElementById('forms').appendChild(el)}el.querySelector('h3 span').textContent=f.caption;"
			+ "if(shown[f.id]!==f.html){el.querySelector(':scope>div').innerHTML=f.html;shown[f.id]=f.html}});"
			+ "s.messages.forEach(function(m){var d=document.createElement('div');d.textContent=m;document.getElementById('messages').appendChild(d)});"
			+ "s.scripts.forEach(function(x){try{(0,eval)(x)}catch(e){console.error(e)}})}"
			+ "document.addEventListener('click',function(e){var b=e.target.closest('[data-cmd],[data-close]');if(!b)return;"
			+ "var f=b.closest('.idform');document.getElementById('messages').innerHTML='';"
			+ "send(b.dataset.close?{close:f.dataset.id}:{form:f.dataset.id,command:b.dataset.cmd})});"
			+ "window.IDPage={command:function(name,content){return send({appCommand:name,content:content})}};"
			+ "send({});setInterval(function(){send({tick:true})},1000);</script></body></html>";

	// the application of a new session, started, with its first forms shown
	protected abstract WebEntryPoint NewApplication(String realPath, String applicationUrl);

	protected String Title() {
		return "In.de application";
	}

	private WebEntryPoint application(HttpServletRequest req) {
		HttpSession s = req.getSession();
		synchronized (s) {
			WebEntryPoint app = (WebEntryPoint) s.getAttribute("IDApplication");
			if (app == null) {
				app = NewApplication(getServletContext().getRealPath("/"), WebEntryPoint.ApplicationUrl(req));
				s.setAttribute("IDApplication", app);
			}
			return app;
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		application(req);
		resp.setContentType("text/html; charset=UTF-8");
		resp.getOutputStream().write(PAGE.replace("|TITLE|", WebForm.HtmlEncode(Title())).getBytes(StandardCharsets.UTF_8));
	}

	// {values:{formId:{field:value}}, close:formId | form:formId, command:name | appCommand:name, content:text | tick:true}
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		WebEntryPoint app = application(req);
		Gson gson = new Gson();
		JsonObject msg = gson.fromJson(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		Map<String, Object> state = new HashMap<>();
		synchronized (app) {
			Map<String, Map<String, String>> values = msg.has("values") ? gson.fromJson(msg.get("values"), new TypeToken<Map<String, Map<String, String>>>() {}.getType()) : Map.of();
			for (WebForm f : new ArrayList<>(app.Forms)) {
				if (values.containsKey(String.valueOf(f.FormId)))
					f.SetValues(values.get(String.valueOf(f.FormId)));
				if (msg.has("close") && msg.get("close").getAsString().equals(String.valueOf(f.FormId)))
					f.Close();
				if (msg.has("command") && msg.get("form").getAsString().equals(String.valueOf(f.FormId)))
					f.OnCommand(msg.get("command").getAsString());
			}
			if (msg.has("appCommand"))
				app.OnCommand(new IDVariant(msg.get("appCommand").getAsString()), new IDVariant(msg.has("content") ? msg.get("content").getAsString() : ""));
			if (msg.has("tick"))
				app.TickTimers();
			List<Map<String, Object>> forms = new ArrayList<>();
			for (WebForm f : app.Forms)
				forms.add(Map.of("id", f.FormId, "caption", f.Caption, "html", f.Render()));
			state.put("forms", forms);
			state.put("scripts", app.TakeScripts());
			state.put("messages", app.DTTObj.TakeMessages());
		}
		resp.setContentType("application/json; charset=UTF-8");
		resp.getOutputStream().write(gson.toJson(state).getBytes(StandardCharsets.UTF_8));
	}
}
