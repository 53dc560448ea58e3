package com.quatanix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 *  This class implements a RedBlack Tree structure, with which
 *  you can store keys and data in a random order, and you get
 *  them back as a orderd Queue.
 *
 */
public class RBTreeMap extends Dictionary
{
	/**
	 *  The red Color. (not 1)
	 */
	public final static int RED = 0;

	/**
	 *  The black Color. (not 0)
	 */
	public final static int BLACK = 1;

	/**
	 *  The comparator object.
	 */
	private Comparator _comp;

	/**
	 *  The root node.
	 */
	private Node _root;

	/**
	 *  The number of nodes (data entries) in this tree.
	 */
	private int _size;

	/**
	 *  The change listener list.
	 */
	private LinkedList _changeListenerList;

	/**
	 *  The tree change listener interface.
	 */
	public static interface ChangeListener
	{
		public void treeChange(RBTreeMap source);
	}

	/**
	 *  Constructs a new tree. This constructor
	 *  initializes the red-black tree with the given
	 *  Comparator.
	 *
	 *  @param comp the comparator.
	 */
	public RBTreeMap(Comparator comp)
	{
		_comp = comp;
		_root = null;
		_size = 0;
		_changeListenerList = new LinkedList();
	}

	/**
	 *  Adds a change listener.
	 *
	 *  @param cl the change listener.
	 */
	public void addChangeListener(ChangeListener cl)
	{
		_changeListenerList.add(cl);
	}
	
	/**
	 *  Notifies all change listeners of a tree change.
	 */
	protected void notifyChangeListeners()
	{
		// Listeners run in the order added; one added twice is called twice.
		Iterator it = _changeListenerList.iterator();
		while(it.hasNext())
		{
			ChangeListener cl = (ChangeListener)it.next();
			cl.treeChange(this);
		}
	}

	/**
	 *  Adds all (!!!) listeners of another tree to this tree!
	 *
	 *  @param tree the tree to get the listeners from.
	 */
	public void copyListeners(RBTreeMap tree)
	{
		// Shares the same listener objects; duplicates are not filtered.
		Iterator it = tree._changeListenerList.iterator();
		while(it.hasNext())
			_changeListenerList.add(it.next());
	}

	/**
	 *  Tests if this red-black tree is empty.
	 *
	 *  @return true if this tree is empty, false otherwise.
	 */
	public boolean isEmpty()
	{
		return _root == null;
	}
	
	/**
	 * New nodes start red.
	 */
	public class Node
	{
		protected Node parent;
		protected Node left;
		protected Node right;
		protected Object key;
		protected Object data;
		protected int color;
		public Node parent() { return parent; }
		public Node left() { return left; }
		public Node right() { return right; }
		public Object key() { return key; }
		public Object data() { return data; }
		public int color() { return color; }

		private Node(Node parent)
		{
			this.parent = parent;
			this.left = null;
			this.right = null;
			this.key = null;
			this.data = null;
			this.color = RED;
		}

		private Node()
		{
			this(null);
		}

		/**
		 * Copies links, key and data but not color, so each node keeps its own color. The
		 * children taken over get this node as their parent.
		 */
		protected void copy(Node x)
		{
			this.parent = x.parent;
			this.left = x.left;
			this.right = x.right;
			this.key = x.key;
			this.data = x.data;
			if(left != null) left.parent = this;
			if(right != null) right.parent = this;
		}

		/**
		 * Rotates without moving this object: a copy of this node goes down, and the returned x is
		 * the new subtree top, whose fields the caller copies back into this so the parent's link
		 * still points at the top. Returns null when there is no right child to lift.
		 */
		protected Node rotLeft()
		{
			if(right == null)
				return null;
			Node me = new Node();
			me.copy(this);
			Node x = me.right;
			me.right = x.left;
			x.left = me;
			x.parent = me.parent;
			me.parent = x;
			if(me.left != null) me.left.parent = me;
			if(me.right != null) me.right.parent = me;
			return x;
		}

