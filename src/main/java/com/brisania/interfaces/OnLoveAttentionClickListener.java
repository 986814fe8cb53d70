/*
 * No-argument callback that AdapterLovedPlease fires after accepting or ignoring an invitation.
 */
package com.brisania.interfaces;

public interface OnLoveAttentionClickListener {

	public void onClick();
}
