/*
 * Describes one user-info entry whose input text stays editable while the other four properties
 * are fixed, with value-based equality and hashing.
 */
package app.request

class UserInfoItem(
    val type: Int = 0,
    val title: String? = null,
    val hint: String? = null,
    var inputText: String? = null,
    val inputType: Int = 0,
) {

    /**
     * Compares all five properties, including the mutable inputText, so two equal items stop being
     * equal once either one's text is edited.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfoItem) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (hint != other.hint) return false
        if (inputText != other.inputText) return false
        if (inputType != other.inputType) return false
        return true
    }

    /**
     * Null strings count as 0, so an all-default item hashes to 0; because inputText feeds the
     * hash, editing it changes the hash.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        result = 31 * result + (inputText?.hashCode() ?: 0)
        result = 31 * result + inputType
        return result
    }

    override fun toString(): String =
        "UserInfoItem(type=$type, title=$title, hint=$hint, inputText=$inputText, inputType=$inputType)"
}
