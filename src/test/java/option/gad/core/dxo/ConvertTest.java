/*
 * Unit tests that pin down the expected behaviour of the conversion code. typeConversions passes
 * TypeConvertUtil.convert a target class and a source value and checks the result, including null
 * for text that can't be parsed. objectConversion drives a GdAbstractObjectConvertLogic subclass
 * from Command to Entity in three ways: one object, a list that contains a null, and a requested
 * list class. It then checks that GdSystemInfo.toString names its fields with their values. The
 * nested types serve only as fixtures for these calls.
 */
package option.gad.core.dxo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import option.gad.core.annotation.GdConvertable;
import option.gad.core.entity.GdSystemInfo;

import org.junit.jupiter.api.Test;

class ConvertTest {

	/**
	 * The fixture parses its own text form: toType drops the first character and reads the rest as
	 * an int, so "P5" from toString gives mX 5.
	 */
	public static class Point implements GdTypeConvertable<Point> {
		int mX;

		@Override
		public Point toType(String src) {
			Point point = new Point();
			point.mX = Integer.parseInt(src.substring(1));
			return point;
		}

		@Override
		public String toString() {
			return "P" + mX;
		}
	}

	/**
	 * Its fields match Entity by name, so mCount is expected to carry over from int to Integer,
	 * while mTag "tag" can't be read as a number and arrives as null.
	 */
	@GdConvertable(next = Entity.class)
	public static class Command {
		public String mName;
		public int mCount;
		public String mTag;
	}

	public static class Entity {
		public String mName;
		public Integer mCount;
		public Integer mTag;
	}

	/**
	 * The empty subclass only fixes the type pair Command to Entity, so all of the conversion
	 * behaviour comes from the base class.
	 */
	public static class Logic extends GdAbstractObjectConvertLogic<Command, Entity> {
	}

	private static Command command(String name, int count) {
		Command command = new Command();
		command.mName = name;
		command.mCount = count;
		// A fixed non-numeric tag lets every conversion check that an unconvertible field ends up
		// null.
		command.mTag = "tag";
		return command;
	}

	@Test
	void typeConversions() {
		assertEquals(42, TypeConvertUtil.convert(Integer.class, "42"));
		// Unparsable text is expected to give null rather than an exception.
		assertNull(TypeConvertUtil.convert(Integer.class, "abc"));
		// Inside arrays, unparsable elements are expected to be dropped, so three inputs shrink to
		// the two numbers 1 and 3.
		assertArrayEquals(new Integer[] {1, 3}, TypeConvertUtil.convert(Integer[].class, new String[] {"1", "x", "3"}));
		assertEquals(true, TypeConvertUtil.convert(Boolean.class, "1"));
		// Float to String is expected to drop ".0" on whole values (3.0f gives "3"), keep
		// fractions (2.5) and write large values in exponent form (1.0E10).
		assertEquals("3", TypeConvertUtil.convert(String.class, 3.0f));
		assertEquals("2.5", TypeConvertUtil.convert(String.class, 2.5f));
		assertEquals("1.0E10", TypeConvertUtil.convert(String.class, 1.0E10f));
		// Six hex digits are expected to read as RGB, so FF0000 gives Color.RED, and a value that
		// already has the target type passes through unchanged.
		assertEquals(Color.RED, TypeConvertUtil.convert(Color.class, "FF0000"));
		assertEquals(Color.ORANGE, TypeConvertUtil.convert(Color.class, Color.ORANGE));
		Timestamp time = new Timestamp(1234567890L);
		// A Timestamp converted to String and back must give the same instant, millisecond
		// 1234567890.
		assertEquals(time, TypeConvertUtil.convert(Timestamp.class, TypeConvertUtil.convert(String.class, time)));
		assertEquals(TimeUnit.DAYS, TypeConvertUtil.convert(TimeUnit.class, TimeUnit.DAYS));
		Point point = new Point();
		point.mX = 5;
		assertEquals(5, TypeConvertUtil.convert(Point.class, point).mX);
	}

	@Test
	void objectConversion() {
		Logic logic = new Logic();
		Entity entity = logic.newInstance(command("a", 2));
		assertEquals("a", entity.mName);
		assertEquals(2, entity.mCount);
		assertNull(entity.mTag);

		// The null element is expected to stay null in the same position, with the order b, null,
		// c kept.
		Collection<Entity> entities = logic.newInstanceList(Arrays.asList(command("b", 1), null, command("c", 3)));
		Iterator<Entity> it = entities.iterator();
		assertEquals("b", it.next().mName);
		assertNull(it.next());
		assertEquals("c", it.next().mName);

		// newInstanceList2 is given the collection class to build, and a LinkedList holding Entity
		// objects is expected back.
		Object list = logic.newInstanceList2(Arrays.asList(command("d", 4)), LinkedList.class);
		assertInstanceOf(LinkedList.class, list);
		assertInstanceOf(Entity.class, ((List<?>) list).get(0));

		GdSystemInfo info = new GdSystemInfo();
		info.mSystemName = "sys";
		info.mBuildNumber = 3;
		info.mSaveFileVersion = "1.2";
		info.mSaveTime = "now";
		String text = info.toString();
		// Only substrings are checked, so the order and separators of the toString output are
		// free, and on a failure the message argument prints the whole text.
		for (String field : new String[] {"mSystemName=sys", "mBuildNumber=3", "mSaveFileVersion=1.2", "mSaveTime=now"}) {
			assertEquals(true, text.contains(field), text);
		}
	}
}
