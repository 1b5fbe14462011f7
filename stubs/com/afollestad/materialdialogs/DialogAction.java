// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core): the one on Central needs the old support library, which Central doesn't serve.
package com.afollestad.materialdialogs;

/** The dialog button that was pressed. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
