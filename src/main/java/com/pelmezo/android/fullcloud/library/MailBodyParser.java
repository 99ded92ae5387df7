/*
 * Empty class with no fields or methods.
 */
package com.pelmezo.android.fullcloud.library;

public class MailBodyParser {
}
