// Working replacement of the outside com.kt library, which can't be had: only the members that
// this project calls.
package com.kt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * リフレクションで扱うクラスとフィールドに、保存時の名前を付けます。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Reflectable {

	String name() default "";
}