		protected Node rotRight()
		{
			if(left == null)
				return null;
			Node me = new Node();
			me.copy(this);
			Node x = me.left;
			me.left = x.right;
			x.right = me;
			x.parent = me.parent;
			me.parent = x;
			if(me.left != null) me.left.parent = me;
			if(me.right != null) me.right.parent = me;
			return x;
		}

		/**
		 * Called on the root, which is forced black after every insertion. Returns the new node.
		 */
		protected Node insert(Object k, Object data, Node root)
		{
			Node b = _rbInsert(k, data, root, 0);
			color = BLACK;
			return b;
		}

		/**
		 * Top-down insert that fixes colors after the recursive call returns. sw tells which side
		 * this node hangs from: 0 for left (or the start at the root), 1 for right.
		 */
		private Node _rbInsert(Object k, Object data, Node root, int sw)
		{
			Node b = null,
			     l = left,
			     r = right;
			// A node with two red children turns red and both children turn black; when this node
			// was black, black counts on paths through it stay equal.
			if(l != null && l.color == RED && r != null && r.color == RED)
			{
				color = RED;
				l.color = BLACK;
				r.color = BLACK;
			}
			if(RBTreeMap.this._comp.compare(k, key) < 0)
			{
				Node x;
				b = _rbInsertLeft(k, data, root, 0);
				l = this.left;
				// Zig-zag case: this red node is a right child (sw == 1) and its new left child is
				// red, so rotating right lines the red pair up on the right side.
				if(color == RED && l != null && l.color == RED && sw == 1)
				{
					x = rotRight();
					if(x != null)
						copy(x);
				}
				l = this.left;
				if(l != null)
				{
					Node ll = l.left;
					// Two reds in a row on the left: rotate right so the middle node tops this
					// subtree, then make it black and the old top, now on the right, red.
					if(ll != null && l.color == RED && ll.color == RED)
					{
						x = rotRight();
						if(x != null)
							copy(x);
						this.color = BLACK;
						r = this.right;
						if(r != null)
							r.color = RED;
					}
				}
			}
			else
			{
				Node x;
				b = _rbInsertRight(k, data, root, 1);
				r = this.right;
				// Mirror of the zig-zag case: a red left child (sw == 0) whose right child is red
				// becomes a right-right pair.
				if(color == RED && r != null && r.color == RED && sw == 0)
				{
					x = rotLeft();
					if(x != null)
						copy(x);
				}
				r = this.right;
				if(r != null)
				{
					Node rr = r.right;
					// Mirror of the left-left case.
					if(rr != null && r.color == RED && rr.color == RED)
					{
						x = rotLeft();
						if(x != null)
							copy(x);
						this.color = BLACK;
						l = this.left;
						if(l != null)
							l.color = RED;
					}
				}
			}
			return b;
		}

		/**
		 * A missing child is filled with a new red leaf holding k; otherwise the insert recurses
		 * with sw marking the side.
		 */
		private Node _rbInsertLeft(Object k, Object data, Node root, int sw)
		{
			Node b;
			Node l = this.left;
			if(l == null)
			{
				this.left = b = new Node(this);
				this.left.key = k;
				this.left.data = data;
			}
			else
			{
				b = l._rbInsert(k, data, root, sw);
			}
			return b;
		}

		private Node _rbInsertRight(Object k, Object data, Node root, int sw)
		{
			Node b;
			Node r = this.right;
			if(r == null)
			{
				this.right = b = new Node(this);
				this.right.key = k;
				this.right.data = data;
			}
			else
			{
				b = r._rbInsert(k, data, root, sw);
			}
			return b;
		}

		/**
		 * Both this and isRightChild return false for the root.
		 */
		public boolean isLeftChild()
		{
			if(this.parent == null)
				return false;
			return this == this.parent.left;
		}

		public boolean isRightChild()
		{
			if(this.parent == null)
				return false;
			return this == this.parent.right;
		}

