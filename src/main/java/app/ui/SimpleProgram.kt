/*
 * Value type for a program: equals, hashCode and toString all cover the five constructor
 * properties plus metadata.
 */
package app.ui

class SimpleProgram(
    val id: String,
    val description: String,
    val channelName: String,
    val channel: ChannelInfo?,
    val iconUrl: String?
) {
    val metadata: String = ""

    /**
     * The reference and type checks come first, then the fields are compared in declaration order;
     * channel uses ChannelInfo's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleProgram) return false
        if (id != other.id) return false
        if (description != other.description) return false
        if (metadata != other.metadata) return false
        if (channelName != other.channelName) return false
        if (channel != other.channel) return false
        if (iconUrl != other.iconUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31; a null channel or iconUrl adds 0, so
        // the hash stays consistent with equals.
        var result = id.hashCode()
        result = result * 31 + description.hashCode()
        result = result * 31 + metadata.hashCode()
        result = result * 31 + channelName.hashCode()
        result = result * 31 + (channel?.hashCode() ?: 0)
        result = result * 31 + (iconUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "SimpleProgram(id=$id, description=$description, metadata=$metadata, channelName=$channelName, channel=$channel, iconUrl=$iconUrl)"
}
