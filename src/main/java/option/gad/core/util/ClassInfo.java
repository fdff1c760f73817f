/*
 * Collects the instance fields of a class once, walking from the class up through each superclass
 * and putting each ancestor's fields in front, so the list starts at the topmost class.
 * ClassInfoManager caches one instance per class, and the struct and CSV code match values to
 * fields by their position in this list.
 */
package option.gad.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * クラスの情報を保持します。ClassInfoManagerから取得します。
 */
public class ClassInfo {

	private final Class<?> mType;

	private final List<Field> mFields;

	ClassInfo(Class<?> type) {
		mType = type;
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> clazz = type; clazz != null; clazz = clazz.getSuperclass()) {
			List<Field> declared = new ArrayList<Field>();
			for (Field field : clazz.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					// Access is opened here, so later reflective reads and writes on private
					// fields need no further setup; trySetAccessible returns false instead of
					// throwing when access is refused.
					field.trySetAccessible();
					declared.add(field);
				}
			}
			// スーパークラスのフィールドを先にする。
			fields.addAll(0, declared);
		}
		// The list is made read-only because the cache hands the same list to every caller.
		mFields = Collections.unmodifiableList(fields);
	}

	/**
	 * クラスを返します。
	 */
	public Class<?> getType() {
		return mType;
	}

	/**
	 * インスタンスフィールドを、スーパークラスから順に宣言順で返します。
	 */
	public List<Field> getFields() {
		return mFields;
	}

	/**
	 * 配列クラスの要素の型を返します。
	 */
	public Class<?> getArrayType() {
		return mType.getComponentType();
	}
}
