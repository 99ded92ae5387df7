package com.pelmezo.android.adapter;

/**
 * Empty class with no members.
 */
public class MailListAdapter {}
