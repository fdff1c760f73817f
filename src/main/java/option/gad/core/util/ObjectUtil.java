/*
 * Generic helpers: a reflective toString for messages, and a copy by field name between objects
 * that may be of different classes.
 */
package option.gad.core.util;

import java.lang.reflect.Field;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * オブジェクトのユーティリティです。
 */
public class ObjectUtil {

	/**
	 * クラスの単純名と各フィールドの名前と値を文字列にします。nullなら"null"です。
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "null";
		}
		return ReflectionToStringBuilder.toString(obj, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * fromの各フィールドのうち、toに同名で値を受け取れる型のフィールドがあるものをそのまま複写します。
	 */
	public static void shallowCopy(Object from, Object to) {
		for (Field fromField : ReflectUtil.getFields(from)) {
			Object value = ReflectUtil.getFieldValue(from, fromField);
			// Every field of to is checked against each field of from, so when a subclass hides a
			// parent field of the same name, both receive the value.
			for (Field toField : ReflectUtil.getFields(to)) {
				if (toField.getName().equals(fromField.getName())
						&& ClassUtils.isAssignable(value == null ? null : value.getClass(), toField.getType())) {
					// Assignability is tested on the runtime class of the value, with autoboxing,
					// so a boxed Integer can reach an int field. A null value counts as assignable
					// to any non-primitive field, so it clears that field.
					ReflectUtil.setFieldValue(to, toField, value);
				}
			}
		}
	}
}
