/*
 * Reads a node's text, so a lookup that found no node yields null instead of throwing.
 */
package option.gad.core.util;

import com.kt.util.tree.ObjectNode;

/**
 * ObjectNodeのユーティリティです。
 */
public class ObjectNodeUtil {

	/**
	 * ノードのテキストを返します。ノードがnullならnullです。
	 */
	public static String toString(ObjectNode node) {
		return node == null ? null : node.getText();
	}
}
