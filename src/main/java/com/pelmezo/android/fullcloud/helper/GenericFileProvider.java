package com.pelmezo.android.fullcloud.helper;

import f.g.f.b;

/**
 * File provider with no added behaviour. All handling comes from its base class.
 */
public class GenericFileProvider extends b {
}
