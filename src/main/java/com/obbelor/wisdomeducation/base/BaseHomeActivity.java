package com.obbelor.wisdomeducation.base;

/**
 * Base of the entry screens (guide, login): the first screens of the app, never closed by a
 * swipe.
 */
public class BaseHomeActivity extends BaseActivity {

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }
}
