package option.gad.core.dxo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import option.gad.core.annotation.GdConvertable;
import option.gad.core.util.ClassInfo;
import option.gad.core.util.ClassInfoManager;
import option.gad.core.util.Closure;
import option.gad.core.util.ObjectUtil;
import option.gad.core.util.ReflectUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OR Mapping する場合に CommandObject を Entity に（またはその逆）変換するためのマッピングロジック<br>
 * 変換元に GdConvertable アノテーションを設定する。
 * 
 * @param <FROM>
 *            変換元
 * @param <TO>
 *            変換先
 */
abstract public class GdAbstractObjectConvertLogic<FROM , TO>
		implements
			GdObjectConvertLogic<FROM , TO> {

	/** ログ */
	private static final Log LOG = LogFactory.getLog(GdAbstractObjectConvertLogic.class);

	/**
	 * 変換先のインスタンス生成<br>
	 * ・変換元に GdConvertable アノテーションが設定され、その設定が正常ならそのクラスをインスタンス化する
	 * 
	 * @param <FROMT>
	 *            変換元のクラス型
	 * @param <TOT>
	 *            変換先のクラス型
	 * @param from
	 *            変換元
	 * @return 変換先のクラス型のインスタンス
	 */
	protected <FROMT , TOT> TOT newInstance( FROMT from ) {

		// Logged before the null check, so a null input is logged too.
		LOG.debug("from[" + ObjectUtil.toString(from) + "]");

		if ( from == null ) {
			return null;
		}

		ClassInfo fromClassInfo = ClassInfoManager.getInstance().getClassInfo(from.getClass());
		GdConvertable ano = fromClassInfo.getType().getAnnotation(GdConvertable.class);

		LOG.debug("annoConvertable[" + ano + "]");

		// With assertions off, a missing annotation does not stop the call; the else branch below
		// then copies into a new instance of the source's own class.
		assert ano != null : "GdConvertable not found from " + fromClassInfo.getType().getSimpleName() + ".";

		TOT to;
		if ( ano != null ) {
			// The target class named by the annotation must be instantiable by ReflectUtil, since
			// no constructor arguments are passed.
			to = (TOT) ReflectUtil.newInstance(ano.next());
		} else {
			to = (TOT) ReflectUtil.newInstance(from.getClass());
		}
		// Shallow copy: nested objects and collections are shared between source and result, not
		// duplicated.
		ObjectUtil.shallowCopy(from, to);

		LOG.debug("to[" + ObjectUtil.toString(to) + "]");

		return to;
	}

	/**
	 * コレクション用の一括変換実装<br>
	 * <br>
	 * newInstance メソッドにより変換処理を行う
	 * 
	 * @param <FROMT>
	 *            変換元コレクションクラス型
	 * @param <TOT>
	 *            変換先コレクションクラス型
	 * @param fromCols
	 *            変換元コレクション
	 * @return 変換先コレクション
	 */
	protected <FROMT , TOT> Collection<TOT> newInstanceList( Collection<FROMT> fromCols ) {

		// Null input gives an empty list rather than null, so callers can iterate the result
		// directly.
		Collection<TOT> toList = new ArrayList<TOT>();

		if ( fromCols == null ) {
			return toList;
		}

		for ( Object from : fromCols ) {
			// A null element converts to null, so the result keeps the same size and order as the
			// input.
			toList.add(newInstance(from));
		}
		return toList;
	}

	/**
	 * リスト用の一括変換実装<br>
	 * <br>
	 * 変換先リストは toListClass をインスタンス化して生成する
	 * 
	 * @param fromColsObj
	 *            変換元リスト
	 * @param toListClass
	 *            変換先リストのクラス
	 * @return 変換先リスト
	 */
	@SuppressWarnings ( "unchecked" )
	protected Object newInstanceList2( Object fromColsObj , Class<?> toListClass ) {

		// toListClass must be a List type ReflectUtil can instantiate; the list is created before
		// the null check, so null input still returns an empty instance of that class.
		List<Object> toList = (List<Object>) ReflectUtil.newInstance(toListClass);

		if ( fromColsObj == null ) {
			return toList;
		}

		// fromColsObj must be a List; any other type fails with a ClassCastException here.
		for ( Object from : (List<Object>) fromColsObj ) {
			toList.add(newInstance(from));
		}
		return toList;
	}

	/**
	 * コレクション用の一括変換実装<br>
	 * <br>
	 * Closure.execute により変換処理を行う
	 * 
	 * @param <FROMT>
	 *            変換元コレクションクラス型
	 * @param <TOT>
	 *            変換先コレクションクラス型
	 * @param fromCols
	 *            変換元コレクション
	 * @return 変換先コレクション
	 */
	@Deprecated
	protected <FROMT , TOT> Collection<TOT> newInstanceList( Collection<FROMT> fromCols , Closure<FROMT , TOT> closure ) {

		Collection<TOT> toList = new ArrayList<TOT>();

		if ( fromCols == null ) {
			return toList;
		}

		for ( FROMT from : fromCols ) {
			// The closure's result is added as returned, including null.
			toList.add(closure.execute(from));
		}
		return toList;
	}
}
