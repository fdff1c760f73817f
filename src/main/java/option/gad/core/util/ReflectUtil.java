/*
 * Wraps reflection so that checked exceptions surface as RuntimeException, and looks fields up by
 * a logical name. A field whose Reflectable name matches wins; otherwise the first field in
 * ClassInfo order whose Java name matches is used. Constructors are opened with trySetAccessible,
 * so private no-argument constructors can be used.
 */
package option.gad.core.util;

import com.kt.annotation.Reflectable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * リフレクションのユーティリティです。失敗はRuntimeExceptionになります。
 */
public class ReflectUtil {

	/**
	 * オブジェクトのインスタンスフィールドを、ClassInfoの順で返します。
	 */
	public static List<Field> getFields(Object obj) {
		return ClassInfoManager.getInstance().getClassInfo(obj.getClass()).getFields();
	}

	/**
	 * Reflectableの名前、なければJavaの名前がnameのフィールドの値を返します。
	 */
	public static Object getFieldValue(Object obj, String name) {
		return getFieldValue(obj, findField(obj, name));
	}

	/**
	 * フィールドの値を返します。
	 */
	public static Object getFieldValue(Object obj, Field field) {
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reflectableの名前、なければJavaの名前がnameのフィールドに値を設定します。
	 */
	public static void setFieldValue(Object obj, String name, Object value) {
		setFieldValue(obj, findField(obj, name), value);
	}

	/**
	 * フィールドに値を設定します。
	 */
	public static void setFieldValue(Object obj, Field field, Object value) {
		try {
			// A value of the wrong type makes Field.set throw IllegalArgumentException, which is
			// unchecked and passes through without wrapping.
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The scan runs once: a Reflectable match returns at once, while the first plain-name match is
	 * held back in case a later field claims the name through Reflectable. Example: with fields mA
	 * and mB, where mB has Reflectable(name = "mA"), the name "mA" resolves to mB.
	 */
	private static Field findField(Object obj, String name) {
		Field found = null;
		for (Field field : getFields(obj)) {
			Reflectable reflectable = field.getAnnotation(Reflectable.class);
			if (reflectable != null && reflectable.name().equals(name)) {
				return field;
			}
			if (found == null && field.getName().equals(name)) {
				found = field;
			}
		}
		// An unknown name fails at once instead of returning null, so the get and set overloads
		// never receive a null field.
		if (found == null) {
			throw new RuntimeException("field '" + name + "' not found in " + obj.getClass().getName() + ".");
		}
		return found;
	}

	/**
	 * クラス名のクラスを返します。
	 */
	public static Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * クラス名のクラスを引数なしのコンストラクタで生成します。
	 */
	public static Object newInstance(String className) {
		return newInstance(getClass(className));
	}

	/**
	 * 引数なしのコンストラクタで生成します。非公開のコンストラクタも使います。
	 */
	public static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			// A class without a no-argument constructor fails with NoSuchMethodException, wrapped
			// in RuntimeException.
			constructor.trySetAccessible();
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
