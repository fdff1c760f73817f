package option.gad.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CSV出力時のクォートを指定します。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GdQuote {

	/** クォートを付けるかどうか */
	boolean add() default true;

	/** クォート文字 */
	char type() default '"';
}
