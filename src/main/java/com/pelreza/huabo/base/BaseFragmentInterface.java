/*
 * Page load callbacks that BaseFragment's WebView client calls on start and finish.
 */
package com.pelreza.huabo.base;

public interface BaseFragmentInterface {

    void callBackPageStart();

    void callBackPageEnd();
}
