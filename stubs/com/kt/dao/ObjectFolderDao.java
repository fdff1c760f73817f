// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.dao;

import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * フォルダツリーをテキストで保存／復元します。<br>
 * 1行目はヘッダ、以降はフォルダの開始 "F名前"、終了 "E"、ノード "N名前=テキスト" の行です。
 * 名前とテキストの '\', '=', 改行はエスケープします。
 */
public class ObjectFolderDao {

	private OutputStream mOutputStream = null;

	private InputStream mInputStream = null;

	public void setOutput(OutputStream out) {
		mOutputStream = out;
	}

	public void setInput(InputStream in) {
		mInputStream = in;
	}

	/**
	 * ヘッダをheadEncodeで、ツリーをencodeで書き出します。ストリームは閉じません。
	 */
	public void save(ObjectFolder root, String headEncode, String encode) {
		try {
			mOutputStream.write(("ObjectFolder " + encode + "\n").getBytes(headEncode));
			Writer writer = new OutputStreamWriter(mOutputStream, Charset.forName(encode));
			write(writer, root);
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void write(Writer writer, ObjectFolder folder) throws IOException {
		writer.write("F" + escape(folder.getName()) + "\n");
		for (ObjectNode node : folder.getNodes()) {
			writer.write("N" + escape(node.getName()) + "=" + escape(node.getText()) + "\n");
		}
		for (ObjectFolder child : folder.getChildren()) {
			write(writer, child);
		}
		writer.write("E\n");
	}

	/**
	 * ヘッダを読み飛ばし、encodeでツリーを読み込みます。
	 */
	public ObjectFolder load(String encode) {
		try {
			// ヘッダ行を読み飛ばす。
			int b;
			do {
				b = mInputStream.read();
			} while (b != -1 && b != '\n');
			BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, Charset.forName(encode)));
			Deque<ObjectFolder> stack = new ArrayDeque<ObjectFolder>();
			ObjectFolder root = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("F")) {
					ObjectFolder folder = new ObjectFolder(unescape(line.substring(1)));
					if (!stack.isEmpty()) {
						stack.peek().addChild(folder, true);
					}
					stack.push(folder);
				} else if (line.startsWith("N")) {
					int separator = line.indexOf('=');
					stack.peek().setNode(new ObjectNode(unescape(line.substring(1, separator)),
							unescape(line.substring(separator + 1))));
				} else if (line.startsWith("E")) {
					root = stack.pop();
				}
			}
			return root;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String escape(String str) {
		return str.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("=", "\\e");
	}

	private static String unescape(String str) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\') {
				c = str.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 'e' ? '=' : c;
			}
			builder.append(c);
		}
		return builder.toString();
	}
}
