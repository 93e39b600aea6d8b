/*
 * Collection built as a doubly linked node chain in which Chain stores only the head. size, add
 * and lastChain all walk from the head, so their cost grows with the length. Each ChainElement
 * records its owning Chain and refuses links to nodes whose owner is a different object. Iterators
 * work on a node-by-node clone taken when they are created, so later changes to the chain,
 * including those made inside retainAll, do not disturb a running loop. Duplicates and null
 * elements are accepted, and remove deletes only the first match.
 */
package de.ixririx.util.chain;

import de.ixririx.util.StreamUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * an object-chain (a linked sequence of elements) that can be used like the {@link Collection}-interface.
 * <p>
 * The object-chain is <b>not thread-safe</b>.
 *
 * @param <T> the object-type to be encapsulated by the object-chain.
 */
public class Chain<T> implements Collection<T>, Cloneable {

	static final class ChainElement<T> implements Cloneable {

		/**
		 * Compared by reference in every link check, so nodes of a clone can never be linked into
		 * the original chain.
		 */
		private final Chain<T> parent;
		private final T element;
		private volatile ChainElement<T> previous;
		private volatile ChainElement<T> next;

		/**
		 * Leaves next null; add uses it to create a new tail node.
		 */
		public ChainElement(final Chain<T> parent, final T element, ChainElement<T> prev) {
			this(parent, element, prev, null);
		}

		public ChainElement(final Chain<T> parent, final T element, ChainElement<T> prev, ChainElement<T> next) {
			// The message supplier only runs when parent is null. The link checks below depend on
			// this field already being set.
			this.parent = Objects.requireNonNull(parent, () -> "parent of chain cannot be null");
			this.element = element;
			if (prev != null && prev.parent != this.parent) {
				throw new IllegalArgumentException("current chain parent and previous chain parent must be the same");
			}
			this.previous = prev;
			if (next != null && next.parent != this.parent) {
				throw new IllegalArgumentException("current chain parent and next chain parent must be the same");
			}
			this.next = next;
		}

		/** returns a copy of this ChainElement - parent will not be cloned */
		@Override
		public final ChainElement<T> clone() {
			// The copy shares its previous and next nodes with the original, but no neighbour
			// points back to the copy.
			return new ChainElement<>(parent, element, previous, next);
		}

		public final T getValue() {
			return element;
		}

		public final boolean hasPrevious() {
			return previous != null;
		}

		public final boolean hasNext() {
			return next != null;
		}

		public final ChainElement<T> previous() {
			return previous;
		}

		public final ChainElement<T> next() {
			return next;
		}

		/**
		 * Null is allowed and cuts off everything after this node; remove uses this to drop the
		 * tail.
		 */
		public final void setNext(final ChainElement<T> next) {
			if (next != null && next.parent != parent) {
				throw new IllegalArgumentException("current chain parent and next chain parent must be the same");
			}
			this.next = next;
		}

		public final void setPrevious(final ChainElement<T> previous) {
			if (previous != null && previous.parent != parent) {
				throw new IllegalArgumentException("current chain parent and previous chain parent must be the same");
			}
			this.previous = previous;
		}

	}

	static final class ChainIterator<T> implements Iterator<T> {

		private final Chain<T> target;

		private ChainElement<T> current = null;

		public ChainIterator(Chain<T> target) {
			// Iterates over a snapshot, so elements added or removed later are not seen. No remove
			// override is shown, so Iterator's default remove throws
			// UnsupportedOperationException.
			this.target = target.clone();
		}

		@Override
		public final boolean hasNext() {
			// current null means iteration has not started. After the last node, current stays on
			// that node, which has no next, so this returns false.
			return ((current == null) && (target.first != null)) || ((current != null) && (current.hasNext()));
		}

		@Override
		public final T next() {
			if ((current == null) && (target.first != null)) {
				current = target.first;
				return current.getValue();
			}
			// The assignment inside the condition moves current forward before its value is
			// returned.
			if ((current != null) && (current.hasNext()) && (current = current.next()) != null) {
				return current.getValue();
			}
			throw new NoSuchElementException();
		}

	}

	/**
	 * A null head is the only marker of an empty chain; no size field is kept.
	 */
	private volatile ChainElement<T> first = null;

	public Chain() {
	}

	/**
	 * Adds in the collection's iteration order; a null collection throws NullPointerException from
	 * the loop in addAll.
	 */
	public Chain(final Collection<T> col) {
		this.addAll(col);
	}

