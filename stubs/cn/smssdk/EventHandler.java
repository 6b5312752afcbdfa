// Stand-in for the SMS SDK's cn.smssdk.EventHandler: the callback SMSSDK reports its events to.
package cn.smssdk;

public class EventHandler {

    /**
     * event: SMSSDK.EVENT_GET_VERIFICATION_CODE (2) or EVENT_SUBMIT_VERIFICATION_CODE (3);
     * result: SMSSDK.RESULT_COMPLETE (-1) or RESULT_ERROR (0); data: the event's data, or the
     * Throwable of an error.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
