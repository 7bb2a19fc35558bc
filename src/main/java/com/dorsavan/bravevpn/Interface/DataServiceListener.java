/*
 * Callbacks that report whether fetching data from the server succeeded or failed.
 */
package com.dorsavan.bravevpn.Interface;

public interface DataServiceListener {
    void onGetDataFromServerFinished();

    void onGetDataFromServerFailed();
}
