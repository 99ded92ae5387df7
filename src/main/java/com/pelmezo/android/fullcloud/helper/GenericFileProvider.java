/*
 * Subclasses FileProvider with no changes, giving the app its own provider class.
 */
package com.pelmezo.android.fullcloud.helper;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
