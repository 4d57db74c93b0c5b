// Stand-in for the material dialogs library's gravity.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START, CENTER, END
}
