// Stand-in for the In.de runtime's server session manager, which IDContextListener creates and ends.
// The OO component starts no server sessions, so there is none to terminate.
package com.progamma.is;

public class ServerSessionManager {
	public void Terminate() {
	}
}
