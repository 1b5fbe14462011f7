/*
 * Binds a declaration descriptor to a receiver type through ReceiverContext, exposing the
 * descriptor and its nullable scope; unlike the class variant, toString leaves out the type.
 */
package app.descriptors

import J6.S_2

class DeclarationReceiverContext(
    private val declarationDescriptor: O5.a_2,
    receiverType: S_2,
    private val scope: s6.f_2?,
    outerClassHolder: TypedDescriptorHolder?
) : ReceiverContext(receiverType, outerClassHolder), ScopeProvider {

    override fun getScope(): s6.f_2? = scope

    fun getDeclarationDescriptor(): O5.a_2 = declarationDescriptor

    override fun toString(): String =
        "Cxt { $declarationDescriptor }"
}
