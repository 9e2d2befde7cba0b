/*
 * Picks the start page URL for the web view from ApplicationConfig: a bundled asset page in local
 * mode, otherwise a login page chosen by package id and by whether DEV_MODE is uat.
 */
package com.landaria.company.constants;

public class Constant {
    /**
     * 获取首页路径
     */
    public static String getRootPageUrl() {
        // Every branch below assigns a URL, so this empty default is never what gets returned.
        String url = "";
        // With the current settings (remote, supplierProvider, release) neither named package id
        // matches, so the final else returns the supplier production page.
        if (ApplicationConfig.WEB_MODE.equals("local")) {
            url = "file:///android_asset/dist/index.html";
        } else if (ApplicationConfig.APPLICATION_ID.equals("com.landaria.serviceProvider")) {

            if (ApplicationConfig.DEV_MODE.equals("uat")) {
                url = "https://serviceapptest.provider.example/#/login";
            } else {
                url = "https://serviceapp.provider.example/#/login";
            }

        }  else if (ApplicationConfig.APPLICATION_ID.equals("com.landaria.operatorProvide")) {

            if (ApplicationConfig.DEV_MODE.equals("uat")) {
                url = "https://operatortest.provider.example/#/login";
            } else {
                url = "https://operator.provider.example/#/login";
            }

        } else {

            // Any package id other than the two named ones lands here, and any DEV_MODE other than
            // uat picks the production address.
            if (ApplicationConfig.DEV_MODE.equals("uat")) {
                url = "https://supplierapptest.provider.example/#/login";
            } else {
                url = "https://supplierapp.provider.example/#/login";
            }

        }
        return url;
    }
}
