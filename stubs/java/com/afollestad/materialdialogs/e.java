// Stand-in for the material dialogs library's gravity under the name the code uses.
package com.afollestad.materialdialogs;

public enum e {
    START, CENTER, END
}
