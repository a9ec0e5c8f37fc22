// Stand-in for the In.de runtime's Glb: global helpers of generated In.de code.
package com.progamma.is;

import com.progamma.IDVariant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;

public class Glb {
	public static int FilledTo = 0;

	public static boolean ClassWithPackage(Class<?> c) {
		return c.getPackage() != null && c.getPackage().getName().length() > 0;
	}

	// the first argument is the destination
	public static void CopyFile(String destination, String source) throws Exception {
		Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// writes the bytes of an In.de blob ("BLOB" + extension + bytes, in base64) as folder/fileName;
	// the extension is the one of fileName. Returns the path of the file.
	public static IDVariant SaveBlob(Object MainFrm, IDVariant blob, IDVariant folder, IDVariant fileName) throws Exception {
		byte[] data = Base64.getDecoder().decode(blob.stringValue());
		String name = fileName.stringValue();
		String head = "BLOB" + (name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
		if (!new String(data, 0, Math.min(data.length, head.length()), StandardCharsets.ISO_8859_1).equalsIgnoreCase(head))
			throw new Exception("the value is not a blob of a " + head.substring(4) + " file");
		File f = new File(folder.stringValue(), name);
		Files.write(f.toPath(), Arrays.copyOfRange(data, head.length(), data.length));
		return new IDVariant(f.getPath());
	}
}
