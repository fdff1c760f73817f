// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.util.tree;

/**
 * 名前とテキストを持つノードです。
 */
public class ObjectNode {

	private final String mName;

	private final String mText;

	public ObjectNode(String name, String text) {
		mName = name;
		mText = text;
	}

	public String getName() {
		return mName;
	}

	public String getText() {
		return mText;
	}
}
