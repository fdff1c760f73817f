/*
 * Gives DAO subclasses lookups over a CSV resource and a way to write entities out as CSV lines.
 * Construction reads the GdDao annotation of the concrete class to find the entity type. That
 * type's GdEntity annotation supplies the resource name and header flag, then null GdInject fields
 * are filled and per-column comparators are built. Lookups load the CSV lazily through the
 * subclass's loadResource, filter rows with CsvUtil.select using those comparators, and turn each
 * row into an entity cached by row contents. Writes fill the mAbstFile buffer, then copy it to
 * mFile and/or mOutputStream, so a target must be set first.
 */
package option.gad.core.dao;

import com.kt.io.AbstFile;
import com.kt.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import option.gad.core.annotation.GdBitField;
import option.gad.core.annotation.GdByteLength;
import option.gad.core.annotation.GdProperty;
import option.gad.core.annotation.GdQuote;
import option.gad.core.db.NoUniqueRuntimeException;
import option.gad.core.entity.GdEntity;
import option.gad.core.inject.GdInject;
import option.gad.core.io.FileIOUtil;
import option.gad.core.util.ClassInfo;
import option.gad.core.util.ClassInfoManager;
import option.gad.core.util.ListNotNullDecorator;
import option.gad.core.util.NameUtil;
import option.gad.core.util.ReflectUtil;
import option.gad.core.util.StructUtil;
import option.gad.core.util.csv.Csv;
import option.gad.core.util.csv.CsvBuilder;
import option.gad.core.util.csv.CsvUtil;
import option.gad.core.util.csv.GdCsvColumn;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * E is the entity type and must match the class named in the subclass's GdDao annotation, since
 * built entities are cast to E.
 */
public abstract class AbstractCsvDao<E> {

	/** CSVビルダ */
	@GdInject
	protected CsvBuilder mCsvBuilder = null;

	/** リソース名 */
	protected String mResourceName = null;

	/** CSVのヘッダ付き */
	protected boolean mHeadExist = true;

	/** エンティティのクラス情報 */
	protected ClassInfo mEntityClazzInfo = null;

	/** CSV */
	protected Csv mCsv = null;

	/** フィールド名と比較ロジックとのマップ */
	protected Map<String, Comparator<String>> mCompMap = null;

	/** エンティティのキャッシュ */
	protected HashMap<EntityCacheKey, E> mEntityCacheMap = new HashMap<AbstractCsvDao<E>.EntityCacheKey, E>();

	/** 出力ファイル */
	protected AbstFile mAbstFile = null;

	/** 入出力ファイル */
	protected File mFile = null;

	/** 出力ストリーム */
	protected OutputStream mOutputStream = null;

	/**
	 * init runs inside this constructor, so annotation reading and injection happen before any
	 * subclass field initializer or constructor body runs.
	 */
	protected AbstractCsvDao() {
		super();
		init();
	}

	/**
	 * 初期化
	 */
	@SuppressWarnings("all")
	protected void init() {
		// リソースマッピングがないならエラー。
		ClassInfo daoClazzInfo = ClassInfoManager.getInstance().getClassInfo(getClass());
		// The annotation is looked up on the runtime class from getClass(); a missing GdDao stops
		// construction with IllegalStateException, as does a missing GdEntity on the entity below.
		GdDao gdDao = daoClazzInfo.getType().getAnnotation(GdDao.class);
		if (gdDao == null) {
			throw new IllegalStateException("GdDao is not defined in " + daoClazzInfo.getType().getName() + ".");
		}
		mEntityClazzInfo = ClassInfoManager.getInstance().getClassInfo(gdDao.entity());
		GdEntity gdEntity = mEntityClazzInfo.getType().getAnnotation(GdEntity.class);
		if (gdEntity == null) {
			throw new IllegalStateException("GdEntity is not defined in " + mEntityClazzInfo.getType().getName() + ".");
		}
		// The header flag stored here is later passed to the CSV builder when the resource is
		// loaded.
		mResourceName = gdEntity.name();
		mHeadExist = gdEntity.head();
		// GdInjectの付いた未設定のフィールドにインスタンスを設定する。
		for (Field field : daoClazzInfo.getFields()) {
			// Only fields that are still null get filled, each with a fresh instance of its
			// declared type from ReflectUtil.newInstance.
			if (field.isAnnotationPresent(GdInject.class) && ReflectUtil.getFieldValue(this, field) == null) {
				ReflectUtil.setFieldValue(this, field, ReflectUtil.newInstance(field.getType()));
			}
		}
		// 比較ロジックオブジェクトを挿げ替える。
		mCompMap = createCompMap();
	}

