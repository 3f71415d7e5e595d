/*
 * Supplies an identifier string and a display name string.
 */
package net

interface IdentityProvider {
    fun getId(): String
    fun getName(): String
}
