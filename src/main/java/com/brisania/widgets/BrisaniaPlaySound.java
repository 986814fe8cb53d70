/*
 * MediaPlayer subclass that adds no members, so it behaves just as MediaPlayer does.
 */
package com.brisania.widgets;

import android.media.MediaPlayer;

public class BrisaniaPlaySound extends MediaPlayer {
}
