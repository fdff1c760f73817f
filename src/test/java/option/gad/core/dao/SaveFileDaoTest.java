/*
 * Tests the stream save-file DAO. A document with system info and an item list is saved to bytes
 * and loaded back, and the raw bytes are also read as an ObjectFolder tree to check their layout.
 * A versioned DAO is expected to create a versioned item class, and status escalation and message
 * bookkeeping are checked.
 */
package option.gad.core.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kt.annotation.Reflectable;
import com.kt.dao.ObjectFolderDao;
import com.kt.util.tree.ObjectFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import option.gad.core.annotation.GdProperty;
import option.gad.core.annotation.GdVersion;
import option.gad.core.dao.GdAbstractSaveFileDao.SaveFileStatus;
import option.gad.core.entity.GdSystemInfo;
import option.gad.core.util.ObjectFolderUtil;

import org.junit.jupiter.api.Test;

class SaveFileDaoTest {

	public enum Kind {
		SWORD, SHIELD
	}

	/**
	 * The Reflectable names are the labels under which Item and its subclass are expected to be
	 * stored and found.
	 */
	@Reflectable(name = "Item")
	public static class Item {
		@GdProperty
		public String mName;
		@GdProperty
		public Integer mCount;
		@GdProperty
		public Kind mKind;
	}

	@Reflectable(name = "ItemV11")
	public static class ItemV11 extends Item {
	}

	/**
	 * Fields are named through Reflectable; mExtra stays null in the saved document, so the test
	 * can see whether loading touches the value a caller set.
	 */
	public static class Doc {
		@Reflectable(name = "system")
		public GdSystemInfo mSystemInfo;
		@Reflectable(name = "extra")
		public GdSystemInfo mExtra;
		@Reflectable(name = "items")
		public List<Item> mItems;
	}

	public static class DocDao extends GdAbstractIOStreamSaveFileDao<Doc> {
		@Override
		protected Class<?>[] configLoadClasses() {
			// Lists the classes the DAO may instantiate while loading; here only the base Item.
			return new Class<?>[] {Item.class};
		}
	}

	/**
	 * Declares version 1.2 and additionally offers ItemV11 when loading.
	 */
	@GdVersion("1.2")
	public static class DocDaoV12 extends GdAbstractIOStreamSaveFileDao<Doc> {
		@Override
		protected Class<?>[] configLoadClasses() {
			return new Class<?>[] {Item.class, ItemV11.class};
		}
	}

	private static Item item(String name, Integer count, Kind kind) {
		Item item = new Item();
		item.mName = name;
		item.mCount = count;
		item.mKind = kind;
		return item;
	}

	private static Doc doc() {
		Doc doc = new Doc();
		doc.mSystemInfo = new GdSystemInfo();
		doc.mSystemInfo.mSystemName = "sys";
		doc.mSystemInfo.mBuildNumber = 7;
		// The first name mixes =, a comma, CRLF and a backslash, so the round trip checks that the
		// separators survive saving and loading.
		doc.mItems = new ArrayList<Item>(Arrays.asList(
				item("剣=つるぎ,\r\n二行目\\", 1, Kind.SWORD), item("shield", 2, Kind.SHIELD)));
		return doc;
	}

	private static byte[] save(Doc doc) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DocDao().save(out, doc);
		return out.toByteArray();
	}

	@Test
	void saveAndLoadRoundTrip() {
		byte[] saved = save(doc());
		GdSystemInfo own = new GdSystemInfo();
		Doc loaded = new Doc();
		loaded.mExtra = own;
		// The Doc passed in is filled in place, so its fields are checked directly.
		new DocDao().load(new ByteArrayInputStream(saved), loaded);

		assertEquals("sys", loaded.mSystemInfo.mSystemName);
		assertEquals(7, loaded.mSystemInfo.mBuildNumber);
		// Nothing was saved for mExtra, and the test expects loading to keep the object set
		// beforehand.
		assertSame(own, loaded.mExtra);
		assertEquals(2, loaded.mItems.size());
		Item first = loaded.mItems.get(0);
		assertEquals("剣=つるぎ,\r\n二行目\\", first.mName);
		assertEquals(1, first.mCount);
		assertEquals(Kind.SWORD, first.mKind);
		assertEquals(Kind.SHIELD, loaded.mItems.get(1).mKind);

		ObjectFolderDao folderDao = new ObjectFolderDao();
		folderDao.setInput(new ByteArrayInputStream(saved));
		// Reads the saved bytes as a plain ObjectFolder in MS932 and expects one items folder with
		// one itemsRow child per element.
		ObjectFolder items = ObjectFolderUtil.findChildFolders(folderDao.load("MS932"), "items").get(0);
		assertEquals(2, ObjectFolderUtil.findChildFolders(items, "itemsRow").size());

		Doc empty = doc();
		empty.mItems.clear();
		// An empty list is expected to load back as an empty list, not as null.
		Doc loadedEmpty = new DocDao().load(new ByteArrayInputStream(save(empty)), new Doc());
		assertTrue(loadedEmpty.mItems.isEmpty());
	}

	@Test
	void versionedClassLookup() {
		DocDaoV12 dao = new DocDaoV12();
		Doc loaded = dao.load(new ByteArrayInputStream(save(doc())), new Doc());
		Object first = loaded.mItems.get(0);
		// The 1.2 DAO is expected to build ItemV11 for the saved items while keeping their
		// property values.
		assertInstanceOf(ItemV11.class, first);
		assertEquals(1, ((Item) first).mCount);
		assertEquals("1.2", dao.getSaveDataVersion());
		// A DAO without GdVersion is expected to report "Unknown".
		assertEquals("Unknown", new DocDao().getSaveDataVersion());
		// The test expects 0 from the DAO itself, although the loaded document's system info
		// carries build number 7.
		assertEquals(0, dao.getBuildNumber());
	}

	@Test
	void statusAndMessages() {
		DocDao dao = new DocDao();
		dao.updateStatus(SaveFileStatus.WARN);
		dao.updateStatus(SaveFileStatus.NORMAL);
		// Status only rises: NORMAL after WARN keeps WARN, while ERROR replaces it.
		assertEquals(SaveFileStatus.WARN, dao.getStatus());
		dao.updateStatus(SaveFileStatus.ERROR);
		assertEquals(SaveFileStatus.ERROR, dao.getStatus());

		dao.getMessageListMap().get(SaveFileStatus.ERROR).add("error");
		dao.getMessageListMap().get(SaveFileStatus.NORMAL).add("normal");
		// The combined list is ordered by status, with NORMAL before ERROR, even though the error
		// message was added first.
		assertEquals(Arrays.asList("normal", "error"), dao.getAllMessageList());
		dao.clearAllMessages();
		assertTrue(dao.getAllMessageList().isEmpty());
	}
}
