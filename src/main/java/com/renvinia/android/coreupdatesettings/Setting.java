/*
 * Holds a titled setting together with two Kotlin function objects, one taking no argument and one
 * taking a single argument, which are only stored and handed back.
 */
package com.renvinia.android.coreupdatesettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Setting {
	private final String title;
	private final Function0 getter;
	private final Function1 setter;

	public Setting(String title, Function0 getter, Function1 setter) {
		this.title = title;
		this.getter = getter;
		this.setter = setter;
	}

	public final Function0 getGetter() {
		return this.getter;
	}

	public final Function1 getSetter() {
		return this.setter;
	}

	public final String getTitle() {
		return this.title;
	}
}
