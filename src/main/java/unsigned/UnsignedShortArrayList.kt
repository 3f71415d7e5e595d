/*
 * Presents a ShortArray as a read-only Collection of UShort, holding the array itself as storage.
 * Each element is reinterpreted as unsigned when read, and lookups convert back to Short so they
 * compare raw bits.
 */
package unsigned

@JvmInline
public value class UShortArray
@PublishedApi
internal constructor(@PublishedApi internal val storage: ShortArray) : Collection<UShort> {

    public override val size: Int get() = storage.size

    public override fun iterator(): Iterator<UShort> = ArrayIterator(storage)

    // Read-only iterator over the backing array; throws once the end is passed.
    private class ArrayIterator(private val array: ShortArray) : Iterator<UShort> {
        private var index = 0
        override fun hasNext() = index < array.size
        override fun next(): UShort =
            if (index < array.size) array[index++].toUShort() else throw NoSuchElementException(index.toString())
    }

    public override fun contains(element: UShort): Boolean = storage.contains(element.toShort())

    public override fun containsAll(elements: Collection<UShort>): Boolean {
        // Any element that is not a UShort makes the result false, and an empty collection gives
        // true.
        return (elements as Collection<*>).all { it is UShort && storage.contains(it.toShort()) }
    }

    public override fun isEmpty(): Boolean = this.size == 0
}
