package com.brisania.welcome.view;

import com.brisania.Template.BrisaniaTemplate;

/**
 * Empty marker class; it adds nothing to BrisaniaTemplate.
 */
@Deprecated
public class BrisaniaNewUser extends BrisaniaTemplate {
}
