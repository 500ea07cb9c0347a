/*
 * Empty Serializable base type that the book pre-fill options extend.
 */
package com.renvinia.android.add;

import java.io.Serializable;

public class PrefillActivityOptions implements Serializable {}