	/**
	 * デフォルトの文字コードを取得します。
	 * @return
	 */
	protected String configDefaultCharacterEncoding() {
		return "UTF-8";
	}

	/**
	 * 比較ロジックのマップを生成します。
	 * @return
	 */
	@SuppressWarnings("all")
	protected Map<String, Comparator<String>> createCompMap() {
		// Keys are the entity field names after NameUtil.removePrefix and correctCamelCase; a
		// field with neither GdBitField nor GdCsvColumn gets no entry.
		Map<String, Comparator<String>> compMap = new HashMap<String, Comparator<String>>();
		for (Field field : mEntityClazzInfo.getFields()) {
			// フィールド名を取得する。
			String name = NameUtil.correctCamelCase(NameUtil.removePrefix(field.getName()));
			// ビットフィールドがある場合
			GdBitField gdBitField = field.getAnnotation(GdBitField.class);
			if (gdBitField != null) {
				// String bit fields pick a comparator by radix 2, 8 or 16; any other radix, and
				// any non-String bit field, use BitFieldComparator. Example: a String field with
				// radix 16 maps to BitFieldByHexStringComparator.
				if (field.getType() == String.class) {
					if (gdBitField.radix() == 2) {
						compMap.put(name, CsvUtil.comparatorMap.get(CsvUtil.BitFieldByBinStringComparator.class));
					} else if (gdBitField.radix() == 8) {
						compMap.put(name, CsvUtil.comparatorMap.get(CsvUtil.BitFieldByOctStringComparator.class));
					} else if (gdBitField.radix() == 16) {
						compMap.put(name, CsvUtil.comparatorMap.get(CsvUtil.BitFieldByHexStringComparator.class));
					} else {
						compMap.put(name, CsvUtil.comparatorMap.get(CsvUtil.BitFieldComparator.class));
					}
				} else {
					compMap.put(name, CsvUtil.comparatorMap.get(CsvUtil.BitFieldComparator.class));
				}
			}
			// 比較クラスが指定されている場合
			GdCsvColumn gdCsvColumn = field.getAnnotation(GdCsvColumn.class);
			// Checked after the bit-field case, so an explicit GdCsvColumn comparator replaces a
			// bit-field comparator put for the same name.
			if (gdCsvColumn != null) {
				compMap.put(name, CsvUtil.comparatorMap.get(gdCsvColumn.comparator()));
			}
		}
		return compMap;
	}

	/**
	 * @参照型
	 * 1件のレコードを参照します。
	 * 指定された参照キーを保持するエンティティの1件もののレコードのみ取得することができます。
	 * @param targetKeyEntity
	 * @param isFullMatches 完全一致フラグ
	 * @return
	 */
	public E findOne(E targetKeyEntity, boolean... isFullMatches) {
		// Turns the key entity into one string per field with StructUtil.createStrings and
		// delegates to the collection overload.
		return findOne(StructUtil.createStrings(targetKeyEntity), isFullMatches);
	}

	/**
	 * @参照型
	 * 1件のレコードを参照します。
	 * 指定された参照キーを保持するエンティティの1件もののレコードのみ取得することができます。
	 * @param targetKeys
	 * @param isFullMatches 完全一致フラグ
	 * @return
	 */
	public E findOne(String[] targetKeys, boolean... isFullMatches) {
		return findOne(Arrays.asList(targetKeys), isFullMatches);
	}

