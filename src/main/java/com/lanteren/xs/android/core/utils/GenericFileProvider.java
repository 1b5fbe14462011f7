package com.lanteren.xs.android.core.utils;

import androidx.core.content.FileProvider;

/**
 * No overrides, so it behaves exactly like FileProvider under its own class name.
 */
public class GenericFileProvider extends FileProvider {
	// Use default implementations of FileProvider's methods
}
