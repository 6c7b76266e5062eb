package se.uu.infoglue.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node holding data and its child trees in the order they were added.
 */
public class Tree<T> {
	private final T data;
	private final List<Tree<T>> children = new ArrayList<Tree<T>>();

	public Tree(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public List<Tree<T>> getChildren() {
		return children;
	}

	public void addChild(Tree<T> child) {
		children.add(child);
	}
}
