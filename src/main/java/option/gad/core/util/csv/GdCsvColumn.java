package option.gad.core.util.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Comparator;

/**
 * CSVの列の比較方法を指定します。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GdCsvColumn {

	/** 検索時に使う比較クラス（CsvUtil.comparatorMapのキー） */
	@SuppressWarnings("rawtypes")
	Class<? extends Comparator> comparator();
}
