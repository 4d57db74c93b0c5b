// Stand-in for the slider library's description animation.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
    public DescriptionAnimation() {
    }
}
