package com.obbelor.wisdomeducation.utils.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * Settings shared by the requests HttpLoader builds.
 */
class HttpLoaderBase {

    /**
     * 20 s per attempt and no retry, so a form POST is never sent twice. The one instance is shared
     * by every request, so its backoff is 0: a failure never lengthens the timeout of later ones.
     */
    static RetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 0, 0f);
}