	/**
	 * @参照型
	 * 1件のレコードを参照します。
	 * 指定された参照キーを保持するエンティティの1件もののレコードのみ取得することができます。
	 * @param targetKeys
	 * @param isFullMatches 完全一致フラグ
	 * @return
	 */
	public E findOne(Collection<String> targetKeys, boolean... isFullMatches) {
		// Loads on first use; if loadResource leaves mCsv null, the lookup fails with
		// IllegalArgumentException instead of searching.
		if (mCsv == null) {
			loadResource();
		}
		if (mCsv == null) {
			throw new IllegalArgumentException("master csv isn't load.");
		}
		// CSVを選択する。
		Csv resultCsv = CsvUtil.select(
				mCsv,
				targetKeys,
				mCompMap,
				isFullMatches);
		// 検索結果が2行以上ならエラー
		if (resultCsv.mRowList.size() > 1) {
			// More than one matching row is an error; the exception carries the row count and the
			// keys joined with commas.
			throw new NoUniqueRuntimeException(
					resultCsv.mRowList.size(),
					"keys[" + StringUtil.concat(targetKeys, ",") + "]");
		}
		// 0件の場合
		if (resultCsv.mRowList.size() == 0) {
			// No matching row yields null rather than an exception.
			return null;
		}
		// The entity comes from createEntity, so repeated lookups of the same row return the same
		// cached instance.
		return createEntity(resultCsv.mRowList.iterator().next());
	}

	/**
	 * @参照型
	 * 全レコードを参照します。
	 *
	 * @return
	 */
	public Collection<E> findAll() {
		// Passes an array of nulls, one per entity field, so no key value is given for any column
		// and no match flags are passed.
		return findMany(
				new String[mEntityClazzInfo.getFields().size()]);
	}

	/**
	 * @参照型
	 * レコードを複数取得します。
	 * 指定された参照キーを保持するエンティティの複数のレコードを取得することができます。
	 * @param targetKeyEntity
	 * @param isFullMatch 完全一致フラグ
	 * @return
	 */
	public Collection<E> findMany(E targetKeyEntity, boolean... isFullMatch) {
		return findMany(StructUtil.createStrings(targetKeyEntity), isFullMatch);
	}

	/**
	 * @参照型
	 * レコードを複数取得します。
	 * 指定された参照キーを保持するエンティティの複数のレコードを取得することができます。
	 * @param targetKeys
	 * @param isFullMatches
	 * @return
	 */
	public Collection<E> findMany(String[] targetKeys, boolean... isFullMatches) {
		return findMany(Arrays.asList(targetKeys), isFullMatches);
	}

	/**
	 * @参照型
	 * レコードを複数取得します。
	 * 指定された参照キーを保持するエンティティの複数のレコードを取得することができます。
	 * @param targetKeys
	 * @param isFullMatches
	 * @return
	 */
	public Collection<E> findMany(Collection<String> targetKeys, boolean... isFullMatches) {
		// Same lazy load and null check as findOne.
		if (mCsv == null) {
			loadResource();
		}
		if (mCsv == null) {
			throw new IllegalArgumentException("master csv isn't load.");
		}
		// CSVを選択する。
		Csv resultCsv = CsvUtil.select(
				mCsv,
				targetKeys,
				mCompMap,
				isFullMatches);
		// 抽出結果を設定する。
		Collection<E> list = new ListNotNullDecorator<E>(new ArrayList<E>());
		// Each selected row becomes an entity in the order of resultCsv.mRowList; an empty
		// selection gives an empty collection.
		for (List<String> row : resultCsv.mRowList) {
			list.add(createEntity(row));
		}
		return list;
	}

	/**
	 * リソースの取得を行います。
	 * 実装クラスはマスターを自身が保持しているファイルに設定する。
	 */
	abstract protected void loadResource();

