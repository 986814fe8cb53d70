/*
 * Package-private enum of four constants, including NONE, usable only inside this package.
 */
package com.brisania.qrcode;

enum IntentSource {
	NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
