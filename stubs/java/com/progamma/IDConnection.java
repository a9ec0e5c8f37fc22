// Stand-in for the In.de runtime's database connection. The OO component uses no database, so
// documents never get one (IDDocument.GetDBObj gives null).
package com.progamma;

public class IDConnection {
}
