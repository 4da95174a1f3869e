package app.wifi.p2p;

/**
 * Wifi P2P 服务接口
 */
public interface WifiP2pListener {
}
