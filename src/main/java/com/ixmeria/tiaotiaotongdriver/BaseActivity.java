/*
 * Abstract base over AbActivity; its onCreate only defers to the parent.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.os.Bundle;

import com.ab.activity.AbActivity;

public abstract class BaseActivity extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
