// Stand-in for the NES toolbox's string helper (SH).
package NESToolbox;

import com.progamma.IDL;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;

public final class SH {
	private SH() {
	}

	// the part after the n-th delimiter counted from the right; the whole value when the delimiter is absent
	public static IDVariant rightUpToDelimiter(IDVariant value, IDVariant delimiter, IDVariant n, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		if (IDL.IsNull(value))
			return new IDVariant();
		String s = value.stringValue(), d = delimiter.stringValue();
		int pos = s.length();
		for (int i = 0; i < n.intValue(); i++) {
			pos = pos < d.length() ? -1 : s.lastIndexOf(d, pos - d.length());
			if (pos < 0)
				return new IDVariant(s);
		}
		return new IDVariant(s.substring(pos + d.length()));
	}

	// the part before the n-th delimiter counted from the left; the whole value when the delimiter is absent
	public static IDVariant leftUpToDelimiter(IDVariant value, IDVariant delimiter, IDVariant n, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		if (IDL.IsNull(value))
			return new IDVariant();
		String s = value.stringValue(), d = delimiter.stringValue();
		int pos = -d.length();
		for (int i = 0; i < n.intValue(); i++) {
			pos = s.indexOf(d, pos + d.length());
			if (pos < 0)
				return new IDVariant(s);
		}
		return new IDVariant(s.substring(0, pos));
	}

	// the value without sub at its left, when it starts with it
	public static IDVariant removeSubStringAtTheLeft(IDVariant value, IDVariant sub, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		String s = value.stringValue();
		return new IDVariant(s.startsWith(sub.stringValue()) ? s.substring(sub.stringValue().length()) : s);
	}
}
