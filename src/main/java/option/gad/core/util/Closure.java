package option.gad.core.util;

/**
 * 値を変換する処理です。
 *
 * @param <FROM> 入力の型
 * @param <TO> 出力の型
 */
public interface Closure<FROM, TO> {

	/**
	 * A single method, so a lambda can implement it.
	 */
	TO execute(FROM from);
}
