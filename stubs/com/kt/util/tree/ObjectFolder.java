// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.util.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 子フォルダとテキストノードを持つ名前付きのフォルダです。
 */
public class ObjectFolder {

	private final String mName;

	private final List<ObjectFolder> mChildren = new ArrayList<ObjectFolder>();

	private final Map<String, ObjectNode> mNodes = new LinkedHashMap<String, ObjectNode>();

	public ObjectFolder(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * 子フォルダを追加します。同名の子フォルダがあれば置き換えます。
	 */
	public void addChild(ObjectFolder child) {
		addChild(child, false);
	}

	/**
	 * 子フォルダを追加します。allowSameNameなら同名の子フォルダも残します。
	 */
	public void addChild(ObjectFolder child, boolean allowSameName) {
		if (!allowSameName) {
			for (int i = 0; i < mChildren.size(); i++) {
				if (mChildren.get(i).getName().equals(child.getName())) {
					mChildren.set(i, child);
					return;
				}
			}
		}
		mChildren.add(child);
	}

	/**
	 * 子フォルダを追加順に返します。
	 */
	public List<ObjectFolder> getChildren() {
		return mChildren;
	}

	/**
	 * ノードを設定します。同名のノードは置き換えます。
	 */
	public void setNode(ObjectNode node) {
		mNodes.put(node.getName(), node);
	}

	/**
	 * 名前のノードを返します。無ければnullです。
	 */
	public ObjectNode getNode(String name) {
		return mNodes.get(name);
	}

	/**
	 * ノードを設定順に返します。
	 */
	public List<ObjectNode> getNodes() {
		return new ArrayList<ObjectNode>(mNodes.values());
	}
}
