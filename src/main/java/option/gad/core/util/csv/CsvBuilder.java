/*
 * Reads the stream to the end, then walks the text once with a quoted flag. Double quotes toggle
 * the flag, commas end fields and \n ends rows. Outside quotes \r is dropped, and inside quotes
 * every character is kept. When head is set, the first row is split off as the header.
 */
package option.gad.core.util.csv;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import option.gad.core.io.FileIOUtil;

/**
 * ストリームからCSVを構築します。<br>
 * コンマ区切り、ダブルクォートで囲んだ項目（中の"は""）、改行は\nまたは\r\nです。
 */
public class CsvBuilder {

	/**
	 * ストリームを最後まで読んでCSVを構築し、ストリームを閉じます。
	 *
	 * @param in 入力ストリーム
	 * @param head 先頭行がヘッダかどうか
	 * @param encoding 文字コード
	 * @return CSV
	 */
	public Csv build(InputStream in, boolean head, String encoding) {
		String text;
		// Closing in finally releases the stream even when decoding fails.
		try {
			text = FileIOUtil.readText(in, encoding);
		} finally {
			FileIOUtil.close(in);
		}
		Csv csv = new Csv();
		List<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					// Inside quotes, a doubled quote stands for one literal quote, so "a""b"
					// yields a"b, and i is advanced past the second quote.
					field.append(c);
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				// A quote opens quoting anywhere in a field. For example, x"y,z"w reads as the
				// single field xy,zw, because the comma falls inside the quotes.
				quoted = true;
			} else if (c == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else if (c == '\n') {
				row.add(field.toString());
				field.setLength(0);
				csv.mRowList.add(row);
				row = new ArrayList<String>();
			} else if (c != '\r') {
				// \r is dropped only outside quotes, so \r\n line endings give the same rows as
				// \n.
				field.append(c);
			}
		}
		// 改行で終わらない最終行
		if (!row.isEmpty() || field.length() > 0) {
			// This is reached for a last line with no trailing newline: in k,f\nab,3\nabc,5, the
			// row abc,5 is added here. An empty text adds no row at all.
			row.add(field.toString());
			csv.mRowList.add(row);
		}
		// When there are no rows, mHeadList stays null even though head was requested.
		if (head && !csv.mRowList.isEmpty()) {
			csv.mHeadList = csv.mRowList.remove(0);
		}
		return csv;
	}
}
