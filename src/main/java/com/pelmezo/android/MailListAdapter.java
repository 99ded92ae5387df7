/*
 * Declares an empty class with no fields or methods.
 */
package com.pelmezo.android;

public class MailListAdapter {}
