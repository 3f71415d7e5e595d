package numeric

import java.math.BigDecimal

/** The number this text holds, 0 when it holds none. */
fun String.toSafeBigDecimal(): BigDecimal = toBigDecimalOrNull() ?: BigDecimal.ZERO
