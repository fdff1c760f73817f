package option.gad.core.util;

/**
 * フィールド名のユーティリティです。
 */
public class NameUtil {

	/**
	 * メンバの接頭辞 m を取り除きます。（mSystemName → SystemName）
	 */
	public static String removePrefix(String name) {
		// The second letter must be uppercase, so a name like "max" stays whole and only "mMax"
		// loses its m.
		if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
			return name.substring(1);
		}
		return name;
	}

	/**
	 * 先頭の文字を小文字にします。（SystemName → systemName）
	 */
	public static String correctCamelCase(String name) {
		// An empty name throws, because charAt(0) has no character to read.
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
