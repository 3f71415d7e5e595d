package unsigned

/**
 * Flipping the sign bit maps unsigned order onto signed order, so -1 ranks above 1.
 */
public fun uintCompare(v1: Int, v2: Int): Int =
    (v1 xor Int.MIN_VALUE).compareTo(v2 xor Int.MIN_VALUE)

public fun ulongCompare(v1: Long, v2: Long): Int =
    (v1 xor Long.MIN_VALUE).compareTo(v2 xor Long.MIN_VALUE)

public fun toUnsignedString(x: Long): String = toUnsignedString(x, 10)

public fun toUnsignedString(x: Long, radix: Int): String {
    if (x >= 0) return x.toString(radix)

    // Split the unsigned value into quotient and last digit so both fit into a signed Long
    val base = radix.toLong()
    // Halving first keeps the division non-negative. For -1 in radix 10 this gives
    // 1844674407370955160 and a remainder of 15, which is corrected to ...161 and 5.
    var quotient = ((x ushr 1) / base) shl 1
    var rem = x - quotient * base
    if (rem >= base) {
        rem -= base
        quotient += 1
    }
    return quotient.toString(radix) + rem.toString(radix)
}
