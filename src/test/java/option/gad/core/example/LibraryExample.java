/*
 * Demonstrates three storage paths. A CSV DAO writes Fruit rows to a temporary file and reads them
 * back. A stream save-file DAO saves a Basket document into memory and loads it into a fresh
 * instance. A TextDao writes text to a temporary file and reads it back. Each step prints what
 * came back through ObjectUtil.toString.
 */
package option.gad.core.example;

import com.kt.annotation.Reflectable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import option.gad.core.annotation.GdProperty;
import option.gad.core.dao.AbstractLocalCsvDao;
import option.gad.core.dao.GdAbstractIOStreamSaveFileDao;
import option.gad.core.dao.GdDao;
import option.gad.core.dao.TextDao;
import option.gad.core.entity.GdEntity;
import option.gad.core.util.ObjectUtil;

/**
 * ライブラリの使用例です。テストではありません。
 */
public class LibraryExample {

	@GdEntity(head = false)
	public static class Fruit {
		@GdProperty
		public String mName;
		@GdProperty
		public Integer mPrice;

		public Fruit() {
		}

		Fruit(String name, Integer price) {
			mName = name;
			mPrice = price;
		}
	}

	@GdDao(entity = Fruit.class)
	public static class FruitDao extends AbstractLocalCsvDao<Fruit> {
	}

	public static class Basket {
		@Reflectable(name = "fruits")
		public List<Fruit> mFruits = new ArrayList<Fruit>();
	}

	public static class BasketDao extends GdAbstractIOStreamSaveFileDao<Basket> {
		@Override
		protected Class<?>[] configLoadClasses() {
			// Returning an empty array lists no extra classes for loading.
			return new Class<?>[0];
		}
	}

	public static void main(String[] args) throws Exception {
		// CSVに2件登録して読み戻す。
		File csv = File.createTempFile("fruits", ".csv");
		csv.deleteOnExit();
		FruitDao fruitDao = new FruitDao();
		fruitDao.setOutput(csv);
		fruitDao.regist(Arrays.asList(new Fruit("りんご", 120), new Fruit("banana", 80)));
		// Reading goes through a new FruitDao that is given only the input file.
		fruitDao = new FruitDao();
		fruitDao.setInput(csv);
		for (Fruit fruit : fruitDao.findAll()) {
			System.out.println("findAll: " + ObjectUtil.toString(fruit));
		}
		// findOne takes key values as a String array; here that is one value, "banana", which is
		// one of the two rows just written.
		System.out.println("findOne: " + ObjectUtil.toString(fruitDao.findOne(new String[] {"banana"})));

		// 文書を保存して読み戻す。
		Basket basket = new Basket();
		basket.mFruits.add(new Fruit("みかん", 50));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BasketDao().save(out, basket);
		// load is given an empty Basket as its target and its result is read, so the list is
		// expected to hold the one Fruit added above.
		Basket loaded = new BasketDao().load(new ByteArrayInputStream(out.toByteArray()), new Basket());
		System.out.println("loaded: " + ObjectUtil.toString(loaded.mFruits.get(0)));

		// テキストを保存して読み戻す。
		File text = File.createTempFile("text", ".txt.gz");
		text.deleteOnExit();
		TextDao textDao = new TextDao();
		textDao.setOutput(text, true);
		textDao.save("こんにちは\nworld");
		// After save, the same TextDao is switched over to read from the file it wrote.
		textDao.setInput(text);
		System.out.println("text: " + textDao.load());
	}
}
