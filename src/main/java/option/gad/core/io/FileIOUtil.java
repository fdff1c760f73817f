/*
 * Opens, reads and closes byte streams. readText pulls a whole stream into one string, and close
 * lets a finally block release a stream without raising a second exception.
 */
package option.gad.core.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイル入出力のユーティリティです。
 */
public class FileIOUtil {

	/**
	 * ファイルを読み込み用に開きます。fileがnullならnullを返します。
	 *
	 * @throws FileNotFoundException ファイルが無い場合
	 */
	public static InputStream openInReadingMode(File file) throws FileNotFoundException {
		return file == null ? null : new FileInputStream(file);
	}

	/**
	 * 例外を出さずに閉じます。nullなら何もしません。
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
			// A failed close is swallowed so that a close in a finally block cannot hide the
			// exception thrown by the read before it.
			;
		}
	}

	/**
	 * ストリームを最後まで指定の文字コードで読みます。
	 */
	public static String readText(InputStream in, String encoding) {
		try {
			return new String(in.readAllBytes(), encoding);
		} catch (IOException e) {
			// Checked read failures become unchecked, so callers such as CsvBuilder need no throws
			// clause; an unsupported encoding name, which is itself an IOException, ends up here
			// too.
			throw new RuntimeException(e);
		}
	}
}