		/**
		 * Fix-up after unlinking a black node: x carries an extra black up the tree until it
		 * reaches the root or a red node, which absorbs it. w is x's sibling.
		 */
		private void balanceAfterRemove(Node x)
		{
			Node w;
			while(x != RBTreeMap.this._root && x.color == BLACK)
			{
				if(x == x.parent.left)
				{
					w = x.parent.right;
					// Red sibling: rotate so x gets a black sibling, then continue with the other
					// cases.
					if(w.color == RED)
					{
						w.color = BLACK;
						x.parent.color = RED;
						rotateLeft(x.parent);
						w = x.parent.right;
					}
					// Both nephews black: color the sibling red and push the extra black up to the
					// parent.
					if(isBlack(w.left) && isBlack(w.right))
					{
						w.color = RED;
						x = x.parent;
					}
					else
					{
						// Near nephew red and far one black: rotate it into the far position
						// first.
						if(isBlack(w.right))
						{
							w.left.color = BLACK;
							w.color = RED;
							rotateRight(w);
							w = x.parent.right;
						}
						// Far nephew red: one rotation at the parent ends the loop.
						w.color = x.parent.color;
						x.parent.color = BLACK;
						w.right.color = BLACK;
						rotateLeft(x.parent);
						x = RBTreeMap.this._root;
					}
				}
				else
				{
					w = x.parent.left;
					if(w.color == RED)
					{
						w.color = BLACK;
						x.parent.color = RED;
						rotateRight(x.parent);
						w = x.parent.left;
					}
					if(isBlack(w.right) && isBlack(w.left))
					{
						w.color = RED;
						x = x.parent;
					}
					else
					{
						if(isBlack(w.left))
						{
							w.right.color = BLACK;
							w.color = RED;
							rotateLeft(w);
							w = x.parent.left;
						}
						w.color = x.parent.color;
						x.parent.color = BLACK;
						w.left.color = BLACK;
						rotateRight(x.parent);
						x = RBTreeMap.this._root;
					}
				}
			}
			x.color = BLACK;
		}

		/**
		 * Rotation in place, unlike rotLeft. x.right must not be null, since y.left is read first.
		 * _root is updated when x was the root.
		 */
		private void rotateLeft(Node x)
		{
			Node y = x.right;
			x.right = y.left;
			if(y.left != null)
				y.left.parent = x;
			if(y != null)
				y.parent = x.parent;
			if(x.parent != null)
			{
				if(x == x.parent.left)
					x.parent.left = y;
				else
					x.parent.right = y;
			}
			else
				RBTreeMap.this._root = y;
			y.left = x;
			if(x != null)
				x.parent = y;
		}

		private void rotateRight(Node x)
		{
			Node y = x.left;
			x.left = y.right;
			if(y.right != null)
				y.right.parent = x;
			if(y != null)
				y.parent = x.parent;
			if(x.parent != null)
			{
				if(x == x.parent.right)
					x.parent.right = y;
				else
					x.parent.left = y;
			}
			else
				RBTreeMap.this._root = y;
			y.right = x;
			if(x != null)
				x.parent = y;
		}

		/**
		 * A node with two children is not unlinked itself. Its in-order successor, which has no
		 * left child, is unlinked instead, and its key and data move into this node.
		 */
		public void remove()
		{
			Node x, y, z = this;
			if(z.left == null || z.right == null)
				y = z;
			else
				for(y = z.right; y.left != null; y = y.left);
			if(y.left != null)
				x = y.left;
			else
				x = y.right;
			// With no child to carry the extra black, y stands in for it while still linked.
			if(x == null && y.color == BLACK)
				balanceAfterRemove(y);
			if(x != null)
				x.parent = y.parent;
			if(y.parent != null)
			{
				if(y == y.parent.left)
					y.parent.left = x;
				else
					y.parent.right = x;
			}
			else
				RBTreeMap.this._root = x;
			if(y != z)
			{
				z.key = y.key;
				z.data = y.data;
			}
			// Removing a red node keeps every black count, so only a black one needs rebalancing.
			if(x != null && y.color == BLACK)
				balanceAfterRemove(x);
		}
	}

	/**
	 * A missing child counts as black.
	 */
	private static boolean isBlack(Node n)
	{
		return n == null || n.color == BLACK;
	}
	
	/**
	 *  Returns the number of nodes in this tree.
	 *
	 *  @return the number of nodes.
	 */
	public int size()
	{
		return _size;
	}

