/*
 * Empty deprecated activity that inherits all its behaviour from BrisaniaBase.
 */
package com.brisania.deprecated;

import com.brisania.main.BrisaniaBase;

@Deprecated
public final class OptionUserActivity extends BrisaniaBase{
}
