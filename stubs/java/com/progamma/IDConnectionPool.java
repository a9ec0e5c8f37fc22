// Stand-in for the In.de runtime's connection pool, which IDContextListener creates and stops.
// The OO component uses no database: the pool holds no connections and runs no thread.
package com.progamma;

public class IDConnectionPool {
	public void StopThread() {
	}
}
