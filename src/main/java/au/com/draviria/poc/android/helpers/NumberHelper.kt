/*
 * Converts byte-based data amounts into formatted decimal strings and turns cents into dollars.
 * Each unit step is a factor of 1024. The divisors are powers of two, so BigDecimal.divide without
 * a rounding mode always ends exactly and does not throw. Rounding is applied only afterwards, by
 * setScale.
 */
package au.com.draviria.poc.android.helpers

import java.math.BigDecimal
import java.math.RoundingMode

object NumberHelper {

    private val byteMultiplier = BigDecimal(1024)

    fun isMoreThan1TB(value: Double): Boolean {
        // The value is in KB, so the threshold is 1024³ KB. For example, 1073741824 KB divides to
        // exactly 1 and gives true.
        return BigDecimal.valueOf(value).divide(
            byteMultiplier
                .multiply(byteMultiplier)
                .multiply(byteMultiplier)
        ) >= BigDecimal(1)
    }

    /**
     * DOWN truncates toward zero. For example, 12.349 at 2 places gives "12.34" and -1.239 gives
     * "-1.23".
     */
    fun formatNumberRoundDown(value: Double, decimal: Int): String
        = BigDecimal.valueOf(value).setScale(decimal, RoundingMode.DOWN).toString()

    /**
     * HALF_EVEN only matters at a tie. For example, 2621440 KB is 2.5 GB, which gives "2" at 0
     * places and "2.50" at 2.
     */
    fun formatKBtoGB(value: Double, decimal: Int): String =
        BigDecimal.valueOf(value).divide(byteMultiplier
            .multiply(byteMultiplier)).setScale(decimal, RoundingMode.HALF_EVEN)
            .toString()

    fun formatKBtoTB(value: Double, decimal: Int): String =
        BigDecimal.valueOf(value).divide(
            byteMultiplier
                .multiply(byteMultiplier)
                .multiply(byteMultiplier)
        ).setScale(decimal, RoundingMode.HALF_EVEN)
            .toString()

    fun formatData(value: Double): String = formatKBtoGB(value, 2)

    fun centsToDollars(cents: Double) = cents / 100

}
