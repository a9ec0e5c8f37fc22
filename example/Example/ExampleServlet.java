// The example host application's part: the page servlet that gives each HTTP session its started
// OO application, with the caller form open.
package Example;

import OO.MyWebEntryPoint;

import com.progamma.is.PageServlet;
import com.progamma.is.WebEntryPoint;

public class ExampleServlet extends PageServlet {
	protected WebEntryPoint NewApplication(String realPath, String applicationUrl) {
		MyWebEntryPoint app = new MyWebEntryPoint();
		app.Start(realPath, applicationUrl);
		new CallerForm(app).Show();
		return app;
	}

	protected String Title() {
		return "OO example";
	}
}
