// Stand-in for material-dialogs 0.9's GravityEnum (com.afollestad.materialdialogs): how dialog text is aligned.
package com.afollestad.materialdialogs;

/**
 * This stub has only CENTER; the library also has START and END.
 */
public enum GravityEnum {
    CENTER
}
