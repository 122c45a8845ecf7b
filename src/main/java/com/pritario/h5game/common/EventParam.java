/*
 * Immutable event object posted on EventBus to carry a result toward the JavaScript side: a type
 * tag plus up to three untyped payload slots, where the shorter constructors leave the unused
 * slots null.
 */
package com.pritario.h5game.common;

public class EventParam {

    public enum EventType {
        ToJsLoginSucc,
        ToJsLoginFail,
        ToJsLogout,
        ToJsIdentification,
        ToJsPayResult,
        ToJsExitGame
    }

    private final EventType type;

    private final Object args;

    private final Object args2;

    private final Object args3;

    /**
     * Single-payload form used by the login, logout and exit events; getArgs2 and getArgs3 return
     * null for objects built this way.
     */
    public EventParam(EventType type, Object args){
        this.type = type;
        this.args = args;
        this.args2 = null;
        this.args3 = null;
    }

    public EventParam(EventType type, Object args, Object args2){
        this.type = type;
        this.args = args;
        this.args2 = args2;
        this.args3 = null;
    }
    public EventParam(EventType type, Object args, Object args2, Object args3){
        this.type = type;
        this.args = args;
        this.args2 = args2;
        this.args3 = args3;
    }

    public EventType getType() {
        return type;
    }

    public Object getArgs() {
        return args;
    }

    public Object getArgs2() {
        return args2;
    }

    public Object getArgs3() {
        return args3;
    }
}