	@Override
	public void forEach(final Consumer<? super T> action) {
		// Goes through iterator(), so action sees a snapshot and may safely change this chain.
		for (final Iterator<T> iter = this.iterator(); iter.hasNext();) {
			action.accept(iter.next());
		}
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Chain<?> c) {
			// The classes must be related by inheritance in one direction. A Chain can equal an
			// instance of a subclass, but instances of two sibling subclasses are never equal.
			if (!o.getClass().isAssignableFrom(this.getClass()) && !this.getClass().isAssignableFrom(o.getClass())) {
				return false;
			}
			if (c.first == null && this.first == null) {
				return true;
			} else if (c.first == null || this.first == null) {
				return false;
			}
			ChainElement<T> c1;
			ChainElement<?> c2;
			for (c1 = this.first, c2 = c.first; c1 != null && c2 != null; c1 = c1.next(), c2 = c2.next()) {
				if (!Objects.equals(c1.getValue(), c2.getValue())) {
					return false;
				}
				// chains of different length are not equal
				if (c1.hasNext() != c2.hasNext()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Built from the elements in order, so equal chains have equal hash codes.
		int hash = 1;
		for (ChainElement<T> cur = this.first; cur != null; cur = cur.next()) {
			// Uses the same formula as List.hashCode: a chain holding only a gives 31 +
			// hashCode(a), and an empty chain gives 1.
			hash = 31 * hash + Objects.hashCode(cur.getValue());
		}
		return hash;
	}

	@Override
	public int size() {
		if (this.isEmpty()) {
			return 0;
		}
		ChainElement<T> cur = this.first;
		// Counts the head, then one more for each node that has a successor: three nodes give 1 +
		// 2 = 3.
		int count = 1;
		while (cur != null) {
			if (cur.hasNext()) {
				count++;
			}
			cur = cur.next();
		}
		return count;
	}

	@Override
	public boolean isEmpty() {
		return this.first == null;
	}

	@Override
	public boolean contains(final Object o) {
		if (this.isEmpty()) {
			return false;
		}
		ChainElement<T> cur = this.first;
		while (cur != null) {
			final T val = cur.getValue();
			// Objects.equals lets contains(null) find a null element.
			if (Objects.equals(o, val)) {
				return true;
			} else if (!cur.hasNext()) {
				break;
			}
			cur = cur.next();
		}
		return false;
	}

	@Override
	public Iterator<T> iterator() {
		return new ChainIterator<>(this);
	}

	@Override
	public Object[] toArray() {
		final Object[] array = new Object[this.size()];
		final Iterator<T> iter = this.iterator();
		for (int i = 0; i < array.length; i++) {
			array[i] = iter.next();
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <A> A[] toArray(final A[] a) {
		// If a is too short, Arrays.copyOf returns a new array of the right length and the same
		// component type; otherwise a itself is filled from index 0. For a chain of 3 and an empty
		// a, a new array of length 3 is returned.
		final Object[] array = a.length < this.size() ? Arrays.copyOf(a, this.size()) : a;
		final Iterator<T> iter = this.iterator();
		for (int i = 0; i < array.length && iter.hasNext(); i++) {
			array[i] = iter.next();
		}
		return (A[]) array;
	}

	private final ChainElement<T> lastChain() {
		ChainElement<T> cur;
		// The loop has no body; it just stops on the node without a successor. It returns null for
		// an empty chain.
		for (cur = this.first; cur != null && cur.hasNext(); cur = cur.next()) {
		}
		return cur;
	}

	/**
	 * Copies every node for the given chain, linked both ways, so the copy shares only the
	 * elements. This returns null only when this chain is empty.
	 */
	private final ChainElement<T> cloneCompleteChain(final Chain<T> parent) {
		ChainElement<T> master = null;
		ChainElement<T> last = null;
		for (ChainElement<T> cur = this.first; cur != null; cur = cur.next()) {
			// The constructor gives each copy its backward link; the forward link is set on the
			// previous copy just below.
			final ChainElement<T> copy = new ChainElement<>(parent, cur.getValue(), last);
			if (last == null) {
				master = copy;
			} else {
				last.setNext(copy);
			}
			last = copy;
		}
		return master;
	}

	@Override
	public Chain<T> clone() {
		final Chain<T> ch = new Chain<>();
		// The new nodes name ch as their parent, so they can be linked only with each other and
		// never with this chain's nodes.
		ch.first = this.cloneCompleteChain(ch);
		return ch;
	}

	private final ChainElement<T> searchChain(final Object o) {
		ChainElement<T> cur = this.first;
		while (cur != null) {
			if (Objects.equals(cur.getValue(), o)) {
				return cur;
			} else if (!cur.hasNext()) {
				break;
			}
			cur = cur.next();
		}
		return null;
	}

	@Override
	public boolean add(final T e) {
		ChainElement<T> last;
		// Always returns true, since duplicates are kept. Each call walks to the tail, so adding n
		// elements costs on the order of n² steps.
		if ((last = this.lastChain()) == null) {
			this.first = new ChainElement<>(this, e, null);
			return true;
		}
		last.setNext(new ChainElement<>(this, e, last));
		return true;
	}

	@Override
	public boolean remove(final Object o) {
		final ChainElement<T> node = this.searchChain(o);
		if (node == null) {
			return false;
		}
		// Covers the four positions: only node, tail, middle and head. Only the neighbours are
		// relinked; the removed node keeps its own links, which no longer matter.
		if (!node.hasPrevious() && !node.hasNext()) {
			this.first = null;
			return true;
		} else if (node.hasPrevious() && !node.hasNext()) {
			node.previous().setNext(null);
			return true;
		} else if (node.hasPrevious() && node.hasNext()) {
			node.previous().setNext(node.next());
			node.next().setPrevious(node.previous());
			return true;
		} else if (!node.hasPrevious() && node.hasNext()) {
			this.first = node.next();
			this.first.setPrevious(null);
			return true;
		}
		return false;
	}

	@Override
	public boolean containsAll(final Collection<?> c) {
		for (final Object o : c) {
			if (!this.contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean addAll(final Collection<? extends T> c) {
		boolean changed = false;
		for (final T t : c) {
			if (this.add(t)) {
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean removeAll(final Collection<?> c) {
		boolean changed = false;
		for (final Object o : c) {
			if (this.remove(o)) {
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean retainAll(final Collection<?> c) {
		boolean changed = false;
		// Loops over a snapshot, so removing during the loop is allowed. Each unwanted copy gets
		// its own turn: [x, y, x] with c = [y] ends as [y].
		for (final T t : this) {
			if (!c.contains(t)) {
				if (this.remove(t)) {
					changed = true;
				}
			}
		}
		return changed;
	}

	@Override
	public void clear() {
		// Drops only the head; iterators that already exist keep walking their own snapshots.
		this.first = null;
	}

	@Override
	public final Stream<T> stream() {
		return StreamUtil.stream(this);
	}

	@Override
	public final Stream<T> parallelStream() {
		return StreamUtil.parallelStream(this);
	}

}