	/**
	 * @登録型
	 * 1件のエンティティを登録します。
	 * @param entity
	 */
	public <E2 extends E> void regist(E2 entity) {
		// The setters in AbstractLocalCsvDao set mAbstFile together with mFile or mOutputStream,
		// so one of them must be called before registering.
		if (mAbstFile == null && mFile == null) {
			throw new IllegalStateException("The target isn't set.");
		}
		// バッファを生成する。
		mAbstFile.openNewFileToBuffer("", configDefaultCharacterEncoding());
		// CSVにエンティティを出力する。
		String csvLine = toCsvLine(StructUtil.createStrings(entity));
		// One CSV line per call, built from the entity's field values in field order.
		mAbstFile.writeStringToBufferln(csvLine);
		// バッファを終了する
		mAbstFile.closeNewFileToBuffer();
		// 指定されたファイルに出力する。
		if (mFile != null) {
			// writeToFile opens the file without append, so its previous contents are replaced by
			// this call's buffer.
			writeToFile(mAbstFile, mFile);
		}
		// 指定されたストリームに出力する。
		if (mOutputStream != null) {
			// When both mFile and mOutputStream are set, the same buffer goes to both, file first.
			writeToStream(mAbstFile, mOutputStream);
		}
	}

	/**
	 * @登録型
	 * 複数件のエンティティを登録します。
	 * @param <E2>
	 * @param entities
	 */
	public <E2 extends E> void regist(Collection<E2> entities) {
		if (mAbstFile == null && mFile == null) {
			throw new IllegalStateException("The target isn't set.");
		}
		// バッファを生成する。
		mAbstFile.openNewFileToBuffer("", configDefaultCharacterEncoding());
		// CSVにエンティティを出力する。
		for (E2 entity : entities) {
			// Lines are buffered in the collection's iteration order; an empty collection still
			// runs the flush, so a file target is still reopened and truncated.
			String csvLine = toCsvLine(StructUtil.createStrings(entity));
			mAbstFile.writeStringToBufferln(csvLine);
		}
		// バッファを終了する
		mAbstFile.closeNewFileToBuffer();
		// 指定されたファイルに出力する。
		if (mFile != null) {
			writeToFile(mAbstFile, mFile);
		}
		// 指定されたストリームに出力する。
		if (mOutputStream != null) {
			writeToStream(mAbstFile, mOutputStream);
		}
	}

	/**
	 * CSV文にエンティティを変換します。
	 * フィールドにGdQuoteがある場合はその指定に従ってクォートを付与し、
	 * ない場合は数字以外の値をクォートします。
	 * @param fieldValues
	 * @return
	 */
	@SuppressWarnings("all")
	private String toCsvLine(String[] fieldValues) {
		// Annotation lists follow the order of ClassInfo.getFields and value i is matched to field
		// i, so fieldValues must follow that field order.
		Collection<Field> fields = mEntityClazzInfo.getFields();
		// フィールド情報を取得(フィールド宣言順のリストが取れる。)
		List<GdQuote> quoteList = new ArrayList<GdQuote>();
		List<GdByteLength> byteLengthList = new ArrayList<GdByteLength>();
		for (Field field : fields) {
			quoteList.add(field.getAnnotation(GdQuote.class));
			byteLengthList.add(field.getAnnotation(GdByteLength.class));
		}
		// 値を取得してCSV形式で出力する。
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for (String value : fieldValues) {
			// バイト数制限を行う場合
			GdByteLength byteLength = byteLengthList.get(index);
			// A negative GdByteLength value turns the limit off; otherwise the value goes through
			// StringUtil.getLimitString with that byte count.
			if (byteLength != null && byteLength.value() >= 0) {
				value = StringUtil.getLimitString(value, byteLength.value());
			}
			Character quote = null;
			GdQuote gdQuote = quoteList.get(index);
			// フィールドに設定された指定があるならば
			if (gdQuote != null) {
				// 追加ならばクォートを設定する
				if (gdQuote.add()) {
					// With GdQuote present, its type() is used only when add() is true; with add()
					// false even text is written bare.
					quote = gdQuote.type();
				}
			} else {
				// 数字と判断できるならば、クォートしない
				if (!NumberUtils.isDigits(value)) {
					// Without GdQuote, NumberUtils.isDigits decides: "123" stays bare, while "-5",
					// "1.5", "" and null count as non-digits and get double quotes.
					quote = Character.valueOf('\"');
				}
			}
			value = escape(value);
			if (value != null) {
				// クォートを先頭に付与する
				if (quote != null) {
					builder.append(quote);
				}
				builder.append(value);
				if (quote != null) {
					builder.append(quote);
				}
			}
			// 最後でないならコンマ区切りをつける。
			if (index != fieldValues.length - 1) {
				// Commas go only between values and the loop stops at the last one, so n values
				// get n-1 commas.
				index++;
				builder.append(',');
			} else { // 最後ならループを抜ける
				break;
			}
		}
		return builder.toString();
	}

