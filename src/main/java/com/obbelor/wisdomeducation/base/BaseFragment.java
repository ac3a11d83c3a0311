/*
 * Provides a Fragment base whose view comes from the subclass's inflaterView and is then filled by
 * initData once the framework reports the view created. It also offers helpers for toasts, the
 * soft keyboard and the saved token. All helpers use mContext, which is null until onAttach runs,
 * so the fragment must be attached before they are called.
 */
package com.obbelor.wisdomeducation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;

/**
 * Base of the app's fragments: the view comes from inflaterView, then initData fills it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and not cleared anywhere here; a helper called before attach works on a null
     * context.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflaterView gets only the saved state, not the inflater or container, so the subclass
        // must obtain an inflater itself.
        return inflaterView(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs only after the root view has been returned, so a subclass can look up its
        // views here.
        initData();
    }

    /**
     * Builds the fragment's view.
     */
    public abstract View inflaterView(Bundle savedInstanceState);

    /**
     * Fills the view once it is built.
     */
    public abstract void initData();

    /**
     * The login token saved by the login ("token").
     */
    public String getToken() {
        // Gives an empty string when no token is stored.
        return SharedPreferencesUtils.getParam(mContext, "token", "").toString();
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftKeyboard(EditText editText) {
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to close.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT lets the
        // system decline to open the keyboard.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
