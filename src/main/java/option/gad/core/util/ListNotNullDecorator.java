/*
 * Wraps another list so that null elements are dropped on insertion, while reads and size go
 * straight to the wrapped list.
 */
package option.gad.core.util;

import java.util.AbstractList;
import java.util.List;

/**
 * nullを追加しないリストです。与えられたリストに委譲します。
 *
 * @param <E> 要素の型
 */
public class ListNotNullDecorator<E> extends AbstractList<E> {

	private final List<E> mList;

	public ListNotNullDecorator(List<E> list) {
		mList = list;
	}

	@Override
	public void add(int index, E element) {
		// A null element is skipped without error, so inserting null leaves the size unchanged.
		if (element != null) {
			mList.add(index, element);
		}
	}

	@Override
	public E get(int index) {
		return mList.get(index);
	}

	@Override
	public int size() {
		return mList.size();
	}
}
