/**
 * Implements a growable object list backed by an array with a public size counter. add and remove
 * ignore null, so every stored slot below size holds a non-null element, and remove and indexOf
 * compare with that element's equals. Capacity starts at 10, at least doubles when full, and clear
 * returns it to 10. Typed getters cast or parse the element at an index.
 */
public final class ObjectList {
    private Object[] elements;
    public int size;

    public ObjectList() {
        this(10);
    }

    private ObjectList(int capacity) {
        this(capacity, 0);
    }

    private ObjectList(int capacity, int initialSize) {
        elements = new Object[capacity];
        size = initialSize;
    }

    public final void add(Object element) {
        if (element == null) {
            return;
        }
        // Growth happens before the write, so the slot at index size always exists.
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    private void ensureCapacity(int required) {
        int capacity;
        if (required > (capacity = elements.length)) {
            Object[] previous = elements;
            int newCapacity;
            // Doubling is the default, with the exact requirement used if that is larger; for
            // example, capacity 10 needing 11 grows to 20.
            if ((newCapacity = capacity * 2) < required) {
                newCapacity = required;
            }
            elements = new Object[newCapacity];
            // Only the first size slots are copied, since the slots above them are unused.
            System.arraycopy(previous, 0, elements, 0, size);
        }
    }

    public final void remove(Object element) {
        if (element == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            // Only the first equal element is removed.
            if (elements[i].equals(element)) {
                removeAt(i);
                break;
            }
        }
    }

    public final void removeAt(int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index + " index <> " + size);
        } else {
            int moved = size - 1 - index;
            // Shifts the tail left by one. The vacated last slot is then nulled so the array
            // releases its reference.
            System.arraycopy(elements, index + 1, elements, index, moved);
            elements[--size] = null;
        }
    }

    public final void clear() {
        // Nulls every old slot and then swaps in a fresh array of 10, dropping any grown capacity.
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
        elements = new Object[10];
        size = 0;
    }

    public final Object get(int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index + " index <> " + size);
        } else {
            return elements[index];
        }
    }

    public final int indexOf(Object element) {
        for (int i = 0; i < size; i++) {
            if (elements[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }

    public final void copyTo(Object[] target) {
        System.arraycopy(elements, 0, target, 0, size);
    }

    public final boolean isEmpty() {
        if (size == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final int getInt(int index) {
        try {
            // Parses the element's string form as a decimal integer. getString returns an empty
            // string when the lookup throws.
            return Integer.parseInt(getString(index));
        } catch (ClassCastException e) {
            try {
                return (Integer) get(index);
            } catch (NumberFormatException e2) {
                throw new NumberFormatException("NumberIllegalFormat");
            }
        }
    }

    private String getString(int index) {
        try {
            return get(index).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public final Equipment getEquipment(int index) {
        return (Equipment) get(index);
    }

    public final Talent getTalent(int index) {
        return (Talent) get(index);
    }
}
