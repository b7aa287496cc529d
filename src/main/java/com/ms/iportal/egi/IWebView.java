/*
 * Contract for a web-view host that loads and reloads pages, exposes its EasyWebView and sets the
 * toolbar title.
 */
package com.ms.iportal.egi;

import com.ms.iportal.controls.EasyWebView;

public interface IWebView {
    void setUrl(String url);

    void reload();

    EasyWebView getWebView();

    void setToolbarTitle(String pageTitle);
}
