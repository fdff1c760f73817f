/*
 * Converts values between types by routing every value through text: convertString writes a
 * supported object as a string and convertObject parses a string into the requested class. convert
 * chains the two, one element at a time for arrays, so each convertString form is meant to be read
 * back by the matching convertXxx parser. Both dispatchers catch conversion failures, log them and
 * return null, so a null result can mean absent, empty, unsupported or unparsable input.
 */
package option.gad.core.dxo;

import com.kt.util.StringUtil;

import java.awt.Color;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import option.gad.core.util.ClassInfo;
import option.gad.core.util.ClassInfoManager;
import option.gad.core.util.ListNotNullDecorator;
import option.gad.core.util.ReflectUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 型変換ユーティリティ
 * 
 */
public class TypeConvertUtil {

	/**
	 * Logs unsupported types at debug, caught parse failures at info, and unknown enum or
	 * GdTypeConvertable text at warn.
	 */
	private static final Log LOG = LogFactory.getLog(TypeConvertUtil.class);

	/**
	 * protected
	 * 
	 */
	protected TypeConvertUtil ( ) {
	}

	/**
	 * 任意のオブジェクトの種類を変換する
	 * 
	 * @param <T>
	 *            入力オブジェクトの型
	 * @param <U>
	 *            出力オブジェクトの型
	 * @param toClass
	 *            出力オブジェクト Class
	 * @param src
	 *            入力オブジェクト
	 * @return U 出力オブジェクト
	 */
	public static <T , U> U convert ( Class<U> toClass , T src ) {

		// A null source gives null for every target class, array or not.
		if ( src == null ) {
			return null;
		}

		// Non-array input takes the same text route: convert(Integer.class, 2.5f) gives "2.5",
		// Integer.parseInt rejects it, and the result is null.
		U dst = null;

		// 配列対応
		if ( src.getClass().isArray() ) {

			// For array input the target element class comes from the ClassInfo of toClass, and
			// each element is converted to it separately.
			ClassInfo toClassInfo = ClassInfoManager.getInstance().getClassInfo(toClass);
			Class<?> toArrayType = toClassInfo.getArrayType();

			List<U> u = new ListNotNullDecorator<U>(new ArrayList<U>());

			// 文字列変換処理
			for ( int i = 0; i < Array.getLength(src); i++ ) {
				Object o = Array.get(src, i);
				// Each element goes through text, so a Float element 3.0f becomes "3" and then 3
				// for an Integer element type.
				u.add((U) convertObject(toArrayType, convertString(o)));
			}

			// The result array is created with toArrayType as its component type, so its runtime
			// type matches the target rather than Object[].
			dst = (U) u.toArray((U[]) Array.newInstance(toArrayType, u.size()));
		} else {

			// 文字列変換処理
			dst = convertObject(toClass, convertString(src));
		}

		return dst;
	}

