package option.gad.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ビットフィールドの項目を表します。検索時はキーのビットが全て立っている行に一致します。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GdBitField {

	/** 基数 */
	int radix() default 10;
}
