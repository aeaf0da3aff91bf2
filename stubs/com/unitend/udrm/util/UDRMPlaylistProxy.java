// Stand-in for the DRM vendor's SDK (not rebuilt): an agent that binds at once and hands the play URL back unchanged.
package com.unitend.udrm.util;

public class UDRMPlaylistProxy {

    private boolean mBound;
    private String mPlayUrl;

    public UDRMPlaylistProxy(String workPath) {
    }

    public void initUdrmAgent() {
    }

    public int setUdrmAgentEnv(String userName, String password, String deviceId, String deviceName, String drmUrl) {
        return 0;
    }

    public int checkUdrmAgentBindStatus() {
        return mBound ? 0 : -1;
    }

    public int bindUdrmAgent(String userName, String password, String deviceId, String deviceName) {
        mBound = true;
        return 0;
    }

    public void setOnUdrmAgentNotifyListener(UdrmPlayerListener.OnUdrmNotifyListener listener) {
    }

    public void startPlayerAgent(String playUrl, String authenticationInfo) {
        mPlayUrl = playUrl;
    }

    public String makeUrl() {
        return mPlayUrl;
    }

    public void stopPlayerAgent() {
        mPlayUrl = null;
    }

    public void destroyUdrmAgent() {
        mBound = false;
    }
}