	/**
	 * エスケープ処理を行います。
	 * @param value
	 * @return
	 */
	protected String escape(String value) {
		if (value == null) {
			return null;
		}
		// Doubles every double quote as CSV requires, so say "hi" becomes say ""hi""; subclasses
		// can override this to change escaping for all written values.
		value = value.replaceAll("\"", "\"\"");
		return value;
	}

	/**
	 * 指定されたファイルに書き込みを行います。
	 * @param src
	 * @param dest
	 */
	private void writeToFile(AbstFile src, File dest) {
		FileOutputStream fOut = null;
		try {
			// ファイルに書き込む権限があるかをチェック
			if (dest.exists()
					&& dest.canWrite() == false) {
				// This exception is caught by the catch below and wrapped again, so callers see a
				// RuntimeException whose cause holds this message.
				throw new RuntimeException(
						"can't write " +
								dest.getName() + ".");
			}
			fOut = new FileOutputStream(dest);
			writeToStream(src, fOut);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The file stream is closed whether the write succeeds or fails.
			FileIOUtil.close(fOut);
		}
	}

	/**
	 * aTargetStreamに書き込みを行います。
	 * @param src
	 * @param aTargetStream
	 */
	private static void writeToStream(AbstFile src, OutputStream aTargetStream) {
		try {
			// Any failure while copying the buffer is rethrown unchecked with the original
			// exception as cause.
			src.BufferToOutputStream(aTargetStream);
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}
	}

	/**
	 * エンティティを生成します。
	 * @param row
	 * @return
	 */
	protected E createEntity(String[] row) {
		return createEntity(Arrays.asList(row));
	}

	/**
	 * エンティティを生成します。
	 * @param row 行
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected E createEntity(Collection<String> row) {
		// Rows with equal contents share one entity, so callers get the same mutable instance from
		// different lookups; no method here removes cache entries.
		EntityCacheKey cacheKey = new EntityCacheKey(row);
		E result = mEntityCacheMap.get(cacheKey);
		// 無いなら作成する。
		if (result == null) {
			result = (E) StructUtil.createStruct(mEntityClazzInfo.getType(), row, GdProperty.class);
			mEntityCacheMap.put(cacheKey, result);
		}
		return result;
	}

	/**
	 * エンティティ生成時のメモ化に使用するキーです。
	 */
	protected class EntityCacheKey {

		/**
		 * Held by reference, not copied, so a row must not change after it is used as a key or its
		 * hash no longer matches its bucket.
		 */
		private Collection<String> keys;

		public EntityCacheKey(Collection<String> keys) {
			super();
			this.keys = keys;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			} else if (this == obj) {
				return true;
			} else if (!(obj instanceof AbstractCsvDao.EntityCacheKey)) {
				return false;
			}
			EntityCacheKey that = (AbstractCsvDao.EntityCacheKey) obj;
			EqualsBuilder eb = new EqualsBuilder();
			Iterator<String> itThis = this.keys.iterator();
			Iterator<String> itThat = that.keys.iterator();
			// Compares elements pairwise in iteration order through EqualsBuilder, which treats
			// two nulls as equal.
			for (int i = 0; i < this.keys.size(); i++) {
				String thisKey = itThis.next();
				String thatKey = itThat.next();
				eb.append(thisKey, thatKey);
			}
			return eb.isEquals();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// The hash covers every element in the same order equals compares them, so equal rows
			// give equal hashes.
			HashCodeBuilder hcb = new HashCodeBuilder();
			for (String key : this.keys) {
				hcb.append(key);
			}
			return hcb.toHashCode();
		}
	}
}
