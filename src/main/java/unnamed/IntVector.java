/*
 * A growable int array: size counts the slots of data in use, and insertElementAt is the only
 * place that grows data, adding increment slots when it is full. addElement appends through it, so
 * unique filters only appends and never direct inserts.
 */
package unnamed;

/**
 * A growable list of ints. With unique set, addElement leaves out a value already in the list.
 */
public final class IntVector
{

	// Number of elements in use.
	public int size;
	private int[] data;
	private final int increment;
	private final boolean unique;

	public IntVector(int initialCapacity, int increment, boolean unique)
	{
		// Capacity and increment below 1 become 1, so a full array always gains room; IntVector(0,
		// 0, false) starts with one slot and grows by one.
		this.data = new int[initialCapacity > 0 ? initialCapacity : 1];
		this.increment = increment > 0 ? increment : 1;
		this.unique = unique;
	}

	public final int elementAt(int index)
	{
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return data[index];
	}

	public final boolean contains(int value)
	{
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return true;
			}
		}
		return false;
	}

	public final void addElement(int value)
	{
		if (unique && contains(value)) {
			return;
		}
		insertElementAt(value, size);
	}

	public final void insertElementAt(int value, int index)
	{
		if (index > size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		if (size == data.length) {
			int[] grown = new int[data.length + increment];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		// At index == size nothing moves; with size 3, inserting at 1 shifts data[1..2] to
		// data[2..3].
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = value;
		size++;
	}

	public final void removeElementAt(int index)
	{
		if (index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	public final void removeAllElements()
	{
		size = 0;
	}
}
