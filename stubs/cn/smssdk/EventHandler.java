/*
 * Stand-in for the SMS verification service's EventHandler: receives the outcome of each call.
 */
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
