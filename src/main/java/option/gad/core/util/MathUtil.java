/*
 * Rounds a float toward negative infinity, so -1.5f becomes -2.0f.
 */
package option.gad.core.util;

/**
 * 数値のユーティリティです。
 */
public class MathUtil {

	/**
	 * 小数点以下を切り捨てます。
	 */
	public static float floor(float value) {
		return (float) Math.floor(value);
	}
}
