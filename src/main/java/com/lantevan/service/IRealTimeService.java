package com.lantevan.service;

import android.os.RemoteException;

/**
 * What RealTimeService offers to its clients (App.service): the connect jobs of the QR scanner.
 */
public interface IRealTimeService {
    int connect(String name, String ssid, String pass, int mode) throws RemoteException;

    void connectWifi(String addr, String ssid, String pass, int mode) throws RemoteException;
}
