/*
 * Runs the local CSV DAO end to end against small files in a temporary directory. The tests cover
 * lookup by entity fields used as positional keys, with exact, partial and hexadecimal bit-mask
 * matching, and listing all rows. They also cover writing rows with per-field quoting and byte
 * limits to a file, a stream and an in-memory buffer, and the selection and comparator rules of
 * CsvUtil called directly.
 */
package option.gad.core.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.kt.io.AbstFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import option.gad.core.annotation.GdBitField;
import option.gad.core.annotation.GdByteLength;
import option.gad.core.annotation.GdProperty;
import option.gad.core.annotation.GdQuote;
import option.gad.core.db.NoUniqueRuntimeException;
import option.gad.core.entity.GdEntity;
import option.gad.core.util.csv.Csv;
import option.gad.core.util.csv.CsvBuilder;
import option.gad.core.util.csv.CsvUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvDaoTest {

	/**
	 * Its three properties line up, in order, with the three columns of items.csv, and mFlags is
	 * searched as hexadecimal bits.
	 */
	@GdEntity
	public static class Item {
		@GdProperty
		public String mKey;
		@GdProperty
		public Integer mCount;
		@GdProperty
		@GdBitField(radix = 16)
		public String mFlags;
	}

	@GdDao(entity = Item.class)
	public static class ItemDao extends AbstractLocalCsvDao<Item> {
	}

	/**
	 * head = false, so written output carries no header line and the first line read back is data.
	 */
	@GdEntity(head = false)
	public static class Note {
		@GdProperty
		public String mText;
		@GdProperty
		public Integer mNumber;
		@GdProperty
		@GdQuote(add = false)
		public String mCode;
		@GdProperty
		@GdByteLength(4)
		public String mShort;
		@GdProperty
		public String mEmpty;
	}

	@GdDao(entity = Note.class)
	public static class NoteDao extends AbstractLocalCsvDao<Note> {
	}

	@TempDir
	File mDir;

	/**
	 * Writes a header row plus four data rows with CRLF endings and a mix of quoted and unquoted
	 * cells; two of the rows share the key banana.
	 */
	private ItemDao itemDao() throws Exception {
		File file = new File(mDir, "items.csv");
		Files.writeString(file.toPath(),
				"key,count,flags\r\n\"apple\",3,\"0F\"\r\n\"apricot\",5,\"04\"\r\nbanana,7,01\r\nbanana,8,02\r\n");
		ItemDao dao = new ItemDao();
		dao.setInput(file);
		return dao;
	}

	private static Item item(String key, String flags) {
		Item item = new Item();
		item.mKey = key;
		item.mFlags = flags;
		return item;
	}

	private static Note note(String text, Integer number) {
		Note note = new Note();
		note.mText = text;
		note.mNumber = number;
		note.mCode = "x1";
		note.mShort = "日本";
		return note;
	}

	@Test
	void findOneByKeyPartOfKeyAndBitMask() throws Exception {
		ItemDao dao = itemDao();
		// Non-null fields act as keys and null fields match anything, so "apple" matches only the
		// first row exactly.
		assertEquals(3, dao.findOne(item("apple", null)).mCount);
		// false switches to substring matching, and "rico" occurs only in apricot.
		assertEquals(5, dao.findOne(item("rico", null), false).mCount);
		// Mask 08 is bit value 8; only 0F (15) has that bit set, while 04, 01 and 02 do not.
		assertEquals("apple", dao.findOne(item(null, "08")).mKey);
		assertNull(dao.findOne(item("cherry", null)));
		// Two banana rows make findOne throw instead of picking one.
		NoUniqueRuntimeException e = assertThrows(NoUniqueRuntimeException.class,
				() -> dao.findOne(item("banana", null)));
		// The message reports the row count and every key, with null shown for the fields left
		// unset.
		assertEquals("2 rows keys[banana,null,null]", e.getMessage());
	}

	@Test
	void findManyAndFindAll() throws Exception {
		ItemDao dao = itemDao();
		List<Integer> counts = new ArrayList<Integer>();
		for (Item item : dao.findMany(item("banana", null))) {
			counts.add(item.mCount);
		}
		// Matching rows come back in file order.
		assertEquals(Arrays.asList(7, 8), counts);
		Collection<Item> all = dao.findAll();
		assertEquals(4, all.size());
		// The quotes around 0F are stripped on reading.
		assertEquals("0F", all.iterator().next().mFlags);
	}

	@Test
	void registWritesCsvLinesToFileStreamAndBuffer() throws Exception {
		// Expected line: the quote inside the text is doubled and the integer is unquoted. mCode
		// is bare because of GdQuote(add = false). mShort 日本 is cut to 日, since 日 takes 3 UTF-8
		// bytes and adding 本 would make 6, over the limit of 4. The null mEmpty shows as nothing
		// after the last comma.
		String line = "\"a\"\"b\",12,x1,\"日\",\n";
		File file = new File(mDir, "notes.csv");
		NoteDao dao = new NoteDao();
		dao.setOutput(file);
		dao.regist(note("a\"b", 12));
		assertEquals(line, Files.readString(file.toPath()));

		// With no input set, the test expects findAll to throw IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new NoteDao().findAll());
		NoteDao reader = new NoteDao();
		reader.setInput(file);
		// A String array serves as the keys here; only the first column is given.
		Note read = reader.findOne(new String[] {"a\"b"});
		assertEquals(12, read.mNumber);
		assertEquals("x1", read.mCode);
		assertEquals("日", read.mShort);
		// The test expects the empty last cell to leave mEmpty null.
		assertNull(read.mEmpty);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dao = new NoteDao();
		dao.setOutput(out);
		dao.regist(Arrays.asList(note("a\"b", 12), note("c", 3)));
		// Two entities written in one call each get their own line, in list order.
		assertEquals(line + "\"c\",3,x1,\"日\",\n", out.toString(StandardCharsets.UTF_8));

		AbstFile buffer = new AbstFile();
		dao = new NoteDao();
		dao.setOutput(buffer);
		dao.regist(note("a\"b", 12));
		// The in-memory buffer is expected to hold the same bytes as the file did.
		assertEquals(line, new String(buffer.getReadInputStreamFromBuffer().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void selectRules() {
		// The last line has no newline but still yields a row, giving header k,f and rows ab,3 and
		// abc,5.
		Csv csv = new CsvBuilder().build(new ByteArrayInputStream("k,f\nab,3\nabc,5".getBytes()), true, "UTF-8");
		Map<String, Comparator<String>> none = new HashMap<String, Comparator<String>>();
		// With no flags every key is exact, so only ab matches.
		assertEquals(1, CsvUtil.select(csv, Arrays.asList("ab", null), none).mRowList.size());
		// A single false makes every key a substring test, and both ab and abc contain "ab".
		assertEquals(2, CsvUtil.select(csv, Arrays.asList("ab", null), none, false).mRowList.size());
		// "b" as a substring matches both rows, but "5" as an exact key matches only abc,5.
		assertEquals(Arrays.asList("abc", "5"),
				CsvUtil.select(csv, Arrays.asList("b", "5"), none, false, true).mRowList.get(0));
		// No cell equals "b" exactly, so no row survives.
		assertEquals(0, CsvUtil.select(csv, Arrays.asList("b", "5"), none, true, false).mRowList.size());

		Map<String, Comparator<String>> bits = new HashMap<String, Comparator<String>>();
		bits.put("f", CsvUtil.comparatorMap.get(CsvUtil.BitFieldComparator.class));
		// In radix 10, 3 & 1 and 5 & 1 both equal 1, so both rows match.
		assertEquals(2, CsvUtil.select(csv, Arrays.asList(null, "1"), bits).mRowList.size());
		// 3 & 2 = 2 matches, while 5 & 2 = 0 does not.
		assertEquals(1, CsvUtil.select(csv, Arrays.asList(null, "2"), bits).mRowList.size());
		// "x" does not parse, so the comparator returns -1 and no row matches.
		assertEquals(0, CsvUtil.select(csv, Arrays.asList(null, "x"), bits).mRowList.size());

		// In binary, 101 & 100 is 5 & 4 = 4, equal to the mask.
		assertEquals(0, CsvUtil.comparatorMap.get(CsvUtil.BitFieldByBinStringComparator.class).compare("101", "100"));
		// In octal, 17 is 15 and 10 is 8, and 15 & 8 = 8.
		assertEquals(0, CsvUtil.comparatorMap.get(CsvUtil.BitFieldByOctStringComparator.class).compare("17", "10"));
		Comparator<String> hex = CsvUtil.comparatorMap.get(CsvUtil.BitFieldByHexStringComparator.class);
		// F0 & A0 equals A0, so it is a match; F0 & 0F is 0, not 0F, so the next check is
		// non-zero.
		assertEquals(0, hex.compare("F0", "A0"));
		assertNotEquals(0, hex.compare("F0", "0F"));
	}
}
