// Stand-in for the slider library's description animation under the name the code uses.
package com.daimajia.slider.library.a;

public class b_2 {
    public b_2() {
    }
}
