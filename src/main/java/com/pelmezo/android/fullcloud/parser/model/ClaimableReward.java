/*
 * Holds a single flag, exist, which is false until something sets it.
 */
package com.pelmezo.android.fullcloud.parser.model;

public class ClaimableReward {
    public boolean exist;
}