	/**
	 * 任意のオブジェクトの文字列拡張
	 * 
	 * @param src
	 *            入力オブジェクト
	 * @return String 出力オブジェクト
	 */
	public static String convertString ( Object src ) {

		if ( src == null ) {
			return null;
		}
		String dst = null;

		// Each branch casts so that the matching typed overload is chosen at compile time; Byte,
		// Long and Double use plain String.valueOf, while Float goes through its overload, which
		// drops a trailing ".0".
		try {
			if ( src.getClass() == boolean.class ) {
				dst = convertString((Boolean) src);
			} else if ( src.getClass() == byte.class ) {
				dst = convertString(src);
			} else if ( src.getClass() == int.class ) {
				dst = convertString((Integer) src);
			} else if ( src.getClass() == long.class ) {
				dst = convertString(src);
			} else if ( src.getClass() == float.class ) {
				dst = convertString((Float) src);
			} else if ( src.getClass() == double.class ) {
				dst = convertString(src);
			} else if ( Boolean.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((Boolean) src);
			} else if ( Byte.class.isAssignableFrom(src.getClass()) ) {
				dst = String.valueOf(src);
			} else if ( Integer.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((Integer) src);
			} else if ( Long.class.isAssignableFrom(src.getClass()) ) {
				dst = String.valueOf(src);
			} else if ( Float.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((Float) src);
			} else if ( Double.class.isAssignableFrom(src.getClass()) ) {
				dst = String.valueOf(src);
			} else if ( Color.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((Color) src);
			} else if ( Timestamp.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((Timestamp) src);
			} else if ( String.class.isAssignableFrom(src.getClass()) ) {
				dst = convertString((String) src);
			} else if ( src.getClass().isEnum() ) {
				// Enum is tested before GdTypeConvertable, so an enum that implements that
				// interface is written by name().
				dst = convertString((Enum<?>) src);
			} else if ( src instanceof GdTypeConvertable<?> ) {
				dst = convertString((GdTypeConvertable<?>) src);
			} else {
				// Types without a branch, such as Short or Character, are only logged and give
				// null.
				LOG.debug("src[" + src + "] class[" + src.getClass() + "]");
			}
		} catch (Exception e) {
			// An exception from any converter is logged here and leaves dst null instead of
			// propagating.
			LOG.info("" , e);
		}
		return dst;
	}

	/**
	 * Boolean → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( Boolean src ) {

		if ( src == null ) {
			return null;
		}

		return String.valueOf(src);
	}

	/**
	 * Float → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( Float src ) {

		if ( src == null ) {
			return null;
		}

		// A whole value prints with ".0", e.g. 3.0f gives "3.0", so it is written as "3". 2.5f
		// stays "2.5", and 1.0E10f stays as it prints.
		String strFloat = String.valueOf(src);

		if ( strFloat.endsWith(".0") ) {
			// Only whole values that print without an exponent reach this line, so they fit in an
			// int and nothing is truncated: 9999999.0f gives "9999999".
			return String.valueOf(src.intValue());
		} else {
			return strFloat;
		}
	}

	/**
	 * Integer → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( Integer src ) {

		if ( src == null ) {
			return null;
		}

		return String.valueOf(src);
	}

	/**
	 * Color → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( Color src ) {

		// Colors are written without leading zeros: pure blue becomes "ff" and black "0", which
		// still parse back to the same RGB value.
		if ( src == null ) {
			return null;
		}

		// Written as hexadecimal RGB, the same form convertColor reads back; alpha is dropped.
		return Integer.toHexString(src.getRGB() & 0xFFFFFF);
	}

	/**
	 * Timestamp → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( Timestamp src ) {

		if ( src == null ) {
			return null;
		}

		// Written as epoch milliseconds in decimal, the form convertTimestamp parses; nanoseconds
		// below one millisecond are not kept.
		return String.valueOf(src.getTime());
	}

	/**
	 * Enum → String
	 * 
	 * @param src
	 * @return
	 */
	public static String convertString ( Enum<?> src ) {

		if ( src == null ) {
			return null;
		}

		// name() rather than toString(), so the text matches what Enum.valueOf in convertEnum
		// expects.
		return src.name();
	}

	/**
	 * Enum(Collection) → String
	 * 
	 * @param src
	 * @return
	 * @param <T>
	 */
	public static <T extends Enum<T>> String convertString ( Collection<T> src ) {

		if ( src == null ) {
			return null;
		}

		List<String> strList = new ArrayList<String>();
		// A null element resolves to the Enum overload and adds null to the list before joining.
		for ( Enum<?> anEnum : src ) {
			strList.add(convertString(anEnum));
		}

		// 各要素をカンマ区切りで連結
		return StringUtil.concat(strList, ",");
	}

	/**
	 * String → String
	 * 
	 * @param src
	 * @return String
	 */
	public static String convertString ( String src ) {

		if ( src == null ) {
			return null;
		}

		return src;
	}

