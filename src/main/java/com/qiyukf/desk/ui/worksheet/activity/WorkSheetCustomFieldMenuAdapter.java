/*
 * Concrete subclass of the activity's inner MenuAdapter, created with the owning activity as its
 * enclosing instance.
 */
package com.qiyukf.desk.ui.worksheet.activity;

import android.content.Context;

import java.util.List;

import com.qiyukf.desk.base.adapter.ViewHolderProvider;

class WorkSheetCustomFieldMenuAdapter extends WorkSheetCustomFieldMenuActivity.MenuAdapter {

	WorkSheetCustomFieldMenuAdapter(WorkSheetCustomFieldMenuActivity outerActivity, Context context, List<String> list, ViewHolderProvider factory) {
		// The qualified super call binds the inherited inner class to outerActivity.
		outerActivity.super(context, list, factory);
    }

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

}
