package option.gad.core.dxo;

/**
 * オブジェクト間の変換ロジックを表します。
 *
 * @param <FROM> 変換元
 * @param <TO> 変換先
 */
public interface GdObjectConvertLogic<FROM, TO> {
}
