/*
 * Callback interface that carries one click notification with no arguments.
 */
package com.qiyukf.unicorn.mediaselect.listener;

public interface OnFragmentInteractionListener {

    void onClick();
}
