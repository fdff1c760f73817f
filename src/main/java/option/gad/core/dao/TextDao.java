/*
 * Loads or saves a whole text as one string in the MS932 charset, passing the data through
 * AbstFile buffers. A setInput overload must come before load: a File is first opened as gzip and
 * otherwise read as plain bytes, then the stream is copied into an AbstFile buffer that load reads
 * and closes. A setOutput overload must come before save: save prints into a fresh output buffer,
 * copies the buffer to the stored stream, and closes that stream, so each setOutput call serves a
 * single save.
 */
package option.gad.core.dao;

import com.kt.io.AbstFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import option.gad.core.io.FileIOUtil;

/**
 * テキスト文字列をロードまたはセーブする。
 */
public class TextDao {

	protected AbstFile mInputAbstFile = null;

	protected OutputStream mOutputStream = null;

	protected AbstFile mOutputAbstFile = null;

	// --------------------
	// Loadメソッド
	// --------------------

	public String load() {
		String inputStr = FileIOUtil.readText(mInputAbstFile
				.getReadInputStreamFromBuffer(), "MS932");
		// The buffer's read side is closed right after reading.
		mInputAbstFile.closeReadFileFromBuffer();
		return inputStr;
	}

	// --------------------
	// Saveメソッド
	// --------------------

	public void save(String text) {
		PrintStream outf = new PrintStream(mOutputAbstFile
				.getOutpuStreamToBuffer(), false, Charset.forName("MS932"));
		outf.print(text);
		// The buffer is closed before its content is copied to mOutputStream.
		mOutputAbstFile.closeNewFileToBuffer();

		mOutputAbstFile.BufferToOutputStream(mOutputStream);

		FileIOUtil.close(outf);
		// Closing the stream also finishes a GZIPOutputStream created by setOutput(File, true).
		FileIOUtil.close(mOutputStream);
	}

	// --------------------
	// 前処理メソッド
	// --------------------

	public void setInput(File inputFile) {

		InputStream inputStream = null;
		FileInputStream zipStream = null;
		try {
			// 圧縮ファイルを試してみる。
			zipStream = new FileInputStream(inputFile);
			// The GZIPInputStream constructor reads the header and throws if the file is not gzip;
			// the file stream is then closed and the file reopened as plain input.
			inputStream = new GZIPInputStream(zipStream);
		} catch (Exception noZip) {
			FileIOUtil.close(zipStream);
			try {
				inputStream = new FileInputStream(inputFile);
			} catch (Exception e) {
				throw new RuntimeException(noZip);
			}
		}
		this.setInput(inputStream);
	}

	/**
	 * 入力ストリームの内容をバッファに読み込みます。
	 * 
	 * @param inputStream 入力ストリーム
	 */
	public void setInput(InputStream inputStream) {
		AbstFile inputAbstFile = new AbstFile();
		inputAbstFile.inputStreamToBuffer(inputStream, "");
		this.setInput(inputAbstFile);
	}

	public void setInput(AbstFile inputAbstFile) {
		mInputAbstFile = inputAbstFile;
	}

	/**
	 * 非圧縮でファイルを出力します。
	 * 
	 * @param saveFile 出力先ファイル
	 */
	public void setOutput(File saveFile) {
		this.setOutput(saveFile, false);
	}

	/**
	 * 圧縮時にはGZipファイルを出力します。
	 * 
	 * @param saveFile 出力先ファイル
	 * @param isZip 圧縮するかどうか
	 */
	public void setOutput(File saveFile, boolean isZip) {

		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(saveFile);
			if (isZip) {
				// The gzip stream wraps the file stream, so closing it in save closes the file as
				// well.
				outputStream = new GZIPOutputStream(outputStream);
			}
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}
		setOutput(outputStream);
	}

	/**
	 * 出力先ストリームを設定し、出力用のバッファを用意します。
	 * 
	 * @param outputStream 出力先ストリーム
	 */
	public void setOutput(OutputStream outputStream) {
		// The stream is stored here and only written and closed by save.
		mOutputStream = outputStream;
		AbstFile outputAbstFile = new AbstFile();
		outputAbstFile.openNewFileToBuffer("");
		setOutput(outputAbstFile);
	}

	public void setOutput(AbstFile outputAbstFile) {
		mOutputAbstFile = outputAbstFile;
	}
}
