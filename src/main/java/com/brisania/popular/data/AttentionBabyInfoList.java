/*
 * Concrete named list of attention status entries, adding nothing to ArrayList.
 */
package com.brisania.popular.data;

import java.util.ArrayList;

public class AttentionBabyInfoList extends ArrayList<AttentionBabyInfo> {

  private static final long serialVersionUID = -218288317861577533L;
}