	/**
	 *  Removes a node and its data from the
	 *  tree by its given key.
	 *
	 *  @param key the key of the data to remove.
	 *  @return the data if existent, null otherwise.
	 *  @throws IllegalArgumentException when the tree
	 *          is empty or the key is null.
	 */
	public Object remove(Object key)
	{
		// check arguments ...
		Assert.checkArg("Tree is empty.", _root != null);
		Assert.checkArg("Key can not be null.", key != null);

		// simple removal of only this node?
		if(_size == 1)
		{
			if(_comp.compare(key, _root.key) != 0)
				return null;
			Object ret = _root.data;
			_root = null;
			_size = 0;
			notifyChangeListeners();
			return ret;
		}

		// remove and return the node (if existent).
		Node ret = _get(key);
		Object data = ret == null ? null : ret.data;
		if(ret != null)
		{
			ret.remove();
			_size -= 1;
			notifyChangeListeners();
		}
		return data;
	}

	/**
	 *  Recursive helper method to get a sorted list
	 *  of keys.
	 *
	 *  @param n the current node.
	 *  @param v the vector to fill with the keys.
	 */
	protected void _getKeys(Node n, Vector v)
	{
		if(n == null)
			return;
		_getKeys(n.left, v);
		v.addElement(n.key);
		_getKeys(n.right, v);
	}

	/**
	 *  Recursive helper method to get a sorted list
	 *  of data.
	 *
	 *  @param n the current node.
	 *  @param v the vector to fill with the data.
	 */
	protected void _getData(Node n, Vector v)
	{
		if(n == null)
			return;
		_getData(n.left, v);
		v.addElement(n.data);
		_getData(n.right, v);
	}

	/**
	 *  Returns a list of (sorted) keys via an enumeration.
	 *
	 *  @return the enumeration of sorted keys.
	 */
	public Enumeration keys()
	{
		// An in-order walk gives keys in ascending comparator order. The Vector is a new snapshot,
		// so later changes to the tree do not show in it.
		Vector v = new Vector(_size);
		_getKeys(_root, v);
		return v.elements();
	}

	/**
	 *  Returns a list of (sorted) data via an enumeration.
	 *
	 *  @return the enumeration of sorted data.
	 */
	public Enumeration elements()
	{
		Vector v = new Vector(_size);
		_getData(_root, v);
		return v.elements();
	}

	/**
	 *  Puts a new entry with the given key to the tree
	 *  and returns the previous value of the key if existent,
	 *  null otherwise.
	 *
	 *  @param key the key of the object to put.
	 *  @param data the data of the object
	 */
	public Object put(Object key, Object data)
	{
		// check arguments ...
		Assert.checkArg("Key can not be null.", key != null);

		// is tree empty, so generate first element?
		if(_root == null)
		{
			_root = new Node(null);
			_root.key = key;
			_root.data = data;
			_root.color = BLACK;
			_size = 1;
		}

		// otherwise search for existing entry with given key and
		// add new one if key not existant.
		else
		{
			// An existing key keeps its node and the size; only the data is replaced and the old
			// data returned.
			Node ref = _get(key);
			if(ref != null)
			{
				Object ret = ref.data;
				ref.data = data;
				notifyChangeListeners();
				return ret;
			}

			_root.insert(key, data, _root);
			_size += 1;
		}

		// Listeners hear of every successful put, including replacements.
		notifyChangeListeners();
		return null;
	}

	/**
	 *  Returns a node by a given key.
	 *
	 *  @param key the key to search for.
	 *  @return the found node, or null if none was found.
	 */
	private Node _get(Object key)
	{
		// Needs a non-empty tree; callers check _root first. Each step goes left on a negative
		// comparison and right otherwise.
		Node currentNode = _root;
		while(true)
		{
			int result = _comp.compare(key, currentNode.key);
			if(result == 0)
				break;
			currentNode = (result < 0) ? currentNode.left : currentNode.right;
			if(currentNode == null)
				return null;
		}
		return currentNode;
	}

