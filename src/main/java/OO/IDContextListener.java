/*
 * Creates the shared connection pool and server session manager on WebEntryPoint when the web
 * application starts, and on shutdown terminates the session manager before stopping the pool's
 * thread.
 */
package OO;

import com.progamma.is.WebEntryPoint;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

public class IDContextListener implements ServletContextListener {

  public void contextInitialized(ServletContextEvent contextEvent) {
    WebEntryPoint.Pool = new com.progamma.IDConnectionPool();
    WebEntryPoint.SSManager = new com.progamma.is.ServerSessionManager();
    WebEntryPoint.set_ComPassword("");
  }

  public void contextDestroyed(ServletContextEvent contextEvent) {
    WebEntryPoint.SSManager.Terminate();
    WebEntryPoint.Pool.StopThread();
  }
}
