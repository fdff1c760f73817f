package option.gad.core.dxo;

/**
 * TypeConvertUtilで文字列と相互に変換できる型です。
 * toStringの結果をtoTypeで読み戻せるように実装します。
 *
 * @param <T> 変換先の型
 */
public interface GdTypeConvertable<T> {

	/**
	 * 文字列から値を生成します。
	 *
	 * @param src toStringで得た文字列
	 * @return 値
	 */
	T toType(String src);
}
