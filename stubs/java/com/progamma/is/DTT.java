// Stand-in for the In.de runtime's debug and trace object (DTTObj): keeps the messages for the page
// and prints them.
package com.progamma.is;

import java.util.ArrayList;
import java.util.List;

public class DTT implements java.io.Serializable {
	private final ArrayList<String> messages = new ArrayList<>();

	public synchronized void Add(String message, int code, int level) {
		messages.add(message);
		System.out.println("[DTT " + code + "/" + level + "] " + message);
	}

	public void AddMsg(int level, String ctx, int code, String source, String message) {
		Add(source + ": " + message, code, level);
	}

	public void AddParameter(String ctx, String type, String name, String value) {
		Add(name + " = " + value, 0, 3);
	}

	// the messages kept since the last call
	public synchronized List<String> TakeMessages() {
		List<String> l = new ArrayList<>(messages);
		messages.clear();
		return l;
	}
}
