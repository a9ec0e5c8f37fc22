/*
 * Passes every GET and POST request to WebEntryPoint.HandleComRequest, then invalidates the HTTP
 * session so that no session state outlives a call.
 */
package OO;

import com.progamma.is.WebEntryPoint;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

public final class IDServletCOM extends HttpServlet {

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Call internal function to handle request
    WebEntryPoint.HandleComRequest(req, resp);
    // getSession creates a session when the request has none, so there is always a session to
    // invalidate.
    HttpSession HS = req.getSession();
    HS.invalidate(); // Stateless calls
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Call internal function to handle request
    WebEntryPoint.HandleComRequest(req, resp);
    HttpSession HS = req.getSession();
    HS.invalidate(); // Stateless calls
  }
}