	/**
	 * GdTypeConvertable → String
	 * 
	 * @param src
	 * @return
	 */
	public static String convertString ( GdTypeConvertable<?> src ) {

		if ( src == null ) {
			return null;
		}

		// toString is the text form; convertTypeConvertable reads it back through toType on a
		// fresh instance.
		return src.toString();
	}

	/**
	 * String → オブジェクト変換処理
	 * 
	 * @param clazz
	 * @param src
	 * @return Object
	 */
	public static <T> T convertObject ( Class<T> clazz , String src ) {

		// Empty text gives null before any dispatch.
		if ( StringUtil.isEmpty(src) ) {
			return null;
		}

		Object dst = null;

		try {
			// Primitive class tokens are checked first so that a field type such as int.class maps
			// to the same parser as Integer; the value returned is boxed.
			if ( clazz == boolean.class ) {
				dst = convertBoolean(src);
			} else if ( clazz == byte.class ) {
				dst = convertByte(src);
			} else if ( clazz == int.class ) {
				dst = convertInteger(src);
			} else if ( clazz == long.class ) {
				dst = convertLong(src);
			} else if ( clazz == float.class ) {
				dst = convertFloat(src);
			} else if ( clazz == double.class ) {
				dst = convertDouble(src);
			} else if ( Boolean.class.isAssignableFrom(clazz) ) {
				dst = convertBoolean(src);
			} else if ( Byte.class.isAssignableFrom(clazz) ) {
				dst = convertByte(src);
			} else if ( Integer.class.isAssignableFrom(clazz) ) {
				dst = convertInteger(src);
			} else if ( Long.class.isAssignableFrom(clazz) ) {
				dst = convertLong(src);
			} else if ( Float.class.isAssignableFrom(clazz) ) {
				dst = convertFloat(src);
			} else if ( Double.class.isAssignableFrom(clazz) ) {
				dst = convertDouble(src);
			} else if ( Color.class.isAssignableFrom(clazz) ) {
				dst = convertColor(src);
			} else if ( Timestamp.class.isAssignableFrom(clazz) ) {
				dst = convertTimestamp(src);
			} else if ( String.class.isAssignableFrom(clazz) ) {
				dst = convertString(src);
			} else if ( clazz.isEnum() ) {
				// Enum and GdTypeConvertable targets need the class itself, to find the constant
				// or to build the parsing instance.
				dst = convertEnum(clazz , src);
			} else if ( GdTypeConvertable.class.isAssignableFrom(clazz) ) {
				dst = convertTypeConvertable(clazz , src);
			} else {
				// Targets without a branch, such as short or char, fall here and give null.
				LOG.debug("src[" + src + "] srcClass[" + src.getClass() + "] toClass[" + clazz + "]");
			}
		} catch (Exception e) {
			// Parser exceptions end here: for Byte, "200" passes NumberUtils.isNumber but
			// Byte.parseByte throws, so null is returned.
			LOG.info("" , e);
		}

		return (T) dst;
	}

	/**
	 * String → Boolean
	 * 
	 * @param src
	 * @return Boolean
	 */
	public static Boolean convertBoolean ( String src ) {

		Boolean dst = null;

		// Numeric text maps 0 to false and 1 to true by value, so "1.0" is true; any other number,
		// such as "2", gives null.
		if ( NumberUtils.isNumber(src) ) {

			double i = NumberUtils.toDouble(src);
			if ( i == 0 ) {
				dst = Boolean.valueOf(false);
			}
			if ( i == 1 ) {
				dst = Boolean.valueOf(true);
			}
		} else {

			// Other text is matched without regard to case, so "TRUE" is true and "yes" gives
			// null; src must be non-null here.
			if ( src.equalsIgnoreCase("false") ) {
				dst = Boolean.valueOf(false);
			}
			if ( src.equalsIgnoreCase("true") ) {
				dst = Boolean.valueOf(true);
			}
		}

		return dst;
	}

