/*
 * Filters parsed CSV rows against positional keys and supplies bit-mask comparators for flag
 * columns. select copies the header and keeps each row for which matches accepts every non-null
 * key. A column uses a comparator when its header name is in compMap; otherwise it uses string
 * equality or a substring test. comparatorMap holds one shared instance of each comparator class,
 * looked up by class.
 */
package option.gad.core.util.csv;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * CSVの検索を行います。
 */
public class CsvUtil {

	/** 比較クラスとそのインスタンスのマップ */
	public static final Map<Class<?>, Comparator<String>> comparatorMap = new HashMap<Class<?>, Comparator<String>>();

	static {
		// Filled once when CsvUtil is loaded, with one instance for each of the four radixes.
		comparatorMap.put(BitFieldComparator.class, new BitFieldComparator());
		comparatorMap.put(BitFieldByBinStringComparator.class, new BitFieldByBinStringComparator());
		comparatorMap.put(BitFieldByOctStringComparator.class, new BitFieldByOctStringComparator());
		comparatorMap.put(BitFieldByHexStringComparator.class, new BitFieldByHexStringComparator());
	}

	/**
	 * null以外の全てのキーに一致する行を選択します。i番目のキーはi番目の列と比べます。<br>
	 * 列のヘッダ名に比較クラスがあればcompare(セル, キー) == 0で一致とし、
	 * なければ完全一致は等しいこと、部分一致はセルがキーを含むことで一致とします。
	 *
	 * @param csv CSV
	 * @param keys キー
	 * @param compMap ヘッダ名と比較クラスのマップ
	 * @param isFullMatches 完全一致フラグ。無ければ全て完全一致、1つなら全てのキーに、複数ならキーごとに使います。
	 * @return ヘッダが同じで一致した行を持つCSV
	 */
	public static Csv select(Csv csv, Collection<String> keys, Map<String, Comparator<String>> compMap,
			boolean... isFullMatches) {
		Csv result = new Csv();
		// The result shares the header list and the row lists with the source instead of copying
		// them.
		result.mHeadList = csv.mHeadList;
		for (List<String> row : csv.mRowList) {
			if (matches(csv.mHeadList, row, keys, compMap, isFullMatches)) {
				result.mRowList.add(row);
			}
		}
		return result;
	}

	private static boolean matches(List<String> head, List<String> row, Collection<String> keys,
			Map<String, Comparator<String>> compMap, boolean... isFullMatches) {
		Iterator<String> keyIterator = keys.iterator();
		for (int i = 0; keyIterator.hasNext(); i++) {
			String key = keyIterator.next();
			if (key == null) {
				continue;
			}
			// A key beyond the end of a short row meets a null cell. A null cell fails both the
			// equality and the substring test, and the bit comparators treat it as unparsable.
			String cell = i < row.size() ? row.get(i) : null;
			// Without a header, no column can use a comparator.
			Comparator<String> comparator = head == null || i >= head.size() ? null : compMap.get(head.get(i));
			// A single flag applies to every key, while several flags are indexed by key position;
			// for example, flags (false, true) make key 0 a substring test and key 1 an exact
			// test. With two or more flags but fewer flags than keys, a non-null key past the last
			// flag throws ArrayIndexOutOfBoundsException.
			boolean isFullMatch = isFullMatches.length == 0 || isFullMatches[isFullMatches.length == 1 ? 0 : i];
			if (comparator != null) {
				if (comparator.compare(cell, key) != 0) {
					return false;
				}
			} else if (cell == null || (isFullMatch ? !cell.equals(key) : !cell.contains(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 10進数のビットフィールドの比較です。キーのビットが全てセルに立っていれば0を返します。
	 */
	public static class BitFieldComparator implements Comparator<String> {

		private final int mRadix;

		public BitFieldComparator() {
			this(10);
		}

		/**
		 * Only subclasses can pick a radix other than 10.
		 */
		protected BitFieldComparator(int radix) {
			mRadix = radix;
		}

		@Override
		public int compare(String cell, String key) {
			try {
				// Any non-zero result means no match, and -1 marks text that does not parse in the
				// radix. Example with radix 10: cell "3" and key "2" give 3 & 2 = 2, which equals
				// the mask, so the result is 0; cell "5" gives 5 & 2 = 0, so the result is 1. Key
				// "0" matches any cell that parses.
				long mask = Long.parseLong(key, mRadix);
				return (Long.parseLong(cell, mRadix) & mask) == mask ? 0 : 1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/**
	 * 2進数の文字列のビットフィールドの比較です。
	 */
	public static class BitFieldByBinStringComparator extends BitFieldComparator {

		public BitFieldByBinStringComparator() {
			// Example: cell 101 and key 100 give 5 & 4 = 4, which equals the mask, so they match.
			super(2);
		}
	}

	/**
	 * 8進数の文字列のビットフィールドの比較です。
	 */
	public static class BitFieldByOctStringComparator extends BitFieldComparator {

		public BitFieldByOctStringComparator() {
			super(8);
		}
	}

	/**
	 * 16進数の文字列のビットフィールドの比較です。
	 */
	public static class BitFieldByHexStringComparator extends BitFieldComparator {

		public BitFieldByHexStringComparator() {
			super(16);
		}
	}
}
