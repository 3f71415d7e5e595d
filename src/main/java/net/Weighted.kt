/*
 * Exposes an integer weight for whatever object implements it.
 */
package net

interface Weighted {
    fun weight(): Int
}
