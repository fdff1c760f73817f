/*
 * Checks that TextDao writes text and reads it back unchanged, both plain and gzip-compressed. It
 * also checks that the compressed file is standard gzip holding the text in MS932, and that
 * pointing the input at a missing file fails.
 */
package option.gad.core.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDaoTest {

	@TempDir
	File mDir;

	private String roundTrip(File file, boolean isZip) {
		String text = "一行目 text\n二行目";
		TextDao dao = new TextDao();
		// The second argument selects gzip output when true.
		dao.setOutput(file, isZip);
		dao.save(text);
		dao.setInput(file);
		// The same DAO instance reads back what it just wrote, once its input is pointed at the
		// same file.
		assertEquals(text, dao.load());
		return text;
	}

	@Test
	void plainAndGzipRoundTrip() throws Exception {
		roundTrip(new File(mDir, "plain.txt"), false);
		File gzip = new File(mDir, "text.gz");
		String text = roundTrip(gzip, true);
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gzip))) {
			assertEquals(text, new String(in.readAllBytes(), Charset.forName("MS932")));
		}
		// The test expects setInput itself to throw for a missing file, before any load is
		// attempted.
		assertThrows(RuntimeException.class, () -> new TextDao().setInput(new File(mDir, "missing.txt")));
	}
}
