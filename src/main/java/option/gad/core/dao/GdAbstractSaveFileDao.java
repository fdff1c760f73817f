/*
 * Base for save-file DAOs that turn annotated objects into ObjectFolder trees and rebuild objects
 * from them. Saving wraps an object, or each element of a collection, in a child folder built from
 * its GdProperty fields. Loading finds a single child folder by name, reads its "type" node, and
 * resolves the class through findClass, starting at this DAO's GdVersion number and stepping down
 * to zero. Alongside this, each instance holds a status that updateStatus only raises and one
 * message list per status, both open to subclasses.
 */
package option.gad.core.dao;

import com.kt.annotation.Reflectable;
import com.kt.util.StringUtil;
import com.kt.util.tree.ObjectFolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import option.gad.core.annotation.GdPrefix;
import option.gad.core.annotation.GdProperty;
import option.gad.core.annotation.GdVersion;
import option.gad.core.util.MathUtil;
import option.gad.core.util.ObjectFolderUtil;
import option.gad.core.util.ObjectNodeUtil;
import option.gad.core.util.ReflectUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GdAbstractSaveFileDao<IN, OUT, DOC> implements GdSaveFileDao<IN, OUT, DOC> {

    /**
     * Used only by createObject, to report a missing type or an unresolved class at info level.
     */
    private Log log = LogFactory.getLog(GdAbstractSaveFileDao.class);

    /**
     * ステータス別のメッセージリストを保持します。
     */
    protected HashMap<SaveFileStatus, List<String>> mMessageListMap = new HashMap<SaveFileStatus, List<String>>();

    /**
     * The field initializer has already created mMessageListMap when this runs; a subclass
     * override of init runs before that subclass's own field initializers.
     */
    protected GdAbstractSaveFileDao() {
        init();
    }

    // ====================
    // 設定Method
    // ====================

    /**
     * 行要素のフォルダ名に対するサフィックスを得ます。
     * 
     * @return サフィックス
     */
    protected String configRowSuffix() {
        return "Row";
    }

    /**
     * 項目名から行項目の名前を生成します。
     * 
     * @param name 項目名
     * @return 項目名 + configRowSuffix
     */
    protected String createRowName(String name) {
        // With the default suffix, createRowName("Items") gives "ItemsRow"; overriding
        // configRowSuffix changes the default row name for both saveFoldersWithDefaultRowName and
        // loadFoldersWithDefaultRowName.
        return name + configRowSuffix();
    }

    /**
     * インスタンス初期化時処理
     */
    protected void init() {
        // One empty list per enum constant, so getAllMessageList and clearAllMessages can call
        // get(status) without a null check.
        for (SaveFileStatus status : SaveFileStatus.values()) {
            mMessageListMap.put(status, new ArrayList<String>());
        }
    }

    // --------------------
    // 編集処理に伴いDaoが保持しているステータス
    // --------------------

    /**
     * Daoのステータス
     * 
     * {NORMAL,WARN,ERROR}
     */
    protected SaveFileStatus mStatus = SaveFileStatus.NORMAL;

    // ====================
    // 保存系Method
    // ====================

    /**
     * 指定したオブジェクトを指定したノードフォルダに追加し、オブジェクトに対する{@link GdProperty}の項目のみを出力します。
     * 
     * @param <T> 項目の型
     * @param folder フォルダ
     * @param name オブジェクトのノード名
     * @param object 項目オブジェクト
     */
    protected <T> void saveFolder(ObjectFolder folder, String name, T object) {
        // A null object adds no child, so a later loadFolder for the same name finds no folder and
        // returns null.
        if (object == null) {
            return;
        }
        folder.addChild(ObjectFolderUtil.createFolder(object, name, GdProperty.class));
    }

    /**
     * 指定したオブジェクト群を指定したノードフォルダに追加し、オブジェクトに対する{@link GdProperty}の項目を全て出力します。
     * <br>
     * 
     * <br>
     * collectionに対してnameのフォルダを作成し、各要素をname + configRowSuffixのフォルダとして追加します。
     * 
     * @param <T> T
     * @param folder フォルダ
     * @param name オブジェクトのノード名
     * @param collection 項目
     */
    protected <T> void saveFoldersWithDefaultRowName(ObjectFolder folder,
            String name, Collection<T> collection) {
        saveFolders(folder, name, createRowName(name), collection);
    }

    /**
     * 指定したオブジェクト群を指定したノードフォルダに追加し、オブジェクトに対する{@link GdProperty}の項目を全て出力します。
     * <br>
     * 
     * <br>
     * collectionに対してnameのフォルダを作成し、各要素をrowNameのフォルダとして追加します。空の場合は何もしません。
     * 
     * @param <T> T
     * @param folder フォルダ
     * @param name オブジェクトのノード名
     * @param rowName 行要素を表すノード名
     * @param collection 項目
     */
    protected <T> void saveFolders(ObjectFolder folder, String name,
            String rowName, Collection<T> collection) {
        // A null or empty collection writes no folder at all, so loadFolders later returns null
        // for it rather than an empty collection.
        if (collection == null || collection.isEmpty()) {
            return;
        }
        // The collection folder is itself built from the collection object, then each element
        // becomes a child folder named rowName.
        ObjectFolder comp = ObjectFolderUtil.createFolder(collection, name,
                GdProperty.class);
        for (Object obj : collection) {
            comp.addChild(ObjectFolderUtil.createFolder(obj, rowName,
                    GdProperty.class), true);
        }
        folder.addChild(comp);
    }

    // ====================
    // 読み込み系Method
    // ====================

    /**
     * 読み込み対象になるクラス群を返します。
     * 
     * @return 読み込み対象になるクラス群
     */
    protected abstract Class<?>[] configLoadClasses();

    /**
     * クラスを発見します。<br>
     * <br>
     * 
     * 読み込み対象のクラス群から、{@link Reflectable#name()}が次のいずれかに一致するクラスを探します。<br>
     * -> 種別名 + 'V' + バージョン (バージョンが0の場合は種別名のみ)<br>
     * -> {@link GdPrefix#name()} + 上記の名前<br>
     * ... 上記に当てはまらない場合は、種別名をクラスパスとしてクラスロードします。 <br>
     * 
     * @param clazzName ノードが表すクラス種別名
     * @param version 種別名に付加するバージョン
     * @return クラス
     */
    protected Class<?> findClass(String clazzName, int version) {
        // For example, findClass("Unit", 2) looks for the name "UnitV2", while version 0 looks for
        // "Unit" itself.
        String dataTypeName = null;
        if (version == 0) {
            dataTypeName = clazzName;
        } else {
            // 種別名 + 'V' + バージョン
            dataTypeName = clazzName + "V" + version;
        }

        Class<?> clazz = null;

        // The first class in configLoadClasses order whose name matches wins, so the order of that
        // array decides between duplicates.
        for (Class<?> key : configLoadClasses()) {
            Reflectable reflectable = key.getAnnotation(Reflectable.class);
            // The assert only runs with assertions enabled; every class returned by
            // configLoadClasses must carry Reflectable, since reflectable.name() is read next.
            assert (reflectable != null) : "Reflectable not found from "
                    + key.getSimpleName() + ".";
            
            GdPrefix pref = key.getAnnotation(GdPrefix.class);
            String rname = reflectable.name();
            
            // prefix全指定.
            String prefixedTypeName = dataTypeName;
            // With a prefix of "Gd", a search for "UnitV2" also matches a class whose Reflectable
            // name is "GdUnitV2".
            if (pref != null) {
                prefixedTypeName = pref.name() + dataTypeName;
            }

            if (dataTypeName.equals(rname)) {
                clazz = key;
                break;
            }
            if (prefixedTypeName.equals(rname)) {
                clazz = key;
                break;
            }
        }

        assert (!StringUtil.isEmpty(clazzName)) : "clazzName is empty.";
        // The fallback uses clazzName without any version suffix, so every version that finds no
        // annotated match tries the same class path.
        if (clazz == null) {
            clazz = ReflectUtil.getClass(clazzName);
        }

        return clazz;
    }

    /**
     * 指定したノード配下の読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param name 読み取り対象のノード名
     * @return ノードから作られたオブジェクト
     */
    protected <T> T loadFolder(ObjectFolder folder, String name) {
        // No default type is given, so the node's own "type" node has to name the class.
        return loadFolder(folder, name, "");
    }

    /**
     * 指定したノード配下の読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param name 読み取り対象のノード名
     * @param defaultClass ノードに種別が無い場合に使われるクラス
     * @return ノードから作られたオブジェクト
     */
    protected <T> T loadFolder(ObjectFolder folder, String name,
            Class<?> defaultClass) {

        // The default class is passed on by its Reflectable name, not its Java class name, so it
        // is resolved through findClass like a type read from the file.
        Reflectable reflectable = defaultClass.getAnnotation(Reflectable.class);
        assert (reflectable != null) : "Reflectable not found from "
                + defaultClass.getSimpleName() + ".";

        return loadFolder(folder, name, reflectable.name());
    }

    /**
     * 指定したノード配下の読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param name 読み取り対象のノード名
     * @param defaultClazzName ノードに種別が無い場合に使われるクラスの種別名
     * @return ノードから作られたオブジェクト
     */
    @SuppressWarnings("unchecked")
    protected <T> T loadFolder(ObjectFolder folder, String name,
            String defaultClazzName) {

        Collection<ObjectFolder> folders = ObjectFolderUtil.findChildFolders(
                folder, name);
        // Both zero and several children with this name give null; duplicates are not merged.
        if (folders.size() != 1) {
            return null;
        }

        ObjectFolder targetFolder = folders.iterator().next();

        return createObject(targetFolder, name, defaultClazzName);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param objectName 配下のオブジェクトを表すノード名
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFolders(ObjectFolder folder,
            String collectionName, String objectName) {
        // With both defaults null, the collection class comes from the node or falls back to
        // ArrayList, and each element node must name its own type.
        return this.loadFolders(folder, collectionName, objectName, null, null);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param collectionClass ノード自身のクラス
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFoldersWithDefaultRowName(ObjectFolder folder,
            String collectionName, Class<?> collectionClass) {
        return this.loadFoldersWithDefaultRowName(folder, collectionName, collectionClass,
                null);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param collectionClass ノード自身のクラス
     * @param defaultClass ノード配下に配置されるオブジェクトのクラス
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFoldersWithDefaultRowName(ObjectFolder folder,
            String collectionName, Class<?> collectionClass, Class<?> defaultClass) {

        // For example, collectionName "Items" reads element nodes named "ItemsRow" under the
        // "Items" folder.
        return this.loadFoldersByDefaultClazz(folder, collectionName,
                this.createRowName(collectionName), collectionClass, defaultClass);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param objectName 配下のオブジェクトを表すノード名
     * @param objectClass ノード配下に配置されるオブジェクトのクラス
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFolders(ObjectFolder folder,
            String collectionName, String objectName, Class<?> objectClass) {
        return this.loadFoldersByDefaultClazz(folder, collectionName, objectName, null,
                objectClass);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param objectName 配下のオブジェクトを表すノード名
     * @param collectionClass ノード自身のクラス
     * @param defaultClass ノード配下に配置されるオブジェクトのクラス
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFoldersByDefaultClazz(ObjectFolder folder,
            String collectionName, String objectName, Class<?> collectionClass,
            Class<?> defaultClass) {

        String defaultTypeName = null;
        if (defaultClass != null) {
            Reflectable reflectable = defaultClass
                    .getAnnotation(Reflectable.class);
            assert (reflectable != null) : "Reflectable not found from "
                    + defaultClass.getSimpleName() + ".";
            defaultTypeName = reflectable.name();
        }

        String collectionClazzName = null;
        if (collectionClass != null) {
            // The collection class goes on as its Java class name for ReflectUtil.newInstance,
            // while the element class goes on as its Reflectable name for findClass: two different
            // naming schemes.
            collectionClazzName = collectionClass.getName();
        }

        return loadFolders(folder, collectionName, objectName,
                collectionClazzName, defaultTypeName);
    }

    /**
     * 指定したノード配下に配置されている読み込んだデータフォルダのオブジェクトを取得します。
     * 
     * @param <T> ノードの表す型
     * @param folder フォルダ
     * @param collectionName 問い合わせ対象のノード名
     * @param objectName 配下のオブジェクトを表すノード名
     * @param defaultClassName ノード自身が表すクラスの名前
     * @param defaultTypeName ノード配下に配置されるオブジェクトの種別名
     * @return ノードから作られたオブジェクト群
     */
    protected <T> Collection<T> loadFolders(ObjectFolder folder,
            String collectionName, String objectName,
            String defaultClassName, String defaultTypeName) {

        Collection<ObjectFolder> folders = ObjectFolderUtil.findChildFolders(
                folder, collectionName);
        if (folders.size() != 1) {
            return null;
        }

        ObjectFolder collectionFolder = folders.iterator().next();

        // The collection's own type is taken from its "type" node first, then defaultClassName,
        // then ArrayList.
        String typeName = ObjectNodeUtil.toString(collectionFolder.getNode("type"));

        if (StringUtil.isEmpty(typeName)) {
            typeName = defaultClassName;
        }
        if (StringUtil.isEmpty(typeName)) {
            typeName = ArrayList.class.getName();
        }

        // Whatever name results must name a Collection type that ReflectUtil.newInstance can
        // create; the cast is unchecked.
        Collection<T> collection = (Collection<T>) ReflectUtil
                .newInstance(typeName);
        for (ObjectFolder childFolder : ObjectFolderUtil
                .findChildFolders(collectionFolder, objectName)) {

            // collectionName, not objectName, is passed as the name, so log messages about a row
            // mention the collection node.
            T element = createObject(childFolder, collectionName,
                    defaultTypeName);
            // Rows whose class cannot be resolved come back as null and are skipped, so the result
            // can hold fewer elements than there are row nodes.
            if (element != null) {
                collection.add(element);
            }
        }
        return collection;
    }

    /**
     * 指定したノードからオブジェクトを構築します。
     * <br>
     * {@link GdProperty}アノテーションの付加されたフィールドのみを読み込みます。
     * 
     * @param <T> ノードの表す型
     * @param folder 構築対象のノード
     * @param name 対象の項目名
     * @param defaultClassName ノードに種別が無い場合に使われるクラスの種別名
     * @return ノードから作られたオブジェクト
     */
    protected <T> T createObject(ObjectFolder folder, String name,
            String defaultClassName) {
        // A type written in the node takes precedence over defaultClassName.
        String typeName = ObjectNodeUtil
                .toString(folder.getNode("type"));

        if (StringUtil.isEmpty(typeName)) {
            typeName = defaultClassName;
        }
        if (StringUtil.isEmpty(typeName)) {
            // 型名が見つからない
            log.info("type not found from '" + name + "' node.");
            return null;
        }

        // データ種別に対するクラスが見つかるまで、バージョンを下げながらループさせます。
        Class<?> clazz = null;
        // With a DAO version of 12, findClass is called with versions 12, 11 and so on down to 0;
        // an exception at one step is swallowed so the loop goes on to the next lower version.
        for (int i = this.getDaoVersion(); 0 <= i; i--) {
            try {
                clazz = findClass(typeName, i);
                if (clazz != null) {
                    break;
                }
            } catch (Exception ignore) {
                ;
            }
        }

        // The default class is tried only when the node's type failed at every version.
        if (clazz == null) {
            if (StringUtil.isEmpty(defaultClassName)) {
                log.info("default-type not found.");
                return null;
            }

            // Looked up at version 0 only, and any exception from this call is not caught here,
            // unlike inside the loop.
            clazz = findClass(defaultClassName, 0);
        }

        if (clazz == null) {
            log.info("class not found from '" + typeName + "' type.");
            return null;
        }

        // Only fields marked GdProperty are filled from the folder.
        @SuppressWarnings("unchecked")
        T object = (T) ObjectFolderUtil.createObject(clazz, folder,
                GdProperty.class);
        return object;
    }

    // ====================
    // システム共通Method
    // ====================

    /**
     * @return Daoのバージョンを返します。
     */
    protected int getDaoVersion() {
        // Dots are removed and the rest is parsed as an int; for example, "1.2.3" gives 123. A
        // missing annotation or a non-numeric value gives 0, so createObject then tries version 0
        // only.
        GdVersion gdVersion = this.getClass().getAnnotation(GdVersion.class);
        String saveVer = "";
        if (gdVersion != null) {
            saveVer = gdVersion.value().replaceAll("\\.", "");
        }
        return NumberUtils.toInt(saveVer, 0);
    }

    /**
     * セーブデータのバージョンを返します。
     * 
     * @return バージョン
     */
    public String getSaveDataVersion() {
        GdVersion gdVersion = this.getClass().getAnnotation(GdVersion.class);
        // Returns the dotted value as written, unlike getDaoVersion; with no annotation, an empty
        // string goes to emptyToDefault together with "Unknown".
        return StringUtil.emptyToDefault(gdVersion == null ? "" : gdVersion.value(), "Unknown");
    }

    /**
     * ビルドナンバーを取得します。
     * 
     * @return ビルドナンバー
     */
    protected Integer getBuildNumber() {
        // If the resource is absent or cannot be read, the exception is swallowed and "0" stays,
        // giving 0. If the file lacks build.number, bnstr becomes null and parsing fails, giving
        // null.
        String bnstr = "0";
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(
                "buildnumber.properties")) {
            Properties prop = new Properties();
            prop.load(in);
            bnstr = prop.getProperty("build.number");
        } catch (Exception ignore) {
            ;
        }

        Integer buildNumber = null;
        try {
            // The text is parsed as a float, passed through MathUtil.floor and cast to int; any
            // parse failure leaves buildNumber null.
            buildNumber = (int) MathUtil.floor(Float.parseFloat(bnstr));
        } catch (Exception ignore) {
            ;
        }
        return buildNumber;
    }

    /**
     * NORMALステータスのメッセージの一覧を返します。
     * 
     * @return NORMALステータスのメッセージのリスト
     * @deprecated
     */
    @Deprecated
    public List<String> getMessageList() {
        // Returns the live list held in the map, not a copy.
        return mMessageListMap.get(SaveFileStatus.NORMAL);
    }

    /**
     * ステータスに関わらず現在保持しているメッセージリストを返します。
     * 
     * @return 全ステータスのメッセージのリスト
     * @see #mMessageListMap
     */
    public List<String> getAllMessageList() {
        // Messages are concatenated in enum order (NORMAL, WARN, then ERROR) into a new list, so
        // changing the result does not touch the stored lists.
        ArrayList<String> resultList = new ArrayList<String>();

        for (SaveFileStatus status : SaveFileStatus.values()) {
            resultList.addAll(mMessageListMap.get(status));
        }
        return resultList;
    }

    /**
     * 本Daoが保持しているメッセージリストマップを返します。
     * 
     * @return メッセージリストマップ
     */
    public Map<SaveFileStatus, List<String>> getMessageListMap() {
        // Returns the live map; lists taken from it are the ones that clearAllMessages empties.
        return this.mMessageListMap;
    }

    /**
     * 全てのメッセージをクリアします。
     */
    public void clearAllMessages() {
        for (SaveFileStatus status : SaveFileStatus.values()) {
            mMessageListMap.get(status).clear();
        }
        return;
    }

    /**
     * 渡されたステータスにします。
     * 
     * @param status ステータス
     * @see #updateStatus(SaveFileStatus)
     */
    public void setStatus(SaveFileStatus status) {
        // Unlike updateStatus, this can lower the status, for example from ERROR back to NORMAL.
        this.mStatus = status;
    }

    /**
     * ステータスを更新します。大きい方を採用します。
     * 
     * @param status ステータス
     */
    public void updateStatus(SaveFileStatus status) {
        // 現在保持しているステータスと渡されたステータスの序数を比べる。
        if (this.mStatus.ordinal() < status.ordinal()) {
            // For example, a current WARN stays WARN when NORMAL is passed and becomes ERROR when
            // ERROR is passed; the ranking follows the enum's declaration order.
            this.mStatus = status;
        }
    }

    /**
     * 現在保持しているステータスを返します。
     * 
     * @return ステータス
     */
    public SaveFileStatus getStatus() {
        return this.mStatus;
    }

    /**
     * セーブ系ファイルに対して発生しうる状態を表す値です。
     * 
     * @see GdAbstractSaveFileDao#mStatus
     */
    public enum SaveFileStatus {
        // ----------------------
        // Note: SaveFileStatusは上に書いているほうが優先度が低いため、なるべく後ろに書きこむようにする。
        // ----------------------
        NORMAL, WARN, ERROR;
    }
}
