// Stand-in for the In.de runtime's web API object (WebApiObject): the request that reached a
// document's web API, and the writing of its answer.
package com.progamma.is;

import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;

public class WebApi {
	public String MethodName;
	public String Content;
	private final HttpServletResponse response;

	public WebApi(String methodName, String content, HttpServletResponse response) {
		MethodName = methodName;
		Content = content;
		this.response = response;
	}

	public void WriteResponse(int status, String body, String contentType) throws Exception {
		response.setStatus(status);
		response.setContentType(contentType);
		response.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
	}
}
