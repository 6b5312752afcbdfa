// Stand-in for the SMS SDK's cn.smssdk.EventHandler: the callback SMSSDK reports its events to.
package cn.smssdk;

public class EventHandler {

    /**
     * event: SMSSDK.EVENT_GET_VERIFICATION_CODE (2); result: SMSSDK.RESULT_COMPLETE (-1); data:
     * the event's data.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
