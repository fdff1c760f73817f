/*
 * Converts between an entity and a flat sequence of strings by position in ClassInfo field order.
 * createStrings turns every field into text, and createStruct fills annotated fields from a row.
 * setConvertedValue performs a single TypeConvertUtil conversion and skips any value that comes
 * back null.
 */
package option.gad.core.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import option.gad.core.dxo.TypeConvertUtil;

/**
 * エンティティと文字列の並びとを変換します。並びはClassInfoのフィールド順です。
 */
public class StructUtil {

	/**
	 * 各フィールドの値を文字列にします。nullはnullのままです。
	 */
	public static String[] createStrings(Object entity) {
		List<Field> fields = ReflectUtil.getFields(entity);
		String[] strings = new String[fields.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = TypeConvertUtil.convertString(ReflectUtil.getFieldValue(entity, fields.get(i)));
		}
		return strings;
	}

	/**
	 * typeを生成し、annotationの付いたi番目のフィールドにi番目の値を変換して設定します。
	 */
	public static <T> T createStruct(Class<T> type, Collection<String> row, Class<? extends Annotation> annotation) {
		T struct = ReflectUtil.newInstance(type);
		Iterator<String> values = row.iterator();
		for (Field field : ClassInfoManager.getInstance().getClassInfo(type).getFields()) {
			// A short row stops the filling early, and the remaining fields keep the values they
			// got at construction.
			if (!values.hasNext()) {
				break;
			}
			// The value is consumed even for a field without the annotation, so column i always
			// lines up with field i. Example: fields mA (annotated), mB (plain) and mC (annotated)
			// with the row "1","2","3" set mA from "1" and mC from "3", and "2" is dropped.
			String value = values.next();
			if (field.isAnnotationPresent(annotation)) {
				setConvertedValue(struct, field, value);
			}
		}
		return struct;
	}

	/**
	 * 文字列をフィールドの型に変換して設定します。変換できなければ設定しません。
	 */
	static void setConvertedValue(Object obj, Field field, String text) {
		Object value = TypeConvertUtil.convertObject(field.getType(), text);
		// A null result leaves any value set by a constructor or field initializer in place.
		if (value != null) {
			ReflectUtil.setFieldValue(obj, field, value);
		}
	}
}