	/**
	 *  Returns the data associated with the given key.
	 *
	 *  @param key the key associated with the data.
	 *  @return the data if existent, or null otherwise.
	 */
	public Object get(Object key)
	{
		// check arguments ...
		Assert.checkArg("Key can not be null.", key != null);

		// is tree empty, so no data to find ...
		if(_root == null)
			return null;

		// otherwise search for data associated with the
		// given key and return it if key is existent, or
		// return null otherwise.
		Node ret = _get(key);
		// null means either no such key or a key stored with null data.
		return ret == null ? null : ret.data;
	}

	/**
	 *  A recursive helper method to print out the XML structure of the tree
	 *  to the given output stream.
	 */
	private void _printXML(Node n, PrintStream out)
	{
		// Pre-order: a node, then its left and right subtrees. Keys and data must be non-null,
		// because toString is called on them.
		if(n == null)
			return;
		out.println("   <node>");
		out.println("      <color>"+(n.color == RED ? "red" : "black")+"</color>");
		out.println("      <key>"+n.key.toString()+"</key>");
		out.println("      <data>"+n.data.toString()+"</data>");
		if(n.parent == null)
			out.println("      <parent/>");
		else
			out.println("      <parent>"+n.parent.key.toString()+"</parent>");
		if(n.left == null)
			out.println("      <left/>");
		else
			out.println("      <left>"+n.left.key.toString()+"</left>");
		if(n.right == null)
			out.println("      <right/>");
		else
			out.println("      <right>"+n.right.key.toString()+"</right>");
		out.println("   </node>");
		out.flush();
		_printXML(n.left, out);
		_printXML(n.right, out);
	}

	public Node root() { return _root; }

	/**
	 *  Prints out the XML structure of the tree to the given output stream.
	 */
	public void printXML(PrintStream out)
	{
		out.println("<rb_tree>");
		_printXML(_root, out);
		out.println("</rb_tree>");
		out.flush();
	}

	public static void main(String[] args) throws Throwable
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		RBTreeMap map = new RBTreeMap(new Comparator()
			{
				public int compare(Object k1, Object k2)
				{
					return ((String)k1).compareTo((String)k2);
				}
				public boolean equals(Object o)
				{
					return false;
				}
			});
		String key, data;
		int choice;
		Enumeration listing;
		// Two-digit keys make string order match numeric order; for example, "09" sorts before
		// "10".
		map.put("20", "t");
		map.put("17", "q");
		map.put("01", "a");
		map.put("07", "g");
		map.put("19", "s");
		map.put("06", "f");
		map.put("12", "l");
		map.put("08", "h");
		map.put("05", "e");
		map.put("10", "j");
		map.put("04", "d");
		map.put("15", "o");
		map.put("13", "m");
		map.put("02", "b");
		map.put("18", "r");
		map.put("16", "p");
		map.put("03", "c");
		map.put("09", "i");
		map.put("11", "k");
		while(true)
		{
			System.out.print(">>>RBTreeMap-Test:\n1) add new entry\n2) show entry\n3) remove entry\n4) print out XML\n5) list keys\n6) list data\n7) quit\n\n> ");
			key = br.readLine();
			if(key == null)
				break;
			try
			{
				// Non-numeric input just shows the menu again; end of input ends the loop at the
				// readLine check.
				choice = Integer.parseInt(key);
			}
			catch(Throwable th)
			{
				continue;
			}
			switch(choice)
			{
				case 1:
					System.out.print("key> ");
					key = br.readLine();
					System.out.print("data> ");
					data = br.readLine();
					map.put(key, data);
					System.out.println("done!");
					break;
				case 2:
					System.out.print("key> ");
					key = br.readLine();
					data = (String)map.get(key);
					System.out.println("data="+data);
					System.out.println("[enter]");
					br.readLine();
					break;
				case 3:
					System.out.print("key> ");
					key = br.readLine();
					map.remove(key);
					break;
				case 4:
					map.printXML(System.out);
					break;
				case 5:
					listing = map.keys();
					while(listing.hasMoreElements())
						System.out.println(listing.nextElement());
					break;
				case 6:
					listing = map.elements();
					while(listing.hasMoreElements())
						System.out.println(listing.nextElement());
					break;
				case 7:
					return;
			}
		}
	}
}
