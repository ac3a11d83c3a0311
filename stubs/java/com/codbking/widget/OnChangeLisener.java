/*
 * Stand-in for com.codbking.widget.OnChangeLisener: a small replacement written from this app's
 * calls, not the library's code. DatePickDialog calls it with the date each time a field changes.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
