// Stand-in for the image loader's scale type: fit inside, or crop.
package com.nostra13.universalimageloader.core.assist;

public enum ViewScaleType {
    a, b
}
