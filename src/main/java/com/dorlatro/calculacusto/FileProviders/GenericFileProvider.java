/*
 * Empty subclass of androidx FileProvider; all file-sharing behaviour is inherited unchanged.
 */
package com.dorlatro.calculacusto.FileProviders;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
