package com.lanteren.xs.android.core.utils

import android.os.Bundle

/** Implemented by a fragment that receives a result from navigateBackWithResult. */
interface NavigationResultInterface {
    fun onNavigationResult(result: Bundle)
}
