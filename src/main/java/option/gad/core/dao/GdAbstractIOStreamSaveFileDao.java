/*
 * Saves and restores a document object as an ObjectFolder tree written and read by
 * ObjectFolderDao. Only fields marked Reflectable take part. Fields of a collection type go
 * through saveFolders and loadFolders as a folder of rows named by createRowName; other fields go
 * through saveFolder and loadFolder as single objects. The root folder name and the header, input
 * and output encodings come from overridable config methods.
 */
package option.gad.core.dao;

import com.kt.annotation.Reflectable;
import com.kt.dao.ObjectFolderDao;
import com.kt.util.tree.ObjectFolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedList;

import option.gad.core.util.ReflectUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Reflectable
/**
 * Ioインスタンス専用のセーブファイルを提供します。
 *
 * @param <DOC>
 */
public abstract class GdAbstractIOStreamSaveFileDao<DOC> extends GdAbstractSaveFileDao<InputStream, OutputStream, DOC> {

	private static final Log log = LogFactory.getLog(GdAbstractIOStreamSaveFileDao.class);

	/**
	 * コンストラクタです。
	 * フォルダ名称や文字エンコードはconfig系メソッドによってdaoごとに変更することができます。
	 */
	protected GdAbstractIOStreamSaveFileDao() {
		super();
	}

	/**
	 * ヘッダの文字エンコードを取得します。
	 *
	 * @return Shift_JIS
	 */
	protected String configHeaderEncoding() {
		return "Shift_JIS";
	}

	/**
	 * ロード時の入力ストリームの文字エンコードを設定します。
	 *
	 * @return MS932
	 */
	protected String configInputEncoding() {
		return "MS932";
	}

	/**
	 * セーブ時の出力ストリームの文字エンコードを設定します。
	 *
	 * @return MS932
	 */
	protected String configOutputEncoding() {
		return "MS932";
	}

	/**
	 * 親フォルダ名を設定します。
	 *
	 * @return data
	 */
	protected String configFolderName() {
		return "data";
	}

	/**
	 * デフォルトのヘッダ文字エンコードと出力文字コードで出力します。
	 *
	 * @param out
	 * @param doc
	 */
	public OutputStream save(OutputStream out, DOC doc) {
		// Returns the stream it was given so the call can be chained.
		this.save(out, doc, configHeaderEncoding(), configOutputEncoding());
		return out;
	}

	/**
	 * 統一された文字列でヘッダとファイルの文字コードを指定してセーブします。
	 *
	 * @param out
	 * @param doc
	 * @param encode
	 */
	public void save(OutputStream out, DOC doc, final String encode) {
		// One encoding serves both header and body.
		this.save(out, doc, encode, encode);
	}

	/**
	 * 指定したエンコードで出力します。
	 *
	 * @param out
	 * @param doc
	 * @param headEncode
	 * @param encode
	 */
	public void save(OutputStream out, DOC doc, final String headEncode, final String encode) {
		// The root name is read on each save, so overriding configFolderName changes it per DAO.
		ObjectFolder root = new ObjectFolder(this.configFolderName());
		// 保存用フォルダツリーに突っ込む処理
		for (Field f : ReflectUtil.getFields(doc)) {
			Reflectable reflect;
			if ((reflect = f.getAnnotation(Reflectable.class)) == null) {
				log.debug("Reflectable not found from " + f.getType() + ".");
				// ReflectableでないフィールドはScan対象ではない。
				continue;
			}
			String name = reflect.name();
			// The value is read by the annotation's name, not from f itself, so that name must be
			// a field of doc.
			final Object val = ReflectUtil.getFieldValue(doc, name);
			// The choice depends on the declared field type, not on the runtime value.
			if (Collection.class.isAssignableFrom(f.getType())) {
				//フォルダ属性の場合はその下にさらにツリーを作る
				Collection<Object> objs = (Collection<Object>) val;
				saveFolders(root, name, createRowName(name), objs);
			} else {
				//フォルダ属性ではないならobject属性なので、
				saveFolder(root, name, val);
			}
		}

		ObjectFolderDao dao = new ObjectFolderDao();
		dao.setOutput(out);
		// Header and body encodings may differ; save(out, doc) defaults to Shift_JIS for the
		// header and MS932 for the body.
		dao.save(root, headEncode, encode);
	}

	/**
	 * デフォルトの入力文字エンコードで復元を試みます。
	 *
	 * @param in
	 * @param doc
	 */
	public DOC load(InputStream in, final DOC doc) {
		load(in, doc, this.configInputEncoding());
		return doc;
	}

	/**
	 * 指定した文字エンコードで復元を試みます。
	 *
	 * @param in
	 * @param doc
	 * @param encode
	 */
	public void load(InputStream in, final DOC doc, final String encode) {
		ObjectFolderDao dao = new ObjectFolderDao();
		dao.setInput(in);
		// A single encoding covers all reading; load(in, doc) uses MS932 from configInputEncoding.
		ObjectFolder root = dao.load(encode);
		//////////// 復元されたroot配下のツリーをDOCオブジェクトに戻す処理
		for (Field f : ReflectUtil.getFields(doc)) {
			Reflectable reflect;
			if ((reflect = f.getAnnotation(Reflectable.class)) == null) {
				// ReflectableでないフィールドはScan対象ではない。
				log.debug("Reflectable not found from " + f.getType() + ".");
				continue;
			}
			String name = reflect.name();
			//フォルダ属性の場合
			if (Collection.class.isAssignableFrom(f.getType())) {

				//フォルダ属性の場合はその下にさらにフォルダを作って復元させます。
				Collection<Object> col = loadFolders(root, name, createRowName(name));
				// A missing folder still sets the field to an empty LinkedList, so each
				// Reflectable collection field is non-null after load.
				if (col == null) {
					col = new LinkedList<Object>();
				}
				ReflectUtil.setFieldValue(doc, name, col);
			} else {
				Object val;
				// Other fields are overwritten only when loadFolder returns a value; otherwise
				// whatever doc held before stays.
				if ((val = loadFolder(root, name)) != null) {
					ReflectUtil.setFieldValue(doc, name, val);
				}
			}
		}
	}
}
