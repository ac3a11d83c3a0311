/*
 * Stand-in for com.codbking.widget.OnSureLisener: a small replacement written from this app's
 * calls, not the library's code. DatePickDialog calls it with the picked date on confirm.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
