package jalletec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** Writes the small input files that the tests make. */
public class TestFiles {
	/** writes the lines to dir/name, gzipped when the name ends in ".gz" */
	public static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		OutputStream out = new FileOutputStream(file);
		if (name.endsWith(".gz")) out = new GZIPOutputStream(out);
		out.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	public static List<String> read(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath());
	}
}
