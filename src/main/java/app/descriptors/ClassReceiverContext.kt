/*
 * Binds a class descriptor to a receiver type through ReceiverContext and exposes its nullable
 * scope through ScopeProvider.
 */
package app.descriptors

import J6.S_2

class ClassReceiverContext(
    private val classDescriptor: O5.e_2,
    receiverType: S_2,
    private val scope: s6.f_2?,
    outerClassHolder: TypedDescriptorHolder?
) : ReceiverContext(receiverType, outerClassHolder), ScopeProvider {

    override fun getScope(): s6.f_2? = scope

    override fun toString(): String = "${type}: Ctx { $classDescriptor }"
}
