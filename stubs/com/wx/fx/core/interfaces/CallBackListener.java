// Stand-in for the game-channel SDK's account listener, which can't be had here.
package com.wx.fx.core.interfaces;

public interface CallBackListener<T> {

    void onSuccess(T params);

    void onFailure(int code, String message);
}
