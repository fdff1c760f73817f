// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * メモリ上のバイトバッファです。入出力の失敗はRuntimeExceptionになります。
 */
public class AbstFile {

	private ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

	private Writer mWriter = null;

	private InputStream mReadStream = null;

	/**
	 * UTF-8で空のバッファへの書き込みを始めます。
	 */
	public void openNewFileToBuffer(String name) {
		openNewFileToBuffer(name, "UTF-8");
	}

	/**
	 * 指定した文字コードで空のバッファへの書き込みを始めます。
	 */
	public void openNewFileToBuffer(String name, String encoding) {
		mBuffer = new ByteArrayOutputStream();
		mWriter = new OutputStreamWriter(mBuffer, Charset.forName(encoding));
	}

	/**
	 * 1行と改行をバッファに書き込みます。
	 */
	public void writeStringToBufferln(String line) {
		try {
			mWriter.write(line);
			mWriter.write('\n');
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * バッファの出力ストリームを返します。
	 */
	public OutputStream getOutpuStreamToBuffer() {
		return mBuffer;
	}

	/**
	 * バッファへの書き込みを終えます。
	 */
	public void closeNewFileToBuffer() {
		try {
			mWriter.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * バッファの内容をoutに書き出します。
	 */
	public void BufferToOutputStream(OutputStream out) {
		try {
			mBuffer.writeTo(out);
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * ストリームを最後まで読んでバッファにします。
	 */
	public void inputStreamToBuffer(InputStream in, String name) {
		mBuffer = new ByteArrayOutputStream();
		try (InputStream source = in) {
			source.transferTo(mBuffer);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * バッファを読む入力ストリームを返します。
	 */
	public InputStream getReadInputStreamFromBuffer() {
		mReadStream = new ByteArrayInputStream(mBuffer.toByteArray());
		return mReadStream;
	}

	/**
	 * バッファの読み込みを終えます。
	 */
	public void closeReadFileFromBuffer() {
		try {
			mReadStream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
