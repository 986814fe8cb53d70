package com.brisania.welcome.view;

import com.brisania.Template.BrisaniaTemplate;

/**
 * An empty screen that only inherits BrisaniaTemplate's behaviour.
 */
@Deprecated
public class BrisaniaAddBabyForth extends BrisaniaTemplate {
}
