package option.gad.core.dao;

/**
 * 任意のデータの保存／復元操作を行うDaoです。
 * 
 * @param <IN> 復元元データの種別
 * @param <OUT> データフォルダに対するマッピング種別
 * @param <DOC> セーブ系のインターフェース全般
 */
public interface GdSaveFileDao<IN, OUT, DOC> {

    /**
     * docの内容をobjへ保存します。
     * 
     * @param obj 出力先のデータフォルダ
     * @param doc セーブ対象のオブジェクト
     * @return 構築したデータフォルダ
     */
    public OUT save(OUT obj, DOC doc);

    /**
     * データを復元します。
     * 
     * @param obj 復元データ
     * @param doc 復元先データ
     * @return 復元したデータ
     */
    public DOC load(IN obj, DOC doc);

}
