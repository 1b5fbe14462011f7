package app.descriptors

import J6.d0_2

/**
 * This context class wraps a given class descriptor.
 */
open class ClassDescriptorHolder(private val classDescriptor: O5.e_2, parent: ClassDescriptorHolder?) :
        TypedDescriptorHolder, DescriptorContext {

    // Falls back to this holder when no parent is given.
    private val root: ClassDescriptorHolder = parent ?: this

    private val originalDescriptor: O5.e_2 = classDescriptor

    /**
     * Returns the default type of the wrapped class descriptor.
     */
    override val type: d0_2
        get() = classDescriptor.n()

    /**
     * Two contexts are equal if they wrap the same class descriptor.
     */
    override fun equals(other: Any?): Boolean = classDescriptor == (other as? ClassDescriptorHolder)?.classDescriptor

    /**
     * Hashes the same descriptor that equals compares, so equal holders always hash alike. The
     * parent plays no part in either.
     */
    override fun hashCode(): Int = classDescriptor.hashCode()

    final override fun getClassDescriptor(): O5.e_2 = classDescriptor

    /**
     * Built from type, so each call reads the descriptor's default type again.
     */
    override fun toString(): String = "Class{${type}}"
}
