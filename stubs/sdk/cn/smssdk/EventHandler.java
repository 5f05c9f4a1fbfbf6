// Stand-in for the MobSDK SMS service's EventHandler: the callback SMSSDK reports its events to.
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
