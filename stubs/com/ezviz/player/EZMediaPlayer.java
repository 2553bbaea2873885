// Stand-in for the Ezviz SDK's media player class (not served here): the app only declares a field of this type.
package com.ezviz.player;

public class EZMediaPlayer {
}
