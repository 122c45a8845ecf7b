// Stand-in for the game-channel SDK's result listener, which can't be had here.
package com.lingwan.baselibrary.interfaces;

public interface LWCallBackListener<T> {

    void onSuccess(T params);

    void onFailure(int code, String message);
}
