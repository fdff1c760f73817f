package option.gad.core.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * エンティティであることを表します。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GdEntity {

	/** リソース名 */
	String name() default "";

	/** CSVにヘッダ行があるかどうか */
	boolean head() default true;
}