	/**
	 * String → Byte
	 * 
	 * @param src
	 * @return Byte
	 */
	public static Byte convertByte ( String src ) {

		Byte dst = null;

		// NumberUtils.isNumber screens out non-numeric text, which gives null without an
		// exception; numeric text that parseByte rejects, such as "1.5", still throws.
		if ( NumberUtils.isNumber(src) ) {
			dst = Byte.parseByte(src);
		}

		return dst;
	}

	/**
	 * String → Integer
	 * 
	 * @param src
	 * @return Integer
	 */
	public static Integer convertInteger ( String src ) {

		Integer dst = null;

		// Decimal or out-of-range text such as "2.5" or "3000000000" passes isNumber but makes
		// parseInt throw.
		if ( NumberUtils.isNumber(src) ) {
			dst = Integer.parseInt(src);
		}

		return dst;
	}

	/**
	 * String → Long
	 * 
	 * @param src
	 * @return Long
	 */
	public static Long convertLong ( String src ) {

		Long dst = null;

		if ( NumberUtils.isNumber(src) ) {
			// parseLong has the same limits: decimals and values beyond the long range throw.
			dst = Long.parseLong(src);
		}

		return dst;
	}

	/**
	 * String → Float
	 * 
	 * @param src
	 * @return Float
	 */
	public static Float convertFloat ( String src ) {

		Float dst = null;

		if ( NumberUtils.isNumber(src) ) {
			dst = Float.parseFloat(src);
		}

		return dst;
	}

	/**
	 * String → Double
	 * 
	 * @param src
	 * @return Double
	 */
	public static Double convertDouble ( String src ) {

		Double dst = null;

		// Non-numeric text such as "abc" gives null here rather than an exception.
		if ( NumberUtils.isNumber(src) ) {
			dst = Double.parseDouble(src);
		}

		return dst;
	}

	/**
	 * String → Color
	 * 
	 * @param src
	 * @return Color
	 */
	public static Color convertColor ( String src ) {

		Color dst = null;

		try {

			// Text is read as hexadecimal RGB, so "ff0000" is red, and new Color(int) makes the
			// color opaque; text that is not hex, or that is above 7fffffff, makes parseInt throw
			// and gives null.
			dst = new Color(Integer.parseInt(src, 16));
		} catch (NumberFormatException e) {
		}

		return dst;
	}

	/**
	 * String → Timestamp
	 * 
	 * @param src
	 * @return
	 */
	public static Timestamp convertTimestamp ( String src ) {

		// There is no guard here: text that is not a decimal long throws NumberFormatException to
		// the caller.
		return new Timestamp(Long.parseLong(src));
	}

	/**
	 * String → Enum
	 * 
	 * @param src
	 * @return
	 */
	public static Object convertEnum ( Class<?> enumClass , String src ) {

		if ( StringUtil.isEmpty(src) ) {
			return null;
		}

		Enum<?> dst = null;
		try {
			// Enum.valueOf needs the exact constant name, case included; an unknown name throws
			// and, after the warning, null is returned.
			dst = Enum.valueOf((Class<Enum>) enumClass , src);
		} catch (Exception e) {
			// 変換先に該当なし
			LOG.warn("" , e);
		}

		return dst;
	}

	/**
	 * String → GdTypeConvertable
	 * 
	 * @param src
	 * @return
	 */
	public static Object convertTypeConvertable ( Class<?> typeConvertableClass , String src ) {

		if ( StringUtil.isEmpty(src) ) {
			return null;
		}

		Object dst = null;
		try {
			// A new instance of the target class does the parsing through toType; failure to
			// create it or to parse is logged and gives null.
			GdTypeConvertable<?> convertable = (GdTypeConvertable<?>) ReflectUtil.newInstance(typeConvertableClass);
			dst = convertable.toType(src);
		} catch (Exception e) {
			// 変換先に該当なし
			LOG.warn("" , e);
		}

		return dst;
	}
}
