// Stand-in for the NES toolbox's file handler (FH): a text file read line by line or whole, and
// lines appended to it.
package NESToolbox;

import com.progamma.IDVariant;
import com.progamma.IMDBObj;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

public class FH {
	private final File file;
	private final Charset charset;
	private List<String> lines;
	private int next;

	private FH(File file, Charset charset) {
		this.file = file;
		this.charset = charset;
	}

	// the file at path, in the given encoding (UTF-8 when empty); it need not exist yet
	public static FH Create(IDVariant path, IDVariant encoding, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		return new FH(new File(path.stringValue()), encoding.stringValue().isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(encoding.stringValue()));
	}

	public static IDVariant getSeparator(MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		return new IDVariant(File.separator);
	}

	public boolean hasNextLine() throws IOException {
		if (lines == null)
			lines = Files.readAllLines(file.toPath(), charset);
		return next < lines.size();
	}

	public IDVariant getNextLine() throws IOException {
		return hasNextLine() ? new IDVariant(lines.get(next++)) : new IDVariant();
	}

	// the file's content; its lines joined without their line ends unless withLineEnds
	public IDVariant contentToString(IDVariant withLineEnds) throws IOException {
		String sep = withLineEnds.booleanValue() ? System.lineSeparator() : "";
		return new IDVariant(String.join(sep, Files.readAllLines(file.toPath(), charset)));
	}

	// appends the value and a line end to the file
	public void addLine(IDVariant value) throws IOException {
		Files.write(file.toPath(), (value.stringValue() + System.lineSeparator()).getBytes(charset), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	public IDVariant getPATH() {
		return new IDVariant(file.getPath());
	}
}
