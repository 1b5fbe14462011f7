// Stand-in for ViewBindingPropertyDelegate (com.github.kirich1409:viewbindingpropertydelegate), which Maven Central doesn't serve.
package by.kirich1409.viewbindingdelegate

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A property that binds the fragment's current view with vbFactory, again whenever the view was recreated. */
fun <F : Fragment, T : ViewBinding> F.viewBinding(vbFactory: (View) -> T): ReadOnlyProperty<F, T> =
    FragmentViewBindingProperty(vbFactory)

class FragmentViewBindingProperty<F : Fragment, T : ViewBinding>(
    private val vbFactory: (View) -> T
) : ReadOnlyProperty<F, T> {

    private var binding: T? = null

    override fun getValue(thisRef: F, property: KProperty<*>): T {
        val view = thisRef.requireView()
        binding?.let { if (it.root === view) return it }
        return vbFactory(view).also { binding = it }
    }
}
