/*
 * Builds the whole row for TYPE_SELF records instead of a built-in layout.
 */
package com.elneren.lib.generallistview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface GeneralInterface {

	public View setView(LayoutInflater mLayoutInflater, ViewGroup parent);
}
