// Stand-in for the R class that Unity's build generates for its player library; it holds no
// drawables of its own here, the app's are found through its resources.
package com.unity3d.player;

public final class R {
    public static final class drawable {
    }
}
